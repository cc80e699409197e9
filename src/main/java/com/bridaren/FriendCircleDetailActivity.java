/*
 * Shows one talk and its comments, and posts new comments or replies. Loading and sending run on
 * worker threads that post LOADED or SENT messages to handler, which acts on the UI thread. A
 * successful send clears the input and the reply target and reloads the whole list. mData is
 * shared with the adapter and only refilled in place by show(). replyTo carries the tapped comment
 * from the adapter's callback to the send button.
 */
package com.bridaren;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.adapters.FriendCircleDetailListAdapter;
import com.bridaren.common.MyMessageImplementation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.MyMessageInterfaces;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One talk ("talkId" extra, an int) with its comments: row 0 is the talk, the rows after it its
 * comments. A comment is written to the talk, or, after tapping a comment, as a reply to it.
 */
public class FriendCircleDetailActivity extends ParentActivity {

	/**
	 * These are the handler's what codes. LOADED carries the detail reply string in obj, and SENT
	 * carries the server status in arg1.
	 */
	private static final int LOADED = 1;
	private static final int SENT = 2;
	private int talkId;
	/**
	 * The adapter holds this same list, so it is only cleared and refilled, never reassigned, and
	 * notifyDataSetChanged then shows the new rows.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private FriendCircleDetailListAdapter mAdapter;
	private EditText friend_circle_detail_edit;
	private View friend_circle_detail_progress_layout;
	/** The comment being answered, or null for a comment on the talk. */
	private Map<String, Object> replyTo;
	private MyMessageInterfaces appManager = new MyMessageImplementation();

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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden for either message. Only load() shows it.
			friend_circle_detail_progress_layout.setVisibility(View.GONE);
			switch (msg.what) {
			case LOADED:
				try {
					show(new JSONObject((String) msg.obj));
				} catch (JSONException | NullPointerException e) {
					Toast.makeText(FriendCircleDetailActivity.this, "网络有问题哦，请稍后再试╮(╯﹏╰）╭",
							Toast.LENGTH_LONG).show();
				}
				break;
			case SENT:
				// arg1 of 1 means the comment was stored, and the reload then shows it.
				if (msg.arg1 == 1) {
					friend_circle_detail_edit.setText("");
					friend_circle_detail_edit.setHint("评论");
					// Clearing replyTo makes the next send a plain comment on the talk again.
					replyTo = null;
					load();
				} else {
					Toast.makeText(FriendCircleDetailActivity.this, "发送失败", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle_detail);
		// talkId is 0 when the extra is missing.
		talkId = getIntent().getIntExtra("talkId", 0);
		ImageView title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("详情");
		friend_circle_detail_progress_layout = findViewById(R.id.friend_circle_detail_progress_layout);
		friend_circle_detail_edit = (EditText) findViewById(R.id.friend_circle_detail_edit);

		mAdapter = new FriendCircleDetailListAdapter(this, mData);
		mAdapter.setOnAdapterCommentClickListener(new FriendCircleDetailListAdapter.OnAdapterCommentClickListener() {
			public void onAdapterCommentClick() {
				// The tapped row is looked up in mData by the adapter's chosen position, and its
				// author name goes into the hint.
				replyTo = mData.get(mAdapter.getChoosed_position());
				friend_circle_detail_edit.setHint("回复" + replyTo.get("friend_circle_comment_list_name") + ":");
				friend_circle_detail_edit.requestFocus();
			}
		});
		((ListView) findViewById(R.id.friend_circle_detail_list)).setAdapter(mAdapter);

		findViewById(R.id.friend_circle_detail_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String comment = friend_circle_detail_edit.getText().toString();
				// Empty text is refused before any thread starts.
				if (comment.length() == 0) {
					Toast.makeText(FriendCircleDetailActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// replyTo is copied into a final local, so the worker uses the target that was set
				// at tap time even if replyTo changes while it runs.
				final Map<String, Object> to = replyTo;
				new Thread() {
					public void run() {
						// Without a target the talk gets a plain comment. With one, the reply
						// names the comment's author id, stored as a String and so parsed here,
						// and its commentId, stored as an Integer.
						int status = to == null ? appManager.friendCircleAddReply(talkId, comment)
								: appManager.friendCircleAddReply(talkId,
										Integer.parseInt((String) to.get("friend_circle_comment_list_userId")),
										(Integer) to.get("commentId"), comment);
						// The status travels in arg1, where the SENT case reads it.
						handler.obtainMessage(SENT, status, 0).sendToTarget();
					}
				}.start();
			}
		});
		// The first load runs as soon as the views and listeners are ready.
		load();
	}

	private void load() {
		// The spinner stays visible until the LOADED message hides it.
		friend_circle_detail_progress_layout.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// The raw reply, which may be null, goes into obj. Parsing waits for the UI
				// thread.
				handler.obtainMessage(LOADED, appManager.talkDetailsComment(talkId)).sendToTarget();
			}
		}.start();
	}

	/** Fills the rows from a talkDetails reply: {"talk":{...},"commentList":[...]}. */
	private void show(JSONObject reply) throws JSONException {
		// Any missing key throws JSONException. Because rows are collected in a local list first,
		// mData is left untouched.
		JSONObject talk = reply.getJSONObject("talk");
		Map<String, Object> post = new HashMap<String, Object>();
		// Server paths are relative. UrlPrefix plus a slash makes them absolute, so headUrl
		// "a/b.jpg" becomes UrlPrefix + "/a/b.jpg".
		post.put("friend_circle_detail_avatar", Utils.UrlPrefix + "/" + talk.getString("headUrl"));
		post.put("friend_circle_detail_name", talk.getString("userName"));
		post.put("friend_circle_detail_content", smiles(talk.getString("talkcontent")));
		ArrayList<String> images = new ArrayList<String>();
		JSONArray imgList = talk.getJSONArray("imgList");
		for (int i = 0; i < imgList.length(); i++)
			images.add(Utils.UrlPrefix + "/" + imgList.getJSONObject(i).getString("imgUrl"));
		post.put("friend_circle_detail_image_list", images);
		post.put("friend_circle_detail_time", talk.getString("talkTime"));
		post.put("friend_circle_detail_up_count", talk.getInt("commentUp"));
		post.put("friend_circle_detail_down_count", talk.getInt("commentDown"));
		post.put("talkId", talk.getInt("talkId"));
		post.put("userId", talk.getString("userId"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(post);
		JSONArray comments = reply.getJSONArray("commentList");
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("friend_circle_comment_list_name", c.getString("userName"));
			row.put("friend_circle_comment_list_time", c.getString("commentTime"));
			// An empty otherName marks a comment on the talk. Otherwise the reply prefix and that
			// name go before the content, so otherName "X" and content "hi" give the prefix
			// followed by "X:hi".
			String other = c.getString("otherName");
			row.put("friend_circle_comment_list_content",
					smiles(other.length() == 0 ? c.getString("content") : "回复" + other + ":" + c.getString("content")));
			row.put("friend_circle_comment_list_avatar", Utils.UrlPrefix + "/" + c.getString("headUrl"));
			// This is kept as a String. The send path parses it to an int.
			row.put("friend_circle_comment_list_userId", c.getString("userId"));
			// This is stored as an Integer and cast back directly when a reply is sent.
			row.put("commentId", c.getInt("commentId"));
			rows.add(row);
		}
		// Rows are swapped in only after the whole reply has parsed, so a partial result never
		// reaches the list.
		mData.clear();
		mData.addAll(rows);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Wraps the text in a SpannableString so SmileUtils can set emoji spans into it in place.
	 */
	private SpannableString smiles(String text) {
		SpannableString s = new SpannableString(text);
		SmileUtils.addSmiles(this, s);
		return s;
	}
}
