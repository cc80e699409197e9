/*
 * Contact detail screen on the activity_contact_details layout, offering calls and text messages
 * to three numbers: the phone number, the short number and the id field. Each action reads its
 * number from the matching text view when tapped, so it uses whatever that view holds then. Calls
 * go through showDialog, which dials tel_number, set by the tapped icon just before the dialog
 * opens. flag picks which part of the layout is shown; it stays true here.
 */
package com.bridaren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class OrganizationMemberDetailActivity extends ParentActivity{
    private boolean submenu_layout_shown = false;
    private static final int SUBMENU_LAYOUT_OFFSET_DP = 20;
    private int submenu_layout_height;
    private int submenu_layout_offset;
    private View contacts_details_gray_layout;
    private RelativeLayout contacts_details_layout;
    private LinearLayout contacts_details_submenu_layout;
    private Button contacts_details_message_button;
    private Button contacts_details_submenu_homepage_button;
    private Button contacts_details_submenu_invite_button;
    private ImageView phoneImage;
    private ImageView phoneMessage;
    private ImageView shortImage;
    private ImageView shortMessage;
    private ImageView bridarenPhoneImage;
    private LinearLayout submenu1_layout;
    private TextView tel_number_text_contacts;
    private TextView short_number_text_contacts;
    private TextView bridaren_id_text_contacts;

    /**
     * Number for the pending call: each call icon writes it before showDialog, and the dialog's OK
     * button reads it, so the last tapped icon decides which number is dialed.
     */
    private String tel_number;
    /**
     * When true, initView shows submenu1 and hides the invite button; when false it does the
     * reverse.
     */
    private boolean flag = true;

    @Override
    public void onResume(){
        super.onResume();
        // Umeng analytics page session, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        contacts_details_layout = (RelativeLayout) findViewById(R.id.contacts_details_layout);
        contacts_details_message_button = (Button) findViewById(R.id.contacts_details_submenu_message_button);
        contacts_details_submenu_homepage_button = (Button) findViewById(R.id.contacts_details_submenu_homepage_button);
        contacts_details_submenu_invite_button = (Button) findViewById(R.id.contacts_details_submenu_invite_button);

        tel_number_text_contacts = (TextView) findViewById(R.id.tel_number_text_contacts);		
        short_number_text_contacts = (TextView) findViewById(R.id.short_number_text_contacts);
        bridaren_id_text_contacts = (TextView) findViewById(R.id.bridaren_id_text_contacts);
        phoneImage = (ImageView) findViewById(R.id.phone_image);
        phoneMessage = (ImageView) findViewById(R.id.dialog_image);
        shortImage = (ImageView) findViewById(R.id.phone_image1);
        shortMessage = (ImageView) findViewById(R.id.dialog_image1);
        bridarenPhoneImage = (ImageView) findViewById(R.id.phone_image2);
        submenu1_layout = (LinearLayout) findViewById(R.id.submenu1);

        // initView needs the views looked up above, since it attaches listeners to them.
        initView();
    }
    private void initView(){
		if(flag){
			submenu1_layout.setVisibility(View.VISIBLE);
			contacts_details_submenu_invite_button.setVisibility(View.GONE);
		}else{
			submenu1_layout.setVisibility(View.GONE);
			contacts_details_submenu_invite_button.setVisibility(View.VISIBLE);
		}
		
        phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The phone number is read at tap time and dialed only after the dialog is
                // confirmed.
                tel_number = tel_number_text_contacts.getText().toString();
                showDialog();
            }
        });
        phoneMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i("qqqq", "111111");
                String mobile = tel_number_text_contacts.getText().toString();
                // The message composer opens only when the text passes
                // PhoneNumberUtils.isGlobalPhoneNumber; otherwise the tap does nothing.
                if (PhoneNumberUtils.isGlobalPhoneNumber(mobile)) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                            .parse("smsto:" + mobile));
                    startActivity(intent);
                }
            }
        });
        shortImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tel_number = short_number_text_contacts.getText().toString();
                showDialog();
            }
        });
        shortMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlike the other message actions, the short number goes to the composer without
                // that format check.
                String mobile = short_number_text_contacts.getText().toString();
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                        .parse("smsto:" + mobile));
                startActivity(intent);
            }
        });
        bridarenPhoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The id field text is dialed as a phone number after confirmation.
                tel_number = bridaren_id_text_contacts.getText().toString();
                showDialog();
            }
        });
        contacts_details_message_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i("qqqq", "111111");
                // Same check as the phone message icon, e.g. a blank field opens nothing.
                String mobile = tel_number_text_contacts.getText().toString();
                if (PhoneNumberUtils.isGlobalPhoneNumber(mobile)) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                            .parse("smsto:" + mobile));
                    startActivity(intent);
                }

            }
        });

        contacts_details_submenu_homepage_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });


        // The title is fixed text, not taken from the contact.
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("联系人详情");

        ImageView titleReturn = (ImageView) findViewById(R.id.title_return);
        titleReturn.setImageResource(R.drawable.return_button);
        titleReturn.setVisibility(View.VISIBLE);
        titleReturn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                OrganizationMemberDetailActivity.this.finish();
            }
        });

    }

    /**
     * Pressing OK fires ACTION_CALL, which dials tel_number at once without the dialer screen and
     * needs the CALL_PHONE permission; the back button only dismisses the dialog.
     */
    private void showDialog(){
        new AlertDialog.Builder(this)
                .setMessage("确定要拨打吗？")
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL, Uri
                                        .parse("tel:" + tel_number));
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(getString(R.string.back),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }).show();
    }



}
