/*
 * Wraps notice calls to the server: listing, details, replies, collecting and deleting. Some
 * methods build on Utils.UrlPrefix, while the list, detail and reply-with-replyId calls use a
 * fixed base URL written in the method. Each fetches with JsonData.getJson, then returns either
 * the integer status, with -1 when the reply is null or lacks that field, or a payload taken from
 * the reply. The list and detail methods replace a status other than 1 with an error marker
 * string, but a parse error leaves the raw reply in place. notificationAllReply and
 * notificationSearch return null without a request.
 */
package com.bridaren.common;

import android.util.Log;

import com.bridaren.interfaces.MessageInterfaces;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageImplementation implements MessageInterfaces {
	@Override
	public String notificationsList(int currentPage) {
		// The page number is appended as a decimal with no bounds check.
		String expreienceInterface = "http://10.214.21.111/GXT/notice/notificationList?curPage=" + currentPage;
		String schoolListJson = null;
		JsonData getjson = new JsonData(expreienceInterface);
		schoolListJson = getjson.getJson();

		if (schoolListJson != null) {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(schoolListJson);
				// Status 1 returns the notifications array as text; a JSONException skips both
				// branches, so the unparsed body is returned.
				if (jsonObject.getInt("status") != 1) {
					schoolListJson = "SERVER_NOTIFICATIIONSLIST_ERROR";
				} else {
					JSONArray mSchoolArray = jsonObject.getJSONArray("notifications");
					schoolListJson = mSchoolArray.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "notificationList    " + schoolListJson);

		return schoolListJson;
	}
	
	@Override
	public String notificationsList() {
		String expreienceInterface = "http://10.214.21.111/GXT/notice/notificationList";
		String schoolListJson = null;
		JsonData getjson = new JsonData(expreienceInterface);
		schoolListJson = getjson.getJson();

		if (schoolListJson != null) {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(schoolListJson);
				if (jsonObject.getInt("status") != 1) {
					schoolListJson = "SERVER_NOTIFICATIIONSLIST_ERROR";
				} else {
					JSONArray mSchoolArray = jsonObject.getJSONArray("notifications");
					schoolListJson = mSchoolArray.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "notificationList    " + schoolListJson);

		return schoolListJson;
	}


	/**
	 * Returns null without any request.
	 */
	@Override
	public String notificationAllReply(String notificationId) {
		return null;
	}

	@Override
	public int notificationAddReply(String id, String comment) {
		String InterfaceURL = null;
		try {
			// Only the comment is encoded and id goes in verbatim; if encoding threw, InterfaceURL
			// stays null and is still given to JsonData.
			InterfaceURL = Utils.UrlPrefix+"/index.php?g=mobile&m=index&a=noticeReply"+"&id="+id+"&comment="+URLEncoder.encode(comment,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		int status = -1;
		JsonData getjson = new JsonData(InterfaceURL);
		String addReply = getjson.getJson();
		if (addReply != null) {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(addReply);
				status = jsonObject.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Logs the JsonData object through its toString, not the reply text.
		Log.i("JSON", "notificationAddReply   " + getjson);
		return status;
	}

	@Override
	public int notificationAddReply(String id, int replyId, String comment) {
		String InterfaceURL = null;
		try {
			// replyId is appended in decimal; a replyId of 0 is sent as "0".
			InterfaceURL = "http://10.214.21.111/GXT/notice/addReply?id="+id+"&replyid="+replyId+"&comment="+URLEncoder.encode(comment,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}		
		
		int status = -1;
		JsonData getjson = new JsonData(InterfaceURL);
		String addReply = getjson.getJson();
		if (addReply != null) {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(addReply);
				status = jsonObject.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "notificationDetails    " + getjson);
		return status;
	}

	@Override
	public int notificationCollect(String id) {
		// The type is fixed to notice and id is inserted unencoded.
		String InterfaceURL = Utils.UrlPrefix+"/index.php?g=mobile&m=index&a=collectNotice&type=notice&id="+id;
		int status = -1;
		JsonData getjson = new JsonData(InterfaceURL);
		String notificationCollect = getjson.getJson();
		if (notificationCollect != null) {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(notificationCollect);
				status = jsonObject.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "notificationDetails    " + getjson);
		return status;
	}

	@Override
	public int notificationDelete(String id) {
		// Returns the server's delete status, or -1 when the reply is null or has no integer
		// status.
		String InterfaceURL = Utils.UrlPrefix+"/index.php?g=mobile&m=notice&a=noticeDel&id="+id;
		int status = -1;
		JsonData getjson = new JsonData(InterfaceURL);
		String notificationDeleteJson = getjson.getJson();
		if (notificationDeleteJson != null) {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(notificationDeleteJson);
				status = jsonObject.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "notificationDetails    " + getjson);
		return status;
	}

	@Override
	public String notificationDetails(String notificationId) {
		String InterfaceURL = "http://10.214.21.111/GXT/notice/noticeDetail?id="+notificationId;
		
		String notificationJson = null;
		JsonData getjson = new JsonData(InterfaceURL);
		notificationJson = getjson.getJson();

		if (notificationJson != null) {
			try {
				// 将服务器返回的JSON数据解析
				JSONObject jsonObject = new JSONObject(notificationJson);
				// On status 1 the sourceUrl member must be a JSON object; otherwise getJSONObject
				// throws and the raw body is returned.
				if (jsonObject.getInt("status") != 1) {
					notificationJson = "SERVER_NOTIFICATINDETAILS_ERROR";
				} else {
					JSONObject mNotificationDetailsData = jsonObject.getJSONObject("sourceUrl");
					notificationJson = mNotificationDetailsData.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "notificationDetails    " + getjson);

		return notificationJson;
	}

	/**
	 * Returns null without any request.
	 */
	@Override
	public String notificationSearch(String notificationId) {
		return null;
	}

}
