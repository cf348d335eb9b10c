/*
 * Exercises the utility classes. HttpAsyncTask is run against a local echo server for form and
 * body posts, headers, basic auth, redirects, empty and failed responses. The tests also cover
 * Track's sample lookup, JsonAsyncTask parsing, SettingsDb storage and SyrarioLocationManager's
 * registration of updates. The echo server starts once for the class on a free port. run attaches
 * a delegate that logs each callback and waits for complete, so each result reads as an ordered
 * list of calls.
 */
package com.syrario.utilities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.mirivan.CMTInsider.AppTest;
import com.sun.net.httpserver.HttpServer;
import com.torranex.datahandler.Track;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

public class UtilitiesTest extends AppTest {

	static HttpServer echo;

	/** Answers 201 with the method, the X-App and Authorization headers and the body; /moved redirects to /echo?x=1; /none answers 204. */
	@BeforeClass
	public static void echo() throws Exception {
		// Port 0 lets the system choose a free port; url reads the bound port back from the
		// server's address.
		echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().equals("/none"))
				ex.sendResponseHeaders(204, -1);
			else if (ex.getRequestURI().getPath().equals("/moved")) {
				ex.getResponseHeaders().set("Location", "/echo?x=1");
				// The Location is relative; the final URL asserted below shows it is resolved
				// against the request's host and port.
				ex.sendResponseHeaders(302, -1);
			} else {
				// The echo is the method, X-App, Authorization and body joined by spaces. getFirst
				// gives null for a missing header, which prints as null in the expected strings.
				byte[] b = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-App") + " "
						+ ex.getRequestHeaders().getFirst("Authorization") + " "
						+ new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
				ex.getResponseHeaders().set("X-Echo", "yes");
				ex.sendResponseHeaders(201, b.length);
				ex.getResponseBody().write(b);
			}
			ex.close();
		});
		echo.start();
	}

	@AfterClass
	public static void stopEcho() {
		echo.stop(0);
	}

	static String url(String path) {
		return "http://127.0.0.1:" + echo.getAddress().getPort() + path;
	}

	/** Runs the task and returns the delegate's calls, each marked if it came off the UI thread. */
	static List<String> run(HttpAsyncTask task) {
		List<String> calls = new ArrayList<String>();
		task.setDelegate(new HttpAsyncTaskDelegate() {
			void on(String call) {
				// Looper.myLooper() equals the main looper only on the UI thread, so a callback
				// delivered elsewhere carries the suffix and breaks the expected lists.
				calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " off UI thread");
			}
			public void onHttpAsyncTaskSuccess(HttpAsyncTask t, String text) { on("success " + text); }
			public void onHttpAsyncTaskFail(HttpAsyncTask t, Throwable e) { on("fail"); }
			public void onHttpAsyncTaskComplete(HttpAsyncTask t) { on("complete"); }
		});
		task.execute();
		// complete is expected last, after success or fail, so waiting for it means the list is
		// final.
		waitFor(() -> calls.contains("complete"));
		return calls;
	}

	@Test
	public void trackFetchesItsSampleUrl() throws Exception {
		Track track = new Track(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<e><trackId>Tra.5010101</trackId></e>"))).getDocumentElement());
		List<Object> done = new ArrayList<Object>();
		track.FetchSampleURL(done::add, track.requestInfo("trackId"));
		waitFor(() -> !done.isEmpty());
		// The callback only signals that the fetch ended; the result is read back from the track's
		// own sampleURL field.
		assertEquals("http://playback.rhapsody.com/files/sample.mp3", track.requestInfo("sampleURL"));
	}

	@Test
	public void postsUtf8FormWithHeadersAndBasicAuth() {
		HttpAsyncTask task = new HttpAsyncTask(url("/echo"), "post", Arrays.asList(new BasicNameValuePair("name", "Zoë")));
		task.setHeaders(new Header[] { new BasicHeader("X-App", "1") });
		task.setBasicAuthentication("ann", "pw");
		// The method is given as post yet echoed as POST. The form is UTF-8 URL-encoded, so ë
		// becomes %C3%AB, and YW5uOnB3 is ann:pw in Base64. The echo sends no trailing newline, so
		// the newline comes from how the task reads the response.
		assertEquals(Arrays.asList("success POST 1 Basic YW5uOnB3 name=Zo%C3%AB\n", "complete"), run(task));
		assertEquals(201, task.getResponseStatusCode());
		assertEquals("yes", Arrays.stream(task.getResponseHeaders()).filter(h -> h.getName().equalsIgnoreCase("X-Echo")).findFirst().get().getValue());
	}

	@Test
	public void postsUtf8BodyAndTakesNoContent() {
		assertEquals(Arrays.asList("success POST null null {\"a\":\"Zoë\"}\n", "complete"),
				run(new HttpAsyncTask(url("/echo"), "POST", "{\"a\":\"Zoë\"}")));
		HttpAsyncTask task = new HttpAsyncTask(url("/none"), "POST", "{}");
		// A 204 with no body gives success with an empty string and no newline, unlike the echoed
		// replies.
		assertEquals(Arrays.asList("success ", "complete"), run(task));
		assertEquals(204, task.getResponseStatusCode());
	}

	@Test
	public void getGivesTheUrlAfterRedirects() {
		HttpAsyncTask task = new HttpAsyncTask(url("/moved"), "GET");
		assertEquals(Arrays.asList("success GET null null \n", "complete"), run(task));
		// getFinalUrl gives the redirect target, not the requested /moved.
		assertEquals(url("/echo?x=1"), task.getFinalUrl());
	}

	@Test
	public void noResponseFails() {
		// Port 1 on the loopback address normally has no listener, so the connection is refused
		// and only fail and complete are called.
		HttpAsyncTask task = new HttpAsyncTask("http://127.0.0.1:1/", "GET");
		assertEquals(Arrays.asList("fail", "complete"), run(task));
		assertEquals(false, task.getSuccess());
	}

	@Test
	public void jsonParsesOrFails() throws Exception {
		List<Object> got = new ArrayList<Object>();
		for (String text : new String[] { "{\"a\":[1]}", "{\"a\"" }) {
			JsonAsyncTask task = new JsonAsyncTask();
			task.setDelegate(new JsonAsyncTaskDelegate() {
				public void onJsonAsyncTaskSuccess(JsonAsyncTask t, Object o) { got.add(o); }
				public void onJsonAsyncTaskFailed(JsonAsyncTask t, Throwable e) { got.add(e); }
			});
			task.execute(text);
		}
		waitFor(() -> got.size() == 2);
		assertEquals(1, ((JSONObject) got.get(0)).getJSONArray("a").optInt(0));
		// The second text stops mid-object, so its task reports a JSONException instead of a
		// value.
		assertTrue(got.get(1) instanceof JSONException);
	}

	@Test
	public void settingsAndCoordinatesReadBack() {
		Context app = RuntimeEnvironment.getApplication();
		// Resets the static preferences handle before naming the store, so the values written
		// below go to the Libs file read back directly.
		SettingsDb.sSharedPreferences = null;
		SettingsDb.setContext(app);
		SettingsDb.setPreferencesName("Libs");
		assertTrue(SettingsDb.setSettingString("s", "v") && SettingsDb.setSettingBoolean("b", true)
				&& SettingsDb.setSettingInt("i", 7) && SettingsDb.setSettingLong("l", 1L << 40));
		SharedPreferences p = app.getSharedPreferences("Libs", Context.MODE_PRIVATE);
		assertEquals("v 1099511627776 7 true", p.getString("s", null) + " " + p.getLong("l", 0) + " " + p.getInt("i", 0) + " " + p.getBoolean("b", false));
		assertEquals("v true 7 1099511627776", SettingsDb.getSettingString("s", null) + " " + SettingsDb.getSettingBoolean("b", false)
				+ " " + SettingsDb.getSettingInt("i", 0) + " " + SettingsDb.getSettingLong("l", 0));
		Coordinate none = new Coordinate(0, 0);
		// With nothing stored, the default object itself is returned, not a copy.
		assertSame(none, SettingsDb.getSettingCoordinate("home", none));
		SettingsDb.setSettingCoordinate("home", new Coordinate(3, -1));
		Coordinate home = SettingsDb.getSettingCoordinate("home", none);
		assertEquals("3,-1", home.getX() + "," + home.getY());
		// Storing (-1, -1) reads back as the default, so that pair acts as no coordinate.
		SettingsDb.setSettingCoordinate("home", new Coordinate(-1, -1));
		assertSame(none, SettingsDb.getSettingCoordinate("home", none));
	}

	/** A start with every provider off registers nothing; then the best coarse and fine providers are both gps. */
	@Test
	public void locationListenerHearsOnceUntilStopped() {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		List<Location> heard = new ArrayList<Location>();
		LocationListener listener = heard::add;
		SyrarioLocationManager m = new SyrarioLocationManager();
		for (String p : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(p, false);
		// Three starts followed by one update must give exactly one callback, so a start made
		// while already registered adds no second listener.
		m.startLocationUpdates(app, listener, 0, 0);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		m.startLocationUpdates(app, listener, 0, 0);
		m.startLocationUpdates(app, listener, 0, 0);
		simulate(lm);
		assertEquals(1, heard.size());
		// After stopping, updates are not heard again until a new start registers the listener.
		m.stopLocationUpdates(listener);
		simulate(lm);
		assertEquals(1, heard.size());
		m.startLocationUpdates(app, listener, 0, 0);
		simulate(lm);
		assertEquals(2, heard.size());
	}

	static void simulate(LocationManager lm) {
		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		// Location callbacks are posted to the main looper, so it is idled before the calls are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
