/*
 * Besides the run described below, draw and awaitDrawing are the helpers the tests use to run a
 * typed program to completion. Robolectric starts every run with fresh preferences, so the launch
 * here is always a first launch, and both the change log and the help picture are up when the
 * program is typed.
 */
package com.alimuzaffar.turtledraw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alimuzaffar.turtledraw.activity.MainActivity;
import com.alimuzaffar.turtledraw.view.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start: Robolectric is the host. It launches MainActivity as the launcher would, types the
 * program given as -Dprogram, presses Go, prints the lines drawn and writes the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(BuildConfig.class.getPackage().getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// What a user does first: close the change log and tap the help picture away.
		ShadowDialog.getLatestDialog().dismiss();
		main.findViewById(R.id.help_img).performClick();

		draw(main, System.getProperty("program"));
		// Each float[] is a segment as DrawView keeps it: start x, start y, end x, end y.
		for (float[] line : ((DrawView) main.findViewById(R.id.drawView1)).getLines()) {
			System.out.println(Arrays.toString(line));
		}

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the picture covers the whole window
		// and not just the canvas.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compress throws; the target directory must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}

	/**
	 * Types the program and presses Go.
	 */
	public static void draw(MainActivity main, String program) throws InterruptedException {
		((EditText) main.findViewById(R.id.cmds)).setText(program);
		main.findViewById(R.id.go).performClick();
		awaitDrawing(main);
	}

	/**
	 * Idles the main looper until the worker thread has drawn and the progress bar is gone.
	 */
	public static void awaitDrawing(MainActivity main) throws InterruptedException {
		View progress = main.findViewById(R.id.progressBar1);
		// The sleep gives the worker thread time to finish, and idle runs whatever it posted to
		// the main looper, including hiding the progress bar. A bar that never showed, as with
		// blank input, ends the loop at once.
		while (progress.getVisibility() == View.VISIBLE) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
