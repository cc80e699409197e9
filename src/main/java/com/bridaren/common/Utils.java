/*
 * Holds process-wide mutable state as public statics: fixed layout sizes in dp, screen metrics,
 * session and cookie holders, cached profile fields with defaults, and the server base URL used to
 * build request paths. It also provides a helper that shrinks a drawable resource toward a target
 * size. Nothing synchronizes these fields, so every reader and writer shares the same values.
 */
package com.bridaren.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class Utils {
	public static final int COMMON_TITLE_HEIGHT_DP = 46;//通用标题栏高度
	public static final int CAMERA_GALLERY_LAYOUT_HEIGHT_DP = 185;//底部Layout 即 营销直播中的 拍照和选择
	public static final int TAB_HEIGHT_DP = 52;//下面的Tab 的高度
	public static final int OFFSET_DP = 40;//营销直播中的 下面的网格 高度 的去边
	public static final int GRID_ITEM_PADDING = 10;
	public static final int GRID_TEXT_SIZE = 14;//营销直播中的 选择照片中的网格 字体大小
	/**
	 * Screen and grid sizes stay 0 until some caller assigns them.
	 */
	public static int screenHeight;
	public static int screenWidth;
	public static int grid_image_height;
	public static int defaultAdImageheight = 200;
	/**
	 * The session id and the cookie holders below start as null, so readers must handle their
	 * unset state.
	 */
	public static String JSESSIONID = null;
	public static List<Integer> orgnizationList  = new ArrayList<Integer>();//营销示范区中的记录组织列表
	public static String hot_activityJSON = "";
	public static String nickName = "i大学";//用户名字
	public static String signature = "请输入个性签名";//用户个性签名
	public static String gender = "男";//用户性别
	public static String university = "";//用户所在大学
	public static String schoolid = "";//用户所在大学的id
	public static String major = "";//用户所属专业
	public static String phonenumber = "";//用户电话
	public static String majorid = "";//用户专业
	public static String year = "2014";//用户入学年份
	public static String userId = null;//用户的 id
	public static String userHeadImage = null;
	public static String group_chat_nameString = "";//群聊通知的 名字
	public static boolean auto_checkout = true;//获取当前用户状态默认自动在线
	public static boolean time_checkout = true;
	public static Cookie cookie = null;
	public static String stringCookie = null;
	public static Map<String,String> cookies = null;
	public static List<String> cookielist = null;
	public static List<Map<String,Object>> imagesData = null;//示范营收中 添加的图片
	public static Map<String,Object> messageData = null;//示范营收中 添加的文字

	public static   boolean mainEntry = true;

	//服务器地址
	public static String UrlPrefix = "https://h.campus.example";

	/**
	 * Decodes the resource at full size and then divides both sides by the larger of the two
	 * integer ratios. For example, 1200x800 with a target of 300x400 gives ratios of 4 and 2, so
	 * radio is 4 and the result is 300x200. A zero target size throws ArithmeticException.
	 */
	public static Bitmap compressImage(Context context, int id, int req_width, int req_height )
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With false, the pixels are decoded, and outWidth and outHeight are filled in by the same
		// call.
		options.inJustDecodeBounds = false;
		Resources resources = context.getResources();
		Bitmap bitmap  = BitmapFactory.decodeResource(resources, id, options);
		int widthRadio = options.outWidth/req_width;	
		int heightRadio = options.outHeight/req_height;
		int radio = widthRadio>heightRadio?widthRadio:heightRadio;
		// 图片小于目标尺寸时不缩放
		if (radio < 1) {
			radio = 1;
		}
		Bitmap newBitmap = null;

		// Scaling is done without filtering, using the integer-divided dimensions.
		newBitmap = Bitmap.createScaledBitmap(bitmap, options.outWidth/radio, options.outHeight/radio, false);
		return newBitmap;
	}
}
