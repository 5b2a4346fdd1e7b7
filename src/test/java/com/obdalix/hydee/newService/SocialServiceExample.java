/*
 * Runs the social-service library once end to end and only prints what happens. run starts a local
 * HTTP server that logs the request and answers two text lines, builds a request Intent from an
 * IntentData, and hands it to PostsService.executeMethod. The wrapper reads the method code
 * through parseMethod and calls getPosts, which sends a GET with an OAuth signature and its own
 * header through TemplateHttpClient and keeps PostsParser's result in posts.
 */
package com.obdalix.hydee.newService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.content.Intent;

import com.obdalix.hydee.newService.baseclass.SocialServiceWrapper;
import com.obdalix.hydee.newService.baseclass.TemplateHttpClient;
import com.obdalix.hydee.newService.baseclass.TemplateParser;
import com.obdalix.hydee.newService.data.IntentData;
import com.obdalix.hydee.newService.data.IntentSpec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import oauth.signpost.basic.DefaultOAuthConsumer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A caller of the social-service library: a request Intent from an IntentData, dispatched by its own
 * SocialServiceWrapper to getPosts, which asks a small server on 127.0.0.1 (query, OAuth-signed header,
 * its own Header) and reads the answer with its own TemplateParser. Not a test: README's example command runs it
 * (TemplateHttpClientTest uses its caller classes).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialServiceExample {

	/**
	 * Reads the answer body as UTF-8 and returns one string per line; a read error returns null
	 * instead of a partial list.
	 */
	public static class PostsParser extends TemplateParser {
		public PostsParser() {
			super(IntentSpec.RETURN_TYPE_LIST_POSTINFO);
		}

		public Object parse(InputStream is) {
			List<String> posts = new ArrayList<String>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				for (String line; (line = reader.readLine()) != null;)
					posts.add(line);
			} catch (IOException e) {
				return null;
			}
			return posts;
		}
	}

	public static class PostsService extends SocialServiceWrapper {
		/**
		 * The last parser result, read by TemplateHttpClientTest; null until getPosts runs.
		 */
		public Object posts;

		protected int parseMethod(Intent intent) {
			// An Intent without a METHOD extra gives METHOD_UNDEFINED.
			return intent.getIntExtra(IntentSpec.METHOD, IntentSpec.METHOD_UNDEFINED);
		}

		protected void getPosts(Intent intent, Context c) {
			IntentData data = new IntentData(intent);
			// Prints the fields read back from the Intent, including whether twitter or me2day is
			// selected.
			System.out.println("getPosts: url " + data.getUrl() + ", text \"" + data.getText() + "\", flag " + data.getServiceFlag()
					+ ", twitter+me2day selected " + data.isServiceSelected(IntentData.TWITTER_FLAG | IntentData.ME2DAY_FLAG));
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The search text goes as parameter q, and count is always 2.
			params.add(new BasicNameValuePair("q", data.getText()));
			params.add(new BasicNameValuePair("count", "2"));
			// Example credentials; the consumer signs the request the client sends.
			DefaultOAuthConsumer consumer = new DefaultOAuthConsumer("example-key", "example-secret");
			consumer.setTokenWithSecret("example-token", "example-token-secret");
			posts = TemplateHttpClient.getInstance().requestTo(new BasicHeader("X-Client", "OveRoad"), "GET",
					data.getUrl(), params, consumer, true, false, new PostsParser());
			System.out.println("Parser returned: " + posts);
		}

		// the other methods are this caller's to fill
		protected void uploadPost(Intent i, Context c) {}
		protected void uploadComment(Intent i, Context c) {}
		protected void deletePost(Intent i, Context c) {}
		protected void deleteComment(Intent i, Context c) {}
		protected void getPost(Intent i, Context c) {}
		protected void getComments(Intent i, Context c) {}
		protected void getComment(Intent i, Context c) {}
		protected void getFriendsList(Intent i, Context c) {}
		protected void getMyPosts(Intent i, Context c) {}
		protected void getUserInfo(Intent i, Context c) {}
		protected void login(Intent i, Context c) {}
		protected void logout(Intent i, Context c) {}
		protected void getOAuthUrl(Intent i, Context c) {}
		protected void search(Intent i, Context c) {}
		protected void getFriendsPosts(Intent i, Context c) {}
	}

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port, read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				System.out.println("Server received: " + ex.getRequestMethod() + " " + ex.getRequestURI());
				System.out.println("  X-Client: " + ex.getRequestHeaders().getFirst("X-Client"));
				System.out.println("  Authorization: " + ex.getRequestHeaders().getFirst("Authorization"));
				// Two lines, so the parser returns a list of two posts.
				byte[] body = "1 Morning ride, 12.4 km\n2 Hill loop, 31.0 km\n".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			IntentData data = new IntentData();
			data.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/posts");
			data.setText("rides & hills");
			data.setAdress(new String[] { "me@example.com" });
			data.setServiceFlag(IntentData.TWITTER_FLAG);
			data.selectedService(IntentData.ME2DAY_FLAG);
			Intent request = data.toRequestIntent();
			// This method code makes the wrapper call getPosts.
			request.putExtra(IntentSpec.METHOD, IntentSpec.METHOD_GET_POSTS_LIST);
			System.out.println("Request intent: " + request.getAction() + " " + request.getCategories() + ", to "
					+ Arrays.toString(request.getStringArrayExtra(Intent.EXTRA_EMAIL)));
			// A null Context, which getPosts never uses.
			new PostsService().executeMethod(request, null);
		} finally {
			// Stopped even when the request throws, so the port is freed.
			server.stop(0);
		}
	}
}
