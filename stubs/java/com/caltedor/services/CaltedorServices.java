// Stand-in for the Caltedor web services that the app calls (they can't be had here): a small HTTP server
// on this machine that computes its answers from the data folder stubs/data and the request.
// Run it alone from the project's root, after the build: java -cp target/classes com.caltedor.services.CaltedorServices
package com.caltedor.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaltedorServices {
	public static final int PORT = 8370;

	private final File dataDir;
	private final HttpServer server;
	private final List<Map<String, String>> downloads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());

	public CaltedorServices(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new CaltedorServices(new File("stubs/data"), PORT);
		System.out.println("Caltedor services stand-in on http://localhost:" + PORT);
	}

	public void stop() {
		server.stop(0);
	}

	/** The SyncDownloads pings received, each with its query's fields. */
	public List<Map<String, String>> downloads() {
		return downloads;
	}

	/** The registration JSON bodies received. */
	public List<String> registrations() {
		return registrations;
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = fields(new String(body, StandardCharsets.UTF_8));
		File image = new File(dataDir, "images/" + new File(path).getName());
		if (path.equals("/Services/SyncDownloads.aspx")) {
			downloads.add(query);
			answer(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/Services/GetImagesUpdates.aspx")) {
			json(exchange, modules(form.get("ApplicationID"), form.get("MajDate"), "http://" + exchange.getRequestHeaders().getFirst("Host")));
		} else if (path.equals("/Services/GetTags.aspx")) {
			json(exchange, tags(form.get("ApplicationID")));
		} else if (path.equals("/Services/RegisterDevice.aspx")) {
			registrations.add(new String(body, StandardCharsets.UTF_8));
			answer(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/Images/") && image.isFile()) {
			answer(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
		} else {
			answer(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** modules.tsv: ApplicationID, ModuleID, InsertDate (yyyy/MM/dd), image file; those inserted after majDate. */
	private String modules(String applicationId, String majDate, String base) throws IOException, ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		long after = format.parse(majDate).getTime();
		List<String> items = new ArrayList<String>();
		for (String[] row : rows("modules.tsv")) {
			long inserted = format.parse(row[2]).getTime();
			if (row[0].equals(applicationId) && inserted > after) {
				items.add("{\"ModuleID\":" + row[1] + ",\"InsertDate\":" + inserted / 1000
						+ ",\"FilePath\":" + quote(base + "/Images/" + row[3]) + "}");
			}
		}
		return "[" + String.join(",", items) + "]";
	}

	/** tags.tsv: ApplicationID, ID, Title, Description, Latitude, Longitude, Telephone; those of the application. */
	private String tags(String applicationId) throws IOException {
		List<String> items = new ArrayList<String>();
		for (String[] row : rows("tags.tsv")) {
			if (row[0].equals(applicationId)) {
				items.add("{\"ID\":" + row[1] + ",\"Title\":" + quote(row[2]) + ",\"Description\":" + quote(row[3])
						+ ",\"Latitude\":" + row[4] + ",\"Longitude\":" + row[5] + ",\"Telephone\":" + quote(row[6]) + "}");
			}
		}
		return "[" + String.join(",", items) + "]";
	}

	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dataDir, file).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	private static Map<String, String> fields(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] nameValue = pair.split("=", 2);
				fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void json(HttpExchange exchange, String json) throws IOException {
		answer(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
