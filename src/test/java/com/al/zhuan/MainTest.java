/*
 * Exercises the tabbed main screen after a login. It checks which child activity each radio button
 * shows and how it colours the buttons, and how a closed member is held on the member-centre tab.
 * It also covers the redirect to login when no member is stored, the quit dialog on the back key,
 * and how long the push-message receiver stays registered.
 */
package com.al.zhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.al.zhuan.main.LoginActivity;
import com.al.zhuan.main.MainActivity;
import com.al.zhuan.member.MemberActivity;
import com.al.zhuan.quickearn.QuickEarnActivity;
import com.al.zhuan.student.StudentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends AppTestBase {

	/**
	 * Every tab button except the chosen one must show gray text, while the chosen one shows its
	 * own colour; both are compared as resolved colour ints.
	 */
	private static void assertHighlighted(MainActivity main, int chosen, int colour) {
		for (int id : new int[] { R.id.rb_membercenter, R.id.rb_quickearn, R.id.rb_student }) {
			assertEquals(id == chosen ? main.getResources().getColor(colour) : main.getResources().getColor(R.color.gray),
					((RadioButton) main.findViewById(id)).getCurrentTextColor());
		}
	}

	@Test
	public void theTabsShowTheirScreens() {
		MainActivity main = login("13800000001", "123456");
		// The member centre is the tab shown right after login.
		assertTrue(main.getCurrentActivity() instanceof MemberActivity);
		main.findViewById(R.id.rb_quickearn).performClick();
		assertEquals("quickearn", main.getTabHost().getCurrentTabTag());
		assertTrue(main.getCurrentActivity() instanceof QuickEarnActivity);
		assertHighlighted(main, R.id.rb_quickearn, R.color.orange);
		main.findViewById(R.id.rb_student).performClick();
		assertTrue(main.getCurrentActivity() instanceof StudentActivity);
		assertHighlighted(main, R.id.rb_student, R.color.blue);
		main.findViewById(R.id.rb_membercenter).performClick();
		assertTrue(main.getCurrentActivity() instanceof MemberActivity);
		assertHighlighted(main, R.id.rb_membercenter, R.color.red);
	}

	@Test
	public void aClosedMemberIsKeptOnTheMemberCentre() {
		// The main screen is built by hand from its started intent, rather than through open, so
		// the controller is kept for the pause and resume below.
		typeLogin("13800000003", "111111");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				started(MainActivity.class)).setup();
		MainActivity main = controller.get();
		// Waits until the stored member's GetClose flag reads 1.
		waitFor(() -> stored().GetClose() == 1);
		// the main screen reads the member again when it comes back to the front
		controller.pause().resume();
		// Each of the other two tabs is refused with the frozen-account toast. The tab tag and the
		// highlight stay on the member centre.
		for (int id : new int[] { R.id.rb_quickearn, R.id.rb_student }) {
			main.findViewById(id).performClick();
			assertToast("账号被冻结，不能进行此操作");
			assertEquals("membercenter", main.getTabHost().getCurrentTabTag());
			assertHighlighted(main, R.id.rb_membercenter, R.color.red);
		}
	}

	@Test
	public void withNoMemberTheMainScreenSendsToLogin() {
		// No login precedes this, so no member is stored.
		Robolectric.buildActivity(MainActivity.class).setup();
		started(LoginActivity.class);
	}

	@Test
	public void theBackKeyAsksBeforeQuitting() {
		MainActivity main = login("13800000001", "123456");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(main.getString(R.string.quit), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// The negative button closes the dialog and keeps the screen; the positive button below
		// closes it and finishes the screen.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushMessagesReachTheReceiverWhileTheMainScreenLives() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Intent push = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_MESSAGE, "hello")
				.putExtra(MainActivity.KEY_EXTRAS, "{}");
		// Exactly one receiver matches the push intent while the screen lives, and none after
		// destroy, so the registration follows the screen's lifetime.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).size());
		controller.get().sendBroadcast(push);
		// Idling delivers the broadcast; the test only requires that nothing throws on the way.
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).size());
	}
}
