/*
 * Collects a username, nickname and password, checks them locally, and then sends a registration
 * request. onClick sends the finish button to checkEdit, which stores the trimmed inputs in
 * fields. When every check passes, it calls httpRegister, which reads those fields. The other two
 * links only navigate. In the server callback, the STATUS field is checked first, and then the
 * USER object decides between success and failure.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragmnet implements View.OnClickListener {

	/**
	 * Public so it can be assigned from outside this class.
	 */
	public FragmentManager fragmentManager;
	private UserBean userBean;
	private EditText et_register_username;
	private EditText et_register_nickname;
	private EditText et_register_pwd;
	private EditText et_register_repwd;
	private TextView tv_register_stroll;
	/**
	 * Filled by checkEdit and read by httpRegister, so checkEdit must run first.
	 */
	private String userName, nickName, password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_register);
		return baseView;
	}

	@Override
	public void initCustomView(View view) {
		TextView tv_login = (TextView) view.findViewById(R.id.tv_login);
		Button btn_finish_register = (Button) view
				.findViewById(R.id.btn_finish_register);
		et_register_username = (EditText) view
				.findViewById(R.id.et_register_username);
		et_register_nickname = (EditText) view
				.findViewById(R.id.et_register_nickname);
		et_register_pwd = (EditText) view.findViewById(R.id.et_register_pwd);
		et_register_repwd = (EditText) view.findViewById(R.id.et_register_repwd);
		tv_register_stroll = (TextView) view
				.findViewById(R.id.tv_register_stroll);
		tv_login.setOnClickListener(this);
		btn_finish_register.setOnClickListener(this);
		tv_register_stroll.setOnClickListener(this);
	}

	/**
	 * 注册
	 */
	private void httpRegister() {
		loadingDialog.show();
		httpClient.register(userName, nickName, password, "北京",
				new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							String status = new JSONObject(result)
									.getString("STATUS");
							// STATUS "1" means the username is taken and "4" means it is empty.
							// Any other value shows nothing here.
							if (status.equals("1")) {
								Utils.showToast(mActivity, "用户名已存在");
							} else if (status.equals("4")) {
								Utils.showToast(mActivity, "用户名为空");
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The finally block runs even if the STATUS parse threw or a STATUS
							// toast was shown, so USER is always parsed as well. This can show a
							// second toast.
							String userJson;
							try {
								userJson = new JSONObject(result)
										.getString("USER");
								userBean = JSON.parseObject(userJson,
										UserBean.class);
								// Only a userStatus of 1 counts as success and moves to screen 11,
								// the same target as the login link.
								if (userBean.getUserStatus() == 1) {
									Utils.showToast(mActivity, "注册成功");
									mActivity.index(11);
								} else {
									Utils.showToast(mActivity, "注册失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish_register:
			checkEdit();
			break;
		case R.id.tv_register_stroll:
			mActivity.index(1);
			break;
		case R.id.tv_login:
			mActivity.index(11);
			break;
		}
	}

	/**
	 * Checks run in order, and the first failure shows its toast and stops. Only when all checks
	 * pass is the request sent.
	 */
	private boolean checkEdit() {
		userName = et_register_username.getText().toString().trim();
		nickName = et_register_nickname.getText().toString().trim();
		password = et_register_pwd.getText().toString().trim();
		String rePassword = et_register_repwd.getText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			Utils.showToast(getActivity(), "用户名不能为空");
		} else if (TextUtils.isEmpty(nickName)) {
			Utils.showToast(getActivity(), "昵称不能为空");
		} else if (TextUtils.isEmpty(password)) {
			Utils.showToast(getActivity(), "密码不能为空");
		} else if (password.length() > 0 && (password.length() < 6
				|| password.length() > 16)) {
			Utils.showToast(getActivity(), "密码长度在6-16位之间");
		} else if (!rePassword.equals(password)) {
			Utils.showToast(getActivity(), "密码不一致");
		}else {
			httpRegister();
		}
		return true;
	}
}
