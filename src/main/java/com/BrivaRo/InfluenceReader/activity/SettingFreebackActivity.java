/*
 * Collects feedback text and submits it through ReadHttpClient for the logged-in user. initView
 * reads the user once from the "UserInfo" preference string, which fastjson parses into a
 * UserBean. loadData sends only when that lookup found a user, passing the user's id, the trimmed
 * feedback text and the fixed value "3".
 */
package com.BrivaRo.InfluenceReader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.view.FlatButton;
import com.alibaba.fastjson.JSON;

public class SettingFreebackActivity extends BaseActivity implements View.OnClickListener {

	private FlatButton btn_setting_freeback;
	private ReadHttpClient httpClient;
	public UserBean user;// 用户
	private TextView titlebar_title;	//标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback);
		initView();
	}

	private void initView() {
		httpClient =ReadHttpClient.getInstance();
		//标题
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("意见反馈");
		//提交建议
		btn_setting_freeback = (FlatButton) findViewById(R.id.btn_setting_freeback);
		btn_setting_freeback.setOnClickListener(this);
		//获取用户
		user = getUserBean();
	}
	//获取用户
	public UserBean getUserBean(){
		 
		// Returns null when nothing is stored under "UserInfo" or the stored string is empty,
		// because TextUtils.isEmpty treats both cases as empty.
		String userInfo = SPUtils.getString(this, "UserInfo", null);
		
		UserBean user = null;
		
		if (!TextUtils.isEmpty(userInfo)) {
			
			LogUtils.i("userInfo = " +userInfo);
			user =JSON.parseObject(userInfo, UserBean.class);
			
			return user;
			
		}else{
			
			return user;
		}
	}
	//返回
	public void back(View v){
		this.finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_freeback:	//提交建议
			loadData();
			break;

		default:
			break;
		}
	}
	private void loadData() {
		// With no stored user, tapping submit sends nothing and shows nothing. The user checked
		// here is the one loaded when the screen was created, so a login made after that is not
		// seen until the activity is recreated.
		if (user != null) {
			httpClient.useAddFeedBack(user.getUSERID(), ((EditText) findViewById(R.id.et_freeback)).getText().toString().trim(), "3", new ReadHttpClient.OnSuccessfulResultListener() {
				
				@Override
				public void getSuccessfulResult(String result) {
				}
			});
		}
	}
	
}
