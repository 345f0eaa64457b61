/*
 * Feeds small UTF-8 XML documents to SAXXMLParser's static parsers and checks what each branch
 * produces. The navigation base set on Bouquet in setUp is what relative menu and rayon links are
 * joined to. Menu, wizard and loader feeds with no element throw ParserConfigurationException,
 * while an empty FAQ feed gives an empty list. The bundled asset feeds are also parsed and must
 * hold more than one entry.
 */
package com.galrelix.librairie.les3suisses.xml.reader;

import android.app.Application;
import android.content.Context;

import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.model.AppWidget;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.CollectionType;
import com.galrelix.librairie.les3suisses.model.Faq;
import com.galrelix.librairie.les3suisses.model.LaCollection;
import com.galrelix.librairie.les3suisses.model.Menu;
import com.galrelix.librairie.les3suisses.model.Wheez;
import com.galrelix.librairie.les3suisses.model.WzElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The feed parsers' branches on small documents, and the bundled fallback feeds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SAXXMLParserTest {

    private Context context;

    /**
     * UTF-8, so accented text such as "Soirée" and "à" matches after parsing.
     */
    private static InputStream xml(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Relative links are joined to this base; it is set before each test because Bouquet is
        // shared.
        Bouquet.getInstance().setUrlBaseNavigation("http://127.0.0.1:1");
    }

    @Test
    public void menuNumbersItemsSelectsTheFirstAndJoinsRelativeLinks() throws Exception {
        // Three items: HOME, LINK_MAG with base code "nav", and one with the unknown base code
        // "xx".
        Menu menu = SAXXMLParser.parseMenu(xml("<elements version=\"3\">"
                + "<element><identifiant>HOME</identifiant><name>Accueil</name></element>"
                + "<element><identifiant>LINK_MAG</identifiant><baseWebRelative>nav</baseWebRelative>"
                + "<urlWebRelative>/magasins</urlWebRelative></element>"
                + "<element><name>Sans lien</name><baseWebRelative>xx</baseWebRelative><urlWebRelative>/a</urlWebRelative></element>"
                + "</elements>"), context);

        assertEquals(3, menu.getVersion());
        List<ActionBarGridItem> items = menu.getActionBarGridItems();
        assertEquals(3, items.size());
        assertTrue(items.get(0).isSelected());
        assertFalse(items.get(1).isSelected());
        // Fragment ids count from 1 in document order, so the second item gets 2.
        assertEquals(2, items.get(1).getFragmentId());
        assertEquals("http://127.0.0.1:1/magasins", items.get(1).getWebUrl());
        // an unknown base code joins nothing
        assertNull(items.get(2).getWebUrl());

        try {
            // A menu with no element is rejected.
            SAXXMLParser.parseMenu(xml("<elements version=\"1\"></elements>"), context);
            fail("empty menu accepted");
        } catch (ParserConfigurationException expected) {
        }
    }

    @Test
    public void wizardReadsTheSentenceFlagStepIdsAndElements() throws Exception {
        // Version 2, sentence flag false, and two steps; the second step's element has an empty
        // idStep.
        Wheez wheez = SAXXMLParser.parseWheez(xml("<wizard version=\"2\"><showsentencewheez>false</showsentencewheez>"
                + "<step><id>1</id><element><tinyText>Pour</tinyText><bigText>Soirée</bigText>"
                + "<dimension>soiree</dimension><idStep>2</idStep><idEventAd4Screen>2001</idEventAd4Screen></element></step>"
                + "<step><id>2</id><element><tinyText>en</tinyText><bigText>Rouge</bigText><idStep></idStep></element></step>"
                + "</wizard>"), context);

        assertEquals(2, wheez.getVersion());
        assertFalse(wheez.isShowsentencewheez());
        assertEquals(2, wheez.getWzSteps().size());
        WzElement first = wheez.getWzStep().getWzElements().get(0);
        assertEquals("Soirée", first.getBigText());
        assertEquals("soiree", first.getDimension());
        // The event id is read as an int.
        assertEquals(2001, first.getIdEventAd4Screen());
        // The first element's idStep "2" finds the second step by id.
        assertEquals("Rouge", wheez.getWzStep(first.getIdStep()).getWzElements().get(0).getBigText());

        try {
            SAXXMLParser.parseWheez(xml("<wizard version=\"1\"></wizard>"), context);
            fail("empty wizard accepted");
        } catch (ParserConfigurationException expected) {
        }
    }

    @Test
    public void randomPathThroughASingleStepIsItsOneElement() throws Exception {
        // With one step holding one element whose idStep is empty, the only path is that element
        // under key 1.
        Wheez wheez = SAXXMLParser.parseWheez(xml("<wizard version=\"1\"><step><id>1</id>"
                + "<element><bigText>Soirée</bigText><idStep></idStep></element></step></wizard>"), context);
        Map<Integer, WzElement> path = wheez.getDimensionsRandom();
        assertEquals(1, path.size());
        assertEquals("Soirée", path.get(1).getBigText());
    }

    @Test
    public void faqFillsOneItemPerFaqTagAndAcceptsAnEmptyFeed() throws Exception {
        // CDATA content is kept as raw markup. A faq with no content tag leaves its content null,
        // and each new faq starts collapsed.
        List<Faq> faqs = SAXXMLParser.parseFaq(xml("<faqs><faq><title>Livraison ?</title>"
                + "<content><![CDATA[3 à 5 <b>jours</b>]]></content></faq><faq><title>Retour ?</title></faq></faqs>"));

        assertEquals(2, faqs.size());
        assertEquals("Livraison ?", faqs.get(0).getTitle());
        assertEquals("3 à 5 <b>jours</b>", faqs.get(0).getContent());
        assertFalse(faqs.get(0).isExpand());
        assertNull(faqs.get(1).getContent());

        // A self-closing root gives an empty list, not an exception.
        assertTrue(SAXXMLParser.parseFaq(xml("<faqs/>")).isEmpty());
    }

    @Test
    public void loaderNeedsAnElementAndANumericDuration() throws Exception {
        // The duration 120 is read as an int.
        assertEquals(120, SAXXMLParser.parseLoader(xml("<animation version=\"1\"><element><duration>120</duration></element></animation>"),
                context).getAnimationItems().get(0).getDuration());
        try {
            SAXXMLParser.parseLoader(xml("<animation version=\"1\"></animation>"), context);
            fail("empty loader accepted");
        } catch (ParserConfigurationException expected) {
        }
        try {
            // This feed lacks a version attribute, yet the error is a NumberFormatException from
            // the duration; the parse error of the duration propagates.
            SAXXMLParser.parseLoader(xml("<animation><element><duration>vite</duration></element></animation>"), context);
            fail("non-numeric duration accepted");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void universAndAppWidgetFeeds() throws Exception {
        // The title and event id, the collection type read as an enum from its text, and the rayon
        // URL joined to the base.
        LaCollection collection = SAXXMLParser.parseUnivers(xml("<listUnivers version=\"4\"><univers><title>Femme</title>"
                + "<idEventAd4Screen>1010</idEventAd4Screen><collection><type>SMARTPHONE_COLLECTION_LINE</type>"
                + "<rayon><title>Robes</title><urlRayon>/FrontOfficePortail/catalogue_fra/femme/robes</urlRayon></rayon>"
                + "</collection></univers></listUnivers>"), context);
        assertEquals("[Femme]", collection.getUniversesTitles().toString());
        assertEquals(1010, collection.getUniverses().get(0).getIdEventAd4Screen());
        assertEquals(CollectionType.SMARTPHONE_COLLECTION_LINE, collection.getUniverses().get(0).getCollections().get(0).getType());
        assertEquals("http://127.0.0.1:1/FrontOfficePortail/catalogue_fra/femme/robes",
                collection.getUniverses().get(0).getCollections().get(0).getRayons().get(0).getUrlRayon());

        // a bad count is only logged: the default stays and the rest is read
        AppWidget widget = SAXXMLParser.parseAppWidget(xml("<appWidget><nbProduitsAffiches>beaucoup</nbProduitsAffiches>"
                + "<nbJoursRetargeting>7</nbJoursRetargeting><mixProduitFemme>femme</mixProduitFemme>"
                + "<element><message>Soldes</message><urlScheme>troissuisses://app/promotion</urlScheme></element></appWidget>"));
        assertEquals(5, widget.getNbProduitsAffiches());
        assertEquals(7, widget.getNbJoursRetargeting());
        assertEquals("femme", widget.getMixProduitFemme());
        assertEquals("troissuisses://app/promotion", widget.getWidgetActualiteItems().get(0).getUrlScheme());
    }

    @Test
    public void bundledFallbackFeedsParseWithSeveralEntries() throws Exception {
        // The bundled fallbacks must parse and hold several entries. A random path through the
        // bundled wizard goes beyond one step.
        assertTrue(SAXXMLParser.parseMenu(context.getAssets().open("menu.xml"), context).getActionBarGridItems().size() > 1);
        Wheez wheez = SAXXMLParser.parseWheez(context.getAssets().open("wizard.xml"), context);
        assertTrue(wheez.getWzStep().getWzElements().size() > 1);
        assertTrue(wheez.getDimensionsRandom().size() > 1);
        assertTrue(SAXXMLParser.parseFaq(context.getAssets().open("faq.xml")).size() > 1);
    }
}
