/*
 * Shows the settings screen: two switches read from and saved to SPUtils under "preventDormancy"
 * and "automaticUpdate", the installed version name, rows that open the nickname, password,
 * forgot-password and feedback activities, and a log-out button. Log-out is offered only when
 * hasLogin is true. It checks that a user with an ID is present, signs out through the social
 * platform that matches the user's login type or through logoutUpdate for account logins, and then
 * relaunches the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP. Back navigation calls
 * mActivity.index(1).
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.activity.SettingChangeNicknameActivity;
import com.BrivaRo.InfluenceReader.activity.SettingChangePasswordActivity;
import com.BrivaRo.InfluenceReader.activity.SettingForgetPasswordActivity;
import com.BrivaRo.InfluenceReader.activity.SettingFreebackActivity;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.FlatButton;
import com.BrivaRo.InfluenceReader.view.SwitchButton;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SettingFragment extends AuthFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setCustomViewLayout(R.layout.fragment_setting);
        return baseView;
    }

    @Override
    public String title() {
        return "设置";
    }

    @Override
    public boolean showTitlebar() {
        return true;
    }

    @Override
    public void onBackClick() {
        mActivity.index(1);
    }

    @Override
    public void initCustomView(View view) {
        SwitchButton preventDormancyBtn = (SwitchButton) view.findViewById(R.id.setting_prevent_dormancy_tb);
        SwitchButton automaticUpdateBtn = (SwitchButton) view.findViewById(R.id.setting_automatic_update_tb);
        TextView versionTv = (TextView) view.findViewById(R.id.setting_current_version_tv);
        RelativeLayout nicknameBtn = (RelativeLayout) view.findViewById(R.id.setting_change_nickname);
        RelativeLayout changePassBtn = (RelativeLayout) view.findViewById(R.id.setting_change_password);
        RelativeLayout forgetPassBtn = (RelativeLayout) view.findViewById(R.id.setting_forget_password);
        RelativeLayout feedbackBtn = (RelativeLayout) view.findViewById(R.id.setting_feedback);
        FlatButton loginOut = (FlatButton) view.findViewById(R.id.setting_log_out_btn);

        versionTv.setText(getVersionName(mActivity));
        // Saved states are restored before the listeners are attached, so the shared listener is
        // not yet registered when these setChecked calls run.
        preventDormancyBtn.setChecked(SPUtils.getBoolean(mActivity, "preventDormancy", false));
        automaticUpdateBtn.setChecked(SPUtils.getBoolean(mActivity, "automaticUpdate", false));
        preventDormancyBtn.setOnCheckedChangeListener(onCheckedChangeListener);
        automaticUpdateBtn.setOnCheckedChangeListener(onCheckedChangeListener);
        forgetPassBtn.setOnClickListener(this);
        nicknameBtn.setOnClickListener(this);
        changePassBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);

        // Without a login the log-out button is hidden and gets no click listener, so the log-out
        // branch of onClick can only be reached when hasLogin is true.
        if (!hasLogin) {
            loginOut.setVisibility(View.GONE);
        } else {
            loginOut.setOnClickListener(this);
        }
    }

    /**
     * One listener serves both switches and tells them apart by view ID. Each change is saved at
     * once under the same key initCustomView reads it from, and a toast reports the new state.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.setting_automatic_update_tb:
                    SPUtils.putBoolean(mActivity, "automaticUpdate", isChecked);
                    Utils.showToast(mActivity, isChecked ? "启用自动更新" : "关闭自动更新");
                    break;
                case R.id.setting_prevent_dormancy_tb:
                    SPUtils.putBoolean(mActivity, "preventDormancy", isChecked);
                    Utils.showToast(mActivity, isChecked ? "启用防止休眠" : "关闭防止休眠");
                    break;
            }
        }
    };

    /**
     * Falls back to "1.0" when the package lookup throws NameNotFoundException; the flags value 0
     * asks for no extra package details.
     */
    public String getVersionName(Context context) {
        String version = "1.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_log_out_btn:
                // Besides hasLogin, the stored user must exist and carry a non-empty USERID;
                // otherwise the state is logged, the user is told they are not logged in, and
                // nothing else happens.
                if (user == null || TextUtils.isEmpty(user.getUSERID())) {
                    LogUtils.i("hasLogin = " + hasLogin + ",user = " + user);
                    Utils.showToast(mActivity, "您还没有登录");
                    return;
                } else {
                    loadingDialog.show();
                    // 0:QQ 1:微信 2:微博 3:豆瓣 4:账号登录
                    switch (user.getLoginType()) {
                        // Login types 0 to 3 sign out of the matching social platform and 4 calls
                        // logoutUpdate; any other value skips both, but the app is still
                        // relaunched below.
                        case 0:
                            logoutWithPlatform(SHARE_MEDIA.QQ);
                            break;
                        case 1:
                            logoutWithPlatform(SHARE_MEDIA.WEIXIN);
                            break;
                        case 2:
                            logoutWithPlatform(SHARE_MEDIA.SINA);
                            break;
                        case 3:
                            logoutWithPlatform(SHARE_MEDIA.DOUBAN);
                            break;
                        case 4:
                            logoutUpdate();
                            break;
                    }
                    loadingDialog.dismiss();
                    // The launch intent for this package restarts the app at its entry activity;
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above it when it is already in
                    // the task.
                    Intent intent = this.getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
                break;
            case R.id.setting_change_nickname:
                // Each remaining row opens its own activity with an explicit Intent; one click
                // handler serves them all and chooses by view ID.
                startActivity(new Intent(getActivity(), SettingChangeNicknameActivity.class));
                break;
            case R.id.setting_change_password:
                startActivity(new Intent(getActivity(), SettingChangePasswordActivity.class));
                break;
            case R.id.setting_forget_password:
                startActivity(new Intent(getActivity(), SettingForgetPasswordActivity.class));
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(getActivity(), SettingFreebackActivity.class));
                break;
        }
    }

}
