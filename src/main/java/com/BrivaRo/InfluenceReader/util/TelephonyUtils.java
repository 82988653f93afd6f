package com.BrivaRo.InfluenceReader.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Description: get phone hardware info
 */
public class TelephonyUtils {
	/**
	 * get TelephonyManager from application
	 * @param context 
	 * @return TelephonyManager
	 */
	public static TelephonyManager getTelephonyManager(Context context){
		return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * get device ID: IMEI or android id
	 * @param context
	 * @return device id
	 */
	public static String getDeviceId(Context context){
		String deviceId = getTelephonyManager(context).getDeviceId();
		if(TextUtils.isEmpty(deviceId)){
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}
	
	/**
	 * get Phone number(need carrier support)
	 * @param context
	 * @return
	 */
	public static String getNativePhoneNumber(Context context){
		return getTelephonyManager(context).getLine1Number();
	}
	
	/**
	 * get SIM serial number
	 * @param context
	 * @return SIM serial number
	 */
	public static String getSimSerialNumber(Context context){
		return getTelephonyManager(context).getSimSerialNumber();
	}
	
	/**
	 * get cell location
	 * @param context
	 * @return cell location
	 */
	public static CellLocation getCellLocation(Context context){
		return getTelephonyManager(context).getCellLocation();
	}
	/**
	 * get subscriber ID: International mobile subscriber identity(IMSI)
	 * @param context
	 * @return IMSI
	 */
	public static String getSubscriberId(Context context){
		return getTelephonyManager(context).getSubscriberId();
	}
	
	/**
	 * get the mobile carrier corresponding to the SIM card
	 * @param context
	 * @return mobile carrier name
	 */
	public static String getProvidersName(Context context) {  
		 String ProvidersName = null;  
		 	  
		 String imsi = getSubscriberId(context); 
		 if(imsi == null){
			 return null;
		 }
		 // IMSI starts with the 3 digit country code and the network code
		 if(imsi.startsWith("46000") ||imsi.startsWith("46002") ){  
			 ProvidersName = "中国移动";  
		 }else if(imsi.startsWith("46001")){  
			 ProvidersName = "中国联通";  
		 }else if(imsi.startsWith("46003")){  
			 ProvidersName = "中国电信";  
		 }  
		 return ProvidersName;  
	 }   
	
	/**
	 * get info of this device(IMEI and MAC address)
	 * @param context
	 * @return json string
	 */
	public static String getDeviceInfo(Context context) {
		JSONObject json = new JSONObject();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			WifiManager wifi  = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info.getMacAddress();
			json.put("mac", mac);
			
			// Android 6 and later give every app the same placeholder MAC, which names no device
			if (TextUtils.isEmpty(deviceId) && !"02:00:00:00:00:00".equals(mac)){
				deviceId = mac;
			}
			if (TextUtils.isEmpty(deviceId)){
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			
			json.put("device_id", deviceId);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
