/*
 * Holds, for the whole process, one shared instance with a Volley request queue, an image helper,
 * a school id and a temporary cookie. Callers fetch it through getInstance and then read or
 * replace fields through plain setters and getters. Add reads the cookie here once, when it
 * starts, and sends it with its upload.
 */
package com.bridaren.campus;

import com.android.volley.RequestQueue;
import com.bridaren.society.utils.ImageViewUtils;

public class SingletonGlobalVariable_Campus {
	
	private RequestQueue mRequestQueue;	
	
	private ImageViewUtils mImageViewUtils;
	
	private static SingletonGlobalVariable_Campus mInstance;
	
	/**
	 * The setter and getter only store and return this value; nothing here checks it.
	 */
	private String SchoolId;
	
	/**
	 * Add copies this into its own field in initData and sends it as the Cookie header of the
	 * multipart upload.
	 */
	private String TempCookie;
	
	private SingletonGlobalVariable_Campus(){
		
	}
	
	/*lazily created single instance, double-checked locking*/
	public static SingletonGlobalVariable_Campus getInstance(){
		// The unlocked check skips the lock once the instance exists, and the second check inside
		// the lock stops two threads that both passed the first check from creating two instances.
		if(mInstance == null){
			synchronized(SingletonGlobalVariable_Campus.class){
				if(mInstance == null){
					mInstance = new SingletonGlobalVariable_Campus();
				}
			}
		}
		return mInstance;
	}
	

	public void setTempCookie(String tempCookie) {
		TempCookie = tempCookie;
	}

	public String getTempCookie(){
		return TempCookie;
	}
	
	public void setRequestQueue(RequestQueue requestQueue){
		mRequestQueue = requestQueue;
	}
	
	public RequestQueue getRequestQueue(){
		return mRequestQueue;
	}
	
	public void setImageViewUtils(ImageViewUtils imageViewUtils){
		mImageViewUtils = imageViewUtils;
	}
	
	public ImageViewUtils getImageViewUtils() {
		return mImageViewUtils;
	}

	public String getSchoolId() {
		return SchoolId;
	}

	public void setSchoolId(String schoolId) {
		SchoolId = schoolId;
	}
	
}
