/*
 * STAND-IN for the retailer's backend (test and hand-run use only, not part of the app).
 * The plain HTML pages the app's WebViews load (product, rayon, look, promotion, search results,
 * basket, account and legal pages), computed from the catalogue; unknown paths answer 404, which
 * is what the library's page status check looks at.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Pages {

	private Pages() {
	}

	static void page(BackendServer server, HttpExchange ex, String path, Map<String, String> q, String base, String cookie) throws IOException {
		Catalogue c = server.catalogue();
		Map<String, Object> pages = (Map<String, Object>) c.root.get("pages");
		Map<String, Object> client = c.clientBySession(cookie);
		String sessionPrefix = "/sc/";

		if (path.equals("/tc/TunnelCommande/ajout")) {
			if (c.session(cookie) == null) {
				cookie = c.newSession();
				setCookie(server, ex, cookie, false);
			}
			String msg = c.addToBasket(cookie, q.get("ref"), q.get("taille")) ? "Article ajouté au panier." : "Produit inconnu : " + q.get("ref");
			basket(server, ex, cookie, base, msg);
		} else if (path.equals("/tc/TunnelCommande/panier")) {
			String msg = q.containsKey("codeAvantage") ? c.applyCode(cookie, q.get("codeAvantage")) : null;
			basket(server, ex, cookie, base, msg);
		} else if (path.startsWith("/p/") && c.products.containsKey(path.substring(3))) {
			Map<String, Object> p = c.products.get(path.substring(3));
			Map<String, Object> v = c.produit(p, base);
			StringBuilder b = new StringBuilder();
			b.append("<img src=\"").append(v.get("visuel")).append("\" width=\"160\">");
			b.append("<p class=\"prix\">").append(price(Catalogue.num(p, "prix"))).append("</p>");
			if (v.get("prixBarre4Mc") != null) {
				b.append("<p><s>").append(price((Double) v.get("prixBarre4Mc"))).append("</s> ").append(v.get("txReduc4Mc") == null ? "" : v.get("txReduc4Mc")).append("</p>");
			}
			b.append("<p>Coloris : ").append(esc(Catalogue.str(p, "coloris"))).append(" — Taille : ").append(esc(Catalogue.str(p, "taille"))).append("</p>");
			b.append("<p><a id=\"ajout\" href=\"/tc/TunnelCommande/ajout?ref=").append(Catalogue.str(p, "codeM")).append("\">Ajouter au panier</a></p>");
			html(ex, 200, Catalogue.str(p, "libelle"), b.toString());
		} else if (path.startsWith(Catalogue.CATALOGUE_PATH) && c.rayons.containsKey(Catalogue.trimSlashes(path.substring(Catalogue.CATALOGUE_PATH.length())))) {
			String rp = Catalogue.trimSlashes(path.substring(Catalogue.CATALOGUE_PATH.length()));
			Map<String, Object> r = c.rayons.get(rp);
			StringBuilder b = new StringBuilder("<ul class=\"rayons\">");
			for (Object o : Catalogue.list(r, "children")) {
				Map<String, Object> child = (Map<String, Object>) o;
				b.append("<li><a href=\"").append(Catalogue.CATALOGUE_PATH).append(Catalogue.str(child, "path")).append("\">")
						.append(esc(Catalogue.str(child, "name"))).append("</a></li>");
			}
			b.append("</ul>");
			html(ex, 200, Catalogue.str(r, "name"), b + products(c.productsOf(rp)));
		} else if (path.equals("/recherche")) {
			String term = q.get("searchTerms");
			List<Map<String, Object>> found = c.search(term);
			String title = found.isEmpty() ? Catalogue.str(c.root, "noResultTitle") : "Recherche : " + term;
			html(ex, 200, title, "<p>" + found.size() + " produit(s) pour « " + esc(term) + " »</p>" + products(found));
		} else if (path.startsWith("/look/") || path.startsWith("/promo/")) {
			String kind = path.startsWith("/look/") ? "looks" : "promotions";
			String id = path.substring(path.indexOf('/', 1) + 1);
			for (Object o : Catalogue.list(c.root, kind)) {
				Map<String, Object> m = (Map<String, Object>) o;
				if (id.equals(Catalogue.str(m, "id"))) {
					List<Map<String, Object>> ps = new ArrayList<>();
					if (kind.equals("looks")) {
						for (Object ref : Catalogue.list(m, "produits")) {
							ps.add(c.products.get(ref.toString()));
						}
					} else {
						ps = c.productsFor(String.join(" ", (List<String>) (List<?>) Catalogue.list(m, "dimensions")));
					}
					html(ex, 200, Catalogue.str(m, "libelle"), products(ps));
					return;
				}
			}
			notFound(ex, path);
		} else if (path.equals("/sc/connexion")) {
			Map<String, Object> found = c.clientByLogin(q.get("email"), q.get("motDePasse"));
			if (found != null) {
				setCookie(server, ex, Catalogue.str(found, "session"), false);
				html(ex, 200, "Mon compte", "<p>Bonjour " + esc(Catalogue.str(found, "prenomIndividu")) + " !</p>");
			} else {
				html(ex, 200, "Connexion", (q.containsKey("email") ? "<p class=\"erreur\">Identifiants inconnus.</p>" : "") + loginForm());
			}
		} else if (path.equals("/sc/logout")) {
			setCookie(server, ex, "", true);
			html(ex, 200, "Déconnexion", "<p>Vous êtes déconnecté.</p>");
		} else if (pages != null && pages.containsKey(path)) {
			Map<String, Object> p = (Map<String, Object>) pages.get(path);
			String body = "<p>" + esc(Catalogue.str(p, "texte")) + "</p>";
			if (path.startsWith(sessionPrefix)) {
				// account pages: the client's own page, else the login form
				body = client == null ? loginForm()
						: "<p>" + esc(Catalogue.str(client, "prenomIndividu") + " " + Catalogue.str(client, "nomIndividu"))
								+ " — client n° " + esc(Catalogue.str(client, "numeroClient")) + "</p>" + body;
			}
			html(ex, 200, Catalogue.str(p, "titre"), body);
		} else if (path.equals("/")) {
			html(ex, 200, "Accueil", "<p><a href=\"" + Catalogue.CATALOGUE_PATH + "femme\">Catalogue</a></p>");
		} else {
			notFound(ex, path);
		}
	}

	private static void notFound(HttpExchange ex, String path) throws IOException {
		html(ex, 404, "Page introuvable", "<p>" + esc(path) + " n'existe pas.</p>");
	}

	private static void basket(BackendServer server, HttpExchange ex, String cookie, String base, String message) throws IOException {
		Map<String, Object> mini = server.catalogue().miniPanier(cookie, base);
		StringBuilder b = new StringBuilder();
		if (message != null) {
			b.append("<p class=\"message\">").append(esc(message)).append("</p>");
		}
		b.append("<ul class=\"panier\">");
		for (Object o : Catalogue.list(mini, "lignePanier")) {
			Map<String, Object> l = (Map<String, Object>) o;
			b.append("<li>").append(esc(Catalogue.str(l, "libelle"))).append(" × ").append(Catalogue.num(l, "quantite").intValue())
					.append(" : ").append(price(Catalogue.num(l, "prixBrutTotal"))).append("</li>");
		}
		b.append("</ul><p class=\"total\">Total : ").append(price(Catalogue.num(mini, "totalPrixBrut"))).append("</p>");
		b.append("<form action=\"/tc/TunnelCommande/panier\"><input name=\"codeAvantage\"><button>OK</button></form>");
		html(ex, 200, "Mon panier (" + server.catalogue().nbArticles(cookie) + ")", b.toString());
	}

	private static String products(List<Map<String, Object>> ps) {
		StringBuilder b = new StringBuilder("<ul class=\"produits\">");
		for (Map<String, Object> p : ps) {
			b.append("<li><a href=\"/p/").append(Catalogue.str(p, "codeM")).append("\">").append(esc(Catalogue.str(p, "libelle")))
					.append("</a> ").append(price(Catalogue.num(p, "prix"))).append("</li>");
		}
		return b.append("</ul>").toString();
	}

	private static String loginForm() {
		return "<form action=\"/sc/connexion\"><input name=\"email\"><input name=\"motDePasse\" type=\"password\"><button>Connexion</button></form>";
	}

	private static void setCookie(BackendServer server, HttpExchange ex, String value, boolean expire) {
		ex.getResponseHeaders().add("Set-Cookie", server.cookieName() + "=" + value + "; Path=/" + (expire ? "; Max-Age=0" : ""));
	}

	private static String price(Double d) {
		return d == null ? "" : String.format(Locale.FRANCE, "%.2f €", d);
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
		BackendServer.send(ex, status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
