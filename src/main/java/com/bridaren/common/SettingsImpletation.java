/*
 * Sends account-setting requests to the server and reads back its JSON replies. The phone-number
 * and password changes POST URL-encoded form bodies through JsonData.getJsonByPost and return the
 * server's integer "status". The version check instead GETs a fixed absolute address and returns
 * the raw JSON.
 */
package com.bridaren.common;

import android.util.Log;

import com.bridaren.interfaces.SettingsInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsImpletation implements SettingsInterface{

	/**
	 * All three values are sent in the POST body, not in the address. The result starts at -1111
	 * and stays there when the reply is not valid JSON or has no "status" field.
	 */
	@Override
	public int ChangePhoneNum(String inputedPhoneNumber, String pwd, String verificationCode) {
		String api_path;//我们的接口
		int result = -1111;
		api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=phoneNum";
		String urlParameter = "newPhone=" + encode(inputedPhoneNumber) + "&pwd=" + encode(pwd) + "&code=" + encode(verificationCode);
		
		JsonData jsonData = new JsonData(api_path);
    	String JsonString = jsonData.getJsonByPost(urlParameter);
		Log.i("qqqq", "修改手机号的JsonString"+JsonString);
		if(JsonString != "NOT 200")
    	{
    		try {
    			JSONObject map = new JSONObject(JsonString);
    			result = map.getInt("status");                               
    		}catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	else
    	{
    		result = -2;
    	}
		Log.i("qqqq", "result"+Integer.toString(result));
		return result;
	}

	/**
	 * Returns the raw body when "status" is nonzero. A status of 0 or unparsable text yields
	 * "internet error". A null body skips the whole block, so the method then returns null.
	 */
	@Override
	public String Update() {
		String api_path = "http://h.campusportal.example/index.php?g=mobile&m=index&a=version";
		String jsonString = "";
		JsonData jsonData = new JsonData(api_path);
		jsonString = jsonData.getJson();
		if(jsonString != null)
		{
			try {
				JSONObject map = new JSONObject(jsonString);
				int _tag = map.getInt("status");
				if(_tag != 0)	
				{
					return jsonString;
				}
				else
				{
					jsonString = "internet error";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				jsonString = "internet error";
			}
		}
		Log.i("JSON", "update" + jsonString);
		return jsonString;
	}

	/**
	 * Follows the same contract as ChangePhoneNum, sending oldPwd and newPwd in the POST body. The
	 * result stays -1111 when the reply cannot be read.
	 */
	@Override
	public int changeCode(String oldPwd, String newPwd) {
		String api_path;//我们的接口
		int result = -1111;
		api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=changePwd";
		String urlParameter = "oldPwd=" + encode(oldPwd) + "&newPwd=" + encode(newPwd);
		
		JsonData jsonData = new JsonData(api_path);
    	String JsonString = jsonData.getJsonByPost(urlParameter);
		Log.i("qqqq", "修改密码的JsonString"+JsonString);
		if(JsonString != "NOT 200")
    	{
    		try {
    			JSONObject map = new JSONObject(JsonString);
    			result = map.getInt("status");                               
    		}catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	else
    	{
    		result = -2;
    	}
		Log.i("qqqq", "result"+Integer.toString(result));
		return result;
	}

	/**
	 * Percent-encodes one form value as UTF-8; for example, "a b&c" becomes "a+b%26c". UTF-8 is a
	 * charset every Java platform must support, so the fallback that returns the raw value is not
	 * reached in practice.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
