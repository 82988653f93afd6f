/*
 * Shows the forgot-password screen and returns to login when the login text is tapped, using the
 * fragment manager held statically by MainActivity.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.activity.MainActivity;

/**
 * 功能：忘记密码
 * @ClassName: ForgetPwdFragment 
 *
 */
public class ForgetPwdFragment extends BaseFragmnet implements View.OnClickListener{
	private LoginFragment loginFragment;
	
	public FragmentManager fragmentManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		fragmentManager = MainActivity.fragmentManager;

		setCustomViewLayout(R.layout.fragment_forget_pwd);
		
		initView();

		return baseView;
	}
	
	/**
	 * 初始化控件
	 * @Title: initView 
	 * @return void    返回类型
	 */
	private void initView(){
		//返回登录
		TextView tv_login = (TextView)baseView.findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.tv_login:
			// The login fragment is added to frag_content only on the first click; later clicks
			// reuse the same instance and just show it.
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
				transaction.add(R.id.frag_content, loginFragment);
			}
			transaction.show(loginFragment);
			transaction.commit();
			break;
		}
	}
}
