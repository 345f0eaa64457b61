/*
 * Checks helper rules of the shared WebService3S singleton: the wheel sentence built from the
 * chosen elements, and dropping choices from a given step onward. It also checks that
 * AbstractWebService.addCookies splits a cookie value correctly, and that builder file names
 * survive a Bouquet update. setUp installs an empty choice map because the singleton keeps its map
 * across tests.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.app.Application;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.WzElement;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The wheel sentence, the step clearing, the request cookies and the builder settings reaching Bouquet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebService3SRulesTest {

    /**
     * The same object in every test, so its state carries over unless setUp resets it.
     */
    private final WebService3S ws = WebService3S.getInstance();

    /**
     * An element with small text, big text and the id of its following step; an empty idStep means
     * no following step.
     */
    private static WzElement element(String tiny, String big, String idStep) {
        WzElement e = new WzElement();
        e.setTinyText(tiny);
        e.setBigText(big);
        e.setIdStep(idStep);
        return e;
    }

    @Before
    public void setUp() {
        ws.setWzElements(new HashMap<Integer, WzElement>());
    }

    @Test
    public void wheezLabelJoinsStepsAndEndsOpenOnlyWhenTheLastHasANextStep() {
        // No choices give no sentence at all.
        assertNull(ws.getWheezLabel());

        Map<Integer, WzElement> wz = ws.getWzElements();
        wz.put(1, element("Pour", "Soirée", "2"));
        // One choice with idStep "2": the big text is lowercased after the small text, and the
        // sentence stays open with " et...".
        assertEquals("Pour soirée et...", ws.getWheezLabel());

        wz.put(2, element("d'humeur", "Chic", "3"));
        wz.put(3, element("en", "Rouge", ""));
        // Three choices: the first two are joined by ", ", the last by " et ". The last has an
        // empty idStep, so nothing follows.
        assertEquals("Pour soirée, d'humeur chic et en rouge", ws.getWheezLabel());
    }

    @Test
    public void clearWzElementsKeepsOnlyTheStepsBeforeTheGivenOne() {
        Map<Integer, WzElement> wz = ws.getWzElements();
        for (int i = 1; i <= 4; i++) {
            wz.put(i, element("t" + i, "b" + i, String.valueOf(i + 1)));
        }
        // Steps 1 to 4 are stored; clearing from 3 removes keys 3 and 4, and clearing from 1
        // removes all of them.
        ws.clearWzElements(3);
        assertEquals("[1, 2]", ws.getWzElements().keySet().toString());

        ws.clearWzElements(1);
        assertEquals(0, ws.getWzElements().size());
    }

    @Test
    public void cookieValueKeepsItsEqualsSigns() {
        DefaultHttpClient client = new DefaultHttpClient();
        // Only the first '=' separates name from value, so the trailing "==" stays in the value.
        AbstractWebService.addCookies(client, "http://127.0.0.1:1/", "jeton=YWJjZA==");
        assertEquals("YWJjZA==", client.getCookieStore().getCookies().get(0).getValue());
    }

    @Test
    public void builderFileNamesReachBouquetAndSurviveAFeedWithoutThem() {
        new WebService3S.WebService3SBuilder()
                .setUrlBaseMedia("http://127.0.0.1:1")
                .setUrlFilename("url.json")
                .setMenuFileName("menu.xml")
                .build();
        Bouquet bouquet = Bouquet.getInstance();
        // The template is the media base followed by "/appmob/", and the file name is appended to
        // it.
        assertEquals("http://127.0.0.1:1/appmob/url.json", bouquet.getUrl3suissesTemplate() + bouquet.getUrlFileName());

        Bouquet feed = new com.google.gson.Gson().fromJson(
                "{\"urlBaseMedia\":\"http://elsewhere\",\"urlPanier\":\"http://127.0.0.1:1/panier\"}", Bouquet.class);
        // The feed brings its own urlBaseMedia and no file names. urlPanier is taken, but the
        // builder's template and menu file name are kept.
        bouquet.update(feed);
        assertEquals("http://127.0.0.1:1/panier", bouquet.getUrlPanier());
        assertEquals("http://127.0.0.1:1/appmob/menu.xml", bouquet.getUrl3suissesTemplate() + bouquet.getMenuFileName());
    }
}
