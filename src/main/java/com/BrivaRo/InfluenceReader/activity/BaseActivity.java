package com.BrivaRo.InfluenceReader.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类。子类自己调用 setContentView（Html5ReadActivity 要在 super.onCreate 之前设置窗口特性），
 * 并以 protected 覆写生命周期方法，所以这里什么都不覆写。
 */
public class BaseActivity extends FragmentActivity {
}
