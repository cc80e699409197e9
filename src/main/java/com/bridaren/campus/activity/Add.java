/*
 * Builds a campus post from text plus up to six images, taken from a picker activity or the
 * camera, shows them in a grid, and uploads them on a background thread. mList holds the image
 * file paths and ImgTotal counts them; onActivityResult changes both and pushes mList into the
 * grid adapter. upload compresses each image through compressImage, which uses getBitmap and
 * saveMyBitmap, and writes it as one multipart part. It then parses the JSON status and posts the
 * outcome to mHandler, which closes the progress dialog and, on success, finishes with result code
 * 1.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.easemob.chatuidemo.DemoApplication;
import com.bridaren.R;
import com.bridaren.campus.SingletonGlobalVariable_Campus;
import com.bridaren.campus.adapter.ImageAdapter;
import com.bridaren.society.utils.StreamTool;
import com.bridaren.society.view.progressDialog.ProgressDialog_Generic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class Add extends Activity implements OnClickListener{
	private Button choose_img;
	
	private Button photo_img;
	
	private LinearLayout others;
	
	/*发布按钮*/
	private Button btn_publish;
		
	private EditText content;
	
	/*选择图片后显示*/
	private GridView imgshow;
	
	/*要显示的图片列表*/
	private ArrayList<String> mList;
	
	/*自定义适配器*/
	private ImageAdapter imageAdapter;
	
	/*发布时cookie*/
	private String mCookie;
	
	/*全局application*/
	private DemoApplication mApplication;
	
	/*全局requestqueue*/
	private RequestQueue mRequestQueue;
	
	/*发布地址*/
	private String mUrl = "http://h.campus.example/index.php?g=mobile&m=camp&a=addcamp_newsD";
	
	/**
	 * Read from the launching intent's "campid" extra and appended to the upload query string.
	 */
	private String campid;
	
	/*已选图片数量*/
	private int ImgTotal = 0;
	
	/**
	 * Created and shown when publishing starts; every handler outcome cancels it.
	 */
	private Dialog  dialog;
	
	/**
	 * Largest side, in pixels, that getBitmap aims for when it picks a decode sample size.
	 */
	final int IMAGE_MAX_SIZE = 1024;
	
	// Use a unique int code for an activity. So that it can be used in onActivityresult to distinguish
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	
	/**
	 * Set just before the camera starts and added to mList when the camera reports RESULT_OK; it
	 * stays "" until the first capture.
	 */
	private String savePath = "";
	
	private static final String TAG = "AddFragment";
	
	private ContentResolver mContentResolver;
	
	protected ImageLoader imageLoader;
	
	public Add(){
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_publish: 
			// Only an exactly empty string blocks publishing, so text made only of spaces is sent.
			if(content.getText().toString().equals("")){
				Toast.makeText(this,"请输入文字", Toast.LENGTH_SHORT).show();
			}else{
				dialog = ProgressDialog_Generic.getProgressDialogGenericDefault(this, "正在上传...");
				dialog.show();
				upload();
			} 
			break;
		case R.id.choose_img:
			// The six-image cap is checked against ImgTotal, and the current total is passed on to
			// the picker as "total".
			if(this.ImgTotal >= 6){
				Toast.makeText(this,"最多选择6张图片", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this,ChooseImgActivity.class);
			intent.putExtra("total", ImgTotal);
			// onActivityResult matches the picker's reply by its result code 1, not by this
			// request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.photo_img:
			if(this.ImgTotal >= 6){
				Toast.makeText(this,"最多选择6张图片", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePhotoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// mkdir creates only the last directory level, under the external storage root from
			// getSDPath.
			File sdCardDir = new File(getSDPath()+"/bridaren");
			if(!sdCardDir.exists()){
				sdCardDir.mkdir();
			}
			long time=System.currentTimeMillis();
			// The file is named after the current time in milliseconds, such as
			// "<root>/bridaren/<millis>.png", so each capture gets its own file.
			savePath = sdCardDir.toString() + "/" + time+".png";
			File outPut = new File(savePath); 
			Uri mUri = Uri.fromFile(outPut);
			// The camera writes the full image to this file, and onActivityResult adds savePath
			// itself rather than reading image data from the returned intent.
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,mUri);
			startActivityForResult(takePhotoIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			break;
		// Tapping the surrounding layout takes focus from the text box and hides the soft
		// keyboard.
		case R.id.others:
			content.clearFocus();
			InputMethodManager imm = (InputMethodManager)  
			getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(content.getWindowToken(), 0);  
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campus_add);
		// The content resolver must be set before getBitmap runs, because it opens image files
		// through it.
		mContentResolver = getContentResolver();
		this.initData();
		this.initViews();
	}

	public void initData(){
		
		imageLoader = ImageLoader.getInstance();
		
		ImgTotal = 0;
		campid = this.getIntent().getStringExtra("campid");
		
		mApplication = (DemoApplication) this.getApplication();
		
		// The cookie is copied once here, so later changes to the shared instance are not seen by
		// this screen.
		mCookie = SingletonGlobalVariable_Campus.getInstance().getTempCookie();
		
		mRequestQueue = mApplication.getRequestQueue();
	}
	
	public void initViews(){
		choose_img = (Button) findViewById(R.id.choose_img);
		photo_img = (Button) findViewById(R.id.photo_img);
		
		photo_img.setOnClickListener(this);
		
		imgshow = (GridView) findViewById(R.id.imgshow);
		
		btn_publish = (Button) findViewById(R.id.btn_publish);
		
		others = (LinearLayout) findViewById(R.id.others);
		
		others.setOnClickListener(this);
		
		ImageButton mGoback = (ImageButton)findViewById(R.id.button_goback);
		
		mGoback.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Add.this.finish();
			}
			
		});
		
		content = (EditText) findViewById(R.id.content);
		
		choose_img.setOnClickListener(this);
		
		btn_publish.setOnClickListener(this);
		
		
		// mList is the list that update hands to the adapter after each change.
		mList = new ArrayList<String>();
		
		
		imageAdapter = new ImageAdapter(this,this);
		
		imgshow.setAdapter(imageAdapter);
		
		imgshow.setOnItemClickListener(new OnItemClickListener() {  
		    @Override  
		    public void onItemClick(AdapterView<?>  parent, View view, int position,  
		            long id) {
		    	Intent intent = new Intent(Add.this,DelImgActivity.class);  
		    	intent.putExtra("position", position);
		    	// DelImgActivity gets the tapped index and path; a reply with result code 2 sends
		    	// the index back for removal.
		    	intent.putExtra("uri", imageAdapter.get_uri(position));
		        startActivityForResult(intent,2);
		    }
		});  
	}
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch runs on resultCode. Result 1 brings the picker's "file_list", and result 2
		// confirms a deletion. For example, picking 3 files while ImgTotal is 2 raises it to 5.
		switch (resultCode){
		case 1:
			Bundle bundle = data.getExtras();
			ArrayList<String> file_list = bundle.getStringArrayList("file_list");
			mList.addAll(file_list);
			imageAdapter.update(mList);
			imageAdapter.notifyDataSetChanged();
			this.ImgTotal += file_list.size();
			break;
		case 2:
			this.ImgTotal--;
			int position = data.getIntExtra("position", 0);
			String path = data.getStringExtra("uri");
			// The entry is removed by its returned index, so the index must still match mList's
			// order at the time the grid item was tapped.
			mList.remove(position);
			imageAdapter.update(mList);
			imageAdapter.notifyDataSetChanged();
			break;
		}
		
		// A camera result of RESULT_OK (-1) matches neither case above, so it is only handled
		// here.
		if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE){
			if(resultCode==RESULT_OK){
				mList.add(savePath);
				this.ImgTotal++;
				imageAdapter.update(mList);
				imageAdapter.notifyDataSetChanged();
			}
		}
    }  
	
	/**
	 * Returns the external storage root when the medium is mounted.
	 */
	public static String getSDPath(){ 
	    File sdDir = null; 
	    boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	    if(sdCardExist){    
	        sdDir = Environment.getExternalStorageDirectory();
	    }   
	    return sdDir.toString(); 
	}
	
	
	/**
	 * Created on the main thread, so messages sent from the upload thread are handled on the UI
	 * thread. what 1 means success: the dialog closes and result code 1 is returned to the caller.
	 * what 2 carries the server status; what 3 means the upload itself failed.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 3:
				dialog.cancel();
				Toast.makeText(Add.this, "发布失败",Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(Add.this, "发布成功",Toast.LENGTH_SHORT).show();
				dialog.cancel();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				setResult(1, intent);
				Add.this.finish();
				break;
			case 2:
				dialog.cancel();
				Bundle r = msg.getData();
				Integer status = r.getInt("status");
				
				// Any status other than -4, 2, 100 or 400 closes the dialog without a message.
				if(status == -4){
					Toast.makeText(Add.this, "发布失败:图片上传错误",Toast.LENGTH_SHORT).show();
				}else if(status == 2){
					Toast.makeText(Add.this, "发布失败:用户没有设置昵称",Toast.LENGTH_SHORT).show();
				}else if (status == 100){
					Toast.makeText(Add.this, "发布失败:已经退出",Toast.LENGTH_SHORT).show();
                        
				}else if (status == 400){
					Toast.makeText(Add.this, "发布失败:参数错误",Toast.LENGTH_SHORT).show();
				}
                    
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The network work runs on a new thread; the result reaches the UI only through mHandler.
	 */
	private void upload(){
		
        
		new Thread(){
			@Override
			public void run() {
				HttpURLConnection con = null;
				DataOutputStream ds = null;
				FileInputStream fStream = null;
				InputStream is = null;
				try{
	                String end = "\r\n";
	                String twoHyphens = "--";
	                // Each image part opens with "--*****" plus CRLF, and the body ends with
	                // "--*****--" plus CRLF.
	                String boundary = "*****";
					
		            // The text is URL-encoded and sent with campid in the query string; the
		            // request body carries only the image parts.
		            String uploadUrl = mUrl + "&campid="+campid+"&content="+URLEncoder.encode(content.getText().toString());
		            URL url = new URL(uploadUrl);
					
		            con = (HttpURLConnection) url.openConnection();
	                StringBuffer params = new StringBuffer();  
					// 表单数据  
		            params.append("content"); 
		            params.append("=");
		            params.append(URLEncoder.encode(content.getText().toString()));
		            params.append("&");
		            params.append("campid"); 
		            params.append("=");
		            params.append("campid");
	                // 得到实体的二进制数据  
	                byte[] data = params.toString().getBytes();  
	                // The session cookie copied in initData is what identifies the poster to the
	                // server.
	                con.setRequestProperty("Cookie",mCookie);  	                
		            con.setDoInput(true);//允许输入流
		            con.setDoOutput(true);//允许输出流
		            con.setUseCaches(false);//不允许使用缓存
		            	                
		            con.setRequestMethod("POST");//请求方式
		            con.setRequestProperty("Connection", "Keep-Alive");// 维持长连接                    
		            con.setRequestProperty("Charset", "UTF-8"); 
		            con.setRequestProperty("Content-Type",          
		              "multipart/form-data;boundary="+boundary); //设置请求头参数 
		                    
		            ds = new DataOutputStream(con.getOutputStream());
		                    
		            int count = mList.size();
		            for(int i=0;i<count;i++){
		            	ds.writeBytes(twoHyphens + boundary + end);  
		                // Parts are named imgs[0], imgs[1] and so on, each with the fixed filename
		                // bridaren.png. The empty line written next separates the part's headers
		                // from its bytes.
		                ds.writeBytes("Content-Disposition: form-data;  name=\"imgs["+i+"]"+ "\";filename=\""+ "bridaren.png" + "\"" + end); 
		                ds.writeBytes(end);
		                
		                // Returns a stream over a newly written compressed copy; the file in mList
		                // is not changed.
		                fStream = compressImage(mList.get(i));//压缩图片
		                int bufferSize = 1024;
		                byte[] buffer = new byte[bufferSize];
		                int length = -1;   
		                while ((length = fStream.read(buffer)) != -1) {  
		                    // 将资料写入DataOutputStream中 
		                    ds.write(buffer, 0, length);  
		                }  
		                // CRLF ends the image bytes before the next boundary line.
		                ds.writeBytes(end);  
		                fStream.close(); 
		                ds.flush();
	
		            }
		            // With no images, only this closing line is sent as the body.
		            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
		            ds.flush();
	
		            is = con.getInputStream();
		            //读请求返回数据
		            StringBuffer r = new StringBuffer();
		                    
		            // The whole response is read and decoded as UTF-8 before parsing. Status 1
		            // means success, and any other status goes to the handler as what 2.
		            byte[] r2 = StreamTool.readInputStream(is);  
		            String r3 = new String(r2, "utf-8"); 
		            
		            Log.i("add",r3);
		            
		            JSONObject tempObject = new JSONObject(r3);
		            
		            if(tempObject.getInt("status") == 1){
		            	Message msg = new Message();
		            	msg.what = 1;
		            	mHandler.sendMessage(msg); 
		            }else{
		            	Message msg = new Message();
		            	msg.what = 2;
		            	Bundle data1 = new Bundle();   
		            	data1.putInt("status",tempObject.getInt("status"));
		            	msg.setData(data1);
		            	mHandler.sendMessage(msg); 
		            }
		                    
		            is.close();
		            ds.close();
		                    
					}catch(Exception e){
						Log.i("upload",e.toString()); 
						mHandler.sendEmptyMessage(3);
					}finally{
						closeQuietly(fStream);
						closeQuietly(is);
						closeQuietly(ds);
						if(con != null){
							con.disconnect();
						}
					}
			   	}
			}.start();
	        
	 }

	 
	/**
	 * Skips null and swallows IOException, so a failure closing one stream does not stop the
	 * others from being closed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/*图片压缩*/
	protected FileInputStream compressImage(String filepath)
			throws FileNotFoundException {
			
			// getBitmap returns null when the file cannot be opened. compress then throws, and
			// upload() logs it and shows "发布失败".
			Bitmap image = this.getBitmap(filepath);
			
			// The first pass encodes the decoded bitmap as PNG at quality 100.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			image.compress(Bitmap.CompressFormat.PNG, 100, baos);
			
			int options = 30;
			int i = 0;
			
			int max_size = 100;
			
			// Quality runs 30, 20, 10 and 0 over passes 1 to 4. At pass 4 it is set to 1 and the
			// limit rises to 2000 KB, and the i<=4 guard caps the loop at five passes. For
			// example, a 150 KB result stays in the loop until pass 4, then ends because 150 is
			// under 2000.
			while(baos.toByteArray().length / 1024 > max_size && i <= 4) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩
				baos.reset();//重置baos即清空baos
				image.compress(Bitmap.CompressFormat.PNG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;
				i = i + 1; 
				if(i>= 4){//压缩4次后质量降到最低，并提高上限，否则会造成死循环
					options = 1;
					max_size = 2000;
				}
			}
			
			
			
			// Beyond 500 KB, the image is reduced in pixel size instead.
			if(baos.toByteArray().length/1024 > 500) {  //然后是尺寸上的压缩算法
				
				max_size = 500;
				ByteArrayOutputStream out = new ByteArrayOutputStream(); 
				image.compress(Bitmap.CompressFormat.PNG, 85, out); 
				// scale = sqrt(limit / size), because file size roughly follows pixel count, which
				// grows with the square of the side. A 2000 KB encode gives sqrt(0.25) = 0.5,
				// halving each side.
				int MAX_FILE_SIZE = 1024 * 500;//500KB
				//根据文件大小得到缩放百分比
				float scale = (float)Math.sqrt((float)MAX_FILE_SIZE / out.toByteArray().length);
				//变换
				Matrix matrix = new Matrix(); 
                matrix.setScale(scale, scale); 
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), 
                        image.getHeight(), matrix, true); 
                out.reset();
                image.compress(Bitmap.CompressFormat.PNG, 85, out); 
                // Each further pass shrinks both sides to 90% and re-encodes, until the PNG is at
                // most 500 KB.
                while(out.toByteArray().length / 1024 > max_size) { 
                	System.out.println(out.toByteArray().length);
                    matrix.setScale(0.90f, 0.90f); 
                    image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), 
                            image.getHeight(), matrix, true); 
                    out.reset(); 
                    image.compress(Bitmap.CompressFormat.PNG, 85, out); 
               }
                
               // The encoded bytes are decoded back and saved through saveMyBitmap. The new path
               // is the old path plus the time in milliseconds, such as "a.png" becoming
               // "a.png1234".
               ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());
				Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
				long time=System.currentTimeMillis();
				String newfileStr = filepath + time;
				saveMyBitmap(bitmap,newfileStr);
				return new FileInputStream(newfileStr);  
			
			}else{
				// When the result is within 500 KB, the output of the quality loop is used as is.
				ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
				long time=System.currentTimeMillis();
				String newfileStr = filepath + time;
				saveMyBitmap(bitmap,newfileStr);
				return new FileInputStream(newfileStr);
			}
			
		}
	
	/**
	 * A file Uri lets the content resolver open a plain path.
	 */
	private Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes at a
	 * power-of-two sample size. Returns null when the file cannot be opened or read.
	 */
	private Bitmap getBitmap(String filepath) {
		Uri uri = getImageUri(filepath);
        InputStream in = null;
        try {
            in = mContentResolver.openInputStream(uri);
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o); 
            in.close();

            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                // The exponent is round(log(1024 / longest side) / log 0.5). For a 4000 px side
                // that is round(1.97) = 2, so scale 4 and about 1000 px. For a 1500 px side it is
                // round(0.55) = 1, so scale 2 and 750 px.
                scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
                   (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = mContentResolver.openInputStream(uri);
            // The bounds pass has used up the first stream, so the file is opened again for the
            // real decode.
            Bitmap b = BitmapFactory.decodeStream(in, null, o2);
            in.close();

            return b;
        }
        catch (FileNotFoundException e) {
            Log.e(TAG, "file " + filepath + " not found");
        }
        catch (IOException e) {
            Log.e(TAG, "file " + filepath + " not found");
        }
        return null;
    }
	
	/**
	 * Writes the bitmap as PNG at quality 100 to the given path, replacing any file already there.
	 */
	private void saveMyBitmap(Bitmap mBitmap,String filestr) { 
		File f = new File(filestr); 
		FileOutputStream fOut = null; 
		try { 
			fOut = new FileOutputStream(f); 
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		} 
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try { 
			fOut. flush(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		try { 
			fOut.close(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
	} 
   
	
	
	
	
}
