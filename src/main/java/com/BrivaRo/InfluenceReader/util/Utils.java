/*
 * Holds static helpers shared across the app: regex checks for phone numbers and email addresses,
 * activity launching, toasts, the share board, the Wi-Fi IP address as dotted text, and a pull
 * parser that turns coupon XML into Coupon objects. The only shared state is the two precompiled
 * patterns, which are read-only, so each call stands alone.
 */
package com.BrivaRo.InfluenceReader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.bean.Coupon;
import com.BrivaRo.InfluenceReader.bean.ShareModel;
import com.BrivaRo.InfluenceReader.view.CustomShareBoard;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Utils {

	/**
	 * Matches exactly 11 digits that start with 1 and then 3, 5, 7 or 8. For example,
	 * "13812345678" passes, "12812345678" fails on the second digit, and a 10-digit string fails
	 * on length.
	 */
	private static Pattern phoneNumPattern = Pattern.compile("^1[3578]\\d{9}$");
    
    private static Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	
	/** 
     * 判断字符串是否为null或长度为0 
     *  
     * @param str 待校验字符串 
     * @return {@code true}: 空 <br> {@code false}: 不为空 
     */ 
    public static boolean isEmpty(CharSequence str) {
        // Null and "" both count as empty, but " " does not.
        return str == null || str.length() == 0;  
    }

    /**
     * 判断一个字符串是否符合手机号码的规则
     * @param phoneNum 待校验的字符串
     * @return true 符合，false不符合
     */
    public static boolean isPhone(CharSequence phoneNum){

        // The isEmpty check short-circuits, so the matcher never receives null.
        return !isEmpty(phoneNum) && phoneNumPattern.matcher(phoneNum).matches();
    }

    /**
     * 判断一个字符串是否符合Email格式
     * @param email 待校验的字符串
     * @return  true 符合，false不符合
     */
    public static boolean isEmail(CharSequence email){
        return !isEmpty(email) && emailPattern.matcher(email).matches();
    }
	
    /**
     * 通过activity开启一个新的activity
     * @param packageContext 上一个activity
     * @param cls 将要开启的activity
     */
    public static void startActivity(Context packageContext, java.lang.Class<?> cls) {
        Intent intent = new Intent(packageContext, cls);
        packageContext.startActivity(intent);
        
    }
    
    /** 将url中的"/"替换为"_"，用作文件名*/
    public static String getFileFromUrl(String pic){
    	return pic.replace("/", "_");
    }
	
    /**
     * 获得手机ip
     * @param context
     * 		上下文对象
     */
    public static String getIpAddress(Context context){  
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
        if(!wifiManager.isWifiEnabled()){  
            wifiManager.setWifiEnabled(true);  
        }  
        WifiInfo wifiinfo= wifiManager.getConnectionInfo();  
        int ntmp=wifiinfo.getIpAddress();  
        // The int holds the first octet in its low byte. For example, 0x6401A8C0 gives
        // 192.168.1.100. Masking with 0xFF after each shift keeps the sign bit out of the top
        // octet.
        String strip=String.valueOf(ntmp&0xFF)+"."+(ntmp>>8&0xFF)+"."+(ntmp>>16&0xFF)+"."+(ntmp>>24&0xFF);
        return strip;  
    }
    
    /**
     * show a toast in a short while
     * @param context
     * @param msg message to show
     */
    public static void showToast(Context context, String msg){
    	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Toast
     */
    public static void showCenterToast(Context context, String msg){
    	Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
    
    /**
     * 分享
     */
    public static void openShare(Activity activity,ShareModel shareModel){
    	CustomShareBoard board = new CustomShareBoard(activity,shareModel);
		// The board is anchored to the bottom of the whole window's decor view.
		board.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
    
    /***
     * Android xmlpullparser pull解析xml格式
     */
    public static List<Coupon> getCouponList(String xmlString) throws XmlPullParserException,
            IOException {
        // Each ELECODE start tag creates a new Coupon, the child tags fill its fields, and the
        // ELECODE end tag appends it to the list. Non-numeric text in ID, PRICE, CODESTATE or
        // LOCATION throws NumberFormatException out of this method.
        List<Coupon> list = new ArrayList<Coupon>();
        Coupon coupon = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new ByteArrayInputStream(xmlString.getBytes()), "UTF-8");
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // nextText() reads the element's text and leaves the parser on its end tag, so
                    // the next() at the bottom of the loop steps past that element.
                    nodeName = xpp.getName();
                    if ("ELECODE".equals(nodeName)) {
                        coupon = new Coupon();
                    } else if ("ID".equals(nodeName)) {
                        int ID = Integer.parseInt(xpp.nextText());
                        coupon.setID(ID);
                    } else if ("CODE".equals(nodeName)) {
                        String CODE = xpp.nextText();
                        coupon.setCODE(CODE);
                    } else if ("PRICE".equals(nodeName)) {
                        double PRICE = Double.parseDouble(xpp.nextText());
                        coupon.setPRICE(PRICE);
                    } else if ("CODESTATE".equals(nodeName)) {
                        int CODESTATE = Integer.parseInt(xpp.nextText());
                        coupon.setCODESTATE(CODESTATE);
                    } else if ("LOCATION".equals(nodeName)) {
                        int LOCATION = Integer.parseInt(xpp.nextText());
                        coupon.setLOCATION(LOCATION);
                    } else if ("VALIDDATE".equals(nodeName)) {
                        String VALIDDATE = xpp.nextText();
                        coupon.setVALIDDATE(VALIDDATE);
                    } else if ("USERNICKNAME".equals(nodeName)) {
                        String USERNICKNAME = xpp.nextText();
                        coupon.setUSERNICKNAME(USERNICKNAME);
                    } else if ("USERID".equals(nodeName)) {
                        String USERID = xpp.nextText();
                        coupon.setUSERID(USERID);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    nodeName = xpp.getName();
                    if ("ELECODE".equals(nodeName)) {

                        // Coupons in the list never share an object, because each ELECODE start
                        // creates a fresh one.
                        list.add(coupon);
                    }
                    break;
            }
            eventType = xpp.next();
        }
        return list;
    }

}
