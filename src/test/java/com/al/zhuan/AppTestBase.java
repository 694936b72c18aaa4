package com.al.zhuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.al.zhuan.main.LoginActivity;
import com.al.zhuan.main.MainActivity;
import com.al.zhuan.member.MemberActivity;
import com.al.zhuan.model.Member;
import com.al.zhuan.utility.Utili;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Each test runs against a fresh server replacement, started from the seed data, that the
 * stubs.server setting points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The start of the server page URLs that the seed data hands out. */
	protected static final String PAGES = "http://api.service.example/index/neice.php?c=weizhuan&m=api&a=";
	protected StubServer server;
	protected MainActivity main;
	private HttpServer fake;

	@Before
	public void startServer() throws IOException {
		server = StubServer.start(0, "stubs/server/data.txt");
		System.setProperty("stubs.server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
		if (fake != null) {
			fake.stop(0);
		}
		System.clearProperty("stubs.server");
	}

	/** Points the app at a server that answers every request with this body. */
	protected void answerEverythingWith(String body) throws IOException {
		if (fake != null) {
			fake.stop(0);
		}
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		fake.start();
		System.setProperty("stubs.server", "http://127.0.0.1:" + fake.getAddress().getPort());
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Posts a form to a server page the app shows, as its WebView would, and returns the page. */
	protected String submit(String pageUrl, String form) throws IOException {
		URI page = URI.create(pageUrl);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + page.getRawPath()
				+ "?" + page.getRawQuery()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The page a screen's WebView was told to load. */
	protected static String loadedUrl(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	/** Waits for the app to start the given screen, skipping others, and returns its intent. */
	protected static Intent started(Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Builds the screen the app started, as Android would. */
	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	protected static LoginActivity typeLogin(String mobile, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Logs in through the login screen and opens the main screen it starts. */
	protected static MainActivity login(String mobile, String pwd) {
		typeLogin(mobile, pwd);
		return open(MainActivity.class);
	}

	/** Logs in and waits for the member centre, the first tab, to show the balance. */
	protected MemberActivity centre(String mobile, String pwd) {
		main = login(mobile, pwd);
		MemberActivity centre = (MemberActivity) main.getCurrentActivity();
		waitFor(() -> !text(centre, R.id.tv_total).isEmpty());
		return centre;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static Member stored() {
		return Utili.getMember(RuntimeEnvironment.getApplication().getSharedPreferences("spMember", 0));
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
