/*
 * Implements SocialInterface by turning each call into one HTTP request through a new JsonData,
 * built on Utils.UrlPrefix in every method but addFriend, and then reducing the JSON reply. Fetch
 * methods return a sub-object or array as text, the raw reply, a fixed message string, or null
 * when JsonData.getJson returns null. Update and upload methods return the reply's integer
 * "status", or a negative default when there is no usable reply. Uploads first read the whole file
 * into memory with readStream and then post it as multipart. Calls share no state apart from the
 * static Utils fields they read.
 */
package com.bridaren.common;

import android.util.Log;

import com.bridaren.interfaces.SocialInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialImpletation implements SocialInterface {

	/**
	 * Status 100 becomes the text "logout already"; any other status returns the "socialList"
	 * object as JSON text. If parsing or the key lookup throws, the raw reply is returned, because
	 * jsonString is reassigned only after a lookup succeeds.
	 */
	@Override
	public String SocialList() {
		//个人信息中的 常用功能列表
		String path  = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=personaldetails";
		String jsonString = null;

		JsonData jsonData = new JsonData(path);
		jsonString = jsonData.getJson();
		if(jsonString != null){
			try {
				JSONObject jsObject = new JSONObject(jsonString);
				if(jsObject.getInt("status") == 100){
					jsonString = "logout already";
				}
				else{
					jsonString = jsObject.getJSONObject("socialList").toString();
					}
				} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonString;
	}

	/**
	 * Same flow as SocialList, but it extracts "personInfo". The log lines show the reply before
	 * and after reduction.
	 */
	@Override
	public String PersoInfo(String userid) {
		//获取用户头像 性别等个人信息
		String path  = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=infodetails";
		String jsonString = null;
		JsonData jsonData = new JsonData(path);
		jsonString = jsonData.getJson();
		if(jsonString != null){
			try {
				JSONObject jsObject = new JSONObject(jsonString);
				if(jsObject.getInt("status") == 100){
					jsonString = "logout already";
				}
				else{
					jsonString = jsObject.getJSONObject("personInfo").toString();
					Log.i("JSON", "jsonString:personInfo 1"+ jsonString);
					}
				} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "personInfo 2"+ jsonString);
		return jsonString;
	}

	/**
	 * Returns the server's "status" for the upload. It returns -3 when the file cannot be read,
	 * when the post yields "NOT 200", or when the reply is not valid JSON with an int "status". A
	 * null file throws at the log line before any request is made.
	 */
	@Override
	public int HeadImage(File headImageFile) {
		String path = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=infoupdate";
		Log.i("qqqq", "head image path:"+ headImageFile.getAbsoluteFile()+headImageFile.getName());
		int resultcode = -3;
		JsonData jsonData = new JsonData(path);
		// The seed "NOT 200" also serves as the failure marker. If reading the file throws, the
		// value stays unchanged and the else branch below reports -3.
		String jsonString = "NOT 200";
		try {
			// readStream closes this stream in its finally block, so no close is needed here.
			InputStream inStream = new FileInputStream(headImageFile);
			byte[] headImage = readStream(inStream);
			jsonString = jsonData.getJsonByPostWithMultipart(headImage
					, headImageFile.getName());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.i("@@@@@@", "HeadImage interface"+ e1.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("@@@@@@", "HeadImage interface"+ e.getCause()+ e.getMessage());
		}
		if(!jsonString.equals("NOT 200")){
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				resultcode = jsonObject.getInt("status");
				Log.i("JSON", "jsonString:headImage "+ jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("JSON", "headImage : e "+ e.toString());
			}
		}
		else
		{
			resultcode = -3;
			Log.i("JSON", "headImage"+ jsonString);
		}
		return resultcode;
	}

	/**
	 * Mirrors HeadImage, but it uses the topimg endpoint and the TopImage multipart call. Its
	 * results are the same: the status, or -3.
	 */
	@Override
	public int TopImage(File topImageFile) {
		String path = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=topimg";
		int resultcode = -3;
		JsonData jsonData = new JsonData(path);
		String jsonString = "NOT 200";
		try {
			InputStream inStream = new FileInputStream(topImageFile);
			byte[] topImage = readStream(inStream);
			jsonString = jsonData.getJsonByPostWithMultipartTopImage(topImage
					, topImageFile.getName());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.i("@@@@@@", "topImage interface"+ e1.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("@@@@@@", "topImage interface"+ e.getCause()+ e.getMessage());
		}
		if(!jsonString.equals("NOT 200")){
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				resultcode = jsonObject.getInt("status");
				Log.i("JSON", "jsonString:topImage "+ jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("JSON", "topImage : e "+ e.toString());
			}
		}
		else
		{
			resultcode = -3;
			Log.i("JSON", "topImage"+ jsonString);
		}
		return resultcode;
	}

	/**
	 * The name is URL-encoded as UTF-8, so "Ann Lee" is sent as "Ann+Lee". The method returns the
	 * reply's "status", or -1 on a null reply or a parse failure.
	 */
	@Override
	public int UserName(String username) {
		int resultcode = -1;
		String path = null;
		try {
			path =Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=infoupdate&userName="+URLEncoder.encode(username, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		JsonData jsonData = new JsonData(path);
		String jsonString = jsonData.getJson();
		if(jsonString != null){
			try {
				JSONObject jsObject = new JSONObject(jsonString);
				resultcode = jsObject.getInt("status");
				Log.i("JSON", "jsonString:username "+ jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			resultcode = -1;
			Log.i("JSON", "username:"+ jsonString);
		}
		return resultcode;
	}

	/**
	 * The int is appended as plain decimal text, so it needs no encoding. The result is the
	 * status, or -1.
	 */
	@Override
	public int UserSex(int sex) {
		// 更新用户的性别
		String path  = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=infoupdate&sex="+sex;
		
		String jsonString = null;
		int resultcode = -1;
		JsonData jsonData = new JsonData(path);
		jsonString = jsonData.getJson();
		Log.i("JSON", "sex JSONString ="+ jsonString);
		if(jsonString != null){
			try {
				Log.i("JSON", "sex JSONString ="+ jsonString);
				JSONObject jsObject = new JSONObject(jsonString);
				resultcode = jsObject.getInt("status");
				Log.i("JSON", "jsonString:sex 1"+ jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			resultcode = -1;
			Log.i("JSON", "usersex 2"+ jsonString);
			}
		return resultcode;
	}

	/**
	 * SchoolId is appended without encoding, so callers must pass text that is already URL-safe.
	 * The result is the status, or -1.
	 */
	@Override
	public int SchoolInfo(String SchoolId) {
		//更新用户的学校
				String path  = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=infoupdate&schoolid="+SchoolId;
				
				String jsonString = null;
				int resultcode = -1;
				JsonData jsonData = new JsonData(path);
				jsonString = jsonData.getJson();
				Log.i("JSON", "SchoolId JSONString 1 ="+ jsonString);
				if(jsonString != null){
					try {
						Log.i("JSON", "SchoolId JSONString 2 ="+ jsonString);
						JSONObject jsObject = new JSONObject(jsonString);
						resultcode = jsObject.getInt("status");
						Log.i("JSON", "jsonString:SchoolId 1"+ jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					resultcode = -1;
					Log.i("JSON", "SchoolId 2"+ jsonString);
					}
				return resultcode;
	}

	
	/**
	 * Like SchoolInfo, the date is appended raw, and the method returns the status or -1.
	 */
	@Override
	public int GradeYear(String date) {
		//更新用户的年级
		String path  = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=infoupdate&date="+date;
		
		String jsonString = null;
		int resultcode = -1;
		JsonData jsonData = new JsonData(path);
		jsonString = jsonData.getJson();
		if(jsonString != null){
			try {
				JSONObject jsObject = new JSONObject(jsonString);
				resultcode = jsObject.getInt("status");
				Log.i("JSON", "jsonString:gradeYear 1"+ jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			resultcode = -1;
			Log.i("JSON", "gradeYear 2"+ jsonString);
			}
		return resultcode;
	}

	/**
	 * The majorid is appended raw, and the method returns the status or -1 when there is no reply
	 * or it cannot be parsed.
	 */
	@Override
	public int Major(String majorid) {
		//更新用户的专业
				String path  = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=infoupdate&majorid="+majorid;
				
				String jsonString = null;
				int resultcode = -1;
				JsonData jsonData = new JsonData(path);
				jsonString = jsonData.getJson();
				Log.i("JSON", "majorid JSONString 1 ="+ jsonString);
				if(jsonString != null){
					try {
						Log.i("JSON", "majorid JSONString 2 ="+ jsonString);
						JSONObject jsObject = new JSONObject(jsonString);
						resultcode = jsObject.getInt("status");
						Log.i("JSON", "jsonString:majorid 1"+ jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					resultcode = -1;
					Log.i("JSON", "majorid 2"+ jsonString);
					}
				return resultcode;
	}


	/**
	 * Encoded like UserName. UTF-8 is always supported in Java, so path is set in practice. The
	 * method returns the status, or -1.
	 */
	@Override
	public int PersonSign(String mywayString) {
		//个性签名
		String path = null;
		try {
			path = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=infoupdate&myWay="+URLEncoder.encode(mywayString,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Log.i("qqqq", e1.getMessage());
		}
		String jsonString = null;
		int resultcode = -1;
		JsonData jsonData = new JsonData(path);
		jsonString = jsonData.getJson();
		if(jsonString != null){
			try {
				Log.i("JSON", "myWay JSONString 2 ="+ jsonString);
				JSONObject jsObject = new JSONObject(jsonString);
				resultcode = jsObject.getInt("status");
				Log.i("JSON", "jsonString:myWay 1"+ jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			resultcode = -1;
			Log.i("JSON", "myWay 2"+ jsonString);
			}
		return resultcode;
	}

	/**
	 * Status 0 gives "Fail to get the server data" and -1 gives "internet error". Any other status
	 * returns the "majorList" array as text. Callers can tell a real result from these messages by
	 * its leading '['. On a parse failure the raw reply passes through.
	 */
	@Override
	public String MajorList() {
		//获取所有专业的名字 及其 id号
		String jsonString = null;
		String path = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=special";
		JsonData jsonData = new JsonData(path);
		jsonString = jsonData.getJson();
		if(jsonString != null){
			try {
				JSONObject jsObject = new JSONObject(jsonString);
				if(jsObject.getInt("status") == 0)
				{
					jsonString = "Fail to get the server data";
				}else if(jsObject.getInt("status") == -1)
				{
					jsonString = "internet error";
				} 
				else{
			    	jsonString = jsObject.getJSONArray("majorList").toString();
					Log.i("JSON", "专业列表 "+ jsonString);
				}
				} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "专业列表 "+ jsonString);
		return jsonString;
	}
	
	/**
	 * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1. For
	 * example, a 2500-byte file typically arrives as 1024, 1024 and 452 bytes. The input is closed
	 * even when reading throws. The output can be read after close because
	 * ByteArrayOutputStream.close has no effect.
	 */
	private static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ( (len = inStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len); 
			}
		} finally {
			inStream.close();
		}
		outputStream.close();
		return outputStream.toByteArray();
		}

	/**
	 * The whole reply is returned unchanged unless its status is 0, in which case "Internet Error"
	 * is returned. Unlike SocialList, it extracts no sub-key.
	 */
	@Override
	public String MyClass() {
		//获取所有班级名字即班级标识的列表
		String path = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=myClass";
		JsonData jsonData = new JsonData(path);
		String jsonString = jsonData.getJson();

		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.getInt("status") == 0) {
					jsonString = "Internet Error";
				}
				else {
					Log.i("JSON", "联网成功 ！classList " + jsonString);
			} } 
			catch (JSONException e) {
				e.printStackTrace();
				}
			} 
		Log.i("JSON", "final classList  " + jsonString);
			return jsonString;
		}

	/**
	 * The organization id is appended raw. Status 0 maps to "Internet Error"; otherwise the full
	 * reply text is returned.
	 */
	@Override
	public String OrgMember(String id) {
		//获取组织成员的所有数据信息  id 表示组织的 id号
		String path = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=orgMember"+"&id="+ id;
		JsonData jsonData = new JsonData(path);
		String jsonString = jsonData.getJson();

		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.getInt("status") == 0) {
					jsonString = "Internet Error";
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "final 组织成员json：   " + jsonString);
		return jsonString;
	}

	/**
	 * Status 0 maps to "Internet Error" and -1 maps to "already liked". Any other status returns
	 * the full reply, as does a parse failure.
	 */
	@Override
	public String Myfav() {
		//获取我的收藏的信息列表
		String path = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=myCollect";
		JsonData jsonData = new JsonData(path);
		String jsonString = jsonData.getJson();

		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.getInt("status") == 0) {
					jsonString = "Internet Error";
				}else {
					if (jsonObject.getInt("status") == -1) {
					jsonString = "already liked";}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("JSON", "我的收藏通知联网失败 ！通知 " + jsonString);
				Log.i("JSON",  e.toString()+e.getMessage());

			}
		}
		Log.i("JSON", "final 我的收藏  " + jsonString);
		return jsonString;
	}

	/**
	 * The text goes as the multipart form field "talkContent", and each file goes under the
	 * repeated field name "imgs[]". The method returns the reply's status, or -1 on a null reply
	 * or a parse failure.
	 */
	@Override
	public int addTalks(String talkContent, File[] files) {
		String path =Utils.UrlPrefix+ "/index.php/?g=mobile&m=gossip&a=writegossip";
		JsonData jsonData = new JsonData(path);
		Map<String, String> params = new HashMap<String, String>();
		params.put("talkContent", talkContent);
		int resultCode = -1;
		String jsonString = jsonData.getJsonByPostWithMultipartimages(files, params.entrySet(), "imgs[]");
		if (jsonString != null) {
			try {
				resultCode = new JSONObject(jsonString).getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultCode;
	}

	/**
	 * Same reduction as OrgMember: status 0 becomes "Internet Error", and otherwise the raw reply
	 * is returned.
	 */
	@Override
	public String MyFollow() {
		//获取我关注的信息列表
				String path = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=myAttention";
				
				JsonData jsonData = new JsonData(path);
				String jsonString = jsonData.getJson();
				
				if (jsonString != null) {
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if (jsonObject.getInt("status") == 0) {
							jsonString = "Internet Error";
						} 
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("JSON",  e.toString()+e.getMessage());

					}
				}
				Log.i("JSON", "final 我的关注" + jsonString);
				return jsonString;
	}

	/**
	 * Sends the user id in the query string and returns the server's status as is, or -1 when
	 * there is no reply or it is not valid JSON. The log line prints the JsonData object, not the
	 * reply.
	 */
	@Override
	public int AddFollow(String userid) {
		//关注或取消关注校友信息userid
		int jsonStatus = -1;
		String path = Utils.UrlPrefix+"/index.php?g=mobile&m=gossip&a=friend&userId="+ userid;

		JsonData jsonData = new JsonData(path);
		String jsonString = jsonData.getJson();			
		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				jsonStatus = jsonObject.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "follow   " + jsonData);
		return jsonStatus;
	}

	/**
	 * Builds its URL on a fixed host rather than Utils.UrlPrefix, so changing UrlPrefix does not
	 * affect this call. The result is the status, or -1.
	 */
	@Override
	public int addFriend(int userId) {
		int resultCode = -1;
		String path = "http://10.214.21.111/sociality/addFriend?userId="+userId;
		JsonData jsonData = new JsonData(path);
		String jsonString = jsonData.getJson();
		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				resultCode = jsonObject.getInt("status");
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("JSON", "addFriend  " + jsonData);
		return resultCode;
	}

	/**
	 * The campus id and the UTF-8-encoded content travel in the query string, and the files go in
	 * the multipart body under "imgs[]". The method returns 1 when status is 1 and any other
	 * status as received. It returns -1 for a null reply, a reply starting with
	 * "CONNECTION_ERROR", an empty reply or a parse failure. The declared Exception can only come
	 * from the encoding step.
	 */
	@Override
	public int addImages(File[] files, String conent, String campus_id) throws Exception {
		int resultCode = -1;
		String path =  Utils.UrlPrefix+"/index.php?g=mobile&m=camp&a=addcamp_newsD";
		path+="&campid="+campus_id;
		path+="&content="+URLEncoder.encode(conent, "utf-8");
		String parameterName = "imgs[]";
		JsonData jsonData = new JsonData(path);
		String jsonString = jsonData.getJsonByPostWithMultipart(files,  parameterName);
		if (jsonString != null) {
			// The prefix check runs before JSON parsing, so a transport error never reaches the
			// parse step.
			if (jsonString.startsWith("CONNECTION_ERROR")) {
				Log.i("error", jsonString);
				return resultCode;
			} else {
				try {
					if (jsonString.length() == 0) {
						jsonString = "SERVER RETURNS A NULL STRING";
						Log.i("error", jsonString);
						return resultCode;
					} 
					else {
						JSONObject jsonObject =  new JSONObject(jsonString);
						resultCode = jsonObject.getInt("status");
						// A non-1 status returns right away, which skips the final log line.
						if( jsonObject.getInt("status") != 1) {
							Log.i("error", "RETURN CODE ERROR");
							return resultCode;
						} 
						else {
							resultCode = 1;
						}
						Log.i("test", jsonString);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Log.i("qqqq",  e.toString()+e.getMessage());
				}
			}
		} else {
			jsonString = "CAN NOT CONNECT TO SERVER";
			Log.i("error", jsonString);
		}
		Log.i("JSON", "unreadList    " + jsonString);
		return resultCode;
	}

}
