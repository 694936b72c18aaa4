/*
 * Checks the member centre, the first tab after login, against the seed data. It covers the
 * balances shown, how closed and frozen members are refused, and the pull-to-refresh touch. It
 * also checks which page each link makes a NoticeActivity-based screen load. pageOpenedBy links a
 * click to the URL loaded by the screen it starts, and nothingStarted confirms a refusal started
 * no screen. The centre helper leaves main set, so tests can read its tab host.
 */
package com.al.zhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.al.zhuan.main.LoginActivity;
import com.al.zhuan.main.MainActivity;
import com.al.zhuan.member.FeedbackActivity;
import com.al.zhuan.member.InviteActivity;
import com.al.zhuan.member.InviteWaterActivity;
import com.al.zhuan.member.MemberActivity;
import com.al.zhuan.member.NewActivity;
import com.al.zhuan.member.NoticeActivity;
import com.al.zhuan.member.PersonalWaterActivity;
import com.al.zhuan.member.ScoreWaterActivity;
import com.al.zhuan.more.MoreActivity;
import com.al.zhuan.sort.SortActivity;

import java.io.File;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class MemberTest extends AppTestBase {
	/**
	 * Clicks the view and waits until the given screen is started, skipping any other screens
	 * started in between. It then builds that screen from its intent and returns the URL its
	 * WebView was told to load.
	 */
	private static String pageOpenedBy(Activity centre, int id, Class<? extends Activity> screen) {
		centre.findViewById(id).performClick();
		return loadedUrl(open(screen));
	}

	/**
	 * Reads the next queued start, so each call consumes that intent. Null means no screen has
	 * been started since the previous read.
	 */
	private static boolean nothingStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null;
	}

	@Test
	public void theMemberCentreShowsTheEarnings() {
		MemberActivity centre = centre("13800000001", "123456");
		assertEquals("转客 1 的收益余额", text(centre, R.id.tv_title));
		// The shown total carries a currency suffix, while the stored amount below holds the bare
		// figure.
		assertEquals("90.50元", text(centre, R.id.tv_total));
		assertEquals("120.50", text(centre, R.id.tv_personal_total));
		assertEquals("30.00", text(centre, R.id.tv_invite_total));
		assertEquals("15.00", text(centre, R.id.tv_score_total));
		// An active member gets no freeze button.
		assertEquals(View.GONE, centre.findViewById(R.id.btn_freeze).getVisibility());
		assertEquals("90.50", stored().getAmount());
	}

	@Test
	public void storingTheWeChatAppIdKeepsTheMemberOnFirstLogin() {
		// this member has chosen no column: checkcolumn answers 1 and nothing refreshes the member
		main = login("13800000005", "333333");
		// The app id is stored asynchronously after login; the id and token must survive that
		// write.
		waitFor(() -> "wx5e1f0c2a9d3b7e61".equals(stored().getAppID()));
		assertEquals(5, stored().getId());
		assertEquals(32, stored().getToken().length());
	}

	@Test
	public void aClosedMemberIsRefused() {
		MemberActivity centre = centre("13800000003", "111111");
		assertEquals("被封号", text(centre, R.id.tv_total));
		int[] refused = { R.id.tv_personal_total, R.id.tv_personal_detail, R.id.tv_invite_total,
				R.id.tv_invite_detail, R.id.tv_invite, R.id.tv_question, R.id.tv_withdraw, R.id.tv_feedbackset,
				R.id.tv_start, R.id.tv_student };
		// Every refused view must show the frozen toast, start no screen and leave tab 0 selected.
		// nothingStarted consumes any start, so each round is checked on its own.
		for (int id : refused) {
			centre.findViewById(id).performClick();
			assertToast("账号被冻结，不能进行此操作");
			assertTrue(nothingStarted());
			assertEquals(0, main.getTabHost().getCurrentTab());
		}
	}

	@Test
	public void aFrozenMemberSeesWhy() {
		MemberActivity centre = centre("13800000004", "222222");
		assertEquals("被冻结", text(centre, R.id.tv_total));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.btn_freeze).getVisibility());
		// A frozen member's freeze button opens the freeze page with no uid appended.
		assertEquals(PAGES + "freeze", pageOpenedBy(centre, R.id.btn_freeze, NoticeActivity.class));
	}

	@Test
	public void aBadTokenSendsToLogin() {
		typeLogin("13800000001", "123456");
		Intent mainScreen = started(MainActivity.class);
		// The token is corrupted after login but before the main screen is built. The main screen
		// therefore starts with a token that no longer matches, and must send the user to login
		// with the server's message.
		RuntimeEnvironment.getApplication().getSharedPreferences("spMember", 0).edit().putString("Token", "bad").commit();
		Robolectric.buildActivity(MainActivity.class, mainScreen).setup();
		started(LoginActivity.class);
		assertToast("token不合法");
	}

	@Test
	public void aTouchReleasedAtTheTopRefreshesTheEarnings() throws Exception {
		MemberActivity centre = centre("13800000001", "123456");
		// Posts 30 to the meExtract page; the refreshed total must then read 90.50 − 30 = 60.50.
		submit(PAGES + "meExtract", "uid=1&pwd=123456&moneynum=30&token=" + stored().getToken());
		// A bare ACTION_UP at (10, 10), with the scroll view still at its top, counts as a release
		// at the top and triggers the refresh. Its toast appears at once, while the new total
		// arrives later.
		centre.findViewById(R.id.scrollview_pull).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertToast("收入已更新");
		waitFor(() -> text(centre, R.id.tv_total).equals("60.50元"));
	}

	@Test
	public void noticesTheAdAndSignInOpenTheirPages() {
		MemberActivity centre = centre("13800000001", "123456");
		// The ad image loads asynchronously; waiting for a drawable ensures the view is filled
		// before it is checked and clicked.
		waitFor(() -> ((ImageView) centre.findViewById(R.id.iv_ad)).getDrawable() != null);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_ad).getVisibility());
		assertEquals("双倍收益周", text(centre, R.id.gonggao));
		assertEquals("更多公告(2)", text(centre, R.id.moregonggao));
		// The first notice's link carries its id and the member's uid, while the notice link
		// further down uses the same id with no uid. The more link and the ad open fixed pages.
		assertEquals(PAGES + "notice&id=2&uid=1", pageOpenedBy(centre, R.id.gonggao, NoticeActivity.class));
		assertEquals(PAGES + "notices", pageOpenedBy(centre, R.id.moregonggao, NoticeActivity.class));
		assertEquals(PAGES + "notice&id=2", pageOpenedBy(centre, R.id.tv_notice, NoticeActivity.class));
		assertEquals(PAGES + "adpage", pageOpenedBy(centre, R.id.iv_ad, NoticeActivity.class));
		// Sign-in passes userid rather than uid, so only the end of its URL is compared.
		assertTrue(pageOpenedBy(centre, R.id.iv_sign, NoticeActivity.class).endsWith("a=showSign&userid=1"));
		// an ad image no longer in the cache is fetched again
		for (File cached : centre.getFilesDir().listFiles((dir, name) -> name.endsWith(".img"))) {
			cached.delete();
		}
		MemberActivity again = Robolectric.buildActivity(MemberActivity.class).setup().get();
		waitFor(() -> ((ImageView) again.findViewById(R.id.iv_ad)).getDrawable() != null);
	}

	@Test
	public void theSettingsMenuOpensAndCloses() {
		MemberActivity centre = centre("13800000001", "123456");
		View menu = centre.findViewById(R.id.ll_set);
		// iv_set toggles the menu. The third click reopens it so the feedback entry can be
		// clicked, and opening a page from that entry closes the menu again.
		centre.findViewById(R.id.iv_set).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		centre.findViewById(R.id.iv_set).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		centre.findViewById(R.id.iv_set).performClick();
		assertTrue(pageOpenedBy(centre, R.id.tv_feedbackset, FeedbackActivity.class).endsWith("a=feedback&uid=1"));
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void loggingOutAsksFirst() {
		MemberActivity centre = centre("13800000001", "123456");
		centre.findViewById(R.id.tv_interestset).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancelling keeps the stored member. Confirming resets the stored id to 0 and sends the
		// user to login.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals(1, stored().getId());
		centre.findViewById(R.id.tv_interestset).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(0, stored().getId());
		started(LoginActivity.class);
	}

	@Test
	public void theDetailAndGuidePagesOpenForTheMember() {
		MemberActivity centre = centre("13800000001", "123456");
		// Each row lists the view to click, the screen it must start and the action its URL must
		// end with. Totals and details lead to the same page.
		Object[][] links = { { R.id.tv_personal_total, PersonalWaterActivity.class, "personalwater" },
				{ R.id.tv_personal_detail, PersonalWaterActivity.class, "personalwater" },
				{ R.id.tv_invite_total, InviteWaterActivity.class, "invitewater" },
				{ R.id.tv_invite_detail, InviteWaterActivity.class, "invitewater" },
				{ R.id.tv_score_detail, ScoreWaterActivity.class, "scorewater" },
				{ R.id.tv_new, NewActivity.class, "new" }, { R.id.tv_invite, InviteActivity.class, "invite" },
				{ R.id.tv_question, FeedbackActivity.class, "feedback" }, { R.id.tv_sort, SortActivity.class, "sort" },
				{ R.id.iv_more, MoreActivity.class, "more" } };
		for (Object[] link : links) {
			// The array holds Objects, so the screen class needs an unchecked cast.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) link[1];
			String page = pageOpenedBy(centre, (Integer) link[0], screen);
			assertTrue(page, page.endsWith("a=" + link[2] + "&uid=1"));
		}
	}

	@Test
	public void startEarningAndStudentsSwitchTheTab() {
		MemberActivity centre = centre("13800000001", "123456");
		// Start earning and students do not start a screen. They switch the enclosing main
		// screen's tab to 1 and 2 and check the matching radio buttons.
		centre.findViewById(R.id.tv_start).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.rb_quickearn)).isChecked());
		centre.findViewById(R.id.tv_student).performClick();
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.rb_student)).isChecked());
	}

	@Test
	public void theOfferWallIsAskedForWithTheMember() {
		MemberActivity centre = centre("13800000001", "123456");
		// The log is cleared so only entries from this click are read.
		ShadowLog.clear();
		centre.findViewById(R.id.tv_baidu).performClick();
		String logged = ShadowLog.getLogsForTag("OffersManager").stream().map(log -> log.msg)
				.collect(Collectors.joining("\n"));
		// The offer wall is given a user name made of the member id, a hyphen and the mobile, and
		// is then asked to show offers.
		assertTrue(logged, logged.contains("setUserName 1-13800000001"));
		assertTrue(logged, logged.contains("showOffers"));
	}
}
