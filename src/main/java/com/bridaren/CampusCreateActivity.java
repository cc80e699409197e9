/*
 * Collects a camp's name, founder, phone number, introduction, school scope and avatar picture,
 * then registers the camp by uploading the picture and the form fields to a server. The avatar
 * comes from a camera or gallery picker dialog; onActivityResult compresses and shows the picture
 * and saves it on external storage as headImage. The complete button validates the form and starts
 * a worker thread that finds that saved file and calls HeadImage. The status HeadImage returns
 * goes to the main-thread handler, which hides the progress layout and shows the result. The form
 * values and schoolid are instance fields, set on the UI thread and read by the worker.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.bridaren.contextmessage.ImageTools;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ParentActivity, so the create screen has the same base behaviour as the app's other
 * screens.
 */
public class CampusCreateActivity extends ParentActivity{
	
	private ImageView title_return, title_function;
	private TextView title_text, title_option, title_right_text;
	
	private LinearLayout campus_progress_layout_create;
	
	private RelativeLayout campus_create_layout; 
	private View campus_create_gray_layout; 
	private LinearLayout campus_create_photo_layout;
	private Button campus_create_photo_camera_button, campus_create_photo_gallery_button, campus_create_photo_cancel_button;
	
	private ImageView campus_create_avatar_image;
	private EditText campus_create_name_edit, campus_create_creator_edit, campus_create_phone_edit, campus_create_intro_edit;
	private Button campus_create_complete;
	
	private static String pictureCachePath;
	private static String homeDir;
	
	private RadioGroup radiogroup;
	
	private boolean photo_layout_shown = false;
	
	/**
	 * Sent unencoded as the schoolid query parameter. It stays "0" until the radio group picks the
	 * user's own school (Utils.schoolid).
	 */
	private String schoolid = "0";
	
