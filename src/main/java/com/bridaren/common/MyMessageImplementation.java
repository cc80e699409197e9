/*
 * Wraps the server's gossip and index mobile endpoints for the message, comment, like and reply
 * screens. Each method builds a GET address from Utils.UrlPrefix plus query parameters, fetches it
 * with JsonData.getJson and turns the body into a result. The String methods return either raw
 * JSON, a serialized "commentList" array, or a sentinel string the caller must compare against.
 * The int methods return the server's "status" field, 5 when the body starts with
 * "CONNECTION_ERROR", or a fallback value. No state is kept between calls, so the methods can be
 * called in any order.
 */
package com.bridaren.common;

import android.util.Log;

import com.bridaren.interfaces.MyMessageInterfaces;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageImplementation implements MyMessageInterfaces{

	/**
	 * Returns the whole response body only when its "status" is 1. A body starting with
	 * "CONNECTION_ERROR" is passed through unchanged. An empty body, a status other than 1, or
	 * unparsable text becomes "SERVER_UNREADLIST_RETURNCODE_ERROR". A null body becomes "CAN NOT
	 * CONNECT TO SERVER".
	 */
	@Override
	public String messagesCount() {
		String api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=messageNum";
		JsonData jsonData = new JsonData(api_path);
		String jsonString = jsonData.getJson();
		
		if (jsonString != null)
		{
			// This check has to run before parsing, because that marker text is not JSON and would
			// otherwise be reported as a return-code error.
			if(jsonString.startsWith("CONNECTION_ERROR"))
			{
				return jsonString;
			}
			try {
    			if(jsonString.length() == 0)
    			{
    				return "SERVER_UNREADLIST_RETURNCODE_ERROR";
    			}
    			else
    			{
    				JSONObject map = new JSONObject(jsonString);
    				int _tag = map.getInt("status");
    				if(_tag == 1)
    				{
    					return jsonString;
    				}
    				else
    				{
    					jsonString = "SERVER_UNREADLIST_RETURNCODE_ERROR";
    				}
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    			jsonString = "SERVER_UNREADLIST_RETURNCODE_ERROR";
    		}
		}
		else
		{
			jsonString = "CAN NOT CONNECT TO SERVER";
		}
		Log.i("JSON", "unreadList    " + jsonString);
		return jsonString;
	}

	/**
	 * Loads one page of the user's comments. On status 1 the result is only the "commentList"
	 * array written back to text, not the whole response. An empty array returns
	 * "HAS_NO_MORE_PAGE", which lets the caller stop requesting further pages.
	 */
	@Override
	public String friendCircleComment(int curPage) {
		String api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=myComment&curPage=" + curPage;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		if(jsonString.startsWith("CONNECTION_ERROR"))
			{
    			Log.i("qqqq", "CONNECTION_ERROR");
				return jsonString;
			}
    		try {
    			if(jsonString.length() == 0)
    			{
    				jsonString = "SERVER_FRIENDCIRCLE_COMMENTLIST_RETURNCODE_ERROR";
    				Log.i("test", "jsonString.length() == 0");
    				return jsonString;
    			}
    			else
    			{
    				JSONObject map = new JSONObject(jsonString);
    				int _tag = map.getInt("status");
    				if(_tag == 1)
    				{
    					Log.i("qqqq", "status ==1");
    					// For example, {"status":1,"commentList":[{"id":3}]} yields [{"id":3}].
    					// With "commentList":[] the method yields HAS_NO_MORE_PAGE. If the key is
    					// missing, getJSONArray throws and the catch returns the error code.
    					jsonString = map.getJSONArray("commentList").toString();
    					if(map.getJSONArray("commentList").length() == 0)
    					{
    						Log.i("qqqq", "commentList length ="+ map.getJSONArray("commentList").length());
    						return "HAS_NO_MORE_PAGE";	//有多页但是没有更多页了
    					}
    				}
    				else
    				{
    					return "SERVER_FRIENDCIRCLE_COMMENTLIST_RETURNCODE_ERROR";
    				}
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    			Log.i("qqqq", e.toString()+e.getMessage());
    			jsonString = "SERVER_FRIENDCIRCLE_COMMENTLIST_RETURNCODE_ERROR";
    		}
    	}
    	else
    	{
    		jsonString = "CAN NOT CONNECT TO SERVER";
    	}
    	Log.i("JSON", "messageList    " + jsonString);
		return jsonString;
	}

	/**
	 * Follows the same paging contract as friendCircleComment, but for the notice list, with its
	 * own error code.
	 */
	@Override
	public String notificationsComment(int curPage) {
		String api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=myNotice&curPage=" + curPage;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		if(jsonString.startsWith("CONNECTION_ERROR"))
			{
				return jsonString;
			}
    		try {
    			// An empty body is not returned at this point. The error code assigned here is
    			// then passed to the JSONObject constructor, which throws on non-JSON text, so the
    			// catch produces the same error code.
    			if(jsonString.length() == 0)
    			{
    				jsonString = "SERVER_NOTIFICATION_COMMENTLIST_RETURNCODE_ERROR";
    			}
    			JSONObject map = new JSONObject(jsonString);
    			int _tag = map.getInt("status");
    			if(_tag == 1)
    			{
    				jsonString = map.getJSONArray("commentList").toString();
					if(map.getJSONArray("commentList").length() == 0)
					{
						Log.i("qqqq", "commentList length ="+ map.getJSONArray("commentList").length());
						return "HAS_NO_MORE_PAGE";	//有多页但是没有更多页了
					}
    			}
				else
				{
					jsonString = "SERVER_NOTIFICATION_COMMENTLIST_RETURNCODE_ERROR";
				}
    		} catch (JSONException e) {
    			e.printStackTrace();
    			jsonString = "SERVER_NOTIFICATION_COMMENTLIST_RETURNCODE_ERROR";
    		}
    	}
    	else
    	{
    		jsonString = "CAN NOT CONNECT TO SERVER";
    	}
    	Log.i("JSON", "messageList    " + jsonString);
		return jsonString;
	}

	/**
	 * Follows the same paging contract for the news list. A status other than 1 yields
	 * "SERVER_NEWS_COMMENTLIST_ERROR". An empty or unparsable body yields
	 * "SERVER_NEWS_COMMENTLIST_RETURNCODE_ERROR", so callers matching on errors have to handle
	 * both strings.
	 */
	@Override
	public String newsComment(int curPage) {
		String api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=myNews&curPage=" + curPage;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		if(jsonString.startsWith("CONNECTION_ERROR"))
			{
				return jsonString;
			}
    		try {
    			if(jsonString.length() == 0)
    			{
    				return "SERVER_NEWS_COMMENTLIST_RETURNCODE_ERROR";
    			}
	    		JSONObject map = new JSONObject(jsonString);
	    		int _tag = map.getInt("status");
	    		if(_tag == 1)
				{
	    			jsonString = map.getJSONArray("commentList").toString();
					if(map.getJSONArray("commentList").length() == 0)
					{
						Log.i("qqqq", "commentList length ="+ map.getJSONArray("commentList").length());
						return "HAS_NO_MORE_PAGE";	//有多页但是没有更多页了
					}
				}
				else
				{
					jsonString = "SERVER_NEWS_COMMENTLIST_ERROR";
				}
    		} catch (JSONException e) {
    			e.printStackTrace();
    			jsonString = "SERVER_NEWS_COMMENTLIST_RETURNCODE_ERROR";
    		}
    	}
    	else
    	{
    		jsonString = "CAN NOT CONNECT TO SERVER";
    	}
    	Log.i("JSON", "messageList    " + jsonString);
		return jsonString;
	}

	/**
	 * Fetches a single talk by id. Unlike the paged methods, it returns the whole body on status 1
	 * and has no empty-list case.
	 */
	@Override
	public String talkDetailsComment(int talkId) {
		String api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=talkDetails&talkId=" + talkId;
		Log.v("@@@@@@", "talkDetailsComment path is " + api_path);
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	Log.v("@@@@@@", "talkDetailsComment json is " + jsonString);
    	if (jsonString != null)
    	{
    		if(jsonString.startsWith("CONNECTION_ERROR"))
			{
    			Log.i("qqqq", "CONNECTION_ERROR");
				return jsonString;
			}
    		try {
    			if(jsonString.length() == 0)
    			{
    				return "SERVER_TALKDETAILS_COMMENTLIST_RETURNCODE_ERROR";
    			}
    			JSONObject map = new JSONObject(jsonString);
    			int _tag = map.getInt("status");
    			if(_tag == 1)
    			{
    				Log.i("qqqq", "status ==1");
    				return jsonString;
    			}
    			else
    			{
    				return "SERVER_TALKDETAILS_COMMENTLIST_RETURNCODE_ERROR";
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    			Log.i("qqqq", e.toString()+e.getMessage());
    			jsonString = "SERVER_TALKDETAILS_COMMENTLIST_RETURNCODE_ERROR";
    		}
    	}
    	else
    	{
    		jsonString = "CAN NOT CONNECT TO SERVER";
    	}
    	Log.i("JSON", "commentList    " + jsonString);
		return jsonString;
	}

	/**
	 * Writes a reply to a specific comment. The text is URL-encoded as UTF-8 so that spaces or '&'
	 * in it cannot break the query string. The result is the server status, or 5 on a connection
	 * error. Here _tag starts at -1, so a null body or unparsable JSON returns -1.
	 */
	@Override
	public int friendCircleAddReply(int talkId, int otherId, int commentId,String comment) {
		String api_path = null;
		try {
			api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=writeComment&talkId=" + talkId + "&otherId=" + otherId + "&commentId=" + commentId + "&content=" + URLEncoder.encode(comment, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int _tag = -1;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		try {
    			if(jsonString.startsWith("CONNECTION_ERROR"))
    			{
    				// Returning 5 before parsing keeps the non-JSON marker from reaching the
    				// JSONObject constructor.
    				return 5;
    			}
    			JSONObject map = new JSONObject(jsonString);
    			_tag = map.getInt("status");   			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	Log.i("JSON", "friendCircleAddReply" + jsonData);
		return _tag;
	}

	/**
	 * This overload replies to the talk itself and sends no otherId or commentId. Its fallback is
	 * 0 rather than -1, so a null body or a parse failure cannot be told apart from a server
	 * status of 0.
	 */
	@Override
	public int friendCircleAddReply(int talkId, String comment) {
		
		String api_path = null;
		try {
			api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=writeComment&talkId=" + talkId + "&content=" + URLEncoder.encode(comment, "utf-8");
			Log.i("JSON","addreply path is "+api_path);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int _tag = 0;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		try {
    			if(jsonString.startsWith("CONNECTION_ERROR"))
    			{
    				return 5;
    			}
    			JSONObject map = new JSONObject(jsonString);
    			_tag = map.getInt("status");   			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	Log.i("JSON", "friendCircleAddReply" + jsonData);
		return _tag;
	}

	/**
	 * Deletes one comment through the delGossip action. It returns the server status, 5 on a
	 * connection error, or 0 when there is no body or it cannot be parsed.
	 */
	@Override
	public int deleteFriendCircleReply(int commentId) {
		String api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=delGossip&id=" + commentId;
		int _tag = 0;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		try {
    			if(jsonString.startsWith("CONNECTION_ERROR"))
    			{
    				return 5;
    			}
    			JSONObject map = new JSONObject(jsonString);
    			_tag = map.getInt("status");   			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	Log.i("JSON", "friendCircleAddReply" + jsonData);
		return _tag;
	}

	/**
	 * Calls the spread action with typeExp=1. The method down calls the same action with -1, so
	 * the two requests differ only in that parameter. The return contract matches
	 * deleteFriendCircleReply.
	 */
	@Override
	public int like(int talkId) {
		String api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=spread&typeExp=" + 1 + "&talkId=" + talkId;;
		int _tag = 0;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		try {
    			if(jsonString.startsWith("CONNECTION_ERROR"))
    			{
    				return 5;
    			}
    			JSONObject map = new JSONObject(jsonString);
    			_tag = map.getInt("status");   			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	Log.i("JSON", "friendCircleAddlike" + jsonData);
		return _tag;
	}

	/**
	 * Mirror of like that sends typeExp=-1. It returns the status, 5, or 0 under the same rules.
	 */
	@Override
	public int down(int talkId) {
		String api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=spread&typeExp=" + (-1) + "&talkId=" + talkId;;
		int _tag = 0;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		try {
    			if(jsonString.startsWith("CONNECTION_ERROR"))
    			{
    				return 5;
    			}
    			JSONObject map = new JSONObject(jsonString);
    			_tag = map.getInt("status");   			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	Log.i("JSON", "friendCircleAddcai" + jsonData);
		return _tag;
	}

	/**
	 * Deletes one notice through myNoticeDel. It uses the same status/5/0 return contract as the
	 * other int methods.
	 */
	@Override
	public int deleteMessageReply(int msgId) {
		String api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=myNoticeDel&id=" + msgId;
		int _tag = 0;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		try {
    			if(jsonString.startsWith("CONNECTION_ERROR"))
    			{
    				return 5;
    			}
    			JSONObject map = new JSONObject(jsonString);
    			_tag = map.getInt("status");   			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	Log.i("JSON", "friendCircleAddReply" + jsonData);
		return _tag;
	}

	/**
	 * Uses the index module rather than gossip. The encoded text goes in a parameter named
	 * "comment", whereas writeComment uses "content".
	 */
	@Override
	public int myMessageAddReply(int notificationId, String comment) {
		String api_path = null;
		try {
			api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=index&a=noticeReply&id=" + notificationId + "&comment=" + URLEncoder.encode(comment, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int _tag = 0;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		try {
    			if(jsonString.startsWith("CONNECTION_ERROR"))
    			{
    				return 5;
    			}
    			JSONObject map = new JSONObject(jsonString);
    			_tag = map.getInt("status");   			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	Log.i("JSON", "friendCircleAddReply" + jsonData);
		return _tag;
	}

	/**
	 * Sends msgId to the server as the replyId parameter, alongside newsId and userId. The encoded
	 * text goes in "comment" on the index module.
	 */
	@Override
	public int myInfoAddReply(int newsId, int userId, int msgId, String comment) {
		String api_path = null;
		try {
			api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=index&a=newsReplyAdd&newsId=" + newsId + "&userId=" + userId + "&replyId=" + msgId + "&comment=" + URLEncoder.encode(comment, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int _tag = 0;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		try {
    			if(jsonString.startsWith("CONNECTION_ERROR"))
    			{
    				return 5;
    			}
    			JSONObject map = new JSONObject(jsonString);
    			_tag = map.getInt("status");   			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	Log.i("JSON", "friendCircleAddReply" + jsonData);
		return _tag;
	}

	/**
	 * Deletes one news entry through myNewsDel. It returns the status, 5 on a connection error, or
	 * 0 otherwise.
	 */
	@Override
	public int deleteInfoReply(int msgId) {
		String api_path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=myNewsDel&id=" + msgId;
		int _tag = 0;
		JsonData jsonData = new JsonData(api_path);
    	String jsonString = jsonData.getJson();
    	if (jsonString != null)
    	{
    		try {
    			if(jsonString.startsWith("CONNECTION_ERROR"))
    			{
    				return 5;
    			}
    			JSONObject map = new JSONObject(jsonString);
    			_tag = map.getInt("status");   			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	Log.i("JSON", "friendCircleAddReply" + jsonData);
		return _tag;
	}
	
}
