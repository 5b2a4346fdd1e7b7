/*
 * Drives a launch from the splash screen to the main OveRoad screen under Robolectric with native
 * graphics, then dumps the visible text and a PNG of the window. The remote service is bound
 * through Phone before any activity starts, and its connections are handed over only once the main
 * screen is set up. The intent the splash started is replayed to build the next activity, so the
 * main screen gets whatever extras the splash put in it.
 */
package com.obdalix.OveRoad.Free;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does and does the phone's part (see Phone); prints the screen that
 * shows with its status drawer open and writes its screenshot to target/start.png. Not a test: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.bindRemoteService();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Showing: " + splash.getClass().getSimpleName());
		// Runs whatever the splash posted within three seconds of main-looper time; the intent it
		// starts is read only after that.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(OveRoad.class, next).setup().get();
		Phone.deliverServices();
		System.out.println("Showing: " + screen.getClass().getSimpleName());
		// The user opens the status drawer with its handle.
		((SlidingDrawer) screen.findViewById(R.id.SlidingDrawer_MainSlidingDrawer)).open();
		View decor = screen.getWindow().getDecorView();
		printTexts(decor);
		// The bitmap takes the decor view's size after setup, and NATIVE graphics mode is what
		// lets draw paint real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; FileOutputStream throws if the
		// target folder does not exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Depth-first walk that prints non-empty TextView texts in layout order; an invisible or gone
	 * view is skipped along with its whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
