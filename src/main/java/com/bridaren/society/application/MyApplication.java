/*
 * Sets up process-wide services when the application starts. onCreate stores this instance in
 * static fields, configures the shared Universal Image Loader singleton and creates one Volley
 * request queue, which getRequestQueue hands out afterwards. A cookie string is kept in memory
 * through setCookie and getCookie, and getRequestQueue returns null until onCreate has run.
 */
package com.bridaren.society.application;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application{

	private String cookie;
  
	private RequestQueue jxRequestQueue;
    
    public static Context applicationContext;  
    private static MyApplication instance;
    
    
    public void onCreate()
    {
    	super.onCreate();      
        // Static so that code holding no Context can still reach one. It is set before anything
        // else in startup.
        applicationContext = this;
        instance = this;  
        
	    // Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
	    		getApplicationContext())
	    		.threadPoolSize(3)
	    		.threadPriority(Thread.NORM_PRIORITY - 2)
	    		.memoryCacheSize(20 * 1024 * 1024)
	    		.diskCacheSize(1500 * 1024 * 1024)
	    		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
	    		.denyCacheImageMultipleSizesInMemory()
	    		.diskCacheFileCount(300)  // 缓存文件数量
	    		.build();
	    
	     // The loader singleton must be initialised before it displays images. The configuration
	     // caps the memory cache at 20 * 1024 * 1024 = 20,971,520 bytes and the disk cache at 1500
	     // MiB or 300 files.
	     ImageLoader.getInstance().init(config);
	     
	     jxRequestQueue = Volley.newRequestQueue(this);
    }
    
    public void setCookie(String c){
    	cookie = c;
    }
    
    public String getCookie(){
    	return cookie;
    }
    
	public RequestQueue getRequestQueue() {
		return jxRequestQueue;
	}
}
