/*
 * Does process-wide setup in onCreate, before any screen starts: it calls
 * ReadHttpClient.makeInstance and initializes the ImageLoader singleton with default settings. The
 * object field keeps one pending purchase in memory only, so it is lost if the process is killed.
 */
package com.BrivaRo.InfluenceReader;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：创建网络客户端、初始化图片加载器，并保存微信支付中的商品。
 */
public class ReadApplication extends Application {

	/** 正在用微信支付购买的商品（BookBean 或 SalesActivity），支付结果页 WXPayEntryActivity 读取 */
	private Object object;

	@Override
	public void onCreate() {
		super.onCreate();
		ReadHttpClient.makeInstance(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
