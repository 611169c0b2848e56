package shopserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Until close, the named endpoints of the stand-in server answer this reply; null answers a body
 * of "null", which the app's parsers read as an empty one. hits counts the requests so answered.
 */
public final class Reply implements AutoCloseable {
	private final ShopServer server;
	private final Map<String, ShopServer.Endpoint> kept = new HashMap<>();
	public volatile int hits;

	public Reply(ShopServer server, Map<String, Object> reply, String... names) {
		this.server = server;
		synchronized (server) {
			for (String name : names) {
				kept.put(name, server.endpoints.put(name, p -> {
					hits++;
					return reply;
				}));
			}
		}
	}

	@Override
	public void close() {
		synchronized (server) {
			server.endpoints.putAll(kept);
		}
	}
}
