/*
 * Runs a chosen main.lua as a test, then prints the posted notifications and can save a
 * screenshot. System properties choose the file, the seconds to advance and the screenshot path.
 * The defaults are example/main.lua, zero seconds and no screenshot.
 */
package br.com.draderex.tpnlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs a game's main.lua the way the host does.
 * mvn -q test -Dtest=RunMain [-Dmain.lua=FILE] [-Dmain.seconds=N] [-Dmain.screen=FILE.png]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunMain extends LuaHarness {
	@Test
	public void run() throws IOException, InterruptedException {
		String file = System.getProperty("main.lua", "");
		// An empty property, whether set that way or unset, selects the bundled example.
		if (file.isEmpty()) {
			file = "example/main.lua";
		}
		start(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), file);
		idle(Long.parseLong(System.getProperty("main.seconds", "0")));
		// Work answered from other threads (the Parse SDK's requests) posts back to the main looper:
		// run it until that has been quiet for a second.
		for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 1000; Thread.sleep(20)) {
			// Any pending work resets the quiet timer, so the loop ends only after a full second
			// of idle looper. The 20 ms sleep between checks lets background threads post their
			// results.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				idle(0);
				quietSince = System.currentTimeMillis();
			}
		}

		NotificationManager notifications = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
			// Prints the title, the text and, for a summary, its lines joined by " | ", for
			// example "Notification: T: You have 2 new alerts First | Between".
			System.out.println("Notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT)
					+ (lines == null ? "" : " " + String.join(" | ", lines)));
		}

		String screen = System.getProperty("main.screen", "");
		if (!screen.isEmpty()) {
			// Draws the decor view into an ARGB bitmap of its laid-out size and writes it as a PNG
			// at quality 100. The NATIVE graphics mode makes the drawing produce real pixels.
			View root = game.get().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(screen)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
