/*
 * Drives the login screen through typed fields and clicks against the seeded server. Each test
 * checks what lands in the stored member, which toast appears and which screen starts next.
 * Registration and password recovery are tested by posting forms to the pages those screens load,
 * then logging in with the result.
 */
package com.al.zhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.al.zhuan.main.FindPwdActivity;
import com.al.zhuan.main.LoginActivity;
import com.al.zhuan.main.MainActivity;
import com.al.zhuan.main.RegisterActivity;
import com.al.zhuan.model.Member;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

	@Test
	public void openingTheAppWipesTheStoredMemberAndShowsTheTotalPaidOut() {
		// Seeds a stored id of 1 so that opening the login screen has something to wipe.
		RuntimeEnvironment.getApplication().getSharedPreferences("spMember", 0).edit().putInt("Id", 1).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(0, stored().getId());
		// The total arrives asynchronously, so the looper is pumped until the field fills.
		waitFor(() -> !text(login, R.id.tv_amount).isEmpty());
		assertEquals("243.50", text(login, R.id.tv_amount));
	}

	@Test
	public void loggingInStoresTheMemberAndOpensTheMainScreen() {
		typeLogin("13800000001", "123456");
		started(MainActivity.class);
		Member member = stored();
		assertEquals(1, member.getId());
		assertEquals("13800000001", member.getUserName());
		// Only the token's length of 32 is fixed; its content is not asserted.
		assertEquals(32, member.getToken().length());
		assertEquals("zhang@alipay.example", member.getAccount());
		assertEquals("张三", member.getAlipayName());
	}

	@Test
	public void loginIsRefusedWithItsReason() throws Exception {
		typeLogin("13800000001", "654321");
		// The server refuses the wrong password, so its toast only appears after the answer comes
		// back.
		waitForToast("用户名不存在或密码不正确");
		// The short mobile and the blank password are refused before any request is sent, so
		// assertToast can check them at once without waiting.
		typeLogin("1380000000", "123456");
		assertToast("请填写正确手机号码");
		typeLogin("13800000001", " ");
		assertToast("请填写密码");
		// From here on every request gets one fixed body, so the toast depends only on the code
		// field: 2 and 1 map to different messages.
		answerEverythingWith("{\"code\":2}");
		typeLogin("13800000001", "123456");
		waitForToast("用户名不能为空");
		answerEverythingWith("{\"code\":1}");
		typeLogin("13800000001", "123456");
		waitForToast("登录失败");
		// None of the refused attempts stored a member.
		assertEquals(0, stored().getId());
	}

	@Test
	public void aMemberRegisteredOnTheRegisterPageCanLogIn() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btn_reg).performClick();
		String page = loadedUrl(open(RegisterActivity.class));
		assertTrue(page, page.endsWith("a=register"));
		// Posting the same mobile twice: the first post registers it and the second is refused as
		// already registered.
		assertTrue(submit(page, "mobile=13900000009&pwd=abc123").contains("注册成功"));
		assertTrue(submit(page, "mobile=13900000009&pwd=other").contains("已注册"));
		login("13900000009", "abc123");
		assertEquals("13900000009", stored().getUserName());
	}

	@Test
	public void theFindPasswordPageGivesANewPassword() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btn_findpwd).performClick();
		String page = loadedUrl(open(FindPwdActivity.class));
		assertTrue(page, page.endsWith("a=findpwd"));
		// The new password is taken from the digits inside the element with id pwd on the returned
		// page.
		Matcher pwd = Pattern.compile("id=\"pwd\">(\\d+)<").matcher(submit(page, "mobile=13800000002"));
		assertTrue(pwd.find());
		login("13800000002", pwd.group(1));
		assertEquals(2, stored().getId());
	}

	@Test
	public void aTouchOutsideTheFocusedFieldHidesTheKeyboard() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Idling once lets layout run, so the field has real bounds before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		View field = login.findViewById(R.id.et_mobile);
		field.requestFocus();
		InputMethodManager keyboard = login.getSystemService(InputMethodManager.class);
		keyboard.showSoftInput(field, 0);
		Rect bounds = new Rect();
		field.getGlobalVisibleRect(bounds);
		// A press at the field's centre falls inside its bounds and must leave the keyboard
		// visible. A press 100 px below its bottom edge falls outside and must hide it.
		login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.bottom + 100, 0));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}
}
