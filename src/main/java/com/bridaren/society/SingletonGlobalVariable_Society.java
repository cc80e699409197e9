/*
 * Holds state shared across screens in one lazily created instance: a session cookie string, a
 * Volley request queue and a school id. Every getter returns null until its setter has run, so a
 * value must be stored before another screen reads it. ActivityInfo1 reads the cookie from here.
 */
package com.bridaren.society;

import com.android.volley.RequestQueue;

public class SingletonGlobalVariable_Society {

    private static SingletonGlobalVariable_Society mInstance = null;
    private static final String headTag= "Singleton";
    private static final String bodyTag= "<SingletonGlobalVariable_Society>";
    /*
     * Keep Cookie
     * */
    private String mTempCookie;

    private RequestQueue mRequestQueue;//请求队列对象
    private String SchoolId;
    private SingletonGlobalVariable_Society(){

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static SingletonGlobalVariable_Society getInstance(){
        if(mInstance == null){
            synchronized (SingletonGlobalVariable_Society.class){
                if(mInstance == null){
                    mInstance = new SingletonGlobalVariable_Society();
                }
            }
        }

        return mInstance;
    }


    public void setmTempCookie (String cookie){
        mTempCookie = cookie;
    }

    public String getTempCookie(){
        return mTempCookie;
    }

    public void setRequestQueue(RequestQueue requestQueue){mRequestQueue = requestQueue;}

    public RequestQueue getRequestQueue(){return mRequestQueue;}

	public String getSchoolId() {
		return SchoolId;
	}

	public void setSchoolId(String schoolId) {
		SchoolId = schoolId;
	}
    
	
}
