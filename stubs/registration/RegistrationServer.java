/*
 * Stand-in for the registration server that RegisterActivity asks about 15-character codes; the
 * real one can't be had here. It answers every registration request on this machine, and always
 * refuses: its rc header is never S. The app reaches it through Java's http.proxyHost and
 * http.proxyPort settings, pointed at this machine, so the code keeps its own address.
 */
package registration;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class RegistrationServer {
	private final HttpServer server;

	/** Starts on the loopback address; port 0 takes a free one. */
	public RegistrationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/register/brainwavetuner/register.php", exchange -> {
			exchange.getResponseHeaders().set("rc", "F");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