	private int fileLen;
    @Override
    public void onResume() { 
        super.onResume(); 
        MobclickAgent.onResume(this); 
    } 
    @Override
    public void onPause() { 
        super.onPause(); 
        MobclickAgent.onPause(this); 
    } 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_create);
		
		title_return = (ImageView)findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText("创建营地");
		
		title_option = (TextView)findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		
		title_function = (ImageView)findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);
		
		title_right_text = (TextView)findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
	
		title_right_text.setText("申请查看");
		// Opens the application list screen on top of this one, without finishing this screen.
		title_right_text.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			
				Intent intent = new Intent(CampusCreateActivity.this, ApplyCampusActivity.class);
				startActivity(intent);
			}});
		
		campus_create_avatar_image = (ImageView)findViewById(R.id.campus_create_avatar_image);
		// Passes isCrop false, so a picture comes back as TAKE_PICTURE or CHOOSE_PICTURE and never
		// goes through the crop requests.
		campus_create_avatar_image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showPicturePicker(CampusCreateActivity.this, false);
			}});
		campus_create_name_edit = (EditText)findViewById(R.id.campus_create_name_edit);
		campus_create_creator_edit = (EditText)findViewById(R.id.campus_create_creator_edit);
		campus_create_phone_edit = (EditText)findViewById(R.id.campus_create_phones_edit);
		campus_create_intro_edit = (EditText)findViewById(R.id.campus_create_intro_edit);
		
		campus_create_complete = (Button)findViewById(R.id.campus_create_complete);
		campus_create_complete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
		        
		        // The values are copied into fields on the UI thread because the worker thread
		        // reads them inside HeadImage.
		        camp_name = campus_create_name_edit.getText().toString();
		        founder_name = campus_create_creator_edit.getText().toString();
		        tel = campus_create_phone_edit.getText().toString();
		        camp_content = campus_create_intro_edit.getText().toString();

		        // Empty fields are checked first, so the phone format is checked only once all
		        // four fields have text.
		        if(camp_name.length()==0||founder_name.length()==0||
		              tel.length()==0||camp_content.length()==0){
		        	
		               Toast.makeText(CampusCreateActivity.this, "信息填写不完整", Toast.LENGTH_LONG).show();
		        
		        }else if(!isMobileNO(tel)){
		        	
		              Toast.makeText(CampusCreateActivity.this, "手机号输入有误", Toast.LENGTH_LONG).show();
		              
		        }else{
		              
		        	// The progress layout is shown before the thread starts, and every branch of
		        	// the handler hides it again.
		        	campus_progress_layout_create.setVisibility(View.VISIBLE); 
		        	
		        	// The upload runs off the main thread because Android rejects network I/O on
		        	// the UI thread. Its result comes back through the handler.
		        	new Thread(){
				        
						@Override
						public void run() {
							super.run();
							
							File file = null;
							
							String fileNam = "headImage";
						    String headImage = fileNam;
						    Message msg = new Message();
						    	  
							// Looks for the headImage saved by onActivityResult. If there is none,
							// file stays null, HeadImage returns -3, and the handler gets 47,
							// which shows the failure toast.
							if (ImageTools.findPhotoFromSDCard(Environment.getExternalStorageDirectory().
								  getAbsolutePath(), headImage)) {
						    	String path = Environment.getExternalStorageDirectory().
						    				  getAbsolutePath()+"/"+fileNam+".jpg";
						    	fileNam = path;
						    	file = new File(fileNam);
						    }
						    
						    if(fileLen <=40&&fileLen>=50){
						    	
						    	handler.sendEmptyMessage(msg.what+100);
						    }else{
						    	String Picturename = Environment.getExternalStorageDirectory()+ 
						    			                                 File.separator + headImage;
						    	// The server status plus 50 goes to the handler. For example,
						    	// status 1 gives 51 (success), and -3 gives 47 (the default
						    	// failure branch).
						    	msg.what = HeadImage(file);
						    	Log.i("qqqq", "上传营地图标ing  msg.what = "+msg.what);
						    	handler.sendEmptyMessage(msg.what+50);
						    	
						    }

						}				
				
				}.start();				

		    }
			}});
		
		campus_create_layout = (RelativeLayout)findViewById(R.id.campus_create_layout);
		campus_progress_layout_create = (LinearLayout)findViewById(R.id.campus_progress_layout_create);
		campus_create_gray_layout = findViewById(R.id.campus_create_gray_layout);
		
		radiogroup = (RadioGroup) findViewById(R.id.tabs_rg);
		// Recolours the two tabs so the checked one is highlighted, and sets schoolid for the
		// upload.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.campus_create_myschool:
					((TextView)findViewById(R.id.campus_create_myschool)).setTextColor(0xff4ebcd3);
					((TextView)findViewById(R.id.campus_create_allschool)).setTextColor(0xff666666);
					schoolid = Utils.schoolid;
					break;
				case R.id.campus_create_allschool:
					((TextView)findViewById(R.id.campus_create_myschool)).setTextColor(0xff666666);
					((TextView)findViewById(R.id.campus_create_allschool)).setTextColor(0xff4ebcd3);
					schoolid = "0";
					break;
				}
			}
		});

		
	}
	
	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1. The finally block
	 * closes the input even if a read throws.
	 */
	private static byte[] readStream(InputStream in) throws IOException{
		
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len=0;
		try {
			while((len=in.read(buffer))!=-1)
			{
				baout.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		baout.close();
		
		return baout.toByteArray();
	}
	
	String camp_name, founder_name, tel, camp_content;
	/**
	 * Builds the request URL from the form fields and schoolid, posts the picture bytes as a
	 * multipart part, and returns the "status" integer from the JSON reply. It returns -3 for a
	 * null file, a failed request, or an unparsable reply. It does blocking I/O, so it runs only
	 * on the worker thread.
	 */
	public int HeadImage(File headImage){

        String path = "http://h.campus.example/index.php?g=mobile&m=camp&a=camp_addD";
        
        try {
			// UTF-8 encoding makes free text safe in a query string. For example, a space becomes
			// "+" and each Chinese character becomes its percent-encoded UTF-8 bytes.
			path+="&camp_name="+URLEncoder.encode(camp_name, "utf-8");
			path+="&founder_name="+URLEncoder.encode(founder_name, "utf-8");
			path+="&schoolid="+schoolid;
			// tel has already matched the all-digit phone pattern, so it is appended without
			// encoding.
			path += "&tel="+tel;
			path += "&camp_content="+URLEncoder.encode(camp_content, "utf-8");
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
    	// The URL is built before this check, but nothing is sent when no picture file exists.
    	if (headImage == null) return -3;
    	Log.i("qqqq", "head image path:"+headImage.getAbsoluteFile()+ headImage.getName());
		int jsonResult =-3;
		JsonData jsonData = new JsonData(path);
	
		// "NOT 200" is a sentinel. If the file read or the post throws, the string keeps this
		// value and the method returns -3.
		String jsonString = "NOT 200";
		try {
			InputStream is =new FileInputStream(headImage);
			// The whole file is read into memory and sent under the form field name "imgs", using
			// the file's own name.
			jsonString = jsonData.getJsonByPostWithMultipart(readStream(is),headImage.getName(),"imgs");
		      
		    	
	    	} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					Log.i("@@@@@@", "HeadImage interface"+e1.getMessage());
			} catch (IOException e) {
					e.printStackTrace();
					Log.i("@@@@@@", "HeadImage interface"+e.getCause()+e.getMessage());
			}

		if(!jsonString.equals("NOT 200")){
			
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonString);
				// getInt throws JSONException if "status" is missing or not a number. In that case
				// jsonResult keeps -3.
				jsonResult = jsonObject.getInt("status");
				Log.i("JSON", "jsonString:headImage "+jsonString);
					
			}catch (JSONException e) {
					
				e.printStackTrace();
				Log.i("JSON", "headImage : e "+ e.toString());
			
			}
		}else{
				jsonResult = -3;
				Log.i("JSON", "headImage"+jsonString);
	
		}
		return jsonResult;
    }
	
	/**
	 * Request codes for startActivityForResult. TAKE_PICTURE and CHOOSE_PICTURE also equal the
	 * dialog item indices 0 and 1, which lets showPicturePicker switch on which.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int CROP = 2;
	private static final int CROP_PICTURE = 3;
	private static final int SCALE = 4;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK ) {
			switch (requestCode) {
			case TAKE_PICTURE: {//照相机的
				// Reads image.jpg from the external storage root, the file that showPicturePicker
				// named as the camera's EXTRA_OUTPUT when isCrop is false.
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/image.jpg");	
				Bitmap newBitmap = ImageTools.comp(bitmap);

				campus_create_avatar_image.setImageBitmap(newBitmap);		

			     String imagename = "headImage";
			    	 
			     

				 // Deletes the previous headImage, then saves the compressed bitmap under the same
				 // name, which the upload thread looks up later.
				 if (ImageTools.findPhotoFromSDCard(Environment.getExternalStorageDirectory().getAbsolutePath(), imagename)) {
				    	ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), imagename);
				 }
				 ImageTools.savePhotoToSDCard(newBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(),imagename);

				 break;
			}
	        case CHOOSE_PICTURE://相册的
			     ContentResolver resolver = getContentResolver();
	                // The gallery returns a content URI, which is resolved to a bitmap through the
	                // ContentResolver.
	                Uri originalUri = data.getData(); 

	                try {
						Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
						 if(photo!=null){
				        	 
				        	 Bitmap smallBitmap = ImageTools.comp(photo);
				        	 
				        	 campus_create_avatar_image.setImageBitmap(smallBitmap);


				        	 String imagename = "headImage";
				        	    	 
				        	 if (ImageTools.findPhotoFromSDCard(Environment.getExternalStorageDirectory().getAbsolutePath(), imagename)) {
				        	    		ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), imagename);
				        		}
				        	 ImageTools.savePhotoToSDCard(smallBitmap,
			        	        		Environment.getExternalStorageDirectory().getAbsolutePath(),imagename);
			        	     
				         }
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				break;
			// The crop source is the returned URI when data is present. Otherwise it is the
			// timestamped camera file whose name showPicturePicker stored under "tempName".
			case CROP://裁剪后开始截取
				Uri uri = null;
			  if(data != null){    
			            uri = data.getData();    
			            System.out.println("Data");    
			        }else{    
			            System.out.println("File");    
			          String fileName = getSharedPreferences("temp", Context.MODE_WORLD_WRITEABLE).getString("tempName", "");    
			                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));    
			                uri = imageUri;
			            }    
				
			       // Asks for a square 320x320 crop. Its result comes back as CROP_PICTURE.
			       cropImage(uri, 320, 320, CROP_PICTURE);   
				break;
			case CROP_PICTURE:
				 // First tries to decode the file behind the returned URI, then falls back to the
				 // "data" bitmap extra that return-data asks the cropper to include.
				 Bitmap photo = null;    
	             Uri photoUri = data.getData();    
	             if(photoUri != null){    
	                 photo = BitmapFactory.decodeFile(photoUri.getPath());    
	             }    
	               
	             if(photo == null){    
	                 Bundle extra = data.getExtras();    
	                 if(extra != null){    
	                    photo = (Bitmap)extra.get("data");    
	                    ByteArrayOutputStream stream = new ByteArrayOutputStream();    
	                    photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);    
	                }    
	           }
	             // The cropped bitmap is only displayed; this branch does not write it to
	             // headImage.
	             campus_create_avatar_image.setImageBitmap(photo);
				break;
			}
		}
	}
	
	/**
	 * Accepts exactly 11 digits: a leading 1, then 3, 5, 8 or 7, then nine more digits.
	 * "13812345678" passes, while "12812345678" and "1381234567" fail.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
		.compile("^1[3587][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches()+"---");
		return m.matches();
	}
	
	/**
	 * Offers camera or gallery in a dialog. With isCrop, both sources return as CROP so the
	 * picture is cropped first; without it, they return under their own codes.
	 */
	public void showPicturePicker(final Context context, final boolean isCrop) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("图片来源");
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case TAKE_PICTURE: {
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
					int REQUEST_CODE;   
				    String fileName ;
					// In crop mode each shot gets a timestamped file name. The previous temp file
					// is deleted, and the new name is saved before the camera starts so the CROP
					// result can find the file.
					if(isCrop){
						REQUEST_CODE = CROP;
						SharedPreferences sharedPreferences = getSharedPreferences("temp", Context.MODE_WORLD_WRITEABLE);    
						String Picturename = sharedPreferences.getString("tempName", "");    
						ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(),Picturename);

						String pname = String.valueOf(System.currentTimeMillis()); 
			            fileName = pname +".jpg";
						SharedPreferences.Editor editor = sharedPreferences.edit();    
						editor.putString("tempName", fileName);    
						// commit writes synchronously, so the name is stored before the camera
						// activity is launched.
						editor.commit(); 
					}else{
						fileName= "image.jpg";
						REQUEST_CODE = TAKE_PICTURE;
					}
					// The camera writes the full-size picture to this file on the external storage
					// root.
					Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));    
				    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);    
				    startActivityForResult(openCameraIntent, REQUEST_CODE); 
					break;
				}

				case CHOOSE_PICTURE: {
					// ACTION_GET_CONTENT with the image type limits the gallery chooser to
					// pictures.
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);    
					int REQUEST_CODE;
					if(isCrop){
					   REQUEST_CODE = CROP;
					}else{
					   REQUEST_CODE = CHOOSE_PICTURE;
					}
				    openAlbumIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,    
				            "image/*");    
				    startActivityForResult(openAlbumIntent, REQUEST_CODE); 
					break;
				}
				}
			}
		});

		builder.create().show();

	}
	
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode){
		// Launches the system crop action with a 1:1 aspect ratio, a fixed output size, and
		// return-data so the bitmap comes back in the result extras.
		Intent intent = new Intent("com.android.camera.action.CROP");    
        intent.setDataAndType(uri, "image/*");    
        intent.putExtra("crop", "true");    
        intent.putExtra("aspectX", 1);    
        intent.putExtra("aspectY", 1);    
        intent.putExtra("outputX", outputX);    
        intent.putExtra("outputY", outputY);    
        intent.putExtra("outputFormat", "JPEG");   
        intent.putExtra("noFaceDetection", true);    
        intent.putExtra("return-data", true);    
           
        startActivityForResult(intent, requestCode);
	}
	
    // msg.what is the upload status offset by 50, or the size check offset by 100
    private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			  case 51:{
				  
				  campus_progress_layout_create.setVisibility(View.GONE);
				  Toast.makeText(CampusCreateActivity.this, "创建成功", Toast.LENGTH_LONG).show();
				  Intent intent = new Intent(CampusCreateActivity.this, ApplyCampusActivity.class);
				  startActivity(intent);
				  finish();
			 
			  }
			  break;
			  case 101:{
				  
				  campus_progress_layout_create.setVisibility(View.GONE);
				  Toast.makeText(CampusCreateActivity.this, "图片大小在40~50之间", Toast.LENGTH_LONG).show();
			 
			  }
			  break;
			  default:{
				  
				  campus_progress_layout_create.setVisibility(View.GONE);
				  Toast.makeText(CampusCreateActivity.this, "创建失败", Toast.LENGTH_LONG).show();
			  }
			  break;
			}
		}
		
	};

}
