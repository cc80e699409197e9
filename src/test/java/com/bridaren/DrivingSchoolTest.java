/*
 * Robolectric tests walk through the JX_ driving-school screens (hub, school search, detail,
 * application form, complaint and consultation) against StandIn's CampusServer. setUp logs in and
 * also writes the phone and password into the preferences file named key. The list screens use
 * PullToRefreshListView, so list() unwraps the inner ListView and rows() takes the wrapped adapter
 * to count data rows only. Tests poll with StandIn.waitFor for asynchronous replies, read
 * server.state to check what was stored, and check the expected request paths with
 * StandIn.overTls.
 */
package com.bridaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.common.LoginImplementation;
import com.bridaren.stub.CampusServer;
import com.easemob.chatuidemo.DemoApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrivingSchoolTest {
	/**
	 * Set in setUp; tests compare screen counts with its seed lists and inspect rows it stored.
	 */
	private CampusServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		new LoginImplementation().login("13800000000", "123456", "0", "-1");
		// commit() writes synchronously, so the values are in place before any screen built later
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("key", Context.MODE_PRIVATE).edit()
				.putString("teleNumber", "13800000000").putString("passWord", "123456").commit();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass replaces any component in the Intent, so an Intent captured from
		// getNextStartedActivity can be reopened as the given type with its extras intact.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static ListView list(Activity activity, int id) {
		// Screens hold a PullToRefreshListView; item clicks and adapters belong to its inner
		// ListView.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The list's own rows, without the pull-to-refresh header and footer. */
	private static ListAdapter rows(ListView list) {
		// The wrapped adapter's count leaves out the header and footer views, so comparisons with
		// seed sizes count data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void hubSignsInListsTheNewsAndOpensAnItem() throws Exception {
		// With isPush false the hub opens normally and loads its list.
		JX_Activity_Home home = open(JX_Activity_Home.class, new Intent().putExtra("isPush", false));
		ListView news = list(home, R.id.jx_home_pullToRefreshList);
		// the banner row, then the news; position 0 is the pull header
		StandIn.waitFor(() -> rows(news).getCount() == 1 + server.state.seed("carnews").size());
		// The hub's sign-in leaves a cookie on the application object.
		assertNotNull(((DemoApplication) home.getApplication()).getCookie());
		assertTrue(StandIn.overTls("api.drivingschool.example/user/login", "api.drivingschool.example/carlist/newList"));
		// performItemClick uses full list positions: 0 is the pull header and 1 the banner, so 2
		// is the first news item. Its id and image are passed on as nid and img.
		shadowOf(news).performItemClick(2);
		Intent item = shadowOf(home).getNextStartedActivity();
		assertEquals(JX_Activity_Info.class.getName(), item.getComponent().getClassName());
		String[] first = server.state.seed("carnews").get(0);
		assertEquals(first[0], item.getStringExtra("nid"));
		assertEquals(first[2], item.getStringExtra("img"));

		// The info screen fetches the item by nid; title and content come back as the seed row's
		// second and fifth columns.
		JX_Activity_Info info = open(JX_Activity_Info.class, item);
		StandIn.waitFor(() -> text(info, R.id.text_info_title).length() > 0);
		assertEquals(first[1], text(info, R.id.text_info_title));
		assertEquals(first[4], text(info, R.id.text_info_content));

		// With isPush true the hub goes on to open the consultation screen after loading, so the
		// test polls for the started Intent.
		JX_Activity_Home pushed = open(JX_Activity_Home.class, new Intent().putExtra("isPush", true));
		StandIn.waitFor(() -> shadowOf(pushed).peekNextStartedActivity() != null);
		assertEquals(JX_Activity_Consult.class.getName(),
				shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void schoolIsSearchedOpenedAndAppliedTo() {
		JX_Activity_ChooseJx choose = open(JX_Activity_ChooseJx.class, new Intent());
		ListView schools = list(choose, R.id.jx_choosejx_pulltorefresh);
		// The unfiltered list shows one row per cars seed row.
		int all = server.state.seed("cars").size();
		StandIn.waitFor(() -> rows(schools).getCount() == all);
		EditText search = (EditText) choose.findViewById(R.id.edittext_choosejx_search);
		// Searching is triggered through the editor's IME search action; this text matches exactly
		// one seeded school.
		search.setText("平安");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> rows(schools).getCount() == 1);
		// A search with no match shows the no-more toast and leaves the previous single result in
		// the list.
		search.setText("没有这所驾校");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> "没有更多内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(schools).getCount());
		// Position 1 is the first data row after the pull header; its carId and name go into the
		// detail Intent.
		shadowOf(schools).performItemClick(1);
		Intent detail = shadowOf(choose).getNextStartedActivity();
		assertEquals(JX_Activity_JxDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("carId"));
		assertEquals("平安驾校", detail.getStringExtra("name"));
		// Clearing the text restores the full list without another search action.
		search.setText("");
		StandIn.waitFor(() -> rows(schools).getCount() == all);

		JX_Activity_JxDetail school = open(JX_Activity_JxDetail.class, detail);
		// The price is loaded asynchronously and shown with the 元 suffix.
		StandIn.waitFor(() -> text(school, R.id.text_jxdetail_price).equals("3500元"));
		school.findViewById(R.id.button_jxdetail_apply).performClick();
		Intent form = shadowOf(school).getNextStartedActivity();
		assertEquals(JX_Activity_Apply.class.getName(), form.getComponent().getClassName());

		List<String[]> applies = server.state.seed("carapply");
		// Same 18-character scheme as the sign-up test: a 14-digit prefix plus 2000 + the current
		// count.
		String id = "33010219980202" + (2000 + applies.size());
		// The same id is submitted twice: the first attempt stores a row, and the second must be
		// refused because this user has already applied.
		for (int attempt = 0; attempt < 2; attempt++) {
			JX_Activity_Apply apply = open(JX_Activity_Apply.class, form);
			assertEquals("平安驾校", text(apply, R.id.text_apply_carname));
			type(apply, R.id.edit_apply_name, "小明");
			type(apply, R.id.edit_apply_grade, "2014");
			type(apply, R.id.edit_apply_tel, "13800000000");
			// The first 17 characters fail the format check locally, before any request.
			type(apply, R.id.edit_apply_ip, id.substring(0, 17));
			apply.findViewById(R.id.button_apply_submit).performClick();
			assertEquals("身份证号格式错误", ShadowToast.getTextOfLatestToast());
			type(apply, R.id.edit_apply_ip, id);
			apply.findViewById(R.id.button_apply_submit).performClick();
			if (attempt == 0) {
				// Success shows a dialog and clears the form. The stored row matches the other
				// sign-up form's layout but leaves the school column empty.
				StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
				assertEquals("", text(apply, R.id.edit_apply_name));
				assertArrayEquals(new String[] {"2", "小明", "13800000000", "2014", id, "", "", "1"},
						applies.get(applies.size() - 1));
				// Clears the recorded dialog so getLatestAlertDialog reflects only dialogs shown
				// later.
				ShadowAlertDialog.reset();
			} else {
				StandIn.waitFor(() -> "该用户已报名".equals(ShadowToast.getTextOfLatestToast()));
			}
		}
	}

	@Test
	public void complaintIsStoredAsTyped() throws Exception {
		JX_Activity_Complaint complaint = open(JX_Activity_Complaint.class, new Intent());
		type(complaint, R.id.edit_complaint_name, "小明");
		type(complaint, R.id.edit_complaint_jiaxiao, "阳光驾校");
		// A 10-digit phone is rejected locally with a toast.
		type(complaint, R.id.edit_complaint_tel, "1380000000");
		complaint.findViewById(R.id.button_info_submit).performClick();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		type(complaint, R.id.edit_complaint_tel, "13800000000");
		type(complaint, R.id.edit_complaint_problem, "教练迟到 & 态度差");
		complaint.findViewById(R.id.button_info_submit).performClick();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		List<String[]> stored = server.state.seed("carcomplaint");
		// The stored row keeps the problem text exactly as typed, including the ampersand and
		// spaces, so it survives the request unchanged.
		assertArrayEquals(new String[] {"小明", "阳光驾校", "13800000000", "教练迟到 & 态度差"}, stored.get(stored.size() - 1));
		// The problem field is cleared after a successful submit.
		assertEquals("", text(complaint, R.id.edit_complaint_problem));
		assertTrue(StandIn.overTls("h.campus-portal.example/carlist/carComplaint"));
	}

	@Test
	public void consultListsQuestionsWithRepliesAndTakesANewOne() throws Exception {
		JX_Activity_Consult consult = open(JX_Activity_Consult.class, new Intent());
		ListView questions = list(consult, R.id.jx_consult_pulltorefresh);
		// per question a row and, when answered, the official reply
		StandIn.waitFor(() -> rows(questions).getCount() > 0);
		int count = rows(questions).getCount();
		String[] answered = null;
		// Picks the last seed question whose reply column is not empty.
		for (String[] f : server.state.seed("carqa")) if (!f[4].isEmpty()) answered = f;
		boolean replyShown = false;
		for (int i = 0; i < count; i++) {
			View row = rows(questions).getView(i, null, questions);
			TextView name = (TextView) row.findViewById(R.id.text_consult_item_name);
			TextView content = (TextView) row.findViewById(R.id.text_consult_item_content);
			// The reply row is the adapter position right after its question.
			if (content.getText().toString().equals(answered[2])) {
				assertEquals("小明", name.getText().toString());
				View reply = rows(questions).getView(i + 1, null, questions);
				assertEquals(answered[3], ((TextView) reply.findViewById(R.id.text_consult_item_name)).getText().toString());
				assertEquals(answered[4], ((TextView) reply.findViewById(R.id.text_consult_item_content)).getText().toString());
				replyShown = true;
			}
		}
		// Fails if no row matched the answered question's text.
		assertEquals(true, replyShown);

		type(consult, R.id.edit_consult_content, "可以分期付款吗？");
		// A new question adds exactly one row and becomes the first carqa row on the server;
		// unlike the apply and complaint forms, success shows no dialog.
		consult.findViewById(R.id.button_consult_submit).performClick();
		StandIn.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count + 1, rows(questions).getCount());
		assertEquals("可以分期付款吗？", server.state.seed("carqa").get(0)[2]);
		assertEquals("", text(consult, R.id.edit_consult_content));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(StandIn.overTls("h.campus.example/carlist/qlist", "h.campus.example/carlist/qAdd"));
	}
}
