/*
 * Runs the update check across threads. A worker thread fetches and parses the version JSON. The
 * main-thread handler then compares it with the installed versionCode and shows either a dialog or
 * a toast. When the user accepts, a second worker streams the APK into the cache dir, posts
 * progress as it goes, and finally hands the file to the package installer through a FileProvider
 * uri. progress and downloadDialog are set in download before its thread starts, and after that
 * they are touched only from the main looper.
 */
package com.bridaren.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bridaren.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the latest version (SettingsImpletation.Update) and, when it is newer than
 * this app, offers it; the download shows its progress and is then handed to the installer. With
 * Utils.mainEntry set (the check the main screen makes on start) nothing is said when there is no
 * newer version.
 */
public class UpdateManager {
	private final Context mContext;
	/**
	 * Bound to the main looper, so every posted Runnable runs on the UI thread, where views,
	 * dialogs and toasts may be used.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressBar progress;
	private AlertDialog downloadDialog;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdate() {
		// Read once on the calling thread, so a later change to Utils.mainEntry does not affect a
		// check that is already running.
		final boolean silent = Utils.mainEntry;
		new Thread() {
			public void run() {
				String json = new SettingsImpletation().Update();
				// Stays -1 when the server returns null or when getInt throws; checked uses that
				// value to choose the no-service toast over the not-updated one.
				int code = -1;
				String name = "", url = "";
				try {
					if (json != null) {
						JSONObject o = new JSONObject(json);
						code = o.getInt("versionCode");
						name = o.optString("versionName");
						url = o.optString("url");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final int versionCode = code;
				final String versionName = name, apkUrl = url;
				handler.post(new Runnable() {
					public void run() {
						checked(silent, versionCode, versionName, apkUrl);
					}
				});
			}
		}.start();
	}

	private void checked(boolean silent, int versionCode, String versionName, final String url) {
		// Drops the result when the activity is finishing, since a dialog or toast would have no
		// live screen to attach to.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) return;
		// If the package lookup fails, current stays 0, so any positive server code counts as
		// newer.
		int current = 0;
		try {
			current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// For example, server 12 against installed 11 with a non-empty url offers the update;
		// equal codes or an empty url fall through to the toast unless silent is set.
		if (versionCode > current && url.length() > 0) {
			new AlertDialog.Builder(mContext).setTitle("发现新版本 " + versionName)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							download(url);
						}
					}).setNegativeButton("以后再说", null).show();
		} else if (!silent) {
			Toast.makeText(mContext, versionCode < 0 ? mContext.getString(R.string.no_service)
					: mContext.getString(R.string.not_updated_yet), Toast.LENGTH_LONG).show();
		}
	}

	private void download(final String url) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_update_progress, null);
		progress = (ProgressBar) view.findViewById(R.id.update_progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(view).setCancelable(false).show();
		// Uses a fixed name, so each download overwrites the previous one; getUriForFile in
		// install needs a FileProvider with authority "<package>.update" that covers this cache
		// dir.
		final File apk = new File(mContext.getCacheDir(), "update.apk");
		new Thread() {
			public void run() {
				boolean done = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int n, read = 0;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						read += n;
						// getContentLength returns -1 when the size is unknown, and the bar then
						// stays at 0; for example, 4096 bytes read of 8192 gives 50.
						final int percent = length > 0 ? read * 100 / length : 0;
						handler.post(new Runnable() {
							public void run() {
								progress.setProgress(percent);
							}
						});
					}
					out.close();
					in.close();
					// Only a 200 status counts as success; any other status or an IOException
					// leaves done false, which leads to the failure toast.
					done = conn.getResponseCode() == 200;
				} catch (IOException e) {
					e.printStackTrace();
				}
				final boolean ok = done;
				handler.post(new Runnable() {
					public void run() {
						// Runs on the main looper, so the dialog is always dismissed before the
						// installer starts or the failure toast shows.
						downloadDialog.dismiss();
						if (ok) install(apk);
						else Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
					}
				});
			}
		}.start();
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".update", apk),
				"application/vnd.android.package-archive");
		// The read grant lets the installer open the content uri, and NEW_TASK lets startActivity
		// work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
