/*
 * Stand-in for the weather service that WeatherXmlParser asks, http://www.google.com/ig/api?weather=<city>,
 * which cannot be had here. A small HTTP server on 127.0.0.1 that answers that request from the data
 * file cities.txt beside this file, in the XML the parser reads: current_conditions with condition,
 * temp_f, temp_c (computed from temp_f), humidity, icon and wind_condition, each as a data attribute.
 * A city the file does not name gets a reply without current_conditions. The app reaches it through the
 * JVM's proxy settings: http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 */
package weather;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WeatherServer implements HttpHandler {

	/** The data file, from the project's folder. */
	public static final File DATA = new File("stubs/weather/cities.txt");

	private final Map<String, String[]> mCities = new HashMap<String, String[]>();
	private final HttpServer mServer;

	/** Reads the data file and listens on 127.0.0.1 at port (0: a free one). */
	public WeatherServer(File data, int port) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) continue;
				String[] fields = line.split("\\|");
				mCities.put(fields[0].toLowerCase(), fields);
			}
		} finally {
			in.close();
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/ig/api", this);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		// Through a proxy the request names the whole URL; its query is the same either way.
		String query = exchange.getRequestURI().getRawQuery();
		String city = "";
		if (query != null && query.startsWith("weather="))
			city = URLDecoder.decode(query.substring("weather=".length()), "UTF-8");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather>");
		String[] c = mCities.get(city.toLowerCase());
		if (c == null) {
			xml.append("<problem_cause data=\"\"/>");
		} else {
			long tempC = Math.round((Integer.parseInt(c[2]) - 32) * 5 / 9.0);
			xml.append("<current_conditions>")
				.append("<condition data=\"").append(c[1]).append("\"/>")
				.append("<temp_f data=\"").append(c[2]).append("\"/>")
				.append("<temp_c data=\"").append(tempC).append("\"/>")
				.append("<humidity data=\"Humidity: ").append(c[3]).append("%\"/>")
				.append("<icon data=\"/ig/images/weather/").append(c[4]).append(".gif\"/>")
				.append("<wind_condition data=\"").append(c[5]).append("\"/>")
				.append("</current_conditions>");
		}
		xml.append("</weather></xml_api_reply>");
		byte[] body = xml.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
