/*
 * Wraps the server's mobile user endpoints (phone check, login, registration, verification codes,
 * SMS and the school list) as blocking calls. Each method builds a URL from Utils.UrlPrefix and a
 * query string, then fetches it through JsonData by GET or by POST with a form body, and parses
 * the reply with org.json. Methods that return an int read one integer field and keep a sentinel
 * when the reply is null or does not parse. Methods that return a String hand back reply text.
 * Every caller value goes through encode before it enters a URL or body.
 */
package com.bridaren.common;

import android.util.Log;

import com.bridaren.interfaces.LoginInterfaces;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginImplementation implements LoginInterfaces {

	@Override
	public int verify(String telenumber) {
		// The phone number is URL-encoded so characters such as + or spaces survive in the query;
		// the action name is sent exactly as spelled.
		String phoneInterface = Utils.UrlPrefix+"/index.php?g=mobile&m=user&a=verity&"+"mobile="+encode(telenumber);
		String loginJson = null;
		JsonData getjson = new JsonData(phoneInterface);
		// -1111 means no usable reply: it stays when getJson returns null or when the body has no
		// integer status field.
		int status = -1111;
		loginJson = getjson.getJson();
		if (loginJson != null) {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(loginJson);
				status = jsonObject.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println(status);
		Log.i("JSON", Integer.toString(status));
		return status;
	}

	@Override
	public String login(String telenumber, String password,String clientid,String imei) {
		// Setting a fresh CookieManager as the process default replaces any earlier handler, so
		// java.net connections that use the default handler start with an empty cookie store and
		// keep the cookies this login reply sets.
		CookieManager cookieManager = new CookieManager();  
		CookieHandler.setDefault(cookieManager); 
		String loginInterface = Utils.UrlPrefix+"/index.php?g=mobile&m=user&a=login";
		// Form body with every value encoded; a null argument is sent as the text "null" (see
		// encode).
		String postData="tel="+encode(telenumber)+"&password="+encode(password)+"&clientid="+encode(clientid)+"&imei="+encode(imei);
		String loginJson = null;
		JsonData getjson = new JsonData(loginInterface);
		int status = -1111;
		loginJson = getjson.getJsonByPost(postData);
		if (loginJson != "NOT 200") {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(loginJson);
				status = jsonObject.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println(status);
		Log.i("qqqq", Integer.toString(status));
		// Returns the raw reply text, not the parsed status; status is only printed and logged, so
		// callers parse the reply themselves.
		return loginJson;
	}

	@Override
	public String register(String tel,String password,String schoolid,String clientid,String imei,String mobiletype,String code){
		String InterfaceURL = Utils.UrlPrefix+"/index.php?g=mobile&m=user&a=register";
		// The password goes out as pwd and the imei argument is sent under pushid.
		String postData="tel="+encode(tel)+"&pwd="+encode(password)+"&schoolid="+encode(schoolid)+"&clientid="+encode(clientid)+"&pushid="+encode(imei)+"&mobiletype="+encode(mobiletype)+"&code="+encode(code);
		String regiseterJson = null;
		JsonData getjson = new JsonData(InterfaceURL);
		int status = -1111;
		regiseterJson = getjson.getJsonByPost(postData);
		if (regiseterJson != "NOT 200") {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(regiseterJson);
				status = jsonObject.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println(status);
		// Returns the raw reply, as login does.
		return regiseterJson;
	}

	@Override
	public int getVerificationCode(String telenumber,String schoolId) {
		String loginInterface = Utils.UrlPrefix+"/index.php?g=mobile&m=user&a=securityCode"+"&mobile="+encode(telenumber)+"&schoolid="+encode(schoolId);
		String verificationCode = null;
		JsonData getjson = new JsonData(loginInterface);
		// The default here is -1, and the integer yzm field is returned, so the caller gets the
		// code value itself or -1.
		int status = -1;
		verificationCode = getjson.getJson();
		if (verificationCode != null) {
			try {
				JSONObject jsonObject = new JSONObject(verificationCode);
				status = jsonObject.getInt("yzm");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println(status);
		return status;
	}

	@Override
	public int checkVerifictioncode(String verifictionCode) {
		// Only the code is sent, so the server matches it without a phone number in this request.
		String verifictioncodeInterface = Utils.UrlPrefix+"/index.php?g=mobile&m=user&a=verityCode"+"&code="+encode(verifictionCode);
		Log.i("qqqq", verifictioncodeInterface);
		String verificationCode = null; 
		JsonData getjson = new JsonData(verifictioncodeInterface);
		verificationCode = getjson.getJson();
		int status = -1111;
		if (verificationCode!= null) {
			try {// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(verificationCode);
				status = jsonObject.getInt("status");	} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println(status);
		return status;
	}

	@Override
	public int sentsms(String telenumber) {
		// Returns the server's status for the send request; -1111 if nothing usable came back.
		String sendsmsInterface = Utils.UrlPrefix+"/index.php?g=mobile&m=user&a=sendsms"+"&mobile="+encode(telenumber);
		Log.i("qqqq", sendsmsInterface);
		String verificationCode = null; 
		JsonData getjson = new JsonData(sendsmsInterface);
		verificationCode = getjson.getJson();
		int status = -1111;
		if (verificationCode!= null) {
			try {// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(verificationCode);
				status = jsonObject.getInt("status");	} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println(status);
		return status;
	}

	@Override
	public String school() {
		String SchoolListInterface = Utils.UrlPrefix+"/index.php?g=mobile&m=user&a=getSchoolList";
		String schoolListJson = null;
		JsonData getjson = new JsonData(SchoolListInterface);
		schoolListJson = getjson.getJson();

		if (schoolListJson != null) {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(schoolListJson);
				// A status other than 1, or any parse error, gives "SERVER_SCHOOL_ERROR", while a
				// null reply stays null; on success only the list array is returned, so
				// {"status":1,"list":[...]} becomes "[...]".
				if (jsonObject.getInt("status") != 1) {
					schoolListJson = "SERVER_SCHOOL_ERROR";
				} else {
					JSONArray mSchoolArray = jsonObject.getJSONArray("list");
					schoolListJson = mSchoolArray.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				schoolListJson = "SERVER_SCHOOL_ERROR";
			}
		}
		Log.i("JSON", "school    " + schoolListJson);

		return schoolListJson;
	}

	/**
	 * Uses form encoding in UTF-8, so a space becomes + and & becomes %26; null becomes the string
	 * "null", and if the charset were unsupported the value is returned unencoded.
	 */
	private static String encode(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

}
