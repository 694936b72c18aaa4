/*
 * Tests the withdrawal form and the withdrawal records, both opened from the member centre, for
 * two members: 13800000002 with 45.00 available and no bound Alipay account, and 13800000001 with
 * an account bound. Each test enters through fromCentre, then fill taps an amount and types the
 * form before submitting. remain asks the server for the balance afterwards, so tests check what
 * was actually deducted rather than what the screen shows.
 */
package com.al.zhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.al.zhuan.member.MemberActivity;
import com.al.zhuan.withdraw.WithdrawActivity;
import com.al.zhuan.withdraw.WithdrawRecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WithdrawTest extends AppTestBase {
	/**
	 * Kept so a test can reopen the withdrawal screen or the records after a submit.
	 */
	private MemberActivity centre;

	/** Logs in, waits for the member centre's balance and opens the screen that the view starts. */
	private <T extends android.app.Activity> T fromCentre(String mobile, String pwd, int view, Class<T> screen) {
		centre = centre(mobile, pwd);
		centre.findViewById(view).performClick();
		return open(screen);
	}

	private static void fill(WithdrawActivity screen, int amount, String name, String account, String again,
			String pwd) {
		// Amount 0 taps no button, leaving the missing-amount case; other amounts find
		// txt_amount30, txt_amount50 and so on by resource name.
		if (amount > 0) {
			screen.findViewById(screen.getResources().getIdentifier("txt_amount" + amount, "id", "com.al.zhuan"))
					.performClick();
		}
		type(screen, R.id.et_alipayname, name);
		type(screen, R.id.et_alipayaccount, account);
		type(screen, R.id.et_alipayaccount2, again);
		type(screen, R.id.et_pwd, pwd);
		// Submit is pressed even for invalid input; the checks answer with toasts.
		screen.findViewById(R.id.btn_submit).performClick();
	}

	private String remain(int uid) throws Exception {
		String info = submit(PAGES + "memberinfo", "uid=" + uid + "&username=" + stored().getUserName() + "&token="
				+ stored().getToken());
		// Cuts the balance out of the JSON, so "remain":"15.00" yields 15.00; without a match the
		// whole answer comes back and shows in a failed assertion.
		return info.replaceAll(".*\"remain\":\"([0-9.]+)\".*", "$1");
	}

	private static int background(WithdrawActivity screen, int id) {
		return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void aWithdrawalIsSentAndTheAlipayAccountSaved() throws Exception {
		WithdrawActivity screen = fromCentre("13800000002", "654321", R.id.tv_withdraw, WithdrawActivity.class);
		assertEquals("可提现金额：45.00元", text(screen, R.id.tv_available));
		assertTrue(screen.findViewById(R.id.et_alipayname).isEnabled());
		// The repeat-account row shows only while no account is bound.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_etacount2).getVisibility());
		fill(screen, 30, "李四", "li@alipay.example", "li@alipay.example", "654321");
		int red = screen.getResources().getColor(R.color.red);
		int white = screen.getResources().getColor(R.color.white);
		// Drawing 30 of 45.00 turns its button red, leaves the others white and, on success, 15.00
		// on the server.
		assertEquals(red, background(screen, R.id.txt_amount30));
		for (int id : new int[] { R.id.txt_amount50, R.id.txt_amount100, R.id.txt_amount200 }) {
			assertEquals(white, background(screen, id));
		}
		waitForToast("提交成功");
		assertTrue(screen.isFinishing());
		assertEquals("li@alipay.example", stored().getAccount());
		assertEquals("李四", stored().getAlipayName());
		assertEquals("15.00", remain(2));
	}

	@Test
	public void aWithdrawalIsCheckedBeforeItIsSent() throws Exception {
		WithdrawActivity screen = fromCentre("13800000002", "654321", R.id.tv_withdraw, WithdrawActivity.class);
		// Each case holds one fault: no amount, 50 above the 45.00 available, a blank name, an
		// empty account, two different accounts. Since none is sent, the balance stays 45.00.
		String[][] cases = { { "0", "李四", "a", "a", "请选择提现金额" }, { "50", "李四", "a", "a", "提现金额不足" },
				{ "30", " ", "a", "a", "请填写支付宝姓名" }, { "30", "李四", "", "", "请填写支付宝账户" },
				{ "30", "李四", "a", "b", "支付宝账户不一致" } };
		for (String[] c : cases) {
			fill(screen, Integer.parseInt(c[0]), c[1], c[2], c[3], "654321");
			assertToast(c[4]);
		}
		assertFalse(screen.isFinishing());
		assertEquals("45.00", remain(2));
	}

	@Test
	public void theServersRefusalsAreShownAndOnlySuccessCosts() throws Exception {
		WithdrawActivity screen = fromCentre("13800000001", "123456", R.id.tv_withdraw, WithdrawActivity.class);
		// a bound account is shown locked
		assertEquals("张三", text(screen, R.id.et_alipayname));
		assertFalse(screen.findViewById(R.id.et_alipayaccount).isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_etacount2).getVisibility());
		fill(screen, 50, "张三", "zhang@alipay.example", "zhang@alipay.example", "wrong");
		// A wrong password is refused and nothing is deducted.
		waitForToast("密码不正确");
		fill(screen, 50, "张三", "zhang@alipay.example", "zhang@alipay.example", "123456");
		waitForToast("提交成功");
		// the balance the app stored is still 90.50: the server knows better
		centre.findViewById(R.id.tv_withdraw).performClick();
		screen = open(WithdrawActivity.class);
		fill(screen, 50, "张三", "zhang@alipay.example", "zhang@alipay.example", "123456");
		// The first 50 took 90.50 down to 40.50, so a second 50 is refused and 40.50 remains.
		waitForToast("余额不足");
		assertEquals("40.50", remain(1));
		// Forced answers: code 4 shows 金额不正确, code 0 提交失败; after the failure no dialog stays up
		// and the screen stays open.
		answerEverythingWith("{\"code\":4}");
		fill(screen, 30, "张三", "zhang@alipay.example", "zhang@alipay.example", "123456");
		waitForToast("金额不正确");
		answerEverythingWith("{\"code\":0}");
		fill(screen, 30, "张三", "zhang@alipay.example", "zhang@alipay.example", "123456");
		waitForToast("提交失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theRecordsListEachWithdrawal() {
		WithdrawActivity withdraw = fromCentre("13800000001", "123456", R.id.tv_withdraw, WithdrawActivity.class);
		fill(withdraw, 30, "张三", "zhang@alipay.example", "zhang@alipay.example", "123456");
		waitForToast("提交成功");
		centre.findViewById(R.id.tv_withdraw_record).performClick();
		WithdrawRecordActivity records = open(WithdrawRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.lv);
		waitFor(() -> list.getAdapter() != null);
		// After one more withdrawal of 30, member 1 has three rows of 30 with statuses 未审核, 进行中
		// and 完成 in that order.
		assertEquals(3, list.getAdapter().getCount());
		String[] statuses = { "未审核", "进行中", "完成" };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(statuses[i], text(row, R.id.tv_status));
			assertEquals("支付宝", text(row, R.id.tv_source));
			assertEquals("30", text(row, R.id.tv_money));
		}
		assertEquals("2026-11-12 09:30:00", text(list.getAdapter().getView(1, null, list), R.id.tv_time));
		assertEquals(View.GONE, records.findViewById(R.id.ll_nodata).getVisibility());
	}

	@Test
	public void aMemberWithNoWithdrawalSeesNoData() {
		WithdrawRecordActivity records = fromCentre("13800000002", "654321", R.id.tv_withdraw_record,
				WithdrawRecordActivity.class);
		// Member 2 has never withdrawn, so the records screen shows its no-data view.
		waitFor(() -> records.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
	}
}
