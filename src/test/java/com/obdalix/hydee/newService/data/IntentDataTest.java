/*
 * Checks, under Robolectric so that real Intent and Uri objects exist on the JVM, two things about
 * IntentData. First, every field set on an IntentData survives a trip through toRequestIntent()
 * and back through the IntentData(Intent) constructor. Second, the service flags behave as bits
 * that can be combined and tested together.
 */
package com.obdalix.hydee.newService.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentDataTest {
	@Test
	public void requestIntentCarriesEveryFieldBack() {
		IntentData data = new IntentData();
		data.setSubject("Ride");
		data.setText("Hill loop");
		data.setAdress(new String[] { "a@x.org" });
		data.setCC(new String[] { "c@x.org" });
		// Two BCC entries are used so that the round trip is shown to keep every element of an
		// array and their order, not just the first.
		data.setBCC(new String[] { "b@x.org", "d@x.org" });
		data.setAttachMode(IntentSpec.TYPE_BYTE_ARRAY);
		data.setServiceFlag(IntentData.FACEBOOK_FLAG);
		data.setData(Uri.parse("file:///sdcard/track.kml"));
		data.setUrl("http://127.0.0.1/p");
		Intent in = data.toRequestIntent();
		assertEquals(IntentSpec.ACTION_REQUEST, in.getAction());
		// Only FACEBOOK_FLAG is set, yet the test expects CATEGORY_TWITTER on the request intent,
		// so that category does not follow this flag.
		assertTrue(in.hasCategory(IntentSpec.CATEGORY_TWITTER));
		// Rebuilding from the intent alone proves that each value travels inside the Intent and
		// not through the first IntentData object.
		IntentData back = new IntentData(in);
		assertEquals("Ride", back.getSubject());
		assertEquals("Hill loop", back.getText());
		assertArrayEquals(new String[] { "a@x.org" }, back.getAdress());
		assertArrayEquals(new String[] { "c@x.org" }, back.getCC());
		assertArrayEquals(new String[] { "b@x.org", "d@x.org" }, back.getBCC());
		assertEquals(IntentSpec.TYPE_BYTE_ARRAY, back.getAttachMode());
		assertEquals(IntentData.FACEBOOK_FLAG, back.getServiceFlag());
		assertEquals(Uri.parse("file:///sdcard/track.kml"), back.getData());
		assertEquals("http://127.0.0.1/p", back.getUrl());
	}

	@Test
	public void serviceFlagsAreBitsThatAddUp() {
		IntentData data = new IntentData();
		data.setServiceFlag(IntentData.TWITTER_FLAG);
		data.selectedService(IntentData.ME2DAY_FLAG);
		// TWITTER_FLAG followed by selectedService(ME2DAY_FLAG) must give 5, the OR of the two
		// bits, so selectedService adds a bit rather than replacing the value.
		assertEquals(5, data.getServiceFlag());
		assertTrue(data.isServiceSelected(IntentData.TWITTER_FLAG | IntentData.ME2DAY_FLAG));
		assertFalse(data.isServiceSelected(IntentData.FACEBOOK_FLAG));
		// Passing a mask needs every bit in it to be set: TWITTER|ME2DAY passes, but
		// TWITTER|TWITTER_DM fails because the DM bit was never added.
		assertFalse(data.isServiceSelected(IntentData.TWITTER_FLAG | IntentData.TWITTER_DM_FLAG));
		data.setServiceFlag(IntentData.FACEBOOK_FLAG);
		// setServiceFlag overwrites the whole value, so the Twitter bit set earlier is gone.
		assertFalse(data.isServiceSelected(IntentData.TWITTER_FLAG));
		assertTrue(data.isServiceSelected(IntentData.FACEBOOK_FLAG));
	}
}
