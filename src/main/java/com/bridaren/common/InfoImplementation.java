/*
 * Wraps the server's news endpoints: each method builds a request URL, fetches it with
 * JsonData.getJson and reads the reply's integer "status", where 1 means success. String methods
 * return the wanted array or object re-serialized as JSON text on success, an error marker string
 * on any other status, the unchanged response if parsing throws, and null if the fetch returned
 * null. Int methods return the status itself, or a fallback when there is no reply or it cannot be
 * parsed. Calls share no state and may come in any order.
 */
package com.bridaren.common;

import android.util.Log;

import com.bridaren.interfaces.InfoInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoImplementation implements InfoInterface {
	// 这里获得的是公告的列表
	@Override
	public String InfoList() {

		// The list comes from a fixed host, unlike the reply, collect and reply-list calls, which
		// start from Utils.UrlPrefix.
		String url = "http://10.214.21.111/GXT/news/newsList";
		JsonData requestData = new JsonData(url);
		String result = requestData.getJson();
		JSONObject jsonObject;
		JSONArray jsonObjs;

		if (result != null) {
			try {
				jsonObject = new JSONObject(result);
				if (jsonObject.getInt("status") != 1) {
					result = "SERVER_NOTIFICATIIONSLIST_ERROR";
				} else {
					jsonObjs = jsonObject.getJSONArray("notifications");
					result = jsonObjs.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "InfoList " + result);
		return result;
	}

	// 获取资讯信息的详情
	@Override
	public String InfoDetails(String InfoId) {
		String url = "http://10.214.21.111/GXT/teacher/news/readNews?id=" + InfoId;
		JsonData requestData = new JsonData(url);
		String result = requestData.getJson();
		JSONObject jsonObject;

		if (result != null) {
			try {
				jsonObject = new JSONObject(result);
				if (jsonObject.getInt("status") != 1) {
					result = "SERVER_NOTIFICATINDETAILS_ERROR";
				} else {
					// getJSONObject throws unless sourceUrl holds a JSON object, and the catch
					// then leaves the raw response as the result.
					result = jsonObject.getJSONObject("sourceUrl").toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "InfoDetails  " + result);
		return result;
	}

	// 添加评论信息
	@Override
	public int InfoAddReply(String id, String comment) {

		String url = null;
		try {
			// The comment is URL-encoded as UTF-8 so spaces, ampersands and Chinese text survive
			// in the query string, while the id is appended as given.
			url = Utils.UrlPrefix
					+ "/index.php?g=mobile&m=news&a=newsReplyAdd&newsId=" + id
					+ "&comment="
					+ URLEncoder.encode(comment, "utf-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			Log.i("qqqq", e.getMessage());
		}
		// If encoding threw, url is still null here and is passed on unchanged.
		JsonData jsonData = new JsonData(url);
		String JSONString = jsonData.getJson();

		// -1 is returned when no response arrives or its JSON lacks an integer status.
		int result = -1;
		if (JSONString != null) {
			try {
				Log.i("JSON", "直接跟帖JSONString  =" + JSONString);
				JSONObject jsonObject = new JSONObject(JSONString);
				// status是返回的一个标志，要是为1的话，则跟帖成功，反之不成功
				result = jsonObject.getInt("status");

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return result;

	}

	@Override
	public int InfoReReply(String id, String replyId, String comment) {
		String url = null;
		try {
			// Same request as InfoAddReply plus replyid, which ties the new comment to an existing
			// reply.
			url = Utils.UrlPrefix
					+ "/index.php?g=mobile&m=news&a=newsReplyAdd&newsId=" + id
					+ "&replyid=" + replyId + "&comment="
					+ URLEncoder.encode(comment, "utf-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			Log.i("qqqq", "InfoReRelpy UnsupportedEncodingException："
					+ e.getMessage());
		}
		JsonData jsonData = new JsonData(url);
		String JSONString = jsonData.getJson();

		int result = -1;
		if (JSONString != null) {
			try {
				Log.i("JSON", "回复跟帖JSONString  =" + JSONString);
				JSONObject jsonObject = new JSONObject(JSONString);
				// status是返回的一个标志，要是为1的话，则跟帖成功，反之不成功
				result = jsonObject.getInt("status");

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return result;
	}

	// 收藏公告信息
	@Override
	public int InfoCollect(String id) {
		JsonData jsonData = new JsonData(Utils.UrlPrefix
				+ "/index.php?g=mobile&m=index&a=collect&type=news&newsId=" + id);
		String JSONString = jsonData.getJson();
		// Unlike the reply methods, the fallback here is 0.
		int result = 0;
		if (JSONString != null) {
			try {
				result = new JSONObject(JSONString).getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	@Override
	public String InfoAllReply(String InfoId, int curPage) {

		// curPage selects the page of replies and is sent as given.
		String url = Utils.UrlPrefix + "/index.php?g=mobile&m=news&"
				+ "a=newsReplyList&curPage=" + curPage + "&id=" + InfoId;
		JsonData requestData = new JsonData(url);
		String result = requestData.getJson();
		JSONObject jsonObject;
		JSONArray jsonObjs;

		if (result != null) {
			try {
				jsonObject = new JSONObject(result);
				if (jsonObject.getInt("status") != 1) {
					result = "SERVER_NEWSCOMMENTLIST_ERROR";
				} else {
					jsonObjs = jsonObject.getJSONArray("newsComList");
					result = jsonObjs.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "newsComList:" + result);
		return result;
	}

}
