/*
 * Runs the library's web services end to end against the local backend whose base URL
 * StandIns.backendUrl() returns. setUp clears WebView cookies and builds a tablet, SD-definition
 * WebService3S. The services read their endpoints from the shared Bouquet singleton, which the
 * third test shows by redirecting them there. The first test drives a whole checkout through its
 * listener and a wait that pumps the looper. The second calls each service directly and checks the
 * parsed values. The third points every endpoint at a closed port and checks each service's
 * fallback result.
 */
package com.galrelix.librairie.les3suisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.webkit.CookieManager;

import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.model.AnimationLoader;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Client;
import com.galrelix.librairie.les3suisses.model.DeviceType;
import com.galrelix.librairie.les3suisses.model.Environnement;
import com.galrelix.librairie.les3suisses.model.Faq;
import com.galrelix.librairie.les3suisses.model.ImageDefinition;
import com.galrelix.librairie.les3suisses.model.MiniPanier;
import com.galrelix.librairie.les3suisses.model.MixProduit;
import com.galrelix.librairie.les3suisses.model.MixProduitType;
import com.galrelix.librairie.les3suisses.model.Produit;
import com.galrelix.librairie.les3suisses.model.Rayon;
import com.galrelix.librairie.les3suisses.model.Recherche;
import com.galrelix.librairie.les3suisses.model.Wheez;
import com.galrelix.librairie.les3suisses.model.WzElement;
import com.galrelix.librairie.les3suisses.model.WzStep;
import com.galrelix.librairie.les3suisses.webservices.BouquetService;
import com.galrelix.librairie.les3suisses.webservices.ClientService;
import com.galrelix.librairie.les3suisses.webservices.CollectionService;
import com.galrelix.librairie.les3suisses.webservices.EnvironnementService;
import com.galrelix.librairie.les3suisses.webservices.FaqService;
import com.galrelix.librairie.les3suisses.webservices.LoaderService;
import com.galrelix.librairie.les3suisses.webservices.MenuService;
import com.galrelix.librairie.les3suisses.webservices.MiniPanierService;
import com.galrelix.librairie.les3suisses.webservices.MixProduitService;
import com.galrelix.librairie.les3suisses.webservices.PanierService;
import com.galrelix.librairie.les3suisses.webservices.RechercheService;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.librairie.les3suisses.webservices.WheezService;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The library's service calls against the backend stand-in (stubs/server/stubs/backend), which
 * computes its answers from stubs/data/backend. A plain Application: the library has none of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServicesTest {

    /**
     * Relative catalogue prefix. Rayon URLs are expected with it joined to base, while a search
     * LINK suggestion keeps it relative.
     */
    private static final String CATALOGUE = "/FrontOfficePortail/catalogue_fra/";
    /**
     * Session cookie. Basket, mini basket and client answers depend on whether a request to the
     * backend carries it.
     */
    private static final String MARIE = "JSESSIONID=client-marie-7f3a";

    private Context context;
    private String base;
    /**
     * Built anew in each setUp. The checkout test sets its listener on it and the services test
     * sets its wheel choices on it.
     */
    private WebService3S ws;

    @Before
    public void setUp() {
        // Context for the services that read bundled assets or saved files: FAQ, wheel and loader.
        context = RuntimeEnvironment.getApplication();
        // Base that every expected absolute URL below is built on.
        base = StandIns.backendUrl();
        // Every test starts without a session, so the basket count of 0 in the services test holds
        // whatever test ran before, since JUnit fixes no order.
        CookieManager.getInstance().removeAllCookie();
        // The media base comes from a JVM system property; url.json under it names the endpoints
        // that the checkout copies into Bouquet.
        ws = new WebService3S.WebService3SBuilder()
                .setEnvironnement("recette")
                .setDevice(DeviceType.TABLET)
                .setImageDefinition(ImageDefinition.SD)
                .setUserAgentAndroid("AppMob3S-Android-")
                .setVersionName("2.1.0")
                .setUrlBaseMedia(System.getProperty("les3suisses.media"))
                .setUrlFilename("url.json")
                .build();
    }

    /**
     * Bouquet is process-wide and outlives each test instance, so a domaine set by one test stays
     * visible to the next unless cleared here.
     */
    @After
    public void tearDown() {
        // url.json never changes the local domaine, so the next test starts without one again
        Bouquet.getInstance().setDomaine(null);
    }

    /**
     * checkout works in the background and ends by calling finishedUpdate. await pumps the main
     * looper until then, so callbacks posted to the main thread are delivered.
     */
    @Test
    public void checkoutFillsBouquetMenuWheelCollectionsAndLoader() throws Exception {
        // One-element array so the anonymous listener can flip a value the test thread then reads.
        final boolean[] done = {false};
        ws.setListener(new WebService3S.WebService3SListener() {
            @Override
            public void finishedUpdate() {
                done[0] = true;
            }
        });
        // The flag is static. Resetting it before checkout makes the polling loop below wait for
        // this run's loader to set it, not a value left by an earlier test.
        WebService3S.LOADER_FROM_WEB = false;
        ws.checkout(context);
        await(done);

        // Both endpoints come from url.json and are joined to base.
        assertEquals(base + "/tc/TunnelCommande/panier", Bouquet.getInstance().getUrlPanier());
        assertEquals(base + "/ws/mixproduit", Bouquet.getInstance().getUrlWsMixProduit());

        List<ActionBarGridItem> menu = ws.getMenu().getActionBarGridItems();
        // Seven items in feed order; the parser marks only the first one as selected.
        assertEquals(7, menu.size());
        assertEquals("HOME", menu.get(0).getIdentifiant());
        assertTrue(menu.get(0).isSelected());
        assertEquals("COLLECTION", menu.get(1).getIdentifiant());
        // SD images lose their @2x; relative links are joined to the base url.json names
        assertEquals(base + "/media/menu/home.png", menu.get(0).getImageUrl());
        assertEquals(base + "/magasins", menu.get(4).getWebUrl());
        assertEquals(base + "/guide-des-tailles", menu.get(5).getWebUrl());
        assertEquals(base + "/sc/aide", menu.get(6).getWebUrl());

        // getWzStep() gives the first step and getWzStep("3") looks a step up by its id. An empty
        // idStep marks an element with no following step.
        Wheez wheez = ws.getWheez();
        assertEquals(3, wheez.getWzSteps().size());
        assertEquals("Soirée", wheez.getWzStep().getWzElements().get(0).getBigText());
        assertEquals(4, wheez.getWzStep("3").getWzElements().size());
        assertEquals("", wheez.getWzStep("3").getWzElements().get(0).getIdStep());

        List<String> titles = ws.getLaCollection().getUniversesTitles();
        assertEquals("[Femme, Homme, Maison]", titles.toString());
        // First universe, first collection, first rayon; its relative urlRayon has been joined to
        // base.
        Rayon robes = ws.getLaCollection().getUniverses().get(0).getCollections().get(0).getRayons().get(0);
        assertEquals(base + CATALOGUE + "femme/robes", robes.getUrlRayon());

        // the loader runs in its own task and only leaves loader.json behind
        long end = System.currentTimeMillis() + 20000;
        // Both conditions are needed: the flag is set by the loader task and the saved file must
        // also be readable. The loop only sleeps, since the loader does not need the main looper;
        // it fails after 20 s.
        while (!WebService3S.LOADER_FROM_WEB || LoaderService.getInstance().read(context) == null) {
            if (System.currentTimeMillis() > end) {
                fail("loader not downloaded");
            }
            Thread.sleep(20);
        }
        // Read again from the saved file: six frames, each image joined to base.
        AnimationLoader loader = LoaderService.getInstance().read(context);
        assertEquals(6, loader.getAnimationItems().size());
        assertEquals(base + "/loader/frame1.png", loader.getAnimationItems().get(0).getImage());
    }

    /**
     * Calls each service singleton synchronously. BouquetService.update comes first because no
     * checkout has filled Bouquet's endpoints in this test.
     */
    @Test
    public void servicesReturnWhatTheStandInComputes() {
        BouquetService.getInstance().update();

        List<Faq> faqs = FaqService.getInstance().get(context);
        assertEquals(5, faqs.size());
        assertEquals("Où en est ma commande ?", faqs.get(0).getTitle());

        // The first suggestion is a search term. With n suggestions, the one at index n-3 is a
        // LINK whose target stays relative.
        List<Recherche> suggestions = RechercheService.getInstance().get("robe");
        assertEquals("robe longue fleurie", suggestions.get(0).getTitle());
        assertEquals(Recherche.TypeRecherche.SEARCH, suggestions.get(0).getType());
        Recherche link = suggestions.get(suggestions.size() - 3);
        assertEquals(Recherche.TypeRecherche.LINK, link.getType());
        assertEquals(CATALOGUE + "femme/robes", link.getLink());

        Rayon robes = new Rayon();
        robes.setUrlRayon(base + CATALOGUE + "femme/robes");
        // The robes rayon has two sub-rayons. A leaf rayon gives an empty list, not null.
        List<Rayon> sousRayons = CollectionService.getInstance().get(robes);
        assertEquals(2, sousRayons.size());
        assertEquals("Robes longues", sousRayons.get(0).getTitle());
        assertEquals(base + CATALOGUE + "femme/robes/longues", sousRayons.get(0).getUrlRayon());
        assertTrue(CollectionService.getInstance().get(sousRayons.get(0)).isEmpty());

        // the wheel's choices, as the wheel screen keeps them, make the mix request
        Wheez wheez = WheezService.getInstance().get(context);
        // Keys 1 to 3 are step positions, each holding the first element of steps 1, "2" and "3".
        // setWzElements stores them and getDimensions turns them into the argument the mix service
        // takes.
        Map<Integer, WzElement> choix = new HashMap<>();
        choix.put(1, wheez.getWzStep().getWzElements().get(0));
        choix.put(2, wheez.getWzStep("2").getWzElements().get(0));
        choix.put(3, wheez.getWzStep("3").getWzElements().get(0));
        ws.setWzElements(choix);
        List<MixProduit> mix = MixProduitService.getInstance().get(ws.getDimensions());
        assertEquals(MixProduitType.TOTALLOOK_LEFT, mix.get(0).getType());
        assertEquals(3, mix.get(0).getProduits().size());
        List<MixProduitType> types = new ArrayList<>();
        Produit robe = null;
        // Gathers every block type and finds product M1001. A block may have no product list, so a
        // null list is read as empty.
        for (MixProduit m : mix) {
            types.add(m.getType());
            for (Produit p : m.getProduits() == null ? new ArrayList<Produit>() : m.getProduits()) {
                if ("M1001".equals(p.getCodeM())) {
                    robe = p;
                }
            }
        }
        // The assertion message is the list of types, so a failure shows what came back.
        assertTrue(types.toString(), types.contains(MixProduitType.LINEPRODUCT) && types.contains(MixProduitType.LINEPROMO_LEFT)
                && types.contains(MixProduitType.TOTALLOOK_RIGHT) && types.contains(MixProduitType.VIDEO));
        // Floats are compared within 0.001. "-29%" matches 1 - 49.99/69.99 ≈ 0.286, rounded to
        // 29%.
        assertEquals(49.99f, robe.getPrixYcD34mc(), 0.001f);
        assertEquals(69.99f, robe.getPrixBarre4Mc(), 0.001f);
        assertEquals("-29%", robe.getTxReduc4Mc());
        // nothing in the catalogue answers these dimensions: the service gives null
        assertNull(MixProduitService.getInstance().get("inconnu"));

        // basket and client follow the session cookie of the WebViews
        assertEquals(0, PanierService.getInstance().get());
        CookieManager.getInstance().setCookie(base, MARIE);
        // The same call gives 3 once the session cookie is set for base.
        assertEquals(3, PanierService.getInstance().get());
        MiniPanier mini = MiniPanierService.getInstance().get();
        assertEquals(2, mini.getNbLignes());
        assertEquals(109.97f, mini.getTotalPrixBrut(), 0.001f);
        assertEquals("Maillot une pièce", mini.getLignePanier().get(1).getLibelle());
        // the client's cookie is looked up by the local domaine, which the environment choice sets
        Environnement environnement = EnvironnementService.getInstance().get().get(0);
        Bouquet.getInstance().setDomaine(environnement.getDomaine());
        // Found only because the domaine above matches where the session cookie was set; a filled
        // client is not empty.
        Client client = ClientService.getInstance().get();
        assertEquals("MME", client.getCivilite());
        assertEquals("100234", client.getNumeroClient());
        assertFalse(client.isEmpty());
    }

    /**
     * BouquetService.update first loads the real endpoints, then each one a service uses is
     * overridden with a host where nothing listens.
     */
    @Test
    public void aFailingBackendGivesTheCodesFallbacks() throws Exception {
        BouquetService.getInstance().update();
        String dead;
        try (ServerSocket s = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + s.getLocalPort();
        }
        Bouquet b = Bouquet.getInstance();
        b.setUrlWsRecherche(dead + "/ws/suggest?term=");
        b.setUrlWsArborescence(dead + "/ws/arbo/");
        b.setUrlWsMixProduit(dead + "/ws/mixproduit");
        b.setUrlNbArticlePanier(dead + "/ws/panier/nb");
        b.setUrlMiniPanier(dead + "/ws/minipanier");
        b.setUrlUserName(dead + "/ws/client");
        // Cookie and domaine both name the dead host, so the client lookup finds a session and
        // fails at the connection rather than for lack of a cookie.
        CookieManager.getInstance().setCookie(dead, MARIE);
        b.setDomaine(dead);

        // The fallbacks are an empty list for search and collections, null for mix, mini basket
        // and client, and 0 for the basket count.
        assertTrue(RechercheService.getInstance().get("robe").isEmpty());
        Rayon robes = new Rayon();
        // The rayon still names the live base, yet the answer is empty: the request goes through
        // the arborescence endpoint set above.
        robes.setUrlRayon(base + CATALOGUE + "femme/robes");
        assertTrue(CollectionService.getInstance().get(robes).isEmpty());
        assertNull(MixProduitService.getInstance().get("soiree"));
        assertEquals(0, PanierService.getInstance().get());
        assertNull(MiniPanierService.getInstance().get());
        assertNull(ClientService.getInstance().get());

        // a feed the backend can't give (404 page): null for the menu (checkout keeps the menu it
        // holds), the bundled asset for the FAQ
        b.setMenuFileName("absent.xml");
        b.setFaqFileName("absent.xml");
        assertNull(MenuService.getInstance().download(context));
        // Set false beforehand. It stays false after the failed download, and the list then comes
        // from the bundled asset: 4 entries against the backend's 5.
        WebService3S.FAQ_FROM_WEB = false;
        List<Faq> bundled = FaqService.getInstance().get(context);
        assertFalse(WebService3S.FAQ_FROM_WEB);
        assertEquals(4, bundled.size());
    }

    /**
     * Pumps the main looper each round so posted callbacks run, sleeps 20 ms and fails after 20 s.
     */
    private static void await(boolean[] done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done[0]) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
