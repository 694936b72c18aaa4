/*
 * The stubs.server property is set before the login screen is built, so the app's first requests
 * reach the local server. The test then pumps the main looper until the amount field fills. print
 * walks the view tree depth-first and prints only what a user would see.
 */
package com.al.zhuan;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.al.zhuan.main.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * Starts the server replacement and opens the app as its users do, at the launcher, in its host
 * Robolectric; then draws the screen to target/login.png and prints what it shows.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dport=8080]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void openTheApp() throws Exception {
		// The port comes from the port system property, and is 8080 when that is unset.
		StubServer server = StubServer.start(Integer.getInteger("port", 8080), "stubs/server/data.txt");
		System.setProperty("stubs.server", "http://127.0.0.1:" + server.port());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView amount = (TextView) login.findViewById(R.id.tv_amount);
		// Polls for up to ten seconds. Each round runs the main looper's queued tasks so posted UI
		// updates take effect, then sleeps 10 ms. On timeout the test carries on and draws
		// whatever is shown.
		long deadline = System.currentTimeMillis() + 10000;
		while (amount.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		View screen = login.getWindow().getDecorView();
		// The decor view is drawn at its laid-out size into an ARGB_8888 bitmap. NATIVE graphics
		// mode makes that drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/login.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("server replacement: http://127.0.0.1:" + server.port());
		System.out.println("screen: " + png);
		print(screen);
		server.stop();
	}

	private static void print(View view) {
		// Recurses through groups. Among leaves, only TextViews that are shown get printed, and an
		// empty EditText prints its hint in brackets instead of its text.
		if (view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		} else if (view instanceof TextView text && view.isShown()) {
			boolean hint = text instanceof EditText && text.getText().length() == 0;
			System.out.println("  " + (hint ? "[" + text.getHint() + "]" : text.getText()));
		}
	}
}
