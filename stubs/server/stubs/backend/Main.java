/*
 * STAND-IN for the retailer's backend (test and hand-run use only, not part of the app).
 * Starts BackendServer by hand:
 *   java -cp target/test-classes stubs.backend.Main [port] [dataDir]
 * (defaults: 8080 and stubs/data/backend), then run the app with -Dles3suisses.media=http://127.0.0.1:PORT
 */
package stubs.backend;

import java.io.File;
import java.io.IOException;

public final class Main {

	private Main() {
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/data/backend");
		BackendServer server = start(port, data);
		System.out.println("backend stand-in on " + server.getBaseUrl() + " (data " + data.getAbsolutePath() + ")");
		System.out.println("url.json: " + server.getBaseUrl() + "/appmob/url.json");
	}

	/** Starts the stand-in on 127.0.0.1; port 0 picks a free port (read it with getPort()). */
	public static BackendServer start(int port, File dataDir) throws IOException {
		return BackendServer.start(port, dataDir);
	}
}
