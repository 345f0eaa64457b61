/*
 * STAND-IN for the retailer's backend (test and hand-run use only, not part of the app).
 * A small HTTP server on 127.0.0.1 that answers the library's calls from a data folder:
 * the feeds (url.json, menu, wizard, collections, loader, FAQ, app widget, environments) are
 * templates in <dataDir>/feeds, served under feedsPath (default /appmob/, the library's
 * Bouquet.TEMPLATE_PATH), where {{BASE}} becomes this server's own address; the web services
 * and the pages are computed from <dataDir>/catalogue.json (see Catalogue). Signing headers
 * (X-Cirrus-*) are ignored.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public final class BackendServer implements HttpHandler {

	private final HttpServer server;
	private final ExecutorService executor;
	private final File feeds;
	private final Catalogue catalogue;
	private final String cookieName;
	private final String feedsPath;

	private BackendServer(int port, File dataDir) throws IOException {
		feeds = new File(dataDir, "feeds");
		catalogue = new Catalogue(dataDir);
		String name = Catalogue.str(catalogue.root, "cookieName");
		cookieName = name == null ? "JSESSIONID" : name;
		String fp = Catalogue.str(catalogue.root, "feedsPath");
		feedsPath = fp == null ? "/appmob/" : fp;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
	}

	/** Starts the stand-in on 127.0.0.1 (port 0: any free port) serving the given data folder. */
	public static BackendServer start(int port, File dataDir) throws IOException {
		BackendServer s = new BackendServer(port, dataDir);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT, the media base to give the app */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ------------------------------------------------------------------ dispatch

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			route(ex);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", ("erreur du stand-in : " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		String base = base(ex);
		String cookie = cookie(ex);
		String method = ex.getRequestMethod();
		String last = path.substring(path.lastIndexOf('/') + 1);

		// ---- web services (JSON)
		if (path.startsWith("/ws/arbo/")) {
			List<Object> rayons = catalogue.arborescence(path.substring("/ws/arbo/".length()), base);
			json(ex, rayons == null ? 404 : 200, rayons == null ? new ArrayList<>() : rayons);
		} else if (path.equals("/ws/suggest")) {
			json(ex, 200, catalogue.suggestions(q.get("term")));
		} else if (path.equals("/ws/mixproduit")) {
			Map<String, String> params = "POST".equals(method) ? form(body(ex), charset(ex)) : q;
			json(ex, 200, catalogue.mix(params.get("dimensions"), base));
		} else if (path.equals("/ws/panier/nb")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("nbArticles", catalogue.nbArticles(cookie));
			json(ex, 200, m);
		} else if (path.equals("/ws/minipanier") || path.contains("ajax/getMiniPanier")) {
			json(ex, 200, catalogue.miniPanier(cookie, base));
		} else if (path.equals("/ws/client")) {
			json(ex, 200, catalogue.client(cookie));
		} else if (path.startsWith("/picalike/")) {
			scan(ex, base);
		// ---- feeds: templates from the data folder, under the library's template folder (/appmob/)
		} else if (path.equals(feedsPath + last) && !last.isEmpty() && new File(feeds, last).isFile()) {
			String text = new String(Files.readAllBytes(new File(feeds, last).toPath()), StandardCharsets.UTF_8);
			text = text.replace("{{BASE}}", base).replace("{{HOST}}", host(ex));
			String type = last.endsWith(".json") ? "application/json; charset=UTF-8" : "text/xml; charset=UTF-8";
			send(ex, 200, type, text.getBytes(StandardCharsets.UTF_8));
		// ---- images: a small solid placeholder, its colour taken from the path
		} else if (last.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
			send(ex, 200, "image/png", png(path));
		} else {
			Pages.page(this, ex, path, q, base, cookie);
		}
	}

	Catalogue catalogue() {
		return catalogue;
	}

	String cookieName() {
		return cookieName;
	}

	// ------------------------------------------------------------------ image scan

	/**
	 * Multipart upload to /picalike/magscan or /picalike/streetscan (parts key, limit, cat, image):
	 * the products of the catalogue closest in colour to the picture (only those of the rayon cat
	 * names, when given), in the magazine or street answer shape.
	 */
	private void scan(HttpExchange ex, String base) throws IOException {
		Map<String, byte[]> parts = multipart(ex);
		Map<String, Object> out = new LinkedHashMap<>();
		if (parts.get("key") == null || parts.get("key").length == 0) {
			out.put("error", "missing key");
			json(ex, 403, out);
			return;
		}
		BufferedImage image = parts.get("image") == null ? null : ImageIO.read(new ByteArrayInputStream(parts.get("image")));
		if (image == null) {
			out.put("error", "unreadable image");
			json(ex, 400, out);
			return;
		}
		String cat = parts.get("cat") == null ? null : new String(parts.get("cat"), StandardCharsets.UTF_8);
		int limit = parts.get("limit") == null ? 5 : Integer.parseInt(new String(parts.get("limit"), StandardCharsets.US_ASCII).trim());
		boolean street = ex.getRequestURI().getPath().contains("street");
		List<Map<String, Object>> found = catalogue.scan(meanColour(image), cat, limit);
		out.put("title", street ? "street scan" : "magazine scan");
		out.put("link", base + "/picalike/");
		out.put("description", found.size() + " produit(s) " + (cat == null ? "" : "dans " + cat));
		out.put("generator", "backend stand-in");
		out.put("requestID", digest(parts.get("image")));
		List<Object> results = new ArrayList<>();
		for (Map<String, Object> p : found) {
			String code = Catalogue.str(p, "codeM");
			Map<String, Object> r = new LinkedHashMap<>();
			if (!street) {
				r.put("id", code);
				r.put("url", Catalogue.img(base, "produit", code));
				r.put("suffix", ".png");
				r.put("w", p.get("w"));
				List<Object> urls = new ArrayList<>();
				urls.add(base + "/p/" + code);
				r.put("products", urls);
			} else {
				Map<String, Object> rayon = catalogue.rayons.get(Catalogue.str(p, "rayon"));
				r.put("name", Catalogue.str(p, "libelle"));
				r.put("id", code);
				r.put("img", Catalogue.img(base, "produit", code));
				r.put("location", base + "/p/" + code);
				r.put("w", p.get("w"));
				r.put("brand", Catalogue.str(p, "marque"));
				r.put("gender", Catalogue.str(rayon, "names").split("/")[0].toLowerCase(Locale.FRANCE));
				r.put("price", String.format(Locale.FRANCE, "%.2f", Catalogue.num(p, "prix")));
				r.put("extraimg", Catalogue.img(base, "produit", code + "_detail"));
			}
			results.add(r);
		}
		out.put("found", results);
		json(ex, 200, out);
	}

	private static int[] meanColour(BufferedImage img) {
		long r = 0, g = 0, b = 0, n = 0;
		int stepX = Math.max(1, img.getWidth() / 64), stepY = Math.max(1, img.getHeight() / 64);
		for (int y = 0; y < img.getHeight(); y += stepY) {
			for (int x = 0; x < img.getWidth(); x += stepX) {
				int c = img.getRGB(x, y);
				r += c >> 16 & 255;
				g += c >> 8 & 255;
				b += c & 255;
				n++;
			}
		}
		return new int[] {(int) (r / n), (int) (g / n), (int) (b / n)};
	}

	private static String digest(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < 8; k++) {
				sb.append(String.format("%02x", d[k]));
			}
			return sb.toString();
		} catch (Exception e) {
			return "0";
		}
	}

	/** parts of a multipart/form-data body, by name */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = new LinkedHashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return parts;
		}
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] body = body(ex);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			int nameAt = headers.indexOf("name=\"");
			if (nameAt >= 0) {
				String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
				int from = headersEnd + 4, to = next - 2; // the CRLF before the delimiter
				byte[] data = new byte[Math.max(0, to - from)];
				System.arraycopy(body, from, data, 0, data.length);
				parts.put(name, data);
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int k = from; k <= hay.length - needle.length; k++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[k + j] != needle[j]) {
					continue outer;
				}
			}
			return k;
		}
		return -1;
	}

	// ------------------------------------------------------------------ request helpers

	/** the address the client used (so an emulator on 10.0.2.2 gets URLs it can reach) */
	private String base(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (h == null || h.isEmpty() ? "127.0.0.1:" + getPort() : h);
	}

	private String host(HttpExchange ex) {
		String b = base(ex).substring("http://".length());
		return b.contains(":") ? b.substring(0, b.lastIndexOf(':')) : b;
	}

	/** the session cookie's value; every Cookie header counts, "$" attributes are skipped */
	private String cookie(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers == null) {
			return null;
		}
		for (String h : headers) {
			for (String c : h.split("[;,]")) {
				int eq = c.indexOf('=');
				if (eq > 0 && c.substring(0, eq).trim().equals(cookieName)) {
					return c.substring(eq + 1).trim().replace("\"", "");
				}
			}
		}
		return null;
	}

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** a form body's charset: the one named in Content-Type, else ISO-8859-1 (the form default) */
	private static Charset charset(HttpExchange ex) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).contains("charset=")) {
			return Charset.forName(type.substring(type.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).split(";")[0].trim());
		}
		return StandardCharsets.ISO_8859_1;
	}

	private static Map<String, String> form(byte[] body, Charset cs) throws IOException {
		return form(new String(body, StandardCharsets.ISO_8859_1), cs);
	}

	static Map<String, String> form(String raw, Charset cs) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), cs.name()), URLDecoder.decode(pair.substring(eq + 1), cs.name()));
			} else if (!pair.isEmpty()) {
				m.put(URLDecoder.decode(pair, cs.name()), "");
			}
		}
		return m;
	}

	// ------------------------------------------------------------------ answers

	static void json(HttpExchange ex, int status, Object value) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	/** a 16x16 solid PNG whose colour depends on the path, so images tell apart */
	static byte[] png(String path) throws IOException {
		int h = path.hashCode();
		int r = 64 + (h & 127), g = 64 + (h >> 8 & 127), b = 64 + (h >> 16 & 127);
		int size = 16;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(r);
				raw.write(g);
				raw.write(b);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(z);
		dz.write(raw.toByteArray());
		dz.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(size);
		d.writeInt(size);
		d.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
