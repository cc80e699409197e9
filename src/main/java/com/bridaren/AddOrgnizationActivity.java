/*
 * Shows a community plaza screen made of a title bar, four links to list screens, one featured
 * slot and two rows of three tiles, all filled from one JSON response. onCreate looks up the
 * views, wires click handlers and only then calls getJSONData, which fetches and splits the
 * response on a background thread. The thread stores three JSON array strings in fields and posts
 * a message to handler. handler runs on the main thread, hides the progress layout and fills text,
 * images and id fields from those strings. Until an id field is set, its tile's click handler does
 * nothing.
 */
package com.bridaren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.JsonData;
import com.bridaren.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrgnizationActivity extends ParentActivity {
	/**
	 * Message codes that getJSONData puts in msg.what and handler switches on.
	 */
	private static final int SUCCESS = 1000;
	private static final int FAIL = 1001;

	private ImageView title_return;
	private TextView title_text;
	private TextView title_option;
	private ImageView title_function;
	private LinearLayout progress_layout;

	private RelativeLayout zuijiaLayout, naxinLayout;
	private TextView zuijiaTxt, naxinTxt;
	private ImageView zuijiaImage, naxinImage;
	private ImageView reImage1, reImage2, reImage3, xingImage1, xingImage2,
			xingImage3;
	private TextView reTxt1, reTxt2, reTxt3, xingTxt1, xingTxt2, xingTxt3;

	/**
	 * Raw JSON array text for each section, copied from the response by the background thread. An
	 * empty string means the section never arrived, and handler then skips parsing it.
	 */
	private String hot_activityJSON = "";// 热门活动
	private String community_starJSON = ""; // 社团之星
	private String home_resumesJSON = ""; // 社团纳新
	/**
	 * Ids stay null until handler reads them from the response. Each click handler checks its id
	 * first, so a tap before loading, or on a slot the server did not fill, opens nothing. For
	 * example, if hot_activity has two entries, re3Id stays null and taps on reImage3 are ignored.
	 */
	String naxinId = null;
	String zuijiaId = null;
	String re1Id = null;
	String re2Id = null;
	String re3Id = null;
	String xing1Id = null;
	String xing2Id = null;
	String xing3Id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_orgnization);

		// 获取进度条并开始转动
		progress_layout = (LinearLayout) findViewById(R.id.orgnization_progress_layout);
		// The progress layout stays visible until handler runs, and handler hides it on both
		// success and failure.
		progress_layout.setVisibility(View.VISIBLE);

		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setVisibility(View.VISIBLE);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("社团广场");
		title_option = (TextView) findViewById(R.id.title_option);
		title_option.setVisibility(View.INVISIBLE);
		title_function = (ImageView) findViewById(R.id.title_function);
		title_function.setVisibility(View.INVISIBLE);

		TextView more1 = (TextView) findViewById(R.id.orgnization_more1);
		more1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(AddOrgnizationActivity.this,
						SheTuanHuoDongActivity.class));
			}
		});

		TextView more2 = (TextView) findViewById(R.id.orgnization_more2);
		more2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(AddOrgnizationActivity.this,
						SheTuanNaXinActivity.class));
			}
		});

		TextView more3 = (TextView) findViewById(R.id.orgnization_more3);
		more3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(AddOrgnizationActivity.this,
						SheTuanHuoDongActivity.class));
			}
		});

		TextView more4 = (TextView) findViewById(R.id.orgnization_more4);
		more4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(AddOrgnizationActivity.this,
						SheTuanActivity.class));
			}
		});

		zuijiaLayout = (RelativeLayout) findViewById(R.id.orgnization_zuijia_layout);
		naxinLayout = (RelativeLayout) findViewById(R.id.orgnization_naxin_layout);

		zuijiaTxt = (TextView) findViewById(R.id.orgnization_zuijia_txt);
		zuijiaImage = (ImageView) findViewById(R.id.orgnization_zuijia_image);
		// The featured image gets a fixed height from Utils before any image loads, so the slot
		// keeps its size while it is empty or loading. The recruitment image below gets the same
		// height.
		ViewGroup.LayoutParams params = zuijiaImage.getLayoutParams();
		params.height = Utils.defaultAdImageheight;
		zuijiaImage.setLayoutParams(params);
		// The featured slot opens the activity detail screen with an "hid" value. The recruitment
		// slot opens the community detail screen with an "mid" value. Both ids are passed under
		// the extra key "id".
		zuijiaImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zuijiaId != null) {
					Intent intent = new Intent(AddOrgnizationActivity.this,
							SheTuanHuoDongDetailActivity.class);
					intent.putExtra("id", zuijiaId);
					startActivity(intent);
				}
			}
		});

		naxinTxt = (TextView) findViewById(R.id.orgnization_naxin_txt);
		naxinImage = (ImageView) findViewById(R.id.orgnization_naxin_image);
		ViewGroup.LayoutParams params1 = naxinImage.getLayoutParams();
		params1.height = Utils.defaultAdImageheight;
		naxinImage.setLayoutParams(params1);
		naxinImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (naxinId != null) {
					Intent intent = new Intent(AddOrgnizationActivity.this,
							SheTuanDetailActivity.class);
					intent.putExtra("id", naxinId);
					startActivity(intent);
				}
			}
		});

		// The three hot tiles pass "hid" ids to SheTuanHuoDongDetailActivity. The three star tiles
		// further down pass "admin_id" ids to SheTuanDetailActivity.
		reImage1 = (ImageView) findViewById(R.id.orgnization_re_image1);
		reImage1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (re1Id == null) return;
				Intent intent = new Intent(AddOrgnizationActivity.this,
						SheTuanHuoDongDetailActivity.class);
				intent.putExtra("id", re1Id);
				startActivity(intent);
			}
		});

		reImage2 = (ImageView) findViewById(R.id.orgnization_re_image2);
		reImage2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (re2Id == null) return;
				Intent intent = new Intent(AddOrgnizationActivity.this,
						SheTuanHuoDongDetailActivity.class);
				intent.putExtra("id", re2Id);
				startActivity(intent);
			}
		});

		reImage3 = (ImageView) findViewById(R.id.orgnization_re_image3);
		reImage3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (re3Id == null) return;
				Intent intent = new Intent(AddOrgnizationActivity.this,
						SheTuanHuoDongDetailActivity.class);
				intent.putExtra("id", re3Id);
				startActivity(intent);
			}
		});

		reTxt1 = (TextView) findViewById(R.id.orgnization_re_txt1);
		reTxt2 = (TextView) findViewById(R.id.orgnization_re_txt2);
		reTxt3 = (TextView) findViewById(R.id.orgnization_re_txt3);

		xingImage1 = (ImageView) findViewById(R.id.orgnization_xing_image1);
		xingImage1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (xing1Id == null) return;
				Intent intent = new Intent(AddOrgnizationActivity.this,
						SheTuanDetailActivity.class);
				intent.putExtra("id", xing1Id);
				startActivity(intent);
			}
		});

		xingImage2 = (ImageView) findViewById(R.id.orgnization_xing_image2);
		xingImage2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (xing2Id == null) return;
				Intent intent = new Intent(AddOrgnizationActivity.this,
						SheTuanDetailActivity.class);
				intent.putExtra("id", xing2Id);
				startActivity(intent);
			}
		});

		xingImage3 = (ImageView) findViewById(R.id.orgnization_xing_image3);
		xingImage3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (xing3Id == null) return;
				Intent intent = new Intent(AddOrgnizationActivity.this,
						SheTuanDetailActivity.class);
				intent.putExtra("id", xing3Id);
				startActivity(intent);
			}
		});

		xingTxt1 = (TextView) findViewById(R.id.orgnization_xing_txt1);
		xingTxt2 = (TextView) findViewById(R.id.orgnization_xing_txt2);
		xingTxt3 = (TextView) findViewById(R.id.orgnization_xing_txt3);

		// The fetch starts only after every view field is assigned, because handler uses those
		// fields when the reply arrives.
		getJSONData();
	}

	/**
	 * A Handler made with the no-argument constructor is bound to the looper of the thread that
	 * creates it. This field is set while the activity is constructed on the main thread, so
	 * handleMessage can touch views safely.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress_layout.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				// Each section is parsed in its own try block, so a bad hot-activity array does
				// not stop the star or recruitment sections. Inside a section, an exception stops
				// filling at that point, and any slots already filled stay set.
				if (!"".equals(hot_activityJSON)) {
					try {
						JSONArray jsonarray = new JSONArray(hot_activityJSON);
						// The length checks fill at most three slots, one per entry, and ignore
						// any extra entries. Each image URL is the fixed host prefix followed by
						// the entry's "img" value.
						if (jsonarray.length() > 0) {
							re1Id = jsonarray.getJSONObject(0).getString("hid");
							reTxt1.setText(jsonarray.getJSONObject(0).getString(
									"name"));
							ImageLoader.getInstance().displayImage(
									"http://h.campus-app.example/"
											+ jsonarray.getJSONObject(0)
													.getString("img"),
									reImage1);
						}
						if (jsonarray.length() > 1) {
							re2Id = jsonarray.getJSONObject(1).getString("hid");
							reTxt2.setText(jsonarray.getJSONObject(1).getString(
									"name"));
							ImageLoader.getInstance().displayImage(
									"http://h.campus-app.example/"
											+ jsonarray.getJSONObject(1)
													.getString("img"),
									reImage2);
						}
						if (jsonarray.length() > 2) {
							re3Id = jsonarray.getJSONObject(2).getString("hid");
							reTxt3.setText(jsonarray.getJSONObject(2).getString(
									"name"));
							ImageLoader.getInstance().displayImage(
									"http://h.campus-app.example/"
											+ jsonarray.getJSONObject(2)
													.getString("img"),
									reImage3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (!"".equals(community_starJSON)) {
					try {
						JSONArray jsonarray = new JSONArray(
								community_starJSON);
						if (jsonarray.length() > 0) {
							// Star entries use "admin_id" as their id, while hot entries use
							// "hid".
							xing1Id = jsonarray.getJSONObject(0).getString("admin_id");
							xingTxt1.setText(jsonarray.getJSONObject(0)
									.getString("name"));
							ImageLoader.getInstance().displayImage(
									"http://h.campus-app.example/"
											+ jsonarray.getJSONObject(0)
													.getString("img"),
									xingImage1);
						}
						if (jsonarray.length() > 1) {
							xing2Id = jsonarray.getJSONObject(1).getString("admin_id");
							xingTxt2.setText(jsonarray.getJSONObject(1)
									.getString("name"));
							ImageLoader.getInstance().displayImage(
									"http://h.campus-app.example/"
											+ jsonarray.getJSONObject(1)
													.getString("img"),
									xingImage2);
						}
						if (jsonarray.length() > 2) {
							xing3Id = jsonarray.getJSONObject(2).getString("admin_id");
							xingTxt3.setText(jsonarray.getJSONObject(2)
									.getString("name"));
							ImageLoader.getInstance().displayImage(
									"http://h.campus-app.example/"
											+ jsonarray.getJSONObject(2)
													.getString("img"),
									xingImage3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (!"".equals(home_resumesJSON)) {
					try {
						JSONArray jsonarray = new JSONArray(
								home_resumesJSON);
						// Only the first entry of home_resumes is used. If it has an "mid" key,
						// the recruitment layout is shown with its "re_name"; otherwise the
						// featured-activity layout is shown with "hid" and "name". Exactly one of
						// the two layouts becomes visible. If the array is empty, neither layout's
						// visibility is changed.
						if (jsonarray.length() > 0) {
							if (jsonarray.getJSONObject(0).has("mid")) {
								zuijiaLayout.setVisibility(View.GONE);
								naxinLayout.setVisibility(View.VISIBLE);
								naxinId = jsonarray.getJSONObject(0).getString("mid");
								naxinTxt.setText(jsonarray.getJSONObject(0)
										.getString("re_name"));
								ImageLoader.getInstance().displayImage(
										"http://h.campus-app.example/"
												+ jsonarray.getJSONObject(0)
														.getString("img"),
										naxinImage);
							} else {
								zuijiaLayout.setVisibility(View.VISIBLE);
								naxinLayout.setVisibility(View.GONE);
								zuijiaId = jsonarray.getJSONObject(0).getString("hid");
								zuijiaTxt.setText(jsonarray.getJSONObject(0)
										.getString("name"));
								ImageLoader.getInstance().displayImage(
										"http://h.campus-app.example/"
												+ jsonarray.getJSONObject(0)
														.getString("img"),
										zuijiaImage);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case FAIL:
				// On failure only a toast is shown. Tiles keep their layout defaults and all id
				// fields stay null, so taps on them do nothing.
				Toast.makeText(AddOrgnizationActivity.this, "获取信息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent's onResume and onPause calls are paired here to track the time the
		// screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The blocking JsonData.getJson call runs on a new thread to keep it off the main thread. The
	 * result is FAIL when the JSON is null, when "status" is not 1, or when parsing or any
	 * getString throws. msg.what is set to SUCCESS before the three getString calls. If
	 * "community_star" is missing, hot_activityJSON has already been assigned, but the catch
	 * switches the result to FAIL, so nothing is displayed.
	 */
	private void getJSONData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = "http://h.campus-app.example/index.php?g=mobile&m=community&a=index";

				JsonData jsonData = new JsonData(path);
				String json = jsonData.getJson();
				JSONObject object;
				Message msg = handler.obtainMessage();
				if (json != null) {
					try {
						object = new JSONObject(json);
						if (object.getInt("status") != 1) {
							msg.what = FAIL;
						} else {
							msg.what = SUCCESS;
							hot_activityJSON = object.getString("hot_activity");
							// The hot-activity array is also stored in a static field on Utils,
							// where code outside this activity can read it.
							Utils.hot_activityJSON = object
									.getString("hot_activity");
							community_starJSON = object
									.getString("community_star");
							home_resumesJSON = object.getString("home_resumes");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = FAIL;
					}
				} else {
					msg.what = FAIL;
				}
				// Every path reaches this line exactly once with msg.what set, so the progress
				// layout is always hidden in the end.
				handler.sendMessage(msg);
			}
		}).start();
	}
}
