/*
 * Tests TemplateHttpClient and the wrapper's dispatch through SocialServiceExample's caller
 * classes. A local server, started before each test and stopped after it, records the last
 * request's URI, headers and body and answers "answer" with the current status. dispatch builds a
 * request Intent for a method code, with text that holds a space and reserved characters, and
 * hands it to a PostsService.
 */
package com.obdalix.hydee.newService.baseclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import android.content.Context;
import android.content.Intent;

import com.obdalix.hydee.newService.SocialServiceExample.PostsParser;
import com.obdalix.hydee.newService.SocialServiceExample.PostsService;
import com.obdalix.hydee.newService.data.IntentData;
import com.obdalix.hydee.newService.data.IntentSpec;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the library as SocialServiceExample's caller classes use it, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TemplateHttpClientTest {
	private HttpServer server;
	private String url;
	/**
	 * Written by the server's handler thread and read by the test thread, hence volatile; tests
	 * set it to change the next answer's status.
	 */
	private volatile int status = 200;
	private volatile String uri, body;
	private volatile Headers headers;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			uri = ex.getRequestURI().toString();
			headers = ex.getRequestHeaders();
			InputStream is = ex.getRequestBody();
			// The \A delimiter makes next() return the whole body at once; an empty body gives an
			// empty string.
			Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
			body = s.hasNext() ? s.next() : "";
			byte[] answer = "answer".getBytes("UTF-8");
			ex.sendResponseHeaders(status, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void dispatch(int method, PostsService service) {
		IntentData data = new IntentData();
		data.setUrl(url);
		// A space, an ampersand and an equals sign, to check query encoding.
		data.setText("a b&c=d");
		Intent in = data.toRequestIntent();
		in.putExtra(IntentSpec.METHOD, method);
		service.executeMethod(in, null);
	}

	@Test
	public void callerGetsPostsWithEncodedQuerySignedHeaderAndItsOwnHeader() {
		PostsService service = new PostsService();
		dispatch(IntentSpec.METHOD_GET_POSTS_LIST, service);
		// The space becomes +, & becomes %26 and = becomes %3D; count=2 is added by getPosts.
		assertEquals("/p?q=a+b%26c%3Dd&count=2", uri);
		assertEquals("OveRoad", headers.getFirst("X-Client"));
		String auth = headers.getFirst("Authorization");
		assertTrue(auth, auth.startsWith("OAuth ") && auth.contains("oauth_consumer_key=\"example-key\"")
				&& auth.contains("oauth_token=\"example-token\"") && auth.contains("oauth_signature=\""));
		assertEquals(Arrays.asList("answer"), service.posts);
	}

	@Test
	public void dispatchGoesByMethodCodeAndIgnoresAnUndefinedOne() {
		final ArrayList<String> calls = new ArrayList<String>();
		PostsService service = new PostsService() {
			@Override
			protected void deletePost(Intent i, Context c) {
				calls.add("deletePost");
			}

			@Override
			protected void deleteComment(Intent i, Context c) {
				calls.add("deleteComment");
			}
		};
		// Undefined and 99 match no method, and GET_POST reaches the empty getPost; only the two
		// overridden deletes record a call.
		int[] methods = { IntentSpec.METHOD_UNDEFINED, 99, IntentSpec.METHOD_GET_POST, IntentSpec.METHOD_DELETE_POST, IntentSpec.METHOD_DELETE_COMMENT };
		for (int method : methods)
			dispatch(method, service);
		// uri stays null, so none of these methods sent a request.
		assertNull(uri);
		assertEquals(Arrays.asList("deletePost", "deleteComment"), calls);
	}

	@Test
	public void multipartBodyCarriesEveryParameterAndNoSignatureUnlessAsked() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", "Hill loop"));
		params.add(new BasicNameValuePair("km", "31"));
		// No header and no consumer; a POST whose parameters go in a multipart body.
		assertEquals(Arrays.asList("answer"), TemplateHttpClient.getInstance().requestTo(null, "POST", url, params, null, false, true, new PostsParser()));
		String type = headers.getFirst("Content-Type");
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		// The boundary from Content-Type, prefixed with -- as it appears in the body.
		String boundary = "--" + type.substring(type.indexOf('=') + 1);
		// One part per parameter in order, closed by the boundary followed by --.
		assertEquals(boundary + "\r\nContent-Disposition: form-data; name=\"status\"\r\n\r\nHill loop\r\n"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"km\"\r\n\r\n31\r\n" + boundary + "--\r\n", body);
		assertNull(headers.getFirst("Authorization"));
	}

	@Test
	public void shortFormSendsHeaderWithoutParametersAndNon200GivesNull() {
		TemplateHttpClient client = TemplateHttpClient.getInstance();
		// The short form takes no parameters, so the URI has no query.
		assertEquals(Arrays.asList("answer"), client.requestTo(new BasicHeader("X-Client", "OveRoad"), "GET", url, false, new PostsParser()));
		assertEquals("/p", uri);
		assertEquals("OveRoad", headers.getFirst("X-Client"));
		status = 404;
		// A 404 answer makes the client return null instead of the parsed list.
		assertNull(client.requestTo(null, "GET", url, false, new PostsParser()));
		// The request still reached the server; only the result is null.
		assertEquals("/p", uri);
	}
}
