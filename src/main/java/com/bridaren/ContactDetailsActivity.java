/*
 * Shows one contact's details, passed in through Intent extras, and turns them into actions: dial
 * confirmations, SMS compose screens, a chat screen and a homepage screen. onCreate binds the
 * views, then initView fills them from the extras and attaches the click listeners. The shared
 * tel_number field carries the number chosen by a dial icon into showDialog, which reads it only
 * when the user confirms. For contacts whose zjStatus extra is 1, tapping the short number opens
 * an edit dialog. That dialog stores the value in default SharedPreferences, shows it at once and
 * then posts it to the server on a background thread.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.bridaren.common.JsonData;
import com.bridaren.common.SocialImpletation;
import com.bridaren.common.Utils;
import com.bridaren.interfaces.SocialInterface;
import com.koushikdutta.ion.Ion;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailsActivity extends ParentActivity {

    private RelativeLayout contacts_details_layout;
    private Button contacts_details_message_button;
    private View contacts_details_gray_layout;
    private LinearLayout contacts_details_submenu_layout;
    private Button contacts_details_submenu_invite_button;
    private Button contacts_details_submenu_homepage_button;
    private TextView tel_number_text_contacts;
    private TextView short_number_text_contacts,bridaren_id_text_contacts;
    private TextView contact_name;
    private TextView contact_memo;
    private ImageView contact_sex;
    private ImageView contact_headImage;
    private  ImageView phoneImage;
    private  ImageView phoneMessage;
    private ImageView shortMessage;
    private ImageView shortImage;
    private ImageView bridarenPhoneImage;
    private LinearLayout submenu1_layout;
    private int status;

    /**
     * 是否显示子菜单bar
     */
    private boolean submenu_layout_shown = false;

    /**
     * 子菜单bar与父菜单item偏移量
     */
    private static final int SUBMENU_LAYOUT_OFFSET_DP = 20;

    /**
     * 子菜单bar高度
     */
    private int submenu_layout_height;

    /**
     * 子菜单bar偏移量
     */
    private int submenu_layout_offset;
    /**
     * Number taken from the last tapped dial icon (mobile, short number or ID text). showDialog
     * builds its tel: URI from this field, so each dial listener sets it before calling
     * showDialog.
     */
    private String tel_number;
	private String short_num;
	/**
	 * Held as a field so the Save callback can read the edit box built by the short-number tap; it
	 * is replaced each time that dialog opens.
	 */
	private EditText et_modify_shortnum;
	private int index;
	private boolean flag = true;
    private SocialInterface socialManager = new SocialImpletation();
    /**
     * Default preferences, assigned in onCreate. The short-number dialog writes and reads the key
     * shortnum here.
     */
    SharedPreferences preferences;


	/**
	 * The analytics session call here is paired with the one in onPause, so each visible period of
	 * this screen is timed.
	 */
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
        setContentView(R.layout.activity_contact_details);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        contacts_details_layout = (RelativeLayout) findViewById(R.id.contacts_details_layout);
        // The field named for the message button is bound to the submenu message button id; its
        // listener below opens the chat screen.
        contacts_details_message_button = (Button) findViewById(R.id.contacts_details_submenu_message_button);
        contacts_details_submenu_homepage_button = (Button) findViewById(R.id.contacts_details_submenu_homepage_button);
        contacts_details_submenu_invite_button = (Button) findViewById(R.id.contacts_details_submenu_invite_button);
        tel_number_text_contacts = (TextView) findViewById(R.id.tel_number_text_contacts);
        short_number_text_contacts = (TextView) findViewById(R.id.short_number_text_contacts);
        bridaren_id_text_contacts = (TextView) findViewById(R.id.bridaren_id_text_contacts);
        contact_name = (TextView) findViewById(R.id.social_personal_name);
        contact_memo = (TextView) findViewById(R.id.social_personal_memo);
        contact_sex = (ImageView) findViewById(R.id.social_personal_gender_image);
        contact_headImage = (ImageView) findViewById(R.id.social_personal_image);
        phoneImage = (ImageView) findViewById(R.id.phone_image);
        phoneMessage =(ImageView) findViewById(R.id.dialog_image);
        shortImage = (ImageView) findViewById(R.id.phone_image1);
        shortMessage = (ImageView) findViewById(R.id.dialog_image1);
        bridarenPhoneImage = (ImageView) findViewById(R.id.phone_image2);
        submenu1_layout =(LinearLayout) findViewById(R.id.submenu1);
        // initView must run after all the findViewById calls above, because it writes into these
        // views and attaches listeners to them.
        initView();



    }

    //初始化
    private void initView() {
        index = getIntent().getIntExtra("index", -1);
        contact_name.setText(getIntent().getStringExtra("name"));
        contact_memo.setText(getIntent().getStringExtra("memo"));
        tel_number_text_contacts.setText(getIntent().getStringExtra("phonenum"));


        // The short number label has three cases: a non-empty shortnum extra is shown as is;
        // otherwise zjStatus 1 shows an edit prompt, matching the editable tap handler below; any
        // other zjStatus shows a not-filled label.
        if(!getIntent().getStringExtra("shortnum").equals("")){
            short_number_text_contacts.setText(getIntent().getStringExtra("shortnum"));
        } else if (getIntent().getIntExtra("zjStatus",0) == 1){
            short_number_text_contacts.setText("请点击编辑短号");
         } else{
            short_number_text_contacts.setText("未填写短号");

        }
        bridaren_id_text_contacts.setText(getIntent().getStringExtra("inum"));
        // A sex value of "0" selects the female image and "1" the male image; any other value
        // leaves the layout's own image in place.
        if(getIntent().getStringExtra("sex").equals("0")) {                       //0女1男
            contact_sex.setImageDrawable(getResources().getDrawable(R.drawable.female));
        }
        if (getIntent().getStringExtra("sex").equals("1")) {
            contact_sex.setImageDrawable(getResources().getDrawable(R.drawable.male));
        }
        // A headImage equal to Utils.UrlPrefix plus "/" is treated as no image and gets the
        // default head. Any other value is loaded by Ion, with the default head shown as a
        // placeholder until the load finishes.
        if (!getIntent().getStringExtra("headImage").equals(Utils.UrlPrefix + "/")) {//可能需要解析的用户头像
            Ion.with(contact_headImage).placeholder(R.drawable.default_head).load(getIntent().getStringExtra("headImage"));
        } else {
            contact_headImage.setImageResource(R.drawable.default_head);
        }

       /*按钮联系人状态控制*/
        if (getIntent().getIntExtra("status", -1) == 1) {
            submenu1_layout.setVisibility(View.VISIBLE);
            contacts_details_submenu_invite_button.setVisibility(View.GONE);
        } else {
            submenu1_layout.setVisibility(View.GONE);
            contacts_details_submenu_invite_button.setVisibility(View.VISIBLE);

        }

        // Dial icons copy the current text of their row into tel_number and then ask for
        // confirmation. Reading the TextView at click time means a short number edited on this
        // screen is the one dialed.
        phoneImage.setOnClickListener(new View.OnClickListener() {          //图分别是电话短号砍呼
            @Override
            public void onClick(View arg0) {
                tel_number = tel_number_text_contacts.getText().toString();
                showDialog();
            }
        });
        phoneMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String mobile = tel_number_text_contacts.getText().toString();
                // Only a string that PhoneNumberUtils accepts as a global number opens the SMS
                // composer; for any other text the tap does nothing and shows no message.
                if (PhoneNumberUtils.isGlobalPhoneNumber(mobile)) { //判断是否是合法的手机号码
                    Intent intent = new Intent( Intent.ACTION_SENDTO, Uri
                            .parse("smsto:" + mobile));
                    startActivity(intent);
                }
            }
        });
        shortImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The short number row dials whatever its label shows at the moment of the tap.
                tel_number = short_number_text_contacts.getText().toString();
                showDialog();
            }
        });
        // Only zjStatus 1 makes the short number editable; for other contacts this tap does
        // nothing.
        short_number_text_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(getIntent().getIntExtra("zjStatus",0) == 1) {
                    LinearLayout et_modify_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.personinfo_modify_shortnum, null);
                    et_modify_shortnum = (EditText) et_modify_layout.findViewById(R.id.et_modify_name);
                    // Input is capped at 10 characters, and the box starts with whatever the label
                    // currently shows.
                    et_modify_shortnum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    et_modify_shortnum.setText(short_number_text_contacts.getText().toString());//短号显示
                    new AlertDialog.Builder(ContactDetailsActivity.this)
                            .setTitle("更改短号") //title
                            .setView(et_modify_layout)
                            .setPositiveButton("保存", new DialogInterface.OnClickListener() { //保存button-->显示在短号TextView上 然后网络传送
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The label is set from the committed preference before the
                                    // network call starts, so the screen shows the new number
                                    // whatever the server later replies.
                                    short_num = String.valueOf(et_modify_shortnum.getText());// 返回字符 变成String类型

                                    //调用sharedPreferences,做本地进行
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("shortnum", short_num);
                                    // commit writes synchronously, so the getString right after it
                                    // and the one on the worker thread both read the value just
                                    // saved.
                                    editor.commit();
                                    short_number_text_contacts.setText(preferences.getString("shortnum", "请编辑短号"));//短号显示
                                    // The POST runs on a separate thread because Android forbids
                                    // network calls on the main thread. For the same reason, the
                                    // Toast is posted back through runOnUiThread.
                                    new Thread() {
                                        public void run() {
                                            super.run();
                                            String path = Utils.UrlPrefix + "/index.php?g=mobile&m=gossip&a=shortNum";
                                            JsonData jsonData = new JsonData(path);
                                            String params = "";
                                            try {
                                                // The value is URL-encoded as UTF-8 form data. If
                                                // encoding threw, params would stay empty and the
                                                // request would still be sent.
                                                params = "shortNum=" + URLEncoder.encode(preferences.getString("shortnum", "请编辑短号"), "utf-8");
                                            } catch (UnsupportedEncodingException e1) {
                                                e1.printStackTrace();
                                            }
                                            String jsonString = jsonData.getJsonByPost(params);
                                            // sent becomes true only when the reply parses as a
                                            // JSON object. Its fields are not checked, so a reply
                                            // such as {"status":0} still counts as sent. A null
                                            // reply or unparsable text leaves sent false and
                                            // triggers the Toast.
                                            boolean sent = false;
                                            if (jsonString != null) {
                                                try {
                                                    @SuppressWarnings("unused")
                                                    JSONObject jsonObject = new JSONObject(jsonString);
                                                    Log.i("JSON", "jsonString:shortNum " + jsonString);
                                                    sent = true;
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Log.i("JSON", "jsonString:shortNum:" + jsonString);
                                            }
                                            // The new number is shown already, so a save that did not reach the server is told.
                                            if (!sent) {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(ContactDetailsActivity.this, "网络有问题哦，请稍后再试╮(╯﹏╰）╭", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }
                                    }.start();
                                }


                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {  //取消button 对话框消失
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .create()
                            .show();
                }
            }
        });

        // Unlike the mobile SMS icon, the short number is not checked with PhoneNumberUtils before
        // the composer opens.
        shortMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String mobile = short_number_text_contacts.getText().toString();
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                        .parse("smsto:" + mobile));
                startActivity(intent);
            }
        });
        // The third dial icon dials the text of the ID row, which was filled from the inum extra.
        bridarenPhoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tel_number = bridaren_id_text_contacts.getText().toString();
                showDialog();
            }
        });

        // Opens ChatActivity with the contact's userid and name extras. chatType is always passed
        // as 1.
        contacts_details_message_button.setOnClickListener(new View.OnClickListener() {  //跳转至信息
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ContactDetailsActivity.this,
                        ChatActivity.class);
                intent.putExtra("userId", getIntent().getStringExtra("userid"));
                intent.putExtra("chatType", 1);
                intent.putExtra("userName", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });									//环信通信接口


        // Compares the contact's userid with Utils.userId. A match opens HomePageActivity, and any
        // other id opens HomePageOfFriendActivity; both receive the same userId and userName
        // extras.
        contacts_details_submenu_homepage_button.setOnClickListener(new View.OnClickListener() {//查看好友 会跳转到自己和别人的专享界面
            @Override
            public void onClick(View arg0) {
                String userId = getIntent().getStringExtra("userid");
                if (userId.equals(Utils.userId)) {
                    Intent intent = new Intent(ContactDetailsActivity.this,
                            HomePageActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("userName", getIntent().getStringExtra("name"));
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(ContactDetailsActivity.this,
                            HomePageOfFriendActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("userName", getIntent().getStringExtra("name"));
                    startActivity(intent);
                }

            }
        });

        // Invite uses the same number check and SMS intent as the mobile message icon, so an
        // invalid number makes the tap do nothing.
        contacts_details_submenu_invite_button.setOnClickListener(new View.OnClickListener() {   //邀请跳发送短息的界面。
            @Override
            public void onClick(View arg0) {
                String mobile = tel_number_text_contacts.getText().toString();
                if (PhoneNumberUtils.isGlobalPhoneNumber(mobile)) { //判断是否是合法的手机号码
                    Intent intent = new Intent( Intent.ACTION_SENDTO, Uri
                            .parse("smsto:" + mobile));
                    startActivity(intent);
                }
            }
        });

        // The title bar shows a fixed title, and its return icon is made visible and simply
        // finishes this activity.
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("联系人详情");
        ImageView returnImage = (ImageView) findViewById(R.id.title_return);
        returnImage.setImageResource(R.drawable.return_button);
        returnImage.setVisibility(View.VISIBLE);
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }
    /**
     * Asks for confirmation before dialing. ACTION_DIAL only opens the dialer with the number
     * filled in, so the call itself still needs the user's action there.
     */
    private void showDialog() {//弹出拨打电话的框。
        new AlertDialog.Builder(ContactDetailsActivity.this)
                .setMessage("确定要拨打吗？")
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                // tel_number is read when OK is pressed, not when the dialog
                                // opens, so the number from the icon tapped last is the one used.
                                Intent intent = new Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + tel_number));
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(getString(R.string.back),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                // Back only dismisses the dialog, and no intent is started.
                                return;
                            }
                        }).show();
    }

}
