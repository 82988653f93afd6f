/*
 * Shows a fixed about page. onCreateView lets the base class build the frame, supplies this page's
 * layout and returns the base view. initCustomView makes the one row open the publisher's website.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.BrivaRo.InfluenceReader.R;

public class AboutUsFragment extends BaseFragmnet {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_about_us);
		return baseView;
	}

	@Override
	public String title() {
		return "关于我们";
	}

	@Override
	public boolean showTitlebar() {
		return true;
	}

	@Override
	public void onBackClick() {
		// The back press goes to the host activity's index method with 1.
		mActivity.index(1);
	}
	
	@Override
	public void initCustomView(View view) {
		LinearLayout llEnterWebsite = (LinearLayout) view.findViewById(R.id.about_us_enter_official_website);
		llEnterWebsite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 进入官网
				Intent intent = new Intent(Intent.ACTION_VIEW);	        
				intent.setData(Uri.parse("http://www.publisher-site.example/"));	        
				// ACTION_VIEW with an http URI lets the system choose an app that can open the web
				// address; the fragment starts it directly.
				startActivity(intent);
			}
		});
	}
}
