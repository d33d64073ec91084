/*
 * Launches the activity as a launcher would and replays the taps listed in the taps system
 * property. Before the first tap and after each one it writes a PNG of the window and prints a
 * line naming any new toast and any open dialog. Touches go down and up at once, and dialog words
 * press a button of the latest dialog. Each step idles the main looper before drawing, so posted
 * work is shown.
 */
package ara.adrija.mines;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a phone's launcher does, on an 800x1280 mdpi screen, and plays the taps given
 * in the system property taps: "X,Y" touches the screen at that pixel, "again" and "exit" press
 * that button of the open dialog. Each screen is drawn to target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Toast count at the previous screen, so only toasts raised since then are printed.
	 */
	int toasts = 0;

	@Test
	public void start() throws Exception {
		View screen = Robolectric.buildActivity(FullscreenActivity.class).setup().get().getWindow().getDecorView();
		// With the property unset or blank, only screen-0 is written.
		String taps = System.getProperty("taps", "").trim();
		int n = 0;
		show(screen, n++);
		// Splitting on whitespace turns "400,600 again" into a touch followed by a button press.
		for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
			if (tap.equals("again") || tap.equals("exit")) {
				// A dialog must already have been shown, since the latest dialog is used without a
				// null check.
				ShadowAlertDialog.getLatestAlertDialog().getButton(tap.equals("again") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			} else {
				String[] xy = tap.split(",");
				// Down and up share one timestamp, making each touch an instant tap at float pixel
				// coordinates.
				long now = SystemClock.uptimeMillis();
				for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
					screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
			}
			shadowOf(Looper.getMainLooper()).idle();
			show(screen, n++);
		}
	}

	void show(View screen, int n) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist for the PNG to be written.
		try (FileOutputStream out = new FileOutputStream("target/screen-" + n + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String line = "screen-" + n + ".png";
		if (ShadowToast.shownToastCount() > toasts)
			line += "  toast: " + ShadowToast.getTextOfLatestToast();
		toasts = ShadowToast.shownToastCount();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			line += "  dialog: " + shadowOf(dialog).getMessage();
		System.out.println(line);
	}
}
