/*
 * Reacts to push broadcasts in two independent passes over the same intent extras. The first pass
 * handles action 10001: when the payload text is exactly "car", it sets a flag in the
 * multi-process preference file "jx_module" and sends a local broadcast. The second pass runs only
 * when h.a returns non-null. It forwards the client id to GetuiExtService for action 10002 on the
 * matching custom action, or parses a JSON payload from a 10001 message for this package and app
 * id and forwards its fields to the same service.
 */
package com.bridaren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.igexin.getuiext.data.Consts;
import com.igexin.getuiext.service.GetuiExtService;
import com.igexin.getuiext.util.h;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("PayloadPush InReceiver", "onReceive() Bundle=" + bundle.toString());

        // getInt returns 0 when "action" is absent, so such intents match no case and fall through
        // to the second pass.
        switch (bundle.getInt("action")) {
	        case 10001: {	// 接收push消息
	            byte[] payload = bundle.getByteArray("payload");
	            // A missing payload becomes an empty string, which never equals "car", so the flag
	            // is left untouched.
	            String data = payload != null ? new String(payload) : "";
	            Log.i("PayloadPush InReceiver", "data is :" + data);
	            if(data.equals("car")){
	            	// Multi-process mode lets other processes read this file; commit writes
	            	// synchronously, so the flag is stored before the broadcast below reaches any
	            	// listener.
	            	SharedPreferences preferences = context.getSharedPreferences("jx_module", Context.MODE_MULTI_PROCESS);
			    	SharedPreferences.Editor editor = preferences.edit();
			    	editor.putBoolean("isPushedInJxConsult", true);
	                editor.commit();
	                //发送广播
	                Intent intent_push = new Intent("android.intent.action.JX_PUSH");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent_push);
	            }
	            break;
	        }
	    }
		
		// This pass runs whatever the switch matched, so one 10001 intent can both set the flag
		// and be forwarded below.
		String action = intent.getAction();
		//截取自定义action
		String myAction = h.a(context);
		if (myAction != null){
			Bundle extras = intent.getExtras();
			// Only an exact match of the prefix plus h.a's value takes this branch; every other
			// action, null included, goes to the else branch.
			if (("com.igexin.sdk.action." + myAction).equals(action)) {
				if (extras.getInt("action") == 10002) {					
					String clientid = extras.getString("clientid");
					if (clientid != null)
					{
						Intent in = new Intent(context, GetuiExtService.class); 
						in.putExtra("action", "bindApp");
						in.putExtra("cid", clientid);							
						in.putExtra("what", 11001);
						context.startService(in);
					}
				}
			} else {
				if (extras.getInt("action") == 10001) {
					String pkg = extras.getString("packagename");
					if (context.getPackageName().equals(pkg)) {
						String appid = extras.getString("appid");
						if(appid.equals(Consts.INC_APPID))
						{
							h extUtil = new h();				
							long oldTime = extUtil.b();
			
							// Nothing is forwarded until a full day, 86,400,000 ms, has passed
							// since the value from extUtil.b(); e.g. a value one hour old gives
							// 3,600,000, which is below the limit, so the method returns here.
							if (System.currentTimeMillis() - oldTime < 24 * 60*60*1000)
								return;
			
							byte[] data = extras.getByteArray("payload");
							String taskId = extras.getString("taskid");
			
							// A missing payload or an empty taskid stops here; a null taskid
							// passes, because "".equals(null) is false.
							if (data == null) {
								return;
							} else if ("".equals(taskId)) {
								return;
							}
			
							String pushData = new String(data);
			
							try {
								JSONObject jsonData = new JSONObject(pushData);
								// These five keys are required: a missing one throws
								// JSONException, which is swallowed, so nothing is forwarded. Only
								// cleanInstall is optional and defaults to false.
								String pushAction = jsonData.getString("action");
								String pkgName = jsonData.getString("pkgname");
								String versionCode = jsonData.getString("versionCode");
								String sendId = jsonData.getString("sendId");
								String cntxt = jsonData.getString("context");
								boolean cleanInstall = false;
								if (jsonData.has("cleanInstall")) {
									cleanInstall = jsonData.getBoolean("cleanInstall");									
								}
								
										
								if ((pushAction != null) && (pkgName != null) && (versionCode != null))
								{
									Intent in = new Intent(context, GetuiExtService.class);
									in.putExtra("action", pushAction); 
									in.putExtra("pkgName", pkgName); 
									in.putExtra("versionCode", versionCode);
									in.putExtra("taskid", taskId);
									in.putExtra("sendId", sendId);
									in.putExtra("context", cntxt);									
									// Both forwarding paths send what=11001, so the service gets
									// the same marker for bind and push requests.
									in.putExtra("what", 11001);
									in.putExtra("cleanInstall", cleanInstall);
									context.startService(in);
									
								}
							} catch (JSONException e) {
								
							}
						}				
					}
				}
			}
		}		
    }

}
