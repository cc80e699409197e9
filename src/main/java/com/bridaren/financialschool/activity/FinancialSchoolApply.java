/*
 * Runs an application form: the user picks a project, a college and a class from lists fetched
 * from the server, fills in name, student number, time and place, and may attach up to three
 * images. Submitting checks the fields and then sends one multipart POST from a background thread,
 * which reports back through mHandler. mList holds the three image paths in step with img1..img3,
 * where "" marks an empty slot. flag records which slot opened the picker, and savePath holds the
 * camera output file, so onActivityResult can put each result in the right place. The class list
 * depends on the chosen college, so the college must be picked first.
 */
package com.bridaren.financialschool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoApplication;
import com.bridaren.R;
import com.bridaren.financialschool.adapter.AdapterChoice;
import com.bridaren.financialschool.data.ChoiceList;
import com.bridaren.society.SingletonGlobalVariable_Society;
import com.bridaren.society.utils.ImageViewUtils;
import com.bridaren.society.utils.StreamTool;
import com.bridaren.society.view.progressDialog.ProgressDialog_Generic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancialSchoolApply extends Activity implements View.OnClickListener{
	private LinearLayout mHeadBar;
	private TextView mTitle;
	private ImageButton mGoback;
	private Button project,department,grade,submit;
	private EditText et_name,et_id,et_time,et_location;
	/**
	 * Server ids of the chosen list items; "" means nothing has been picked yet, and SchoolApply
	 * refuses to submit in that state.
	 */
	private String name,id,location,id_project,id_department,id_grade;
	/**
	 * Progress dialog shown while uploading; it is kept in a field so mHandler can cancel it once
	 * the worker thread reports a result.
	 */
	private Dialog dialog;
	private ImageView img1,img2,img3;
	private ContentResolver mContentResolver;
	private DemoApplication mApplication;
	/**
	 * Sent as the Cookie header on every request, both the Volley list requests and the multipart
	 * upload.
	 */
	private String mCookie;
	private RequestQueue mRequestQueue;
	/**
	 * One adapter shared by all three picker dialogs; each successful list response replaces its
	 * data, so it shows whichever list loaded last.
	 */
	private AdapterChoice adapterChoise;
	/**
	 * The picker dialog opened most recently; an item click or any touch that reaches the activity
	 * cancels it.
	 */
	private AlertDialog tAlertDialog;
	private SharedPreferences sharedPref;
	/**
	 * Request code for the camera; gallery picks use 11, and onActivityResult tells the two apart
	 * by these values.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * List endpoints for projects, colleges and classes; grade_dialog appends the chosen college
	 * id to the class URL.
	 */
	private String mUrl1 = "https://m.campus.example/index.php?r=Applyproject/application";
	private String mUrl2 = "https://m.campus.example/index.php?r=Applyproject/college";
	private String mUrl3 = "https://m.campus.example/index.php?r=Applyproject/class";
	private String studentId = "";
	/**
	 * Submit endpoint; upload appends the text fields as query parameters and sends the images in
	 * the request body.
	 */
	private String mUrl = "https://m.campus.example/index.php?r=Applyproject/apply";
	private String time;
	/**
	 * Always three entries after initData, one per image view, so set(0..2) never grows or shrinks
	 * the list.
	 */
	private ArrayList<String> mList;
	/**
	 * Path the camera is told to write to; it is set before the camera starts because the result
	 * callback reads it from here.
	 */
	private String savePath;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.financial_score_inquire);
		initViews();
		initData();
		// The saved values are restored after initData so they overwrite the "" and 0 defaults.
		// This matters because the activity can be recreated while the camera or gallery is in
		// front, and onActivityResult still needs the slot and the file path.
		if (savedInstanceState != null) {
			flag = savedInstanceState.getInt("flag");
			savePath = savedInstanceState.getString("savePath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("flag", flag);
		outState.putString("savePath", savePath);
	}
	
	/**
	 * Binds the header and form views, routes every image, picker and submit click to onClick, and
	 * makes the back button finish the activity.
	 */
	private void initViews(){
		mHeadBar = (LinearLayout) findViewById(R.id.linearlayout_headbar);
		mTitle = (TextView)mHeadBar.findViewById(R.id.text_title);
		mGoback = (ImageButton) mHeadBar.findViewById(R.id.button_goback);
		project = (Button) findViewById(R.id.project);
		department = (Button) findViewById(R.id.department);
		grade = (Button) findViewById(R.id.grade);
		et_name = (EditText) findViewById(R.id.et_name);
		et_id = (EditText) findViewById(R.id.et_id);
		et_time = (EditText) findViewById(R.id.et_time);
		et_location = (EditText) findViewById(R.id.et_location);
		submit = (Button) findViewById(R.id.submit);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		project.setOnClickListener(this);
		department.setOnClickListener(this);
		grade.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		mTitle.setText("学分查询");
		mGoback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
	}
	
	/**
	 * Sets up shared state before any click can happen: the picker adapter, preferences, the
	 * cookie, the Volley queue and empty ids.
	 */
	private void initData(){
		adapterChoise = new AdapterChoice(this, this);
		sharedPref =
				getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		mContentResolver = getContentResolver();
		mApplication = (DemoApplication) getApplication();
		// The cookie held by the singleton takes priority; the one stored in preferences is used
		// only when that is null.
		mCookie = SingletonGlobalVariable_Society.getInstance().getTempCookie();
		if (mCookie == null)
			mCookie = sharedPref.getString("cookie", null);
		mRequestQueue = mApplication.getRequestQueue();
		mList = new ArrayList<String>();
		id_project = "";
		id_department = "";
		id_grade = "";
		savePath ="";
		// Three placeholders give the list a fixed size of three; without them mList.set(position,
		// ...) in the dialog and in onActivityResult would throw IndexOutOfBoundsException.
		mList.add("");
		mList.add("");
		mList.add("");
	}
	
	/**
	 * position is the slot index 0..2, and onClick has already set flag to position + 1. An empty
	 * slot offers two choices, camera and gallery; a filled slot adds a third, remove. The tapped
	 * index selects the action in the switch below.
	 */
	private void openPictureSelectDialog(final int position){
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String[] choiceItems;
		if(mList.get(position).equals("")){
			choiceItems = new String[2];
		}else{
			choiceItems = new String[3];
		}
		if(mList.get(position).equals("")){
			choiceItems[0] = "相机拍摄";
			choiceItems[1] = "本地相册";
		}else{
			choiceItems[0] = "相机拍摄";
			choiceItems[1] = "本地相册";
			choiceItems[2] = "移除";
		}
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choiceItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("添加图片");
		// -1 leaves no item checked; the listener fires as soon as a row is tapped.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// EXTRA_OUTPUT tells the camera to write the full image to savePath, so the
					// result branch reads the file from savePath rather than from the returned
					// Intent.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					// mkdir creates only this one folder under the external storage root.
					File file = new File(getSDPath() + "/bridaren");
					if (!file.exists()){file.mkdir();}
					// The millisecond timestamp becomes the file name, for example 123456789.png,
					// so each capture gets a new file.
					long time = System.currentTimeMillis();
					String uploadPath = file.toString() + "/" + time + ".png";
					savePath = uploadPath;
					File out = new File(savePath);
					Uri uri = Uri.fromFile(out);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
					break;
				case 1:
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intentFromGallery.setType("image/*");
					// 11 is the gallery request code, matched by the first case in
					// onActivityResult.
					startActivityForResult(intentFromGallery, 11);
					break;
				case 2:
					// keep the three slots aligned with img1..img3
					mList.set(position, "");
					if(position == 0)
						img1.setImageResource(R.drawable.finance_choose);
					else if(position == 1)
						img2.setImageResource(R.drawable.finance_choose);
					else if(position == 2)
						img3.setImageResource(R.drawable.finance_choose);
					break;
				default:
					break;
				}
				// Here dialog is the DialogInterface parameter, which hides the progress-dialog
				// field, so this closes the picker list.
				dialog.dismiss();
			}
		});
		
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	/**
	 * Asks the content provider for the MediaStore DATA column of the picked Uri and returns the
	 * value from the first row, which is the file path that upload later reads. managedQuery ties
	 * the cursor to the activity's lifecycle.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String [] proj={MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery( uri,
		proj,       // Which columns to return
		null,       // WHERE clause; which rows to return (all rows)
		null,       // WHERE clause selection arguments (none)
		null);     // Order-by clause (ascending by name)
		int column_index =cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// In both branches flag 1..3 picks slot flag-1 and the matching view. A result other than
		// RESULT_OK, such as a cancel, leaves the slot unchanged, and flag 0 matches no branch.
		switch (requestCode) {
		case 11:
			if (resultCode == RESULT_OK) {
				if(flag == 1){
					Uri uri = data.getData();
					String path = getAbsoluteImagePath(uri);
					mList.set(0, path);
					imageViewUtls.displayImage(this, "file://"+path, img1);
				}else if(flag == 2 ){
					Uri uri = data.getData();
					String path = getAbsoluteImagePath(uri);
					mList.set(1, path);
					imageViewUtls.displayImage(this, "file://"+path, img2);
				}else if(flag == 3){
					Uri uri = data.getData();
					String path = getAbsoluteImagePath(uri);
					mList.set(2, path);
					imageViewUtls.displayImage(this, "file://"+path, img3);
				}
			}
			break;
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				if(flag == 1){
					// The camera wrote to the path chosen before launch, so savePath, restored in
					// onCreate if needed, becomes the slot's content.
					mList.set(0, savePath);
					imageViewUtls.displayImage(this, "file://"+savePath, img1);
				}else if(flag == 2 ){
					mList.set(1, savePath);
					imageViewUtls.displayImage(this, "file://"+savePath, img2);
				}else if(flag == 3){
					mList.set(2, savePath);
					imageViewUtls.displayImage(this, "file://"+savePath, img3);
				}
			}
			break;
		}
	}
	/**
	 获取Sdcard 目录
	*/ 
	public static String getSDPath(){
    	File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if( sdCardExist )  {                             
        	sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdDir.toString();   
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.img1:
			// flag is set before the dialog opens because the later activity result carries no
			// slot number; values 1..3 are the slot index plus one.
			flag = 1;
			openPictureSelectDialog(0);
			break;
		case R.id.img2:
			flag = 2;
			openPictureSelectDialog(1);
			break;
		case R.id.img3:
			flag = 3;
			openPictureSelectDialog(2);
			break;
		case R.id.project:
			project_dialog();
			break;
		case R.id.department:
			department_dialog();
			break;
		case R.id.grade:
			// The class request sends the college id, so the class picker opens only after a
			// college has been chosen.
			if (id_department.equals(""))
				Toast.makeText(this, "请选择对应院系",
						Toast.LENGTH_SHORT).show();
			else
				grade_dialog();
			break;
		case R.id.submit:
			try {
				SchoolApply();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Reads the four text fields, then checks in a fixed order: project, college, class, name,
	 * student number, time, place. Only the first missing item gets a toast. Images are optional
	 * because mList is not checked. When everything is present, the progress dialog is shown and
	 * upload starts.
	 */
	private void SchoolApply() throws UnsupportedEncodingException{
		name = et_name.getText().toString();
		id = et_id.getText().toString();
		time = et_time.getText().toString();
		location = et_location.getText().toString();
		
		if(id_project == "")
			Toast.makeText(this, "项目未选择", Toast.LENGTH_SHORT).show();
		else if(id_department == "")
			Toast.makeText(this, "院系未选择", Toast.LENGTH_SHORT).show();
		else if(id_grade == "")
			Toast.makeText(this, "班级未选择", Toast.LENGTH_SHORT).show();
		else if(name.equals(""))
			Toast.makeText(this, "姓名未填写", Toast.LENGTH_SHORT).show();
		else if(id.equals(""))
			Toast.makeText(this, "学号未填写", Toast.LENGTH_SHORT).show();
		else if (time.equals(""))
			Toast.makeText(this, "时间未填写", Toast.LENGTH_SHORT).show();
		else if(location.equals(""))
			Toast.makeText(this, "地点未填写", Toast.LENGTH_SHORT).show();
		else{
			// Stored in the dialog field so mHandler can cancel it when the worker thread
			// finishes.
			dialog = ProgressDialog_Generic.getProgressDialogGenericDefault(this, "正在上传...");
			dialog.show();
			upload();
		}
	}

	/**
	 * Longest side, in pixels, that getBitmap aims for before compressImage shrinks the image
	 * further.
	 */
	final int IMAGE_MAX_SIZE = 1024; //image dimensions
	ImageViewUtils imageViewUtls = new ImageViewUtils();
	/**
	 * 0 until an image view is tapped, then 1..3 for the slot whose picker is open.
	 */
	private int flag = 0;
	/**
	 * The connection blocks, so the work runs on a new thread; Android forbids network calls on
	 * the main thread. Outcomes go back through mHandler: what 1 for status 1, what 2 with the
	 * status in a bundle for any other status, and what 3 for any exception.
	 */
	private void upload(){
		new Thread(){
			public void run(){
				HttpURLConnection con = null;
				DataOutputStream ds = null;
				FileInputStream fStream = null;
				InputStream is = null;
				try{
					String end = "\r\n";
					String twoHyphens = "--";
					// Every part starts with "--*****" plus CRLF, and the body ends with
					// "--*****--" plus CRLF; the same boundary is declared in the Content-Type
					// header below.
					String boundary = "*****";
					String newName = "bridaren.png";
					String urlString = mUrl;
					// Name, student number, time, place and tel are URL-encoded; the three picked
					// ids are appended as received from the server. tel is read from preferences
					// under "teleNumber", with "" as the default.
					URL url = new URL(mUrl + "&name=" + URLEncoder.encode(name,"UTF-8") + "&studentid=" + URLEncoder.encode(id,"UTF-8")
							+ "&college=" + id_department + "&class=" + id_grade + "&project=" + id_project
							+ "&time=" + URLEncoder.encode(time,"UTF-8") + "&place=" + URLEncoder.encode(location,"UTF-8") + "&tel=" + URLEncoder.encode(sharedPref.getString("teleNumber", "")));
					con = (HttpURLConnection)url.openConnection();
					con.setRequestProperty("Cookie", mCookie);
					con.setDoInput(true);  //允许输入流
					con.setDoOutput(true); //允许输出流
					con.setUseCaches(false);  //不允许使用缓存
					con.setRequestMethod("POST");  //请求方式
					con.setRequestProperty("Connection", "Keep-Alive");  //保持联接
					con.setRequestProperty("Charset", "UTF-8");  //设置编码
					con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

					ds = new DataOutputStream(con.getOutputStream());
					int count = mList.size();
					Log.i("mList", mList.toString());
					// One part per non-empty slot. The field name keeps the slot index, so if only
					// the third slot is filled the body holds a single part named imgs[2]. Every
					// part uses the same file name.
					for(int i = 0; i < count; i++){
						if(mList.get(i).equals("")) continue;
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data;  name=\"imgs[" + i + "]" + "\";filename=\"" + newName + "\"" + end);
						ds.writeBytes(end);
						// compressImage returns a stream over a shrunk copy, which is copied into
						// the body 1024 bytes at a time.
						fStream = compressImage(mList.get(i));
						/* 设置每次写入1024bytes */
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						/* 从文件读取数据至缓冲区 */
						while((length = fStream.read(buffer)) != -1)
						{
							/* 将资料写入DataOutputStream中 */
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
						/* close streams */
						fStream.close();
						ds.flush();
						
					}
					// The closing boundary must follow the last part, or a part-less body when
					// every slot is empty.
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
					ds.flush();
					is = con.getInputStream();
					StringBuffer b = new StringBuffer();
					String Pinfo = new String(StreamTool.readInputStream(is),"utf-8");
					JSONObject tempObject = new JSONObject(Pinfo);
					if(tempObject.getInt("status") == 1){
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 2;
						Bundle bundle = new Bundle();
						bundle.putInt("status", tempObject.getInt("status"));
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
					is.close();
					ds.close();
				}catch(Exception e){
					Log.i("upload",e.toString());
					mHandler.sendEmptyMessage(3);
				}finally{
					try{ if(fStream != null) fStream.close(); }catch(IOException e){}
					try{ if(is != null) is.close(); }catch(IOException e){}
					try{ if(ds != null) ds.close(); }catch(IOException e){}
					if(con != null) con.disconnect();
				}
			}}.start();
	}
	/**
	 * Loads a downsampled bitmap with getBitmap and PNG-encodes it into memory, re-encoding while
	 * the result is over the size limit in KB. If the result is still above 500 KB, it also scales
	 * the pixels down. The bytes are written to a file beside the original, opened as a stream,
	 * and the file is deleted.
	 */
	protected FileInputStream compressImage(String filepath) throws FileNotFoundException{
		Bitmap image = getBitmap(filepath);
		int options = 30; //图像品质
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        //循环判断如果压缩后图片是否大于100kb,大于继续压缩  
        int i = 0;
        int size = 100;
        // Quality runs 30, 20, 10, 0 over the first four passes. After the fourth pass, quality
        // becomes 1 and the limit becomes 2000 KB, so a fifth pass runs only for data over 2000
        // KB. i > 4 then stops the loop, giving at most five passes.
        while (baos.toByteArray().length / 1024 > size && i <= 4) {
        	baos.reset();//重置baos即让下一次的写入覆盖之前的内容 
        	image.compress(Bitmap.CompressFormat.PNG, options, baos);
        	options -= 10;    
        	i++;
        	if(i >= 4){
        		options = 1;
        		size = 2000;
        	}
        }
        if(baos.toByteArray().length / 1024 > 500){
    		size = 500;
        	 ByteArrayOutputStream output = new ByteArrayOutputStream();//初始化一个流对象  
             image.compress(Bitmap.CompressFormat.PNG, 85, output);  
             // zoom scales both sides, so the area scales by zoom squared, aiming at about 512,000
             // bytes. For example, an encoding of 2,048,000 bytes gives sqrt(0.25) = 0.5, which
             // halves the width and height.
             float zoom = (float) Math.sqrt((float) 512 * 1000 / (float) output.toByteArray().length);  
             Matrix matrix = new Matrix();  
             matrix.setScale(zoom, zoom);  
             Bitmap result = Bitmap.createBitmap(image, 0, 0, image.getWidth(),  image.getHeight(), matrix, true);  
             output.reset();  
             result.compress(Bitmap.CompressFormat.PNG, 85, output);  
             // Each pass scales the current bitmap by 0.9 per side, about 81% of its area, until
             // the encoding is at most 500 KB.
             while (output.toByteArray().length / 1024 > size) {   
            	 	System.out.println(output.toByteArray().length);
                 matrix.setScale(0.9f, 0.9f);  
                 result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);   
                 output.reset();  
                 result.compress(Bitmap.CompressFormat.PNG, 85, output);  
             }
             // The bytes are decoded and saved as a file named after the original path plus a
             // timestamp. The stream is opened before the delete; on Android's Linux file system
             // an open stream can still read a deleted file.
             ByteArrayInputStream isBm = new ByteArrayInputStream(output.toByteArray());  
             Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
             long time = System.currentTimeMillis();
             String uploadPath = filepath + time;
             saveMyBitmap(bitmap,uploadPath);
             FileInputStream fStream = new FileInputStream(uploadPath);
             new File(uploadPath).delete();
 			return fStream;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        long time = System.currentTimeMillis();
        String uploadPath = filepath + time;
        saveMyBitmap(bitmap,uploadPath);
        FileInputStream fStream = new FileInputStream(uploadPath);
        new File(uploadPath).delete();
		return fStream;
    }
	
	private Uri getImageUri(String filepath){
		Uri uri = Uri.fromFile(new File(filepath));
		return uri;
	}
	
	/**
	 * Decodes in two passes. The first, with inJustDecodeBounds, reads only the dimensions. The
	 * second decodes with inSampleSize set to a power of two. The stream is reopened because the
	 * first decode consumed it. Returns null if the file cannot be opened or read.
	 */
	private Bitmap getBitmap(String filepath) {
		Uri uri = getImageUri(filepath);
		InputStream in;
		try {
			in = mContentResolver.openInputStream(uri);
			//Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                // log(1024/max)/log(0.5) equals log2(max/1024). A 4000 px side gives 3.91, log2
                // 1.97, rounded to 2, so the scale is 4 and the result is 1000 px. A 1500 px side
                // gives log2 0.55, rounded to 1, so the scale is 2.
                scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = mContentResolver.openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return b;
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
		return null;
	}
	/**
	 * Writes the bitmap as a PNG at quality 100 to uploadPath; each I/O failure is only printed.
	 */
	private void saveMyBitmap(Bitmap mBitmap,String uploadPath) {
		File file = new File(uploadPath);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows an empty list dialog first, then asks the server for projects with the cookie header
	 * and no body fields. On status 1 it fills the shared adapter from the "project" array, using
	 * "id" and "name". An item click copies the name to the button, stores the id in id_project
	 * and closes the dialog.
	 */
	private void project_dialog(){
		tAlertDialog =new AlertDialog.Builder(this).create();
		tAlertDialog.show();
		Window tWindow= tAlertDialog.getWindow();
		tWindow.setContentView(R.layout.financial_dialog_list);
		final ListView choice = (ListView) tWindow.findViewById(R.id.choice);
		StringRequest mStringRequest = new StringRequest(Method.POST, mUrl1, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try{
					if(""!=response){
						ArrayList<ChoiceList> List=new ArrayList<ChoiceList>();
						JSONObject jsonObject= new JSONObject(response);
						Integer status = jsonObject.getInt("status");
						if(status.intValue() == 1){
							JSONArray jsonList = jsonObject.getJSONArray("project");
							for (int i = 0; i < jsonList.length(); i++) {
								JSONObject tempObject = jsonList.getJSONObject(i);
								ChoiceList temp = new ChoiceList();
								temp.setId(tempObject.getString("id"));
								temp.setText(tempObject.getString("name"));
								List.add(temp);
							}
							adapterChoise.set_data(List);
							choice.setAdapter(adapterChoise);
						}else if(status.intValue() == 100){
							Toast.makeText(FinancialSchoolApply.this, "未登陆", Toast.LENGTH_SHORT).show();
						}else if(status.intValue() == -5){
							Toast.makeText(FinancialSchoolApply.this, "请求方式不对", Toast.LENGTH_SHORT).show();
						}else if(status.intValue() == -4){
							Toast.makeText(FinancialSchoolApply.this, "没有权限", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(FinancialSchoolApply.this, "未知错误", Toast.LENGTH_SHORT).show();
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(FinancialSchoolApply.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
			}}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(FinancialSchoolApply.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					return map;
				}
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError{
			    	HashMap<String, String> headers = new HashMap<String, String>();
			    	headers.put("Cookie", mCookie);  //客户端发送的cookie
			    	return headers;
			    }
			};
		mRequestQueue.add(mStringRequest);
		choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {  

			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChoiceList choosed = adapterChoise.GetData(position); 
				project.setText(choosed.getText());
				id_project = choosed.getId();
				tAlertDialog.cancel(); 
			}  
		});
	}
	
	/**
	 * Works like project_dialog, but reads the "college" array and its "college" text key, and
	 * stores the chosen id in id_department, which grade_dialog sends later.
	 */
	private void department_dialog(){
		tAlertDialog =new AlertDialog.Builder(this).create();
		tAlertDialog.show();
		Window tWindow= tAlertDialog.getWindow();
		tWindow.setContentView(R.layout.financial_dialog_list);
		final ListView choice = (ListView) tWindow.findViewById(R.id.choice);
		StringRequest mStringRequest = new StringRequest(Method.POST, mUrl2, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try{
					if(""!=response){
						ArrayList<ChoiceList> List=new ArrayList<ChoiceList>();
						JSONObject jsonObject= new JSONObject(response);
						Integer status = jsonObject.getInt("status");
						if(status.intValue() == 1){
							JSONArray jsonList = jsonObject.getJSONArray("college");
							for (int i = 0; i < jsonList.length(); i++) {
								JSONObject tempObject = jsonList.getJSONObject(i);
								ChoiceList temp = new ChoiceList();
								temp.setId(tempObject.getString("id"));
								temp.setText(tempObject.getString("college"));
								List.add(temp);
							}
							adapterChoise.set_data(List);
							choice.setAdapter(adapterChoise);
						}else if(status.intValue() == 100){
							Toast.makeText(FinancialSchoolApply.this, "未登陆", Toast.LENGTH_SHORT).show();
						}else if(status.intValue() == -5){
							Toast.makeText(FinancialSchoolApply.this, "请求方式不对", Toast.LENGTH_SHORT).show();
						}else if(status.intValue() == -4){
							Toast.makeText(FinancialSchoolApply.this, "没有权限", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(FinancialSchoolApply.this, "未知错误", Toast.LENGTH_SHORT).show();
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(FinancialSchoolApply.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
			}}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(FinancialSchoolApply.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					return map;
				}
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError{
			    	HashMap<String, String> headers = new HashMap<String, String>();
			    	headers.put("Cookie", mCookie);  //客户端发送的cookie
			    	return headers;
			    }
			};
		mRequestQueue.add(mStringRequest);
		choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {  

			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChoiceList choosed = adapterChoise.GetData(position); 
				department.setText(choosed.getText());
				id_department = choosed.getId();
				tAlertDialog.cancel();
			}  
		});
	}
	
	/**
	 * Works like the other pickers, but the URL carries the chosen college id as &id=. It reads
	 * the "class" array with "classname" text and stores the chosen id in id_grade.
	 */
	private void grade_dialog(){
		tAlertDialog =new AlertDialog.Builder(this).create();
		tAlertDialog.show();
		Window tWindow= tAlertDialog.getWindow();
		tWindow.setContentView(R.layout.financial_dialog_list);
		final ListView choice = (ListView) tWindow.findViewById(R.id.choice);
		StringRequest mStringRequest = new StringRequest(Method.POST, mUrl3 + "&id="+ id_department, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Logs the raw reply before parsing.
				Log.i("response",response);
				try{
					if(""!=response){
						ArrayList<ChoiceList> List=new ArrayList<ChoiceList>();
						JSONObject jsonObject= new JSONObject(response);
						Integer status = jsonObject.getInt("status");
						if(status.intValue() == 1){
							JSONArray jsonList = jsonObject.getJSONArray("class");
							for (int i = 0; i < jsonList.length(); i++) {
								JSONObject tempObject = jsonList.getJSONObject(i);
								ChoiceList temp = new ChoiceList();
								temp.setId(tempObject.getString("id"));
								temp.setText(tempObject.getString("classname"));
								List.add(temp);
							}
							adapterChoise.set_data(List);
							choice.setAdapter(adapterChoise);
						}else if(status.intValue() == 100){
							Toast.makeText(FinancialSchoolApply.this, "未登陆", Toast.LENGTH_SHORT).show();
						}else if(status.intValue() == -5){
							Toast.makeText(FinancialSchoolApply.this, "请求方式不对", Toast.LENGTH_SHORT).show();
						}else if(status.intValue() == -4){
							Toast.makeText(FinancialSchoolApply.this, "没有权限", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(FinancialSchoolApply.this, "未知错误", Toast.LENGTH_SHORT).show();
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(FinancialSchoolApply.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
			}}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(FinancialSchoolApply.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					return map;
				}
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError{
			    	HashMap<String, String> headers = new HashMap<String, String>();
			    	headers.put("Cookie", mCookie);  //客户端发送的cookie
			    	return headers;
			    }
			};
		mRequestQueue.add(mStringRequest);
		choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {  

			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChoiceList choosed = adapterChoise.GetData(position); 
				grade.setText(choosed.getText());
				id_grade = choosed.getId();
				tAlertDialog.cancel();
			}  
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(tAlertDialog!=null)
			tAlertDialog.cancel();
		return true;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if(isShouldHideInput(v, ev)){
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null){imm.hideSoftInputFromWindow(v.getWindowToken(), 0);}
			}
			return super.dispatchTouchEvent(ev);
		}
		if(getWindow().superDispatchTouchEvent(ev)){
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * in window coordinates. The bounds are strict, so a touch exactly on an edge counts as
	 * outside. For a field at (40, 200) that is 300 x 60, a touch at (100, 300) is below it and
	 * returns true.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event){
		if(v != null && (v instanceof EditText)){
			int[] leftTop = {0,0};
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom){
				return false;
			}else{
				return true;
			}
		}
		return false;
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there; this lets the
	 * upload thread reach the dialog and toasts only through messages.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
    			// Success closes the progress dialog, shows a toast and finishes the activity.
    			dialog.cancel();
    			Toast.makeText(FinancialSchoolApply.this, "申请成功", Toast.LENGTH_SHORT).show();
    			finish();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(FinancialSchoolApply.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// The status sent by upload selects a toast; values without a branch get the
				// generic one.
				dialog.cancel();
				Integer status = msg.getData().getInt("status");
				if(status.intValue() == 1){
					Toast.makeText(FinancialSchoolApply.this, "提交成功", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == 100){
					Toast.makeText(FinancialSchoolApply.this, "未登录", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == -5){
					Toast.makeText(FinancialSchoolApply.this, "请求方式不对", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == 404){
					Toast.makeText(FinancialSchoolApply.this, "ID不能为空", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == -6){
					Toast.makeText(FinancialSchoolApply.this, "该学号不存在", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == -7){
					Toast.makeText(FinancialSchoolApply.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == -8){
					Toast.makeText(FinancialSchoolApply.this, "院系不能为空", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == -9){
					Toast.makeText(FinancialSchoolApply.this, "班级不能为空", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == -10){
					Toast.makeText(FinancialSchoolApply.this, "项目不能为空", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == -11){
					Toast.makeText(FinancialSchoolApply.this, "时间不能为空", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == -12){
					Toast.makeText(FinancialSchoolApply.this, "地点不能为空", Toast.LENGTH_SHORT).show();
				}else if(status.intValue() == -13){
					Toast.makeText(FinancialSchoolApply.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(FinancialSchoolApply.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}
    		super.handleMessage(msg);
		}
	};
}
