/*
 * Shows a grid of extra topics read from a JSON string passed in the launching Intent, and turns a
 * tap on a cell into the launch of another screen. The screen is chosen by that cell's topicImgId.
 * onCreate reads the "json" extra and copies each topicArr element from index 8 onward into mData,
 * one map per topic. initGrid then binds mData to a CollegeGridAdapter. The click listener reads
 * the same list by grid position, so the list order must match the order of the grid cells.
 * getImageResId supplies each entry's icon id while the JSON is parsed.
 */
package com.bridaren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerio.barcodescanner.CaptureActivity;
import com.bridaren.adapters.CollegeGridAdapter;
import com.bridaren.common.Utils;
import com.bridaren.financialschool.activity.FinancialSchool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGridActivity extends ParentActivity {

	private ImageView title_return;
	private TextView title_text;

	/**
	 * Created only in initGrid, so it stays null when the extra is missing or the JSON fails to
	 * parse.
	 */
	private CollegeGridAdapter mAdapter;
	private GridView grid;
	/**
	 * One map per shown topic, with keys newsUrl, topicImgId, topicId, imageResId, type, insideId
	 * and title. Values are kept as org.json returned them, so a number may be an Integer or a
	 * String.
	 */
	private List<Map<String, Object>> mData;

	/**
	 * Kept after onCreate so the default click branch can hand the same JSON to a new instance of
	 * this screen.
	 */
	private String jsonString;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library sees each period the screen
		// is in front.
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
		setContentView(R.layout.activity_more_grid);

		// Both views come from the shared title bar in activity_more_grid; the return image is
		// turned into a back button that just finishes this screen.
		title_return = (ImageView) findViewById(R.id.title_return);
		title_text = (TextView) findViewById(R.id.title_text);

		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_text.setText("更多专题");

		grid = (GridView) findViewById(R.id.more_grid_grid);

		Intent intent = getIntent();
		// With no "json" extra, mData stays null, initGrid never runs, and the grid is shown with
		// no adapter and no error.
		jsonString = intent.getStringExtra("json");
		if (jsonString != null) {
			mData = new ArrayList<Map<String, Object>>();

			JSONArray jsonArray;
			try {
				// Throws JSONException when the string is not an object or has no topicArr array.
				// The catch below only prints the trace, and the grid is left empty.
				jsonArray = new JSONObject(jsonString).getJSONArray("topicArr");
				JSONObject jsonObject2;
				// the first eight topics are shown elsewhere; only the rest are listed here
				for (int i = 8; i < jsonArray.length(); i++) {
					// Element i is cast straight to JSONObject; the loop assumes every topicArr
					// element is an object.
					jsonObject2 = (JSONObject) jsonArray.opt(i);
					Map<String, Object> temp = new HashMap<String, Object>();
					// JSONObject.get throws when a key is absent, so every listed entry needs all
					// seven keys. One missing key abandons the loop before initGrid, and nothing
					// is shown. Example: a 10-element topicArr gives grid positions 0 and 1 from
					// elements 8 and 9. An array with 8 or fewer elements gives an empty but valid
					// grid.
					temp.put("newsUrl", jsonObject2.get("newsUrl"));
					temp.put("topicImgId", jsonObject2.get("topicImgId"));
					// The JSON key is "topid", but it is stored under "topicId", the key every
					// click branch reads.
					temp.put("topicId", jsonObject2.get("topid"));
					// An id outside 1 to 25 gets 0, which is not a drawable resource.
					temp.put("imageResId",
							getImageResId(jsonObject2.getInt("topicImgId")));
					temp.put("type", jsonObject2.get("type"));
					temp.put("insideId", jsonObject2.get("insideId"));
					temp.put("title", jsonObject2.get("topicName"));
					mData.add(temp);
				}
				// Reached only after the whole loop succeeds, so the adapter never sees a partly
				// built list.
				initGrid();
			} catch (JSONException e1) {
				e1.printStackTrace();

			}
		}

	}

	/**
	 * Precondition: mData is non-null. The listener closes over mData and jsonString, so both must
	 * stay in step with the adapter for as long as the grid is shown.
	 */
	private void initGrid() {
		mAdapter = new CollegeGridAdapter(this, mData);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the tapped position and also the index into mData. Prefixing "" lets
				// parseInt accept both an Integer and a String value, so 7 and "7" both give 7.
				// Text that is not numeric throws NumberFormatException from the click handler.
				switch (Integer.parseInt("" + mData.get(arg2).get("topicImgId"))) {

				case 1:
					// An empty or absent newsUrl makes the tap do nothing; otherwise the URL goes
					// to WebLoadUrl as a string extra.
					if (mData.get(arg2).get("newsUrl") == null
							|| ("" + mData.get(arg2).get("newsUrl"))
									.length() == 0)
						break;
					Intent intent2 = new Intent(MoreGridActivity.this,
							WebLoadUrl.class);
					intent2.putExtra("newsUrl", ""
							+ mData.get(arg2).get("newsUrl"));
					startActivity(intent2);
					break;
				case 2:
					// Opens the barcode scanner with no extras; the entry's other fields are
					// ignored.
					Intent intent3 = new Intent(MoreGridActivity.this,
							CaptureActivity.class);
					startActivity(intent3);
					break;
				// Cases 3, 8 to 12, 14, 15, 18, 19, 21, 22 and 24 all use this branch. Type 1 opens
				// SpecialActivity with topicId and title, and any other type opens newsUrl. Change
				// them together.
				case 3:
					// type is parsed the same way as topicImgId, so it must be numeric even when
					// only the URL branch would be used.
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 1) {
						Intent intent = new Intent(MoreGridActivity.this,
								SpecialActivity.class);
						intent.putExtra("topicId",
								"" + mData.get(arg2).get("topicId"));
						intent.putExtra("title",
								mData.get(arg2).get("title") + "");
						startActivity(intent);
					} else {

						if (mData.get(arg2).get("newsUrl") == null
								|| ("" + mData.get(arg2).get("newsUrl"))
										.length() == 0)
							break;
						Intent intent = new Intent(MoreGridActivity.this,
								WebLoadUrl.class);
						intent.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				case 4:
					// DriveActivity receives type as an int, not a string. newsUrl is replaced by
					// "" when absent so the extra is always a non-null string. topicId is passed
					// as a string.
					Intent intent4 = new Intent(MoreGridActivity.this,
							DriveActivity.class);
					intent4.putExtra("type",
							Integer.parseInt("" + mData.get(arg2).get("type")));
					if (mData.get(arg2).get("newsUrl") == null) {
						intent4.putExtra("newsUrl", "");
					} else {
						intent4.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
					}
					intent4.putExtra("topicId",
							"" + mData.get(arg2).get("topicId"));
					startActivity(intent4);
					break;
				case 5:
					// Cases 5, 7, 13, 16, 17 and 25 open their screen with no extras.
					Intent intent5 = new Intent(MoreGridActivity.this,
							AddOrgnizationActivity.class);
					startActivity(intent5);
					break;
				case 6:
					// The choice rests on the shared static Utils.schoolid rather than on the
					// entry. Only the exact string "2" picks JobcyActivity; every other value
					// picks JobActivity.
					if (Utils.schoolid.equals("2")) {
						Intent intent11 = new Intent(MoreGridActivity.this,
								JobcyActivity.class);
						startActivity(intent11);
					} else {
						Intent intent6 = new Intent(MoreGridActivity.this,
								JobActivity.class);
						startActivity(intent6);
					}

					break;
				case 7:
					Intent intent7 = new Intent(MoreGridActivity.this,
							YellowPageActivity.class);
					startActivity(intent7);
					break;
				case 8:
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 1) {
						Intent intent = new Intent(MoreGridActivity.this,
								SpecialActivity.class);
						intent.putExtra("topicId",
								"" + mData.get(arg2).get("topicId"));
						intent.putExtra("title",
								mData.get(arg2).get("title") + "");
						startActivity(intent);
					} else {

						if (mData.get(arg2).get("newsUrl") == null
								|| ("" + mData.get(arg2).get("newsUrl"))
										.length() == 0)
							break;
						Intent intent = new Intent(MoreGridActivity.this,
								WebLoadUrl.class);
						intent.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				case 9:
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 1) {
						Intent intent = new Intent(MoreGridActivity.this,
								SpecialActivity.class);
						intent.putExtra("topicId",
								"" + mData.get(arg2).get("topicId"));
						intent.putExtra("title",
								mData.get(arg2).get("title") + "");
						startActivity(intent);
					} else {

						if (mData.get(arg2).get("newsUrl") == null
								|| ("" + mData.get(arg2).get("newsUrl"))
										.length() == 0)
							break;
						Intent intent = new Intent(MoreGridActivity.this,
								WebLoadUrl.class);
						intent.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				case 10:
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 1) {
						Intent intent = new Intent(MoreGridActivity.this,
								SpecialActivity.class);
						intent.putExtra("topicId",
								"" + mData.get(arg2).get("topicId"));
						intent.putExtra("title",
								mData.get(arg2).get("title") + "");
						startActivity(intent);
					} else {

						if (mData.get(arg2).get("newsUrl") == null
								|| ("" + mData.get(arg2).get("newsUrl"))
										.length() == 0)
							break;
						Intent intent = new Intent(MoreGridActivity.this,
								WebLoadUrl.class);
						intent.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				case 11:
					// Same behaviour as case 3. Only the order of the two putExtra calls differs,
					// which does not change the Intent's contents.
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 1) {
						Intent intent = new Intent(MoreGridActivity.this,
								SpecialActivity.class);
						intent.putExtra("title",
								mData.get(arg2).get("title") + "");
						intent.putExtra("topicId",
								"" + mData.get(arg2).get("topicId"));
						startActivity(intent);
					} else {

						if (mData.get(arg2).get("newsUrl") == null
								|| ("" + mData.get(arg2).get("newsUrl"))
										.length() == 0)
							break;
						Intent intent = new Intent(MoreGridActivity.this,
								WebLoadUrl.class);
						intent.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				case 12:
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 1) {
						Intent intent = new Intent(MoreGridActivity.this,
								SpecialActivity.class);
						intent.putExtra("title",
								mData.get(arg2).get("title") + "");
						intent.putExtra("topicId",
								"" + mData.get(arg2).get("topicId"));
						startActivity(intent);
					} else {

						if (mData.get(arg2).get("newsUrl") == null
								|| ("" + mData.get(arg2).get("newsUrl"))
										.length() == 0)
							break;
						Intent intent = new Intent(MoreGridActivity.this,
								WebLoadUrl.class);
						intent.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				case 13:

					Intent i13 = new Intent(MoreGridActivity.this,
							MplusApplyActivity.class);
					startActivity(i13);

					break;
				case 14:
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 1) {
						Intent intent = new Intent(MoreGridActivity.this,
								SpecialActivity.class);
						intent.putExtra("topicId",
								"" + mData.get(arg2).get("topicId"));
						intent.putExtra("title",
								mData.get(arg2).get("title") + "");
						startActivity(intent);
					} else {

						if (mData.get(arg2).get("newsUrl") == null
								|| ("" + mData.get(arg2).get("newsUrl"))
										.length() == 0)
							break;
						Intent intent = new Intent(MoreGridActivity.this,
								WebLoadUrl.class);
						intent.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				case 15:
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 1) {
						Intent intent = new Intent(MoreGridActivity.this,
								SpecialActivity.class);
						intent.putExtra("topicId",
								"" + mData.get(arg2).get("topicId"));
						intent.putExtra("title",
								mData.get(arg2).get("title") + "");
						startActivity(intent);
					} else {

						if (mData.get(arg2).get("newsUrl") == null
								|| ("" + mData.get(arg2).get("newsUrl"))
										.length() == 0)
							break;
						Intent intent = new Intent(MoreGridActivity.this,
								WebLoadUrl.class);
						intent.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				case 16:
					MoreGridActivity.this.startActivity(new Intent(
							MoreGridActivity.this, SchoolMarketActivity.class));
					break;
				case 17:
					MoreGridActivity.this.startActivity(new Intent(
							MoreGridActivity.this, LostFoundActivity.class));
					break;

				case 18:
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 1) {
						Intent intent = new Intent(MoreGridActivity.this,
								SpecialActivity.class);
						intent.putExtra("topicId",
								"" + mData.get(arg2).get("topicId"));
						intent.putExtra("title",
								mData.get(arg2).get("title") + "");
						startActivity(intent);
					} else {

						if (mData.get(arg2).get("newsUrl") == null
								|| ("" + mData.get(arg2).get("newsUrl"))
										.length() == 0)
							break;
						Intent intent = new Intent(MoreGridActivity.this,
								WebLoadUrl.class);
						intent.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				// Stacked labels share one body, so adding another id here needs no new branch.
				case 19:
				case 21:
				case 22:
				case 24:
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 1) {
						Intent intent = new Intent(MoreGridActivity.this,
								SpecialActivity.class);
						intent.putExtra("topicId",
								"" + mData.get(arg2).get("topicId"));
						intent.putExtra("title",
								mData.get(arg2).get("title") + "");
						startActivity(intent);
					} else {

						if (mData.get(arg2).get("newsUrl") == null
								|| ("" + mData.get(arg2).get("newsUrl"))
										.length() == 0)
							break;
						Intent intent = new Intent(MoreGridActivity.this,
								WebLoadUrl.class);
						intent.putExtra("newsUrl",
								"" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				case 20:
					// Only topicId is passed. The title and URL of the entry are not sent to
					// LShoolNewsActivity.
					Intent message1 = new Intent(MoreGridActivity.this,LShoolNewsActivity.class);
					message1.putExtra("topicId",
							"" + mData.get(arg2).get("topicId"));
					MoreGridActivity.this.startActivity(message1);
					break;
				case 23:
					// The test is the reverse of the shared branch: type 0, not 1, opens the
					// dedicated screen with topicId and title. Any other type falls back to
					// newsUrl. Example: type 1 with an empty newsUrl matches neither branch, and
					// the tap does nothing.
					if (Integer.parseInt("" + mData.get(arg2).get("type")) == 0) {
						Intent intent = new Intent(MoreGridActivity.this, JiashanTrafficActivity.class);
						intent.putExtra("topicId", "" + mData.get(arg2).get("topicId"));
						intent.putExtra("title", mData.get(arg2).get("title") + "");
						startActivity(intent);
					} else if (mData.get(arg2).get("newsUrl") != null
							&& ("" + mData.get(arg2).get("newsUrl")).length() != 0) {
						Intent intent = new Intent(MoreGridActivity.this, WebLoadUrl.class);
						intent.putExtra("newsUrl", "" + mData.get(arg2).get("newsUrl"));
						startActivity(intent);
					}
					break;
				case 25:
					startActivity(new Intent(MoreGridActivity.this, FinancialSchool.class));
					break;
				// Ids not listed, including 0 and anything above 25, reopen this screen with the
				// same json. The new screen lists the same entries.
				default:
					Intent intent = new Intent(MoreGridActivity.this,
							MoreGridActivity.class);
					// jsonString is non-null here, because the listener exists only after that
					// string parsed. The new instance skips the same first eight elements, so it
					// shows identical entries.
					intent.putExtra("json", jsonString);
					startActivity(intent);
					break;
				}
			}
		});
	}

	/**
	 * Maps topicImgId 1 to 25 to a drawable and returns 0 for any other id. The numbering must
	 * match the click dispatch in initGrid.
	 */
	private int getImageResId(int topicImgId) {
		// Starting at 0 makes every unmatched id fall through the default branch and return 0.
		int resId = 0;
		// Example: topicImgId 16 returns R.drawable.scolmark, and 26 returns 0. Adding a new id
		// means a case here and a matching case in the click switch; otherwise it gets no icon and
		// a tap reopens this screen.
		switch (topicImgId) {
		case 1:
			resId = R.drawable.ebook_read;
			break;
		case 2:
			resId = R.drawable.bar_code;
			break;
		case 3:
			resId = R.drawable.hua_shu_video;
			break;
		case 4:
			resId = R.drawable.drive_car;
			break;
		case 5:
			resId = R.drawable.social_org;
			break;
		case 6:
			resId = R.drawable.internship;
			break;
		case 7:
			resId = R.drawable.school_yellow;
			break;
		case 8:
			resId = R.drawable.mental_health;
			break;
		case 9:
			resId = R.drawable.school_history;
			break;
		case 10:
			resId = R.drawable.spare_icon1;
			break;
		case 11:
			resId = R.drawable.spare_icon2;
			break;
		case 12:
			resId = R.drawable.xiami_music;
			break;
		case 13:
			resId = R.drawable.zbank_card;
			break;
		case 14:
			resId = R.drawable.xiami;
			break;
		case 15:
			resId = R.drawable.city_micro_movie;
			break;
		case 16:
			resId = R.drawable.scolmark;
			break;
		case 17:
			resId = R.drawable.lostfound;
			break;
		case 18:
			resId = R.drawable.ltshug;
			break;
		case 19:
			resId = R.drawable.lxshend;
			break;
		case 20:
			resId = R.drawable.lxyuanz;
			break;
		case 21:
			resId = R.drawable.educationquality;
			break;
		case 22:
			resId = R.drawable.secondclass;
			break;
		case 23:
			resId = R.drawable.themap;
			break;
		case 24:
			resId = R.drawable.icon_collegefragment_5_new;
			break;
		case 25:
			resId = R.drawable.icon_finance;
			break;
		default:
			break;
		}
		// The result is stored under "imageResId" for CollegeGridAdapter; it is read once while
		// parsing and is not recomputed on click.
		return resId;
	}

}
