/*
 * Robolectric tests for the help screen, the promo countdown and the promo's key handling. Each
 * test drives real activities and reads what they start from the shadow's queue of started
 * intents. page checks that a web view loaded a page and that the page exists among the app's
 * assets, and next pops the next started intent and reduces it to a class name or a data string.
 * Phone.bindRemoteService is called before each test, and the promo test advances the main
 * looper's clock to drive its countdown.
 */
package com.obdalix.OveRoad.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpAndPromoTest {
	@Before
	public void freshPhone() {
		Phone.bindRemoteService();
	}

	/** The url the web view loaded, after checking that the apk holds that page. */
	private static String page(Activity activity, int webView) throws Exception {
		String url = shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
		// Opening the asset throws if the apk lacks the page, failing the test; the stream is
		// closed at once because only its existence matters.
		activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
		return url;
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null when nothing was started; an explicit intent yields its class name, an implicit one
		// its data string.
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	@Test
	public void helpShowsTheGuideByLocaleWithItsLinksAndOkCloses() throws Exception {
		Activity main = Robolectric.buildActivity(OveRoad.class).setup().get();
		// The main screen starts help by itself on first launch, so that intent is drained before
		// the menu click.
		assertEquals(HelpActivity.class.getName(), next(main)); // first launch
		// The intent this menu item starts is kept and reused to build HelpActivity in both
		// passes.
		shadowOf(main).clickMenuItem(Menu.FIRST + 5);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The first pass runs in the default locale and expects the en page; each pass ends by
		// switching the default locale to Korea, so the second pass expects the kr page.
		for (String language : new String[] { "en", "kr" }) {
			Activity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
			assertEquals("file:///android_asset/help_activity-" + language + ".html", page(help, R.id.help_activity_webview));

			TextView online = (TextView) help.findViewById(R.id.help_activity_online_link);
			assertTrue(online.getMovementMethod() instanceof LinkMovementMethod);
			URLSpan[] links = ((Spanned) online.getText()).getSpans(0, online.length(), URLSpan.class);
			// Clicking the first link span starts a view intent, whose data string next returns.
			links[0].onClick(online);
			assertEquals("http://www.appmaker.example/", next(help));

			help.findViewById(R.id.help_activity_offline_link).performClick();
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
			assertEquals("file:///android_asset/welcome-" + language + ".html", page(welcome, R.id.welcome_web));
			// Opening the offline guide leaves help running underneath.
			assertFalse(help.isFinishing());

			help.findViewById(R.id.help_activity_ok_button).performClick();
			assertTrue(help.isFinishing());
			// Set at the end of the pass, so it affects only the HelpActivity built in the next
			// pass.
			Locale.setDefault(Locale.KOREA);
		}
	}

	@Test
	public void promoCountsDownInDotsThenOpensTheMainScreen() {
		// The launcher lists both launch screens; the promo starts from its entry there.
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<String> entries = new ArrayList<String>();
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0))
			entries.add(entry.activityInfo.name);
		Collections.sort(entries);
		// Sorted so the order is fixed, which makes entries.get(0) the promo.
		assertEquals(Arrays.asList(Advertisement.class.getName(), SplashActivity.class.getName()), entries);
		ActivityController<Advertisement> controller = Robolectric.buildActivity(Advertisement.class, launcher.setClassName(app, entries.get(0))).setup();
		Advertisement promo = controller.get();
		TextView dots = (TextView) promo.findViewById(R.id.TextView_Advertisement_Number);
		// Seven dots at start; each second of looper time removes one, leaving six after one
		// second.
		assertEquals(".......", dots.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("......", dots.getText().toString());

		promo.findViewById(R.id.ImageView_Advertisement).performClick();
		assertEquals("http://www.appmaker.example/", next(promo));
		promo.findViewById(R.id.ImageView_Advertisement2).performClick();
		assertEquals("market://details?id=com.appmaker.spree", next(promo));
		// A click on either image halts the countdown: twenty seconds later there are still six
		// dots and nothing new was started.
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
		assertEquals("......", dots.getText().toString());
		assertNull(next(promo));

		// Pausing and resuming restarts the count, and the resume itself removes a dot at once,
		// leaving five.
		controller.pause().resume();
		assertEquals(".....", dots.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		// Five more seconds empty the dots, but the hand-off waits for one further tick.
		assertEquals("", dots.getText().toString());
		assertFalse(promo.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// That final tick starts the main screen and finishes the promo.
		assertEquals(OveRoad.class.getName(), next(promo));
		assertTrue(promo.isFinishing());
	}

	private static void press(Activity activity, int key) {
		// Sends a full key press, down then up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Test
	public void menuThreeTimesThenBackSkipsAheadWhileBackAloneLeaves() {
		Activity promo = Robolectric.buildActivity(Advertisement.class).setup().get();
		// Three menu presses before back make back skip straight to the main screen.
		for (int i = 0; i < 3; i++)
			press(promo, KeyEvent.KEYCODE_MENU);
		press(promo, KeyEvent.KEYCODE_BACK);
		assertEquals(OveRoad.class.getName(), next(promo));
		assertTrue(promo.isFinishing());

		promo = Robolectric.buildActivity(Advertisement.class).setup().get();
		// With only one menu press, back just finishes the promo, and ten idle seconds show the
		// countdown starts nothing afterwards.
		press(promo, KeyEvent.KEYCODE_MENU);
		press(promo, KeyEvent.KEYCODE_BACK);
		assertTrue(promo.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertNull(next(promo));
	}
}
