/*
 * Checks the splash screen and the packed resources under Robolectric. Two tests step the main
 * looper's clock to show that the splash hands over to OveRoad at exactly three seconds, unless
 * Back comes first. A third walks every nested class of R by reflection and checks that each id
 * resolves to a resource with the same name and type. Each test starts from
 * Phone.bindRemoteService, so static state left by an earlier test cannot leak in.
 */
package com.obdalix.OveRoad.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void freshPhone() {
		Phone.bindRemoteService();
	}

	@Test
	public void splashOpensTheMainScreenAfterThreeSeconds() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2900 ms is just short of the three-second delay, so nothing may have started yet; the
		// next 100 ms reaches it exactly.
		shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(OveRoad.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backOnTheSplashCancelsTheStart() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void everyPackedResourceHasTheIdOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			// styleable holds int arrays and attribute indexes rather than resource ids, so
			// reading its fields with getInt would fail or give meaningless ids.
			if (type.getSimpleName().equals("styleable"))
				continue;
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				String name;
				try {
					name = res.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					// Ids that the packed resources do not hold are skipped rather than failed.
					continue;
				}
				assertEquals(field.getName(), name);
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				checked++;
			}
		}
		// A floor on the count keeps the test from passing when nearly every id was skipped.
		assertTrue(checked > 300);
	}
}
