package com.al.zhuan;

import static org.junit.Assert.assertEquals;

import com.al.zhuan.main.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginJobsTest extends AppTestBase {

	@Test
	public void openingTheAppShowsTheTotalPaidOut() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> !text(login, R.id.tv_amount).isEmpty());
		assertEquals("223.50", text(login, R.id.tv_amount));
	}
}
