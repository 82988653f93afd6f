/*
 * Lets the signed-in user change their nickname after confirming their password. The user is read
 * from the UserInfo preference at start. Tapping the button sends the user id, new nickname and
 * password through ReadHttpClient and shows a loading dialog until the callback. The last digit of
 * STATUS in the JSON reply either picks an error toast or leads to success. On success, the
 * returned USER is saved back to UserInfo when its status is 1, a success toast is shown and the
 * screen closes.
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
 * 修改昵称界面
 * 
 *
 */
public class SettingChangeNicknameActivity extends BaseActivity implements
		View.OnClickListener {
	private FlatButton btn_setting_change_nickname;
	private EditText et_change_nickname;
	private EditText et_change_nickname_password;
	/**
	 * Shared client from ReadHttpClient.getInstance; its callback delivers the raw reply text.
	 */
	private ReadHttpClient httpClient;
	/**
	 * User parsed from the stored UserInfo JSON; it is null when none is stored, and loadData
	 * needs it non-null to read the user id.
	 */
	private UserBean user;
	private LoadingProgressDialog loadingDialog;
	private TextView titlebar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_change_nickname);
		initView();
	}

	private void initView() {
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("修改昵称");
		btn_setting_change_nickname = (FlatButton) findViewById(R.id.btn_setting_change_nickname);
		et_change_nickname = (EditText) findViewById(R.id.et_change_nickname);
		et_change_nickname_password = (EditText) findViewById(R.id.et_change_nickname_password);

		btn_setting_change_nickname.setOnClickListener(this);

		httpClient = ReadHttpClient.getInstance();

		user = getUserBean();

		// Created once and reused for every request; loadData shows it, and the callback dismisses
		// it first thing.
		loadingDialog = LoadingProgressDialog.create(this, "加载中...");
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_change_nickname:
			loadData();
			break;

		default:
			break;
		}

	}

	/**
	 * Reads the user JSON saved under UserInfo; a missing or empty value gives null without any
	 * parsing.
	 */
	public UserBean getUserBean() {
		// 获取SharedPreferences对象
		String userInfo = SPUtils.getString(SettingChangeNicknameActivity.this,
				"UserInfo", null);
		UserBean user = null;
		if (!TextUtils.isEmpty(userInfo)) {
			user = JSON.parseObject(userInfo, UserBean.class);
		}
		return user;
	}

	private void loadData() {
		loadingDialog.show();
		// Nickname and password are trimmed before sending; nothing else is checked on this side.
		httpClient.updateCustomerNickname(user.getUSERID(), et_change_nickname
				.getText().toString().trim(),
				et_change_nickname_password.getText().toString().trim(),
				new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						// The dialog is dismissed before parsing, so it closes even when the reply
						// cannot be read.
						loadingDialog.dismiss();
						JSONObject userJsonObj;
						try {
							userJsonObj = new JSONObject(result);
							// 根据返回的STATUS判断结果
							String status = userJsonObj
									.getString("STATUS");
							// Matching on the last character means a STATUS of 12 takes the same
							// branch as 2. Only the endings 2 to 5 count as errors; any other
							// value counts as success. Only ending 2 clears the password field.
							if (status.endsWith("2")) {
								et_change_nickname_password.setText("");
								Toast.makeText(
										SettingChangeNicknameActivity.this,
										"密码错误", Toast.LENGTH_SHORT).show();
							} else if (status.endsWith("3")) {
								Toast.makeText(
										SettingChangeNicknameActivity.this,
										"两次密码不一致", Toast.LENGTH_SHORT).show();
							} else if (status.endsWith("4")) {
								Toast.makeText(
										SettingChangeNicknameActivity.this,
										"用户不存在", Toast.LENGTH_SHORT).show();
							} else if (status.endsWith("5")) {
								Toast.makeText(
										SettingChangeNicknameActivity.this,
										"用户不存在", Toast.LENGTH_SHORT).show();
							} else {
								// 获取User对象，User_Status为1时保存
								String userInfo = userJsonObj
										.getString("USER");
								// If USER is missing here, getString throws; the catch block then
								// fails the same way, and no toast is shown.
								UserBean userBean = JSON.parseObject(userInfo, UserBean.class);
								// The returned user is stored only when its status is 1; the
								// success toast and finish happen either way.
								if (userBean.getUserStatus() == 1) {
									setUser(userInfo);
								}
								Toast.makeText(
										SettingChangeNicknameActivity.this,
										"修改成功", Toast.LENGTH_SHORT).show();
								finish();
							}

						} catch (JSONException e) {
							// Reached when STATUS is absent, or when USER is absent in the success
							// branch. The reply is parsed again and treated as a success if USER
							// can be read; a reply that is not JSON ends here with only a stack
							// trace.
							e.printStackTrace();
							try {
								userJsonObj = new JSONObject(result);
								// 获取User对象
								String userInfo = userJsonObj
										.getString("USER");
								if (userInfo != null) {
									UserBean userBean = JSON.parseObject(userInfo, UserBean.class);
									if (userBean.getUserStatus() == 1) {
										setUser(userInfo);
									}
									Toast.makeText(
											SettingChangeNicknameActivity.this,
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
	 * Replaces the in-memory user and saves the raw JSON under UserInfo, which getUserBean reads
	 * next time; an empty string clears only the field and leaves the stored value.
	 */
	public void setUser(String str) {
		if (!TextUtils.isEmpty(str)) {
			user = JSON.parseObject(str, UserBean.class);
			SPUtils.put(SettingChangeNicknameActivity.this, "UserInfo", str);
		} else {
			this.user = null;
		}
	}

}
