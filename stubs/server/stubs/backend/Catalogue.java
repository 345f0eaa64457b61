/*
 * STAND-IN for the retailer's backend (test and hand-run use only, not part of the app).
 * The catalogue read from <dataDir>/catalogue.json, and every answer the stand-in computes from it:
 * arborescence, search suggestions, product mix, baskets, clients, advantage codes, image scan.
 */
package stubs.backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unchecked")
final class Catalogue {

	static final String CATALOGUE_PATH = "/FrontOfficePortail/catalogue_fra/";

	final Map<String, Object> root;
	/** rayon path -> rayon node; nodes also get "parent" and "names" (Femme/Robes/) */
	final Map<String, Map<String, Object>> rayons = new LinkedHashMap<>();
	final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
	/** session cookie value -> client record (with its "panier" lines, changed by the pages) */
	final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
	private final AtomicInteger anonymous = new AtomicInteger();

	Catalogue(File dataDir) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
		root = (Map<String, Object>) Json.parse(text);
		for (Object o : list(root, "rayons")) {
			index((Map<String, Object>) o, null);
		}
		for (Object o : list(root, "products")) {
			Map<String, Object> p = (Map<String, Object>) o;
			products.put(str(p, "codeM"), p);
		}
		for (Object o : list(root, "clients")) {
			Map<String, Object> c = (Map<String, Object>) o;
			// the lines are copied so the pages can change them without touching the parsed data
			Map<String, Object> copy = new LinkedHashMap<>(c);
			List<Object> lines = new ArrayList<>();
			for (Object l : list(c, "panier")) {
				lines.add(new LinkedHashMap<>((Map<String, Object>) l));
			}
			copy.put("panier", lines);
			sessions.put(str(c, "session"), copy);
		}
	}

	private void index(Map<String, Object> node, Map<String, Object> parent) {
		node.put("parent", parent);
		node.put("names", (parent == null ? "" : parent.get("names")) + str(node, "name") + "/");
		rayons.put(str(node, "path"), node);
		for (Object c : list(node, "children")) {
			index((Map<String, Object>) c, node);
		}
	}

	// ---------------------------------------------------------------- helpers

	static List<Object> list(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v instanceof List ? (List<Object>) v : Collections.emptyList();
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? null : v.toString();
	}

	static Double num(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : null;
	}

	/** lower case, accents removed: "Soirée" -> "soiree" */
	static String fold(String s) {
		if (s == null) {
			return "";
		}
		String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return n.toLowerCase(Locale.ROOT).trim();
	}

	static Set<String> tokens(String s) {
		Set<String> t = new LinkedHashSet<>();
		for (String w : fold(s).split("[\\s,;]+")) {
			if (!w.isEmpty()) {
				t.add(w);
			}
		}
		return t;
	}

	/** the words a product answers to: its own dimensions and those of its rayon and the rayon's parents */
	Set<String> productTokens(Map<String, Object> p) {
		Set<String> t = new HashSet<>();
		for (Object d : list(p, "dimensions")) {
			t.addAll(tokens(d.toString()));
		}
		for (Map<String, Object> r = rayons.get(str(p, "rayon")); r != null; r = (Map<String, Object>) r.get("parent")) {
			t.addAll(tokens(str(r, "dimension")));
		}
		return t;
	}

	static int score(Set<String> wanted, Set<String> have) {
		int s = 0;
		for (String w : wanted) {
			if (have.contains(w)) {
				s++;
			}
		}
		return s;
	}

	static Set<String> dims(Map<String, Object> m) {
		Set<String> t = new HashSet<>();
		for (Object d : list(m, "dimensions")) {
			t.addAll(tokens(d.toString()));
		}
		return t;
	}

	/** the items of a list that match at least one wanted word, best match first (stable) */
	private List<Map<String, Object>> ranked(List<Map<String, Object>> items, final Set<String> wanted, final boolean product) {
		final Map<Map<String, Object>, Integer> scores = new IdentityHashMap<>();
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : items) {
			int s = score(wanted, product ? productTokens(m) : dims(m));
			if (s > 0) {
				scores.put(m, s);
				out.add(m);
			}
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return scores.get(b) - scores.get(a);
			}
		});
		return out;
	}

	private static List<Map<String, Object>> maps(List<Object> l) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Object o : l) {
			out.add((Map<String, Object>) o);
		}
		return out;
	}

	static String img(String base, String kind, String id) {
		return base + "/img/" + kind + "/" + id + ".png";
	}

	/** the products matching space-separated dimensions, best first */
	List<Map<String, Object>> productsFor(String dimensions) {
		return ranked(new ArrayList<>(products.values()), tokens(dimensions), true);
	}

	// ---------------------------------------------------------------- arborescence

	/** the sub-rayons of a catalogue path ("femme/robes"), or null for an unknown path */
	List<Object> arborescence(String path, String base) {
		Map<String, Object> node = rayons.get(trimSlashes(path));
		if (node == null) {
			return null;
		}
		List<Object> out = new ArrayList<>();
		for (Object o : list(node, "children")) {
			Map<String, Object> c = (Map<String, Object>) o;
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("categName", str(c, "name"));
			r.put("categUrl", str(c, "path"));
			r.put("imageUrl", img(base, "rayon", str(c, "id")));
			r.put("imageRayonUrl", img(base, "rayon", str(c, "id") + "_bandeau"));
			r.put("idRayon", str(c, "id"));
			r.put("dimension", str(c, "dimension"));
			out.add(r);
		}
		return out;
	}

	static String trimSlashes(String p) {
		String s = p == null ? "" : p;
		while (s.startsWith("/")) {
			s = s.substring(1);
		}
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/** products of a rayon and of its sub-rayons */
	List<Map<String, Object>> productsOf(String path) {
		String p = trimSlashes(path);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> prod : products.values()) {
			String r = str(prod, "rayon");
			if (r != null && (r.equals(p) || r.startsWith(p + "/"))) {
				out.add(prod);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- search

	/** products whose label, rayon names or dimensions contain the term */
	List<Map<String, Object>> search(String term) {
		String t = fold(term);
		List<Map<String, Object>> out = new ArrayList<>();
		if (t.isEmpty()) {
			return out;
		}
		for (Map<String, Object> p : products.values()) {
			Map<String, Object> r = rayons.get(str(p, "rayon"));
			String hay = fold(str(p, "libelle")) + " " + fold(r == null ? "" : str(r, "names")) + " " + productTokens(p);
			if (hay.contains(t)) {
				out.add(p);
			}
		}
		return out;
	}

	/** suggestions: SEARCH terms from product labels, then a SUBTITLE and LINK entries for matching rayons */
	List<Object> suggestions(String term) {
		String t = fold(term);
		List<Object> out = new ArrayList<>();
		if (t.isEmpty()) {
			return out;
		}
		int max = num(root, "maxSuggestions") == null ? 5 : num(root, "maxSuggestions").intValue();
		Set<String> seen = new LinkedHashSet<>();
		for (Map<String, Object> p : products.values()) {
			String label = str(p, "libelle").toLowerCase(Locale.FRANCE);
			if (fold(label).contains(t) && seen.size() < max) {
				seen.add(label);
			}
		}
		for (String s : seen) {
			out.add(suggestion(s, "SEARCH", null));
		}
		List<Object> links = new ArrayList<>();
		for (Map<String, Object> r : rayons.values()) {
			if (fold(str(r, "name")).contains(t) && links.size() < max) {
				String names = str(r, "names");
				links.add(suggestion(names.substring(0, names.length() - 1).replace("/", " > "), "LINK",
						CATALOGUE_PATH + str(r, "path")));
			}
		}
		if (!links.isEmpty()) {
			out.add(suggestion(str(root, "suggestionRayonsTitle"), "SUBTITLE", null));
			out.addAll(links);
		}
		return out;
	}

	private static Map<String, Object> suggestion(String title, String type, String link) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("title", title);
		m.put("type", type);
		if (link != null) {
			m.put("link", link);
		}
		return m;
	}

	// ---------------------------------------------------------------- product mix

	Map<String, Object> produit(Map<String, Object> p, String base) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("libelle", str(p, "libelle"));
		m.put("urlFicheProduit", "/p/" + str(p, "codeM"));
		m.put("codeMct", str(p, "codeMct"));
		m.put("codeMc", str(p, "codeMc"));
		m.put("codeM", str(p, "codeM"));
		Double prix = num(p, "prix");
		Double barre = num(p, "prixBarre");
		m.put("prixYcD34mc", prix);
		if (barre != null && prix != null && barre > prix) {
			m.put("prixBarre4Mc", barre);
			// a product may state its own rate; "txReduc": null sends the struck price without one
			m.put("txReduc4Mc", p.containsKey("txReduc") ? p.get("txReduc") : "-" + Math.round((1 - prix / barre) * 100) + "%");
		}
		m.put("visuel", img(base, "produit", str(p, "codeM")));
		return m;
	}

	/**
	 * The mix for space-separated dimensions: total looks, lines of products, promotions and a
	 * video that match at least one dimension, best first; nothing matches -> an empty list.
	 */
	Map<String, Object> mix(String dimensions, String base) {
		Set<String> wanted = tokens(dimensions);
		List<Map<String, Object>> looks = ranked(maps(list(root, "looks")), wanted, false);
		List<Map<String, Object>> prods = ranked(new ArrayList<>(products.values()), wanted, true);
		List<Map<String, Object>> promos = ranked(maps(list(root, "promotions")), wanted, false);
		List<Map<String, Object>> videos = ranked(maps(list(root, "videos")), wanted, false);

		List<Object> blocks = new ArrayList<>();
		Set<String> shown = new HashSet<>();
		List<Object> lookBlocks = new ArrayList<>();
		for (int k = 0; k < looks.size() && k < 2; k++) {
			Map<String, Object> look = looks.get(k);
			Map<String, Object> b = new LinkedHashMap<>();
			b.put("type", k == 0 ? "TOTALLOOK_LEFT" : "TOTALLOOK_RIGHT");
			b.put("urlImage", img(base, "look", str(look, "id")));
			b.put("url", "/look/" + str(look, "id"));
			List<Object> ps = new ArrayList<>();
			for (Object ref : list(look, "produits")) {
				Map<String, Object> p = products.get(ref.toString());
				if (p != null) {
					ps.add(produit(p, base));
					shown.add(ref.toString());
				}
			}
			b.put("produits", ps);
			lookBlocks.add(b);
		}
		List<Object> lines = new ArrayList<>();
		List<Object> row = new ArrayList<>();
		int perLine = 3;
		for (Map<String, Object> p : prods) {
			if (shown.contains(str(p, "codeM"))) {
				continue;
			}
			row.add(produit(p, base));
			if (row.size() == perLine) {
				lines.add(line(row));
				row = new ArrayList<>();
			}
		}
		if (!row.isEmpty()) {
			lines.add(line(row));
		}
		List<Object> promoBlocks = new ArrayList<>();
		List<Object> ps = new ArrayList<>();
		for (Map<String, Object> pr : promos) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("libelle", str(pr, "libelle"));
			m.put("visuel", img(base, "promo", str(pr, "id")));
			m.put("url", "/promo/" + str(pr, "id"));
			ps.add(m);
		}
		// lines in the order of the catalogue's "promoLines" (LINEPROMO_LEFT/RIGHT take up to three
		// promotions, LINEPROMO one), again from its start while promotions are left; without the
		// list, a LINEPROMO_LEFT line of three when there are three, then LINEPROMO lines
		List<Object> shapes = list(root, "promoLines");
		for (int k = 0; !ps.isEmpty(); k++) {
			String shape = !shapes.isEmpty() ? shapes.get(k % shapes.size()).toString()
					: ps.size() >= 3 && k == 0 ? "LINEPROMO_LEFT" : "LINEPROMO";
			int n = Math.min(shape.equals("LINEPROMO") ? 1 : 3, ps.size());
			promoBlocks.add(promo(shape, ps.subList(0, n)));
			ps = ps.subList(n, ps.size());
		}
		List<Object> videoBlocks = new ArrayList<>();
		if (!videos.isEmpty()) {
			Map<String, Object> v = videos.get(0);
			Map<String, Object> b = new LinkedHashMap<>();
			b.put("type", "VIDEO");
			b.put("url", base + "/video/" + str(v, "id") + ".mp4");
			b.put("urlImage", img(base, "video", str(v, "id")));
			videoBlocks.add(b);
		}
		// look, line, promos, look, line, video, then whatever is left
		List<List<Object>> order = Arrays.asList(lookBlocks, lines, promoBlocks, lookBlocks, lines, videoBlocks);
		for (List<Object> from : order) {
			if (!from.isEmpty()) {
				blocks.add(from.remove(0));
			}
		}
		blocks.addAll(lines);
		blocks.addAll(promoBlocks);
		blocks.addAll(videoBlocks);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("mixproduit", blocks);
		return out;
	}

	private static Map<String, Object> line(List<Object> produits) {
		Map<String, Object> b = new LinkedHashMap<>();
		b.put("type", "LINEPRODUCT");
		b.put("produits", produits);
		return b;
	}

	private static Map<String, Object> promo(String type, List<Object> promos) {
		Map<String, Object> b = new LinkedHashMap<>();
		b.put("type", type);
		b.put("promos", new ArrayList<>(promos));
		return b;
	}

	// ---------------------------------------------------------------- sessions, basket, client

	Map<String, Object> session(String cookie) {
		return cookie == null ? null : sessions.get(cookie);
	}

	/** a new anonymous session, for a first add to basket without a cookie */
	synchronized String newSession() {
		String id = "anonyme-" + anonymous.incrementAndGet();
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("session", id);
		s.put("panier", new ArrayList<>());
		sessions.put(id, s);
		return id;
	}

	Map<String, Object> clientBySession(String cookie) {
		Map<String, Object> s = session(cookie);
		return s == null || str(s, "numeroClient") == null ? null : s;
	}

	Map<String, Object> clientByLogin(String email, String password) {
		for (Map<String, Object> s : sessions.values()) {
			if (email != null && email.equalsIgnoreCase(str(s, "email")) && password != null && password.equals(str(s, "motDePasse"))) {
				return s;
			}
		}
		return null;
	}

	/** the client record as the library reads it; an unknown session gives an empty client */
	Map<String, Object> client(String cookie) {
		Map<String, Object> s = clientBySession(cookie);
		Map<String, Object> m = new LinkedHashMap<>();
		if (s == null) {
			m.put("empty", Boolean.TRUE);
			return m;
		}
		for (String k : new String[] {"civilite", "email", "nomIndividu", "numeroClient", "prenomIndividu"}) {
			m.put(k, str(s, k));
		}
		m.put("empty", Boolean.FALSE);
		m.put("top4E", Boolean.TRUE.equals(s.get("top4E")));
		m.put("topInfosCommerciales", Boolean.TRUE.equals(s.get("topInfosCommerciales")));
		return m;
	}

	/** number of articles: the sum of the line quantities of the session's basket */
	int nbArticles(String cookie) {
		int n = 0;
		Map<String, Object> s = session(cookie);
		if (s != null) {
			synchronized (s) {
				for (Object o : list(s, "panier")) {
					Double q = num((Map<String, Object>) o, "quantite");
					n += q == null ? 1 : q.intValue();
				}
			}
		}
		return n;
	}

	Map<String, Object> miniPanier(String cookie, String base) {
		Map<String, Object> s = session(cookie);
		List<Object> lines = new ArrayList<>();
		double total = 0;
		if (s != null) {
			synchronized (s) {
				for (Object o : list(s, "panier")) {
					Map<String, Object> l = (Map<String, Object>) o;
					Map<String, Object> p = products.get(str(l, "ref"));
					if (p == null) {
						continue;
					}
					double q = num(l, "quantite") == null ? 1 : num(l, "quantite");
					double prix = num(p, "prix");
					double barre = num(p, "prixBarre") == null ? prix : num(p, "prixBarre");
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("libelle", str(p, "libelle"));
					m.put("prixBarreTotal", barre * q);
					m.put("prixBrut", prix);
					m.put("prixBarre", barre);
					m.put("prixBrutTotal", prix * q);
					m.put("quantite", q);
					m.put("referenceCommerciale", str(p, "codeM"));
					m.put("urlFicheProduit", "/p/" + str(p, "codeM"));
					m.put("urlVisuel", img(base, "produit", str(p, "codeM")));
					m.put("libelleColoris", str(p, "coloris"));
					m.put("libelleTaille", str(l, "taille") != null ? str(l, "taille") : str(p, "taille"));
					lines.add(m);
					total += prix * q;
				}
			}
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("nbLignes", lines.size());
		m.put("totalPrixBrut", Math.round(total * 100) / 100.0);
		m.put("lignePanier", lines);
		return m;
	}

	/** adds one article of a product to the session's basket; false for an unknown product */
	boolean addToBasket(String cookie, String ref, String taille) {
		Map<String, Object> s = session(cookie);
		if (s == null || !products.containsKey(ref)) {
			return false;
		}
		synchronized (s) {
			List<Object> lines = (List<Object>) s.get("panier");
			for (Object o : lines) {
				Map<String, Object> l = (Map<String, Object>) o;
				if (ref.equals(str(l, "ref"))) {
					l.put("quantite", (num(l, "quantite") == null ? 1 : num(l, "quantite")) + 1);
					return true;
				}
			}
			Map<String, Object> l = new LinkedHashMap<>();
			l.put("ref", ref);
			l.put("quantite", 1.0);
			if (taille != null) {
				l.put("taille", taille);
			}
			lines.add(l);
		}
		return true;
	}

	/**
	 * Applies an advantage code to the session's basket. Returns the message the basket page
	 * shows: accepted (with the discount), minimum not reached, or unknown code.
	 */
	String applyCode(String cookie, String code) {
		Map<String, Object> c = null;
		for (Object o : list(root, "codesAvantage")) {
			if (fold(str((Map<String, Object>) o, "code")).equals(fold(code))) {
				c = (Map<String, Object>) o;
			}
		}
		if (c == null) {
			return "Le code " + code + " n'existe pas.";
		}
		double total = num(miniPanier(cookie, ""), "totalPrixBrut");
		double min = num(c, "minimum") == null ? 0 : num(c, "minimum");
		if (total < min) {
			return String.format(Locale.FRANCE, "Le code %s demande %.2f € d'achats.", str(c, "code"), min);
		}
		Map<String, Object> s = session(cookie);
		if (s != null) {
			s.put("codeAvantage", str(c, "code"));
		}
		double remise = Math.round(total * num(c, "taux")) / 100.0;
		return String.format(Locale.FRANCE, "Code %s appliqué : %s (-%.2f €).", str(c, "code"), str(c, "libelle"), remise);
	}

	// ---------------------------------------------------------------- image scan

	/**
	 * Products closest in colour to the picture's mean colour; street scans keep only the products
	 * of the rayon named by cat ("Femme/Maillots de bain/"). w = 1 - colour distance.
	 */
	List<Map<String, Object>> scan(int[] rgb, String cat, int limit) {
		final Map<Map<String, Object>, Double> w = new IdentityHashMap<>();
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : products.values()) {
			if (cat != null) {
				Map<String, Object> r = rayons.get(str(p, "rayon"));
				if (r == null || !fold(str(r, "names")).startsWith(fold(cat))) {
					continue;
				}
			}
			int c = Integer.parseInt(str(p, "couleur").substring(1), 16);
			double dr = rgb[0] - (c >> 16 & 255), dg = rgb[1] - (c >> 8 & 255), db = rgb[2] - (c & 255);
			double d = Math.sqrt(dr * dr + dg * dg + db * db) / Math.sqrt(3 * 255 * 255);
			w.put(p, Math.round((1 - d) * 100) / 100.0);
			out.add(p);
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(w.get(b), w.get(a));
			}
		});
		List<Map<String, Object>> top = new ArrayList<>();
		for (int k = 0; k < out.size() && k < limit; k++) {
			Map<String, Object> copy = new LinkedHashMap<>(out.get(k));
			copy.put("w", w.get(out.get(k)));
			top.add(copy);
		}
		return top;
	}
}
