// Stand-in for the sync server, which can't be run here: keeps in memory the tables and rows
// that WinkClient sends, on 127.0.0.1 only (port from -Dport, default 8080).
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SyncServer {
	static Map<String, String> schemaETags = new HashMap<>();
	static Map<String, Map<String, JSONObject>> tables = new HashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("port", 8080)), 0);
		server.createContext("/", SyncServer::handle);
		server.start();
	}

	// .../tables/{tableId} creates the table, .../tables/{tableId}/ref/{schemaETag}/rows stores rows.
	static void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/tables/")[1].split("/");
		JSONObject answer = new JSONObject();
		int status = 200;
		try {
			JSONArray body = new JSONArray(exchange.getRequestBody());
			if (path.length == 1) {
				schemaETags.put(path[0], UUID.randomUUID().toString());
				tables.put(path[0], new HashMap<>());
				answer.put("schemaETag", schemaETags.get(path[0]));
				System.out.println("table " + path[0] + " created with " + body.size() + " columns");
			} else if (path[2].equals(schemaETags.get(path[0]))) {
				for (Object row : body) {
					tables.get(path[0]).put(((JSONObject) row).getString("_id"), (JSONObject) row);
				}
				answer.put("count", body.size());
				System.out.println(body.size() + " rows stored in " + path[0]);
			} else {
				status = 409;
				System.out.println("refused rows for " + path[0] + ", stale schemaETag " + path[2]);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(status, 0);
		exchange.getResponseBody().write(answer.toString().getBytes("UTF-8"));
		exchange.close();
	}
}
