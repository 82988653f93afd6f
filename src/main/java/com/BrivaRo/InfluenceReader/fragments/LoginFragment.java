/*
 * Logs a user in with a username and password, or hands off to third-party platform login.
 * initView wires every button to onClick, which dispatches by view id. The login button runs
 * checkEdit, which copies the trimmed inputs into fields and only then calls httpLogin. httpLogin
 * sends those fields to the server; on reply it passes the user JSON to the inherited loginUpdate
 * when the account status is 1, and turns error STATUS codes into toasts.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.activity.SettingForgetPasswordActivity;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.alibaba.fastjson.JSON;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆Fragment
 */
public class LoginFragment extends AuthFragment implements View.OnClickListener {

	private EditText et_login_username;
	private EditText et_login_pwd;
	SharedPreferences preferences;
	/**
	 * Set by checkEdit just before httpLogin runs. httpLogin reads these fields, not the
	 * EditTexts, so they must be filled first.
	 */
	private String username;
	private String password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_login);
		// initView looks its views up in baseView, so it runs after the layout is set.
		initView();

		return baseView;
	}

	private void initView() {
		TextView tv_finish_register = (TextView) baseView
				.findViewById(R.id.tv_finish_register);
		TextView tv_forget_password = (TextView) baseView
				.findViewById(R.id.tv_forget_password);
		TextView tv_login_login = (TextView) baseView
				.findViewById(R.id.tv_login_login);
		et_login_username = (EditText) baseView
				.findViewById(R.id.et_login_username);
		et_login_username = (EditText) baseView
				.findViewById(R.id.et_login_username);
		et_login_pwd = (EditText) baseView.findViewById(R.id.et_login_pwd);

		TextView tv_stroll = (TextView) baseView.findViewById(R.id.tv_stroll);

		// 新浪,QQ,微信,豆瓣登录
		baseView.findViewById(R.id.ll_weibo_login).setOnClickListener(this);
		baseView.findViewById(R.id.ll_qq_login).setOnClickListener(this);
		baseView.findViewById(R.id.ll_weixin_login).setOnClickListener(this);
		baseView.findViewById(R.id.ll_douban_login).setOnClickListener(this);
		// 完成注册
		tv_finish_register.setOnClickListener(this);
		tv_login_login.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		// 随便看看
		tv_stroll.setOnClickListener(this);
	}

	private void httpLogin() {
		loadingDialog.show();
		// The third argument is a fixed location string, sent the same way for every login.
		httpClient.login(username, password, "北京", new ReadHttpClient.OnSuccessfulResultListener() {

			@Override
			public void getSuccessfulResult(String result) {
				loadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(result);
					String userStr = json.getString("USER");
					UserBean userResult = JSON.parseObject(userStr,
							UserBean.class);
					// Only a status of 1 logs the user in. Any other value leaves the screen
					// unchanged, and this block shows no message for it.
					if(userResult.getUserStatus()==1){
						loginUpdate(userStr);						
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This runs in finally, so the STATUS toasts still appear when the USER part
					// above is missing or fails to parse. For example, a reply with STATUS "3" and
					// no USER throws at getString("USER") but still shows the wrong-password
					// toast. STATUS values other than "2" and "3" show nothing.
					try {
						JSONObject json = new JSONObject(result);
						String message = json.getString("STATUS");
						if(message.equals("2")){
							Utils.showToast(mActivity, "用户名不正确");
						}else if(message.equals("3")){
							Utils.showToast(mActivity, "密码不正确");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});

	}

	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_weibo_login:
			// 调用友盟登陆授权器。sina.
			loginWithPlatform(SHARE_MEDIA.SINA);
			break;
		case R.id.ll_qq_login:
			// 调用友盟登陆授权器。qq.
			loginWithPlatform(SHARE_MEDIA.QQ);
			break;
		case R.id.ll_weixin_login:
			// 调用友盟登陆授权器。weixin.
			loginWithPlatform(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.ll_douban_login:
			// 调用友盟登陆授权器。douban.
			loginWithPlatform(SHARE_MEDIA.DOUBAN);
			break;
		case R.id.tv_stroll:
			mActivity.index(1);
			break;
		case R.id.tv_finish_register:
			// 完成注册。跳转到完成注册界面。

			mActivity.index(12);
			break;
		case R.id.tv_login_login:
			// 点击登录按钮。
			checkEdit();
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(getActivity(), SettingForgetPasswordActivity.class));
			break;
		default:
			break;
		}

	}

	private boolean checkEdit() {
		username = et_login_username.getText().toString().trim();
		password = et_login_pwd.getText().toString().trim();
		// The username is checked before the password, so with both empty only the username toast
		// shows. A request goes out only when both are non-empty after trimming.
		if (TextUtils.isEmpty(username)) {
			Utils.showToast(getActivity(), "用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			Utils.showToast(getActivity(), "密码不能为空");
		} else {
			httpLogin();
		}
		return true;
	}
}
