/*
 * Tests the class contact list after signing in as the seeded user. Every test first waits until
 * ClassActivity's list has an adapter. names reads the list in adapter order. details clicks a
 * name's row and returns the ContactDetailsActivity intent it started; later screens are built
 * from that intent. confirm presses the positive button of the newest dialog and then runs the
 * main looper, so whatever the button queued has happened before the next assertion. Together they
 * cover sorting and filtering, the extras a row passes on, the actions on the details screen, and
 * editing one's own short number.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.common.SortModel;
import com.bridaren.common.Utils;
import com.bridaren.stub.CampusServer;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My class (ClassActivity) and the contact details it opens. */
@RunWith(RobolectricTestRunner.class)
public class ClassActivityTest {
	private CampusServer server;
	private ClassActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Screens.signIn("13800000000");
		server = StandIn.server();
		activity = Robolectric.buildActivity(ClassActivity.class).setup().get();
		// The list is looked up again on each poll, and the wait ends only when it has an adapter,
		// so the field is set before any test runs.
		StandIn.waitFor(() -> {
			list = (ListView) activity.findViewById(R.id.contacts_list);
			return list.getAdapter() != null;
		});
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		// Reads the adapter's current items, so the result reflects whatever filter is in effect.
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((SortModel) list.getAdapter().getItem(i)).getName());
		return names;
	}

	private Intent details(String name) {
		// The row position is the name's index in the list as currently filtered; a name that is
		// not shown gives -1.
		shadowOf(list).performItemClick(names().indexOf(name));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetailsActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without idling, work that the button posts to the main thread would not have run when
		// the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void classmatesAreSortedSearchableAndOpenTheirDetails() {
		// Six classmates in the alphabetical order of their pinyin spellings, from chen to zhao.
		assertEquals(List.of("陈静", "李娜", "孙强", "小明", "张伟", "赵磊"), names());
		((EditText) activity.findViewById(R.id.filter_edit)).setText("zh");
		// Typing "zh" keeps only the names whose pinyin starts with zh; a Chinese character
		// instead matches the names that contain it.
		assertEquals(List.of("张伟", "赵磊"), names());
		((EditText) activity.findViewById(R.id.filter_edit)).setText("娜");
		assertEquals(List.of("李娜"), names());
		((EditText) activity.findViewById(R.id.filter_edit)).setText("");

		// A row with a userid carries status 1, zjStatus 0, both phone numbers and sex as extras.
		Intent zhang = details("张伟");
		assertEquals("81", zhang.getStringExtra("userid"));
		assertEquals(1, zhang.getIntExtra("status", -1));
		assertEquals(0, zhang.getIntExtra("zjStatus", -1));
		assertEquals("13800000081", zhang.getStringExtra("phonenum"));
		assertEquals("661081", zhang.getStringExtra("shortnum"));
		assertEquals("1", zhang.getStringExtra("sex"));
		Intent chen = details("陈静");
		// A row with status 0 carries no userid, only an inum.
		assertNull(chen.getStringExtra("userid"));
		assertEquals(0, chen.getIntExtra("status", -1));
		assertEquals("3140004", chen.getStringExtra("inum"));
	}

	@Test
	public void contactDetailsDialTextChatAndOpenTheHomePage() {
		ContactDetailsActivity d = Robolectric.buildActivity(ContactDetailsActivity.class, details("张伟")).setup().get();
		assertEquals("张伟", ((TextView) d.findViewById(R.id.social_personal_name)).getText().toString());
		assertEquals("661081", ((TextView) d.findViewById(R.id.short_number_text_contacts)).getText().toString());

		d.findViewById(R.id.phone_image1).performClick();
		// Calling asks for confirmation first; the dial intent only starts once the dialog is
		// confirmed.
		confirm();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Dialing uses the short number, while the SMS button below uses the full phone number.
		assertEquals("tel:661081", dial.getDataString());
		d.findViewById(R.id.dialog_image).performClick();
		assertEquals("smsto:13800000081", shadowOf(d).getNextStartedActivity().getDataString());

		d.findViewById(R.id.contacts_details_submenu_message_button).performClick();
		Intent chat = shadowOf(d).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("81", chat.getStringExtra("userId"));
		// These extras are what ChatActivity reads: "userId" keys the conversation, and "userName"
		// becomes the title.
		assertEquals(1, chat.getIntExtra("chatType", 0));
		assertEquals("张伟", chat.getStringExtra("userName"));

		d.findViewById(R.id.contacts_details_submenu_homepage_button).performClick();
		Intent home = shadowOf(d).getNextStartedActivity();
		assertEquals(HomePageOfFriendActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("81", home.getStringExtra("userId"));

		ContactDetailsActivity own = Robolectric.buildActivity(ContactDetailsActivity.class, details("小明")).setup().get();
		own.findViewById(R.id.contacts_details_submenu_homepage_button).performClick();
		assertEquals(HomePageActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
		// The contact whose userid equals Utils.userId ("1") opens the user's own
		// HomePageActivity; every other contact opens HomePageOfFriendActivity.
		assertEquals("1", Utils.userId);

		ContactDetailsActivity invited = Robolectric.buildActivity(ContactDetailsActivity.class, details("赵磊")).setup().get();
		// This contact has its submenu hidden; inviting sends an SMS to its phone number.
		assertEquals(View.GONE, invited.findViewById(R.id.submenu1).getVisibility());
		invited.findViewById(R.id.contacts_details_submenu_invite_button).performClick();
		assertEquals("smsto:13900000001", shadowOf(invited).getNextStartedActivity().getDataString());
	}

	@Test
	public void ownShortNumberIsEditedUpToTenDigits() {
		ContactDetailsActivity own = Robolectric.buildActivity(ContactDetailsActivity.class, details("小明")).setup().get();
		TextView shortNum = (TextView) own.findViewById(R.id.short_number_text_contacts);
		shortNum.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.et_modify_name);
		edit.setText("123456789012");
		// The field accepts at most ten characters, so twelve typed digits become the first ten.
		assertEquals("1234567890", edit.getText().toString());
		confirm();
		assertEquals("1234567890", shortNum.getText().toString());
		// The new number is stored in column 1 of the server's contacts row "1"; the test polls
		// because the save arrives asynchronously.
		StandIn.waitFor(() -> "1234567890".equals(server.state.find("contacts", "1")[1]));
		// A save that does not reach the server is told.
		StandIn.unreachable(() -> {
			shortNum.performClick();
			confirm();
			StandIn.waitFor(() -> "网络有问题哦，请稍后再试╮(╯﹏╰）╭".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		// Sets the server row back to 661001 after this test's edits.
		server.state.find("contacts", "1")[1] = "661001";

		ContactDetailsActivity other = Robolectric.buildActivity(ContactDetailsActivity.class, details("张伟")).setup().get();
		int dialogs = ShadowDialog.getShownDialogs().size();
		other.findViewById(R.id.short_number_text_contacts).performClick();
		// Tapping another contact's short number must open no dialog, so the count of shown
		// dialogs stays the same.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(own.isFinishing());
	}
}
