// Stand-in for the game's server: serves the question database and its images
// from a folder, on localhost. GET /database answers the current version, the
// database file's address and MD5 and the image folder's address (404 when the
// folder holds no database); other paths serve the folder's files.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GameServer {
	public static final String DATABASE = "CYGdatabase.sqlite";
	private final File folder;
	private final HttpServer server;

	// folder holds DATABASE, a file "version" and the folder images/
	public GameServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path);
		byte[] body;
		int code = 200;
		if (path.equals("/database") && new File(folder, DATABASE).isFile()) {
			body = databaseAnswer().getBytes(StandardCharsets.UTF_8);
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else {
			code = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String databaseAnswer() throws IOException {
		String base = "http://localhost:" + server.getAddress().getPort() + "/";
		String version = new String(Files.readAllBytes(new File(folder, "version").toPath()),
				StandardCharsets.UTF_8).trim();
		return "{\"status\":1,\"data\":{\"version\":\"" + version + "\",\"dbpath\":\"" + base
				+ DATABASE + "\",\"imageprefixpath\":\"" + base + "images/\",\"md5checksum\":\""
				+ md5(new File(folder, DATABASE)) + "\"}}";
	}

	private static String md5(File file) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
