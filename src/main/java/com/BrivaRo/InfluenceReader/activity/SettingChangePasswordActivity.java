/*
 * Lets the signed-in user change their password. The user comes from the UserInfo preference, and
 * the new password must be typed identically twice before a request is sent with the old one. An
 * error status in the server's JSON reply shows a toast and clears every field. Otherwise, the
 * returned user is stored when its status is 1 and the screen closes.
 */
package com.BrivaRo.InfluenceReader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.view.FlatButton;
import com.BrivaRo.InfluenceReader.view.LoadingProgressDialog;
import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 * 
 *
 */
public class SettingChangePasswordActivity extends BaseActivity implements View.OnClickListener {
	private FlatButton btn_setting_change_password;
	private EditText et_change_password_old;
	private EditText et_change_password_new;
	private EditText et_change_password_new_again;
	private ReadHttpClient httpClient;
	/**
	 * Loaded from UserInfo at start; loadData reads its user id, so a stored user is required.
	 */
	private UserBean user;
	private LoadingProgressDialog loadingDialog;
	private TextView titlebar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_change_password);
		initView();
	}

	private void initView() {
		titlebar_title=(TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("修改密码");
		btn_setting_change_password = (FlatButton) findViewById(R.id.btn_setting_change_password);
		et_change_password_old = (EditText) findViewById(R.id.et_change_password_old);
		et_change_password_new = (EditText) findViewById(R.id.et_change_password_new);
		et_change_password_new_again = (EditText) findViewById(R.id.et_change_password_new_again);

		btn_setting_change_password.setOnClickListener(this);

		httpClient = ReadHttpClient.getInstance();

		user = getUserBean();

		loadingDialog = LoadingProgressDialog.create(this, "加载中...");
	}
	
	public void back(View v){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_change_password:
			// The two new-password entries are compared after trimming. On a mismatch both are
			// cleared and no request is sent; the reply handling below has its own branch with the
			// same message.
			if(!(et_change_password_new.getText().toString().trim()).equals((et_change_password_new_again.getText().toString().trim()))){
				et_change_password_new.setText("");
				et_change_password_new_again.setText("");
				Toast.makeText(SettingChangePasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}else{
				loadData();
			}
			break;

		default:
			break;
		}

	}

	public UserBean getUserBean(){
		//获取SharedPreferences对象
		String userInfo = SPUtils.getString(SettingChangePasswordActivity.this, "UserInfo",null);
		UserBean user = null;
		if(!TextUtils.isEmpty(userInfo)){
			 user = JSON.parseObject(userInfo, UserBean.class);
		}
		return user;
	}
	private void loadData() {
		loadingDialog.show();
		// Arguments go in the order user id, new password, its repeat, then old password, each
		// trimmed.
		httpClient.updateCustomerPassword(user.getUSERID(),
				et_change_password_new.getText().toString().trim(),et_change_password_new_again.getText().toString().trim(),
				et_change_password_old.getText().toString().trim(),
				new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						// Dismissed before parsing, so the dialog closes even when the reply is
						// unreadable.
						loadingDialog.dismiss();
						JSONObject userJsonObj;
						try {
							userJsonObj = new JSONObject(result);
							// 根据返回的STATUS判断结果
							String status = userJsonObj.getString("STATUS");
							// Matching is on the last character, so a STATUS of 12 takes the same
							// branch as 2. Every error ending from 2 to 5 clears all three fields
							// through setEmpty; other values are treated as success.
							if (status.endsWith("2")) {
								setEmpty();
								Toast.makeText(
										SettingChangePasswordActivity.this, "密码错误",
										Toast.LENGTH_SHORT).show();
							} else if (status.endsWith("3")) {
								setEmpty();
								Toast.makeText(
										SettingChangePasswordActivity.this, "两次密码不一致",
										Toast.LENGTH_SHORT).show();
							} else if (status.endsWith("4")) {
								setEmpty();
								Toast.makeText(
										SettingChangePasswordActivity.this, "用户不存在",
										Toast.LENGTH_SHORT).show();
							} else if (status.endsWith("5")) {
								setEmpty();
								Toast.makeText(
										SettingChangePasswordActivity.this, "用户不存在",
										Toast.LENGTH_SHORT).show();
							} else {
								// 获取User对象，User_Status为1时保存
								String userInfo = userJsonObj.getString("USER");
								// A reply that reaches here without USER throws, and the catch
								// cannot read it either, so only stack traces result.
								UserBean userBean = JSON.parseObject(userInfo, UserBean.class);
								// Only a user with status 1 replaces the stored copy; the success
								// toast and finish follow in any case.
								if (userBean.getUserStatus() == 1) {
									setUser(userInfo);
								}
								Toast.makeText(
										SettingChangePasswordActivity.this,
										"修改成功", Toast.LENGTH_SHORT).show();
								finish();
							}

						} catch (JSONException e) {
							// Reached when STATUS or USER is absent. The reply is parsed again and
							// counts as a success if USER can be read; a reply that is not JSON
							// ends here with only a stack trace.
							e.printStackTrace();
							try {
								userJsonObj = new JSONObject(result);
								// 获取User对象
								String userInfo = userJsonObj.getString("USER");
								if (userInfo != null) {
									UserBean userBean = JSON.parseObject(userInfo, UserBean.class);
									if (userBean.getUserStatus() == 1) {
										setUser(userInfo);
									}
									Toast.makeText(
											SettingChangePasswordActivity.this,
											"修改成功", Toast.LENGTH_SHORT).show();
									finish();
								}
							} catch (JSONException e1) {

								e1.printStackTrace();
							}
						}
					}

				});
		
	}
	/**
	 * Replaces the in-memory user and saves the raw JSON under UserInfo for getUserBean; an empty
	 * string clears only the field and leaves the stored value.
	 */
	public void setUser(String str) {
		if (!TextUtils.isEmpty(str)) {
			this.user = JSON.parseObject(str, UserBean.class);
			SPUtils.put(SettingChangePasswordActivity.this, "UserInfo", str);
		} else {
			this.user = null;
		}
	}
	/**
	 * Clears the old, new and repeat fields after any error status from the server.
	 */
	private void setEmpty() {
		et_change_password_new.setText("");
		et_change_password_new_again.setText("");
		et_change_password_old.setText("");
	}
}
