/*
 * Tests the status screen, which shows the last location's accuracy, direction, coordinates,
 * altitude, address and weather. PhoneGeocoder replaces the geocoder and is driven by static
 * fields that setUp resets. JVM proxy properties route weather requests to a local WeatherServer,
 * which is created for each test and stopped after it. AsyncTasks run to their end inside execute,
 * so one idle of the main looper delivers their results. Each test builds StatusActivity from an
 * intent that carries a Location and a GPS status string, then reads the views by id.
 */
package com.obdalix.OveRoad.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.obdalix.OveRoad.Free.map.ReverseGeoCoder;
import com.obdalix.OveRoad.Free.util.WeatherHttpClient;

import weather.WeatherServer;

/**
 * Registers PhoneGeocoder for every test in this class, so every Geocoder the app creates answers
 * from the static fields below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatusActivityTest.PhoneGeocoder.class)
public class StatusActivityTest {
	/**
	 * The phone's geocoder: every Geocoder answers each location with the address set here (none when
	 * null), or with no list at all when the phone has no geocoder service.
	 */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/**
		 * Shared by all Geocoder instances, so a test sets it without reaching the app's own
		 * geocoder object.
		 */
		static Address address;
		/**
		 * Takes priority over address: when true the answer is null, not an empty list.
		 */
		static boolean noService;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			if (noService) return null;
			List<Address> list = new ArrayList<Address>();
			// With no address set the list is empty rather than null, which the app sees as no
			// result instead of no service.
			if (address != null) list.add(address);
			return list;
		}
	}

	/**
	 * Created afresh in setUp and stopped in tearDown.
	 */
	private WeatherServer server;

	@Before
	public void setUp() throws Exception {
		// The weather request for www.google.com goes through the proxy to the stand-in on 127.0.0.1. The
		// proxy stays set after the test, so no later request of this JVM can reach the real host.
		server = new WeatherServer(WeatherServer.DATA, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// The address and weather tasks run to their end inside execute(); their results wait on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Static state survives between tests in the same JVM, so both fields are reset before
		// each test.
		PhoneGeocoder.address = null;
		PhoneGeocoder.noService = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void moreShowsTheFixWithTheAddressAndTheWeatherOfItsCity() {
		PhoneGeocoder.address = address("Seoul");
		Phone.bindRemoteService();
		Activity main = Robolectric.buildActivity(OveRoad.class).setup().get();
		Phone.deliverServices();
		// Before the first fix More only says so (the help page of the first launch was started already).
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.Button_MainStatusActivityShow).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.toast_mylocation_not_found), ShadowToast.getTextOfLatestToast());
		// A bearing of 45 degrees lands in the NE band; altitude 38 and accuracy 5 come from
		// location().
		Location fix = location(37.5665, 126.978, 45);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Delivers the simulated location to the app's listeners, which the second click needs.
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.Button_MainStatusActivityShow).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StatusActivity.class.getName(), intent.getComponent().getClassName());
		// The intent from the click is replayed, so StatusActivity sees the extras the main screen
		// put in it.
		Activity status = Robolectric.buildActivity(StatusActivity.class, intent).setup().get();
		// Lets the address and weather results, already computed inside execute, reach the views.
		shadowOf(Looper.getMainLooper()).idle();

		// Accuracy 5f is shown as 5.0 and altitude 38 as 38.0.
		assertEquals("5.0", text(status, R.id.TextView_StatusAccuracy));
		assertEquals("NE", text(status, R.id.TextView_StatusDirection));
		assertEquals("37.5665", text(status, R.id.TextView_StatusLatitude));
		assertEquals("126.978", text(status, R.id.TextView_StatusLongitude));
		assertEquals("38.0", text(status, R.id.TextView_StatusAltitude));
		assertEquals("Available", text(status, R.id.TextView_StatusGpsStatus));
		// Expected address order: locality, feature name, country and thoroughfare, each separated
		// by one space, all as built by address().
		assertEquals("Seoul Jung-gu South Korea Sejong-daero", text(status, R.id.TextView_StatusAddress));
		// Seoul in cities.txt: 68 F, humidity 55%, partly_cloudy; Celsius is the default unit.
		assertEquals("20 C", text(status, R.id.TextView_StatusTemperature));
		// The humidity text begins with a space. The temperature above works out as (68 - 32) * 5
		// / 9 = 20.
		assertEquals(" 55%", text(status, R.id.TextView_StatusHumidity));
		assertEquals(R.drawable.partly_cloudy, icon(status));
	}

	@Test
	public void fahrenheitIsShownWhenChosenWithTheIconOfTheCondition() {
		// commit writes the unit synchronously, before the activity reads it during setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("temperature_unit", "Fahrenheit").commit();
		PhoneGeocoder.address = address("London");
		// Bearing 0 and a London address; start() idles the looper, so the weather is already on
		// screen.
		Activity status = start(location(51.5, -0.12, 0));
		assertEquals("52 F", text(status, R.id.TextView_StatusTemperature));
		assertEquals(" 81%", text(status, R.id.TextView_StatusHumidity));
		assertEquals(R.drawable.chance_of_rain, icon(status));
	}

	@Test
	public void aCityTheServerDoesNotKnowLeavesTheWeatherAsItWas() {
		// A locality with no weather entry: the address still shows in full, while temperature,
		// humidity and icon keep their initial values.
		PhoneGeocoder.address = address("Atlantis");
		Activity status = start(location(10, 10, 0));
		assertEquals("Atlantis Jung-gu South Korea Sejong-daero", text(status, R.id.TextView_StatusAddress));
		assertEquals("No data", text(status, R.id.TextView_StatusTemperature));
		assertEquals("No data", text(status, R.id.TextView_StatusHumidity));
		assertEquals(R.drawable.weather_default_img, icon(status));
		// No address at all: the address says so, and the weather is asked for a city it cannot know.
		PhoneGeocoder.address = null;
		status = start(location(10, 10, 0));
		assertEquals("Failed to get Address", text(status, R.id.TextView_StatusAddress));
		assertEquals("No data", text(status, R.id.TextView_StatusTemperature));
		// A phone with no geocoder service: the same. An address without a city names no city.
		PhoneGeocoder.noService = true;
		status = start(location(10, 10, 0));
		assertEquals("Failed to get Address", text(status, R.id.TextView_StatusAddress));
		PhoneGeocoder.noService = false;
		PhoneGeocoder.address = address(null);
		// Calls ReverseGeoCoder directly, because the status screen shows no city; an address
		// whose locality is null gives this message.
		assertEquals("Failed to get City Name", new ReverseGeoCoder(status).getCityName(location(10, 10, 0)));
		// A server error gives no data rather than an exception.
		assertNull(new WeatherHttpClient().getByteArrayFromURL("http://www.google.com/ig/none"));
		assertNull(new WeatherHttpClient().getImage("http://www.google.com/ig/none.gif"));
	}

	@Test
	public void withoutANetworkOnlyTheFixIsShown() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the phone as offline: the address reads
		// Unknown even though the geocoder would answer Seoul, and the weather stays at No data.
		shadowOf(cm).setActiveNetworkInfo(null);
		PhoneGeocoder.address = address("Seoul");
		// Bearing 200 falls in SSW, whose band is 202.5 plus or minus 11.25, that is 191.25 to
		// 213.75 (22.5 * 9 = 202.5).
		Activity status = start(location(37.5665, 126.978, 200));
		assertEquals("SSW", text(status, R.id.TextView_StatusDirection));
		assertEquals("37.5665", text(status, R.id.TextView_StatusLatitude));
		assertEquals("Available", text(status, R.id.TextView_StatusGpsStatus));
		assertEquals("Unknown", text(status, R.id.TextView_StatusAddress));
		assertEquals("No data", text(status, R.id.TextView_StatusTemperature));
	}

	@Test
	public void directionHasSixteenBandsCentredOnTheirPoints() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline as in the previous test, so the address and weather requests stay out of the
		// loop.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class, intent(location(0, 0, 0))).setup();
		// Points in clockwise order from North, one every 22.5 degrees; index i names the band
		// centred on 22.5 * i.
		String[] points = { "North", "NNE", "NE", "ENE", "East", "ESE", "SE", "SSE", "South", "SSW", "SW", "WSW", "West", "WNW", "NW", "NNW" };
		// For i = 0 the first bearing is -11.24, which Location stores as 348.76, just 0.01 above
		// NNW's upper edge of 348.75, so North has to wrap around 360.
		for (int i = 0; i < 16; i++) {
			// Each band runs from just above 22.5 * i - 11.25 up to 22.5 * i + 11.25.
			for (float bearing : new float[] { 22.5f * i - 11.24f, 22.5f * i, 22.5f * i + 11.25f }) {
				// setIntent replaces the extras the activity reads; pause and resume then make it
				// show the new bearing without building a new activity.
				controller.get().setIntent(intent(location(0, 0, bearing)));
				controller.pause().resume();
				assertEquals("bearing " + bearing, points[i], text(controller.get(), R.id.TextView_StatusDirection));
			}
		}
	}

	/**
	 * Only the locality varies, so the expected address text is always the locality followed by
	 * the same three fixed parts.
	 */
	private static Address address(String locality) {
		Address address = new Address(Locale.KOREA);
		address.setLocality(locality);
		address.setFeatureName("Jung-gu");
		address.setCountryName("South Korea");
		address.setThoroughfare("Sejong-daero");
		return address;
	}

	private static Location location(double latitude, double longitude, float bearing) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setBearing(bearing);
		location.setAltitude(38);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Carries the two extras StatusActivity reads: the location and a fixed GPS status string,
	 * which is shown as given.
	 */
	private static Intent intent(Location location) {
		return new Intent(RuntimeEnvironment.getApplication(), StatusActivity.class)
				.putExtra(OveRoadConstant.EXTRA_LAST_FIX_LOCATION, location)
				.putExtra(OveRoadConstant.EXTRA_GPS_STATUS, "Available");
	}

	/**
	 * Idles the main looper after setup, so the address and weather results posted by the tasks
	 * are applied before the caller reads the views.
	 */
	private static Activity start(Location location) {
		Activity status = Robolectric.buildActivity(StatusActivity.class, intent(location)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return status;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Compares the drawable by the resource id it was created from, which only identifies images
	 * set from a resource.
	 */
	private static int icon(Activity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.ImageView_StatusWeatherImage)).getDrawable()).getCreatedFromResId();
	}
}
