package shopserver;

import java.util.HashMap;
import java.util.Map;

/** Takes endpoints of the stand-in server down: until close, each answers 404, a network error to the app. */
public final class Outage implements AutoCloseable {
	private final ShopServer server;
	private final Map<String, ShopServer.Endpoint> down = new HashMap<>();

	public Outage(ShopServer server, String... names) {
		this.server = server;
		synchronized (server) {
			for (String name : names) {
				down.put(name, server.endpoints.remove(name));
			}
		}
	}

	@Override
	public void close() {
		synchronized (server) {
			server.endpoints.putAll(down);
		}
	}
}
