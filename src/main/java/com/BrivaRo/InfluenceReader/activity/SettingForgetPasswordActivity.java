/*
 * Lets the user request a password reset by email. A button tap checks the typed address, and only
 * a non-empty address that matches the pattern reaches loadData. loadData shows a loading dialog
 * and sends the trimmed address through the shared ReadHttpClient. The JSON reply's "status" then
 * decides between clearing the field for another try and closing the screen.
 */
package com.BrivaRo.InfluenceReader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.view.FlatButton;
import com.BrivaRo.InfluenceReader.view.LoadingProgressDialog;

import org.json.JSONObject;

public class SettingForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private TextView setting_forget_titlebar_title;
	private EditText et_forget_emailaddress;	//邮箱
	private FlatButton btn_setting_forget_password;  //忘记密码按钮
	private ReadHttpClient httpClient;		//忘记密码请求
	private LoadingProgressDialog loadingDialog;	//加载等待

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_forget_password);
		
		initView();
	}

	private void initView() {
		setting_forget_titlebar_title = (TextView) findViewById(R.id.setting_forget_titlebar_title);
		setting_forget_titlebar_title.setText("找回密码");
		//邮箱
		et_forget_emailaddress = (EditText) findViewById(R.id.et_forget_emailaddress);
		// 提交密码按钮
		btn_setting_forget_password = (FlatButton) findViewById(R.id.btn_setting_forget_password);
		btn_setting_forget_password.setOnClickListener(this);
		// httpClient and loadingDialog are set once here, and every submit in loadData reuses
		// them, so initView has to run before any click is handled.
		httpClient =ReadHttpClient.getInstance();
		// 加载过度页面
		loadingDialog =LoadingProgressDialog.create(this,"加载中...");
	}
	//返回
	public void back(View v){
		this.finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//提交更改密码信息
		case R.id.btn_setting_forget_password:
			//判断邮箱
			if (et_forget_emailaddress.getText().toString().trim().length()==0) {
				Toast.makeText(SettingForgetPasswordActivity.this, "邮箱不能为空！", Toast.LENGTH_LONG).show();
			}else if (!(et_forget_emailaddress.getText().toString().trim()).matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
				Toast.makeText(SettingForgetPasswordActivity.this, "请输入正确个格式的邮箱！", Toast.LENGTH_LONG).show();
			}else {
				loadData();
			}
			break;
		default:
			break;
		}
	}

	private void loadData() {
		// The dialog is dismissed only inside the success callback, so it stays up until that
		// callback runs.
		loadingDialog.show();
		httpClient.forgetCustomerPassword(et_forget_emailaddress.getText().toString().trim(), new ReadHttpClient.OnSuccessfulResultListener() {
			
			@Override
			public void getSuccessfulResult(String result) {

				//停止加载画面
				loadingDialog.dismiss();
				
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					// Status is matched by its last character, so any value ending in 0 counts as
					// a bad address. A status ending in neither 0 nor 1 leaves the screen open
					// with no message. A reply that is not JSON, or has no "status" key, throws
					// into the catch, where it is only printed.
					if (status.endsWith("0")) {
						//请重新输入邮箱
						setEmpty();
						Toast.makeText(SettingForgetPasswordActivity.this, "邮箱错误，请重新输入！", Toast.LENGTH_LONG).show();
					}else if (status.endsWith("1")) {
						//提示查收邮件，关闭页面
						Toast.makeText(SettingForgetPasswordActivity.this, "请查收邮件，修改密码！", Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			}
		});
	}

	private void setEmpty() {
		et_forget_emailaddress.setText("");
	}
		
}
