/*
 * Lets a logged-in user type a coupon code, sends it to the server, and reports the server's
 * answer in a toast. The base class builds the page shell in onCreateView. setCustomViewLayout
 * then inflates this page's layout and calls back into initCustomView, which wires the confirm
 * button. A click with non-blank text goes to dealReturnResult. It shows the loading dialog, calls
 * addCode with the stored user id, maps the returned status to a message and switches the main
 * activity to index 6.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.CleanableEditText;
import com.BrivaRo.InfluenceReader.view.FlatButton;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCouponFragment extends BaseFragmnet{
	
	private FlatButton btnAddCoupon;
	private EditText edtCouponCode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Must follow super.onCreateView, because it adds into llContainer, which the base method
		// looks up; it also triggers initCustomView.
		setCustomViewLayout(R.layout.fragment_add_coupon);
		return baseView;
	}
	
	@Override
	public String title() {
		return "添加优惠券";
	}
	
	@Override
	public boolean showTitlebar() {
		return true;
	}
	
	@Override
	public void onBackClick() {
		// Back leads to index 6, the same place a processed coupon returns to.
		mActivity.index(6);
	}
	
	@Override
	public void initCustomView(View view) {
		btnAddCoupon = (FlatButton) view.findViewById(R.id.add_coupon_confirm);
		edtCouponCode = (CleanableEditText) view.findViewById(R.id.add_coupon_edt);
		
		btnAddCoupon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces counts as empty and shows the hint toast
				// without sending a request.
				String couponCode = edtCouponCode.getText().toString().trim();
				if(TextUtils.isEmpty(couponCode)){
					Toast.makeText(mActivity, getString(R.string.add_coupon_hint), Toast.LENGTH_SHORT).show();
				}else{
					dealReturnResult(couponCode);
				}
			}
		});
	}

	private void dealReturnResult(String couponCode) {
		loadingDialog.show();
		// Needs a logged-in user: user is read from saved data in onAttach and is null when
		// nothing is saved.
		httpClient.addCode(user.getUSERID(),couponCode,new ReadHttpClient.OnSuccessfulResultListener() {
			
			@Override
			public void getSuccessfulResult(String result) {
				JSONObject jsnObject;
				try {
					// Dismissed before parsing, so a JSONException still closes the dialog; it is
					// only logged, though, and the page stays as it is.
					loadingDialog.dismiss();
					jsnObject = new JSONObject(result);
					JSONObject resultObject = jsnObject.getJSONObject("result");
					// Expects a reply shaped like {"result":{"status":n}}; a missing key throws
					// JSONException.
					int resultNum = resultObject.getInt("status");
					String msg = "";
					// Status 1 is success, 0 and 2 give the same "already used" text, 3 means no
					// such coupon and 4 asks the user to log in again; any other value leaves msg
					// unset.
					switch (resultNum) {
					case 0:
						msg = "该电子劵已经被使用";
						break;
					case 1:
						msg = "电子劵添加成功";
						break;
					case 2:
						msg = "该电子劵已经被使用";
						break;
					case 3:
						msg = "电子劵无效，没有该电子劵";
						break;
					case 4:
						msg = "用户信息不正确，请重新登录";
						break;

					default:
						break;
					}
					Utils.showToast(mActivity, msg);
					// Every parsed reply, success or not, clears the field and leaves for index 6.
					edtCouponCode.setText("");
					mActivity.index(6);
				} catch (JSONException e) {
					LogUtils.e(e.getMessage());
				}
			}
		});
	}
}
