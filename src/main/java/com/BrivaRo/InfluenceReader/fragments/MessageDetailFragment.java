/*
 * Shows the title, time and content of one message on a titled screen. The message arrives as a
 * serialized MessageBean in the fragment arguments, and the back action passes index 7 to the host
 * activity.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.bean.MessageBean;

public class MessageDetailFragment extends BaseFragmnet{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_message_detail);
		return baseView;
	}

	@Override
	public boolean showTitlebar() {
		return true;
	}

	@Override
	public String title() {
		return "最新消息";
	}

	@Override
	public void onBackClick() {
		mActivity.index(7);
	}

	@Override
	public void initCustomView(View view) {
		// The key is the bean's simple class name, "MessageBean", so the caller must store the
		// bean under that key. If it is absent, messageBean is null and the setText calls below
		// throw.
		MessageBean messageBean = (MessageBean) getArguments().getSerializable(MessageBean.class.getSimpleName());
		TextView message_detail_title = (TextView) view.findViewById(R.id.message_detail_title);
		TextView message_detail_time = (TextView) view.findViewById(R.id.message_detail_time);
		TextView message_detail_content = (TextView) view.findViewById(R.id.message_detail_content);
		message_detail_title.setText(messageBean.getTITLE());
		message_detail_time.setText(messageBean.getTIME());
		message_detail_content.setText(messageBean.getCONTENT());
	}
}
