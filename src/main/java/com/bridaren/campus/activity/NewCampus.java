/*
 * Lets the user apply for a new campus by filling in a form, picking and cropping a thumbnail,
 * choosing who may see it, and uploading it all as one multipart request. Tapping the thumbnail
 * starts picture selection through Utils. onActivityResult sends the returned picture to cropping,
 * and the crop result becomes mBitmap, is shown in the thumbnail and is also written as a JPEG
 * under external storage. Submit checks the fields in a fixed order, builds text and image parts,
 * shows the progress dialog and queues the request on the shared queue. A "1" status clears the
 * whole form.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.bridaren.R;
import com.bridaren.campus.SingletonGlobalVariable_Campus;
import com.bridaren.campus.data.CampusUrl;
import com.bridaren.society.utils.pic.Utils;
import com.bridaren.society.utils.volleyUtil.form.BitmapImageForm;
import com.bridaren.society.utils.volleyUtil.form.TextForm;
import com.bridaren.society.utils.volleyUtil.listener.ResponseListener;
import com.bridaren.society.utils.volleyUtil.request.ImageUploadRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCampus extends Activity{
	
	/**
	 * headTag is the log tag and bodyTag is put in front of each log message.
	 */
	private static final String headTag="Activity";
	private static final String bodyTag="<NewCampus>";
	
	private LinearLayout linearHeadBar;
	private TextView textTitle;
	private ImageButton goBack;
	
	private TextView goCampusApplyVerify;
	private ImageView imageThumb;
	private EditText editTel;
	private EditText editCampusName;
	private EditText editFounderName;
	private EditText editCampusContent;
	private TextView textChooseOwnSchool;
	private TextView textChooseAllSchool;
	private Button buttonSubmit;
	
	/**
	 * Holds the bitmap from the latest crop result. Submit sends it as the image part, and a
	 * successful submit sets it back to null.
	 */
	private Bitmap mBitmap;
	/**
	 * Built once in InitView, shown while the upload runs and dismissed in both the success and
	 * the error callback.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Request codes matched in onActivityResult. A request code of 0 is also handled there,
	 * separately from these.
	 */
	private static final int GET_PHOTO_FROM_ALBUM = 1; 
	private static final int CROP_PHOTO = 2;
	private static final int DISPLAY_PHOTO = 3;

	/**
	 * Submit is refused while this is still 0, and a successful submit puts it back to 0.
	 */
	private int SchoolType = 0;	// =0, 初始值; =1 只允许本校查看; =2允许所有学生查看
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campus_layout_newcampus);
		
		InitView();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 选择图片返回
        if(resultCode == RESULT_OK && data != null)
        {    
        	Uri uri;
        	String thePath;
        	Bitmap bitmap;
        	// Code 0 crops the returned Uri as it is. GET_PHOTO_FROM_ALBUM first turns the Uri
        	// into a file path through Utils, then crops a file Uri built from that path.
        	if (requestCode == 0) {
        		uri = data.getData();
        		Log.d(headTag, bodyTag+"uri="+uri);
        		
        		Utils.getInstance().cropPicture(this, uri);
        		
        	} else if (requestCode == GET_PHOTO_FROM_ALBUM) {
        		uri = data.getData();
        		Log.d(headTag, bodyTag+"uri="+uri);
        		
        		thePath = Utils.getInstance().getPath(this, uri);
        		Utils.getInstance().cropPicture(this, Uri.fromFile(new File(thePath)));
        		
	        } else if (requestCode == CROP_PHOTO){
				// The crop result arrives as a Bitmap in the "data" extra, and the same bitmap is
				// both shown and kept for upload.
				bitmap = data.getParcelableExtra("data");
				mBitmap = bitmap;
		        imageThumb.setImageBitmap(bitmap);
		        
		        // 将裁剪后的图片保存到本地缓存目录
		        File temp  = new File(Environment.getExternalStorageDirectory().getPath()+"/yourAppCacheFolder/"); //将要保存图片的路径 
		        // mkdir creates only the last level of the path, and its result is ignored.
		        if (!temp.exists()) {
		        	temp.mkdir();
		        }
		        
		        // The file is named with the current time in milliseconds, so each crop writes a
		        // new file instead of overwriting an earlier one.
		        File tempFile = new File(temp.getAbsolutePath()+"/"+Calendar.getInstance().getTimeInMillis()+".jpg");
		        FileOutputStream foutput;
				try {
					foutput = new FileOutputStream(tempFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
					foutput.close();
				} catch (IOException e) {
					// A write failure is only printed, and the cropped bitmap stays in mBitmap
					// either way.
					e.printStackTrace();
				}
	        }
        }
    }
		
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the start of a touch is checked. The event is always passed on to super, so the
		// touched view still gets it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window bounds. For a field at left 100, top 200, 300 wide and 80 tall, a touch at (150, 250)
	 * gives false and (50, 250) gives true. Because the comparisons are strict, a touch exactly on
	 * an edge such as x = 100 counts as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	private void hideKeyboard(IBinder token) {
		// A null token means the view has no window, so nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Binds every view and installs all listeners, so it must run after setContentView.
	 */
	public void InitView() {
	    linearHeadBar=(LinearLayout) findViewById(R.id.linearlayout_headbar);
	    textTitle=(TextView)findViewById(R.id.text_title);
        
        goBack=(ImageButton)findViewById(R.id.button_goback);
        textTitle.setText("创建新的营地");
        goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewCampus.this.finish();
			}
		});
        
        goCampusApplyVerify=(TextView)findViewById(R.id.text_right);
        goCampusApplyVerify.setText("申请查询");
        goCampusApplyVerify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(NewCampus.this, CampusApplyVerify.class);
				NewCampus.this.startActivity(intent);
			}
		});
        
        mProgressDialog = new ProgressDialog(NewCampus.this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        
        imageThumb=(ImageView)findViewById(R.id.image_thumb);
        editTel=(EditText)findViewById(R.id.edit_tel);
        editCampusName=(EditText)findViewById(R.id.edit_campusname);
        editFounderName=(EditText)findViewById(R.id.edit_foundername);
        editCampusContent=(EditText)findViewById(R.id.edit_campuscontent);
        textChooseOwnSchool=(TextView)findViewById(R.id.text_chooseownschool);
        textChooseAllSchool=(TextView)findViewById(R.id.text_chooseallschool);
        buttonSubmit=(Button)findViewById(R.id.button_submit);
        
        imageThumb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.getInstance().selectPicture(NewCampus.this);
			}
		});
        
        // These three calls make the description field wrap and take several lines.
        editCampusContent.setHorizontallyScrolling(false); 
        editCampusContent.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE); 
        editCampusContent.setSingleLine(false); 
        
        SchoolType = 0;
        // Each choice sets SchoolType and swaps text colours and backgrounds, so only the chosen
        // option shows the blue background.
        textChooseOwnSchool.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SchoolType = 1;
				
				textChooseOwnSchool.setTextColor(getResources().getColor(R.color.btn_white_normal));
				textChooseAllSchool.setTextColor(getResources().getColor(R.color.white_gray));
				
				textChooseOwnSchool.setBackgroundResource(R.drawable.background_shape_rectangle_radius_10_blue);
				textChooseAllSchool.setBackgroundResource(R.drawable.background_shape_rectangle_radius_10_white);
			}
		});
        
        textChooseAllSchool.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SchoolType = 2;
				textChooseOwnSchool.setTextColor(getResources().getColor(R.color.white_gray));
				textChooseAllSchool.setTextColor(getResources().getColor(R.color.btn_white_normal));
				
				textChooseOwnSchool.setBackgroundResource(R.drawable.background_shape_rectangle_radius_10_white);
				textChooseAllSchool.setBackgroundResource(R.drawable.background_shape_rectangle_radius_10_blue);
			}
		});
        
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String tTel = editTel.getText().toString();
				final String tCampusName = editCampusName.getText().toString();
				final String tFounderName = editFounderName.getText().toString();
				final String tCampusContent = editCampusContent.getText().toString();
				// Sent only when SchoolType is 1.
				final String tSchoolId = SingletonGlobalVariable_Campus.getInstance().getSchoolId();	//this is user's schoolId

				// The checks run in order and only the first failure is reported. The phone number
				// is checked only for a length of 11, not for digits.
				if (tTel.equals("")) {
					Toast.makeText(NewCampus.this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
				} else if (tTel.length() != 11){
					Toast.makeText(NewCampus.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				} else if (tCampusName.equals("")) {
					Toast.makeText(NewCampus.this, "营地名称不能为空", Toast.LENGTH_SHORT).show();
				} else if (tFounderName.equals("")) {
					Toast.makeText(NewCampus.this, "营长名称不能为空", Toast.LENGTH_SHORT).show();
				} else if (tCampusContent.equals("")) {
					Toast.makeText(NewCampus.this, "营地简介不能为空", Toast.LENGTH_SHORT).show();
				} else if (SchoolType == 0) {
					Toast.makeText(NewCampus.this, "请选择学校", Toast.LENGTH_SHORT).show();
				} else {
					String url = CampusUrl.getNewCampusUrl();

					List<BitmapImageForm> imageList = new ArrayList<BitmapImageForm>();
					List<TextForm> textList = new ArrayList<TextForm>();
					
			        // The image goes in the "imgs" field as img.png with type image/png.
			        imageList.add(new BitmapImageForm("imgs", "img.png", mBitmap, "image/png"));
					textList.add(new TextForm("camp_name", tCampusName));
					textList.add(new TextForm("founder_name", tFounderName));
					textList.add(new TextForm("tel", tTel));
					textList.add(new TextForm("camp_content", tCampusContent));
					// SchoolType 0 was already rejected above, so exactly one schoolid part is
					// added: the user's school for 1, "0" for 2.
					if (SchoolType == 1) {
						textList.add(new TextForm("schoolid", tSchoolId));
					} else if (SchoolType == 2) {
						textList.add(new TextForm("schoolid", "0"));
					}
						
					//hint:  创建提示_提交中 提速框
					mProgressDialog.setMessage("申请提交中");
					mProgressDialog.show();
					
					 ImageUploadRequest imageUploadRequest = new ImageUploadRequest(url, textList, imageList, 
							new ResponseListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							// On error the dialog is closed and the form is left as it was, so the
							// user can submit again.
							mProgressDialog.dismiss();
						}
						
						@Override
						public void onResponse(Object response) {
							//hint: 取消_提交中 提速框
							mProgressDialog.dismiss();

							try {
								// 解析从Http传递过来的数据
								JSONObject jsonObject = JSONObject.parseObject((String)response);
								String status = jsonObject.getString("status");

								// "1" clears every field and both choice styles, "100" means the
								// session has ended, and any other status is logged.
								if (status.equals("1")) {
									Toast.makeText(NewCampus.this, "提交成功", Toast.LENGTH_SHORT).show();
									
									imageThumb.setImageResource(R.drawable.icon_campus_newcampus_plus);
									mBitmap = null;
									SchoolType = 0;
									editTel.setText("");
									editCampusName.setText("");
									editFounderName.setText("");
									editCampusContent.setText("");
									
									textChooseOwnSchool.setTextColor(getResources().getColor(R.color.white_gray));
									textChooseAllSchool.setTextColor(getResources().getColor(R.color.white_gray));
									
									textChooseOwnSchool.setBackgroundResource(R.drawable.background_shape_rectangle_radius_10_white);
									textChooseAllSchool.setBackgroundResource(R.drawable.background_shape_rectangle_radius_10_white);
									
								} else if (status.equals("100")) {
									Toast.makeText(NewCampus.this, "用户已登出", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(NewCampus.this, "数据接收错误", Toast.LENGTH_SHORT).show();
									Log.w(headTag, bodyTag+" In GetDataFromNet:: Error Status: "+status);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(NewCampus.this, "数据接收异常", Toast.LENGTH_SHORT).show();
							}
						}
						
					}){   			
		    			@Override
		    	        public Map<String, String> getHeaders() throws AuthFailureError {
		    				Map<String, String> headers = new HashMap<String, String>();   				
		    				headers.put("Cookie", SingletonGlobalVariable_Campus.getInstance().getTempCookie());
		    				
		    				return headers;
		    			}
					};
					 
					// Volley delivers the callbacks above on the main thread, so they can update
					// the views directly.
					SingletonGlobalVariable_Campus.getInstance().getRequestQueue().add(imageUploadRequest);
				}
			}
		});
        
	}
}
