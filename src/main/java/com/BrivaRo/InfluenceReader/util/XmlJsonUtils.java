/*
 * Converts between XML and JSON text with the org.json.lyl XML helper. When the input can't be
 * parsed, it logs the message and returns null.
 */
package com.BrivaRo.InfluenceReader.util;

import org.json.lyl.JSONException;
import org.json.lyl.JSONObject;
import org.json.lyl.XML;

public class XmlJsonUtils {
	
	public static String xml2JSON(String xml){
		JSONObject obj = null;
		try{
			obj = XML.toJSONObject(xml);
			return obj.toString();
		}catch (JSONException e){
			LogUtils.i(e.getMessage());
			return null;
		}
	}
	
	public static String json2XML(String json){
		JSONObject obj = null;
		try{
			obj = new JSONObject(json);
			return XML.toString(obj);
		}catch (JSONException e){
			LogUtils.i(e.getMessage());
			return null;
		}
	}
}
