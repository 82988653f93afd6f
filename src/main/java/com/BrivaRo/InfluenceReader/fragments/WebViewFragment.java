/*
 * Supplies the layout and title to BaseFragmnet, and loads the url argument into the page's
 * WebView when initCustomView receives the view.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.BrivaRo.InfluenceReader.R;

/**
 * 在主界面里打开一个网页（页面编号 33）。参数 "url" 为地址，"title" 为标题。
 */
public class WebViewFragment extends BaseFragmnet {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_webview);
		return baseView;
	}

	@Override
	public String title() {
		// With no arguments, or no title among them, the title is empty.
		return getArguments() == null ? "" : getArguments().getString("title", "");
	}

	@Override
	public boolean showTitlebar() {
		return true;
	}

	@Override
	public void initCustomView(View view) {
		WebView webView = (WebView) view.findViewById(R.id.custom_webview);
		// 链接在本页内打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());
		// A missing url leaves the WebView blank instead of failing.
		String url = getArguments() == null ? null : getArguments().getString("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
