package com.galrelix.librairie.les3suisses.xml.reader;

import android.content.Context;

import com.galrelix.librairie.les3suisses.model.AnimationLoader;
import com.galrelix.librairie.les3suisses.model.AppWidget;
import com.galrelix.librairie.les3suisses.model.Faq;
import com.galrelix.librairie.les3suisses.model.LaCollection;
import com.galrelix.librairie.les3suisses.model.Menu;
import com.galrelix.librairie.les3suisses.model.Wheez;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import lombok.NonNull;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Utilitaire pour utiliser simplement le SAXParser.
 */
public class SAXXMLParser {

    /**
     * TAG
     */
    public static final String TAG = SAXXMLParser.class.getSimpleName();

    /**
     * Desactive la resolution des entites externes du lecteur XML.
     *
     * @param xmlReader lecteur XML
     */
    private static void disableExternalEntities(XMLReader xmlReader) {
        // Switching off external general and parameter entities stops the document from making the
        // parser read other files or URLs.
        try {
            // A parser that does not know a feature keeps its own default, and parsing still
            // proceeds.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // fonctionnalite non geree par ce parseur : le parsing continue
        }
    }

    /**
     * Recupere le lacollection.
     *
     * @param is            inputStream
     * @param context       context de l'appli
     * @return lacollection
     * @throws IOException                  erreur
     * @throws SAXException                 erreur
     * @throws ParserConfigurationException erreur
     */
    public static LaCollection parseUnivers(@NonNull final InputStream is, Context context) throws IOException,
            SAXException, ParserConfigurationException {
        // Lombok @NonNull makes a null stream throw NullPointerException before any parsing
        // starts.
        XMLReader xmlReader;
        // A new parser and a new handler are built on every call, because handlers keep state
        // between callbacks.
        xmlReader = SAXParserFactory.newInstance().newSAXParser()
                .getXMLReader();
        disableExternalEntities(xmlReader);
        // The context is passed on to the handler.
        SAXXMLUniversHandler saxHandler = new SAXXMLUniversHandler(context);
        xmlReader.setContentHandler(saxHandler);
        // The stream is not closed here and stays owned by the caller.
        xmlReader.parse(new InputSource(is));
        return saxHandler.getLacollection();
    }

    /**
     * Recupere le menu.
     *
     * @param is            inputStream
     * @param context       context de l'appli
     * @return le menu
     * @throws IOException                  erreur
     * @throws SAXException                 erreur
     * @throws ParserConfigurationException erreur
     */
    public static Menu parseMenu(@NonNull final InputStream is, Context context) throws IOException,
            SAXException, ParserConfigurationException {
        XMLReader xmlReader;
        xmlReader = SAXParserFactory.newInstance().newSAXParser()
                .getXMLReader();
        disableExternalEntities(xmlReader);
        // The context is used to resolve drawable names and to prefetch menu images.
        SAXXMLMenuHandler saxHandler = new SAXXMLMenuHandler(context);
        xmlReader.setContentHandler(saxHandler);
        xmlReader.parse(new InputSource(is));
        // A document with no element is rejected with ParserConfigurationException, so callers
        // never receive an empty menu.
        if (saxHandler.getMenu().getActionBarGridItems().isEmpty()) {
            throw new ParserConfigurationException("Le menu est vide.");
        }
        return saxHandler.getMenu();
    }

    /**
     * Recupere le wheez.
     *
     * @param is            inputStream
     * @param context       context de l'appli
     * @return le wheez
     * @throws IOException                  erreur
     * @throws SAXException                 erreur
     * @throws ParserConfigurationException erreur
     */
    public static Wheez parseWheez(@NonNull final InputStream is, Context context) throws IOException,
            SAXException, ParserConfigurationException {
        XMLReader xmlReader;
        xmlReader = SAXParserFactory.newInstance().newSAXParser()
                .getXMLReader();
        disableExternalEntities(xmlReader);
        SAXXMLWheezHandler saxHandler = new SAXXMLWheezHandler(context);
        xmlReader.setContentHandler(saxHandler);
        xmlReader.parse(new InputSource(is));
        // An empty wheez is rejected the same way as an empty menu.
        if (saxHandler.getWheez().getWzSteps().isEmpty()) {
            throw new ParserConfigurationException("Le wheez est vide.");
        }
        return saxHandler.getWheez();
    }

    /**
     * Recupere la liste des faqs.
     *
     * @param is inputStream
     * @return la liste des faqs
     * @throws IOException                  erreur
     * @throws SAXException                 erreur
     * @throws ParserConfigurationException erreur
     */
    public static List<Faq> parseFaq(@NonNull final InputStream is) throws IOException,
            SAXException, ParserConfigurationException {
        XMLReader xmlReader;
        xmlReader = SAXParserFactory.newInstance().newSAXParser()
                .getXMLReader();
        disableExternalEntities(xmlReader);
        SAXXMLFaqHandler saxHandler = new SAXXMLFaqHandler();
        xmlReader.setContentHandler(saxHandler);
        xmlReader.parse(new InputSource(is));
        // No emptiness check here, so an empty list can be returned.
        return saxHandler.getFaqs();
    }

    /**
     * Recupere le loader.
     *
     * @param is            inputstream
     * @param context       context de l'appli
     * @return le loader
     * @throws IOException                  erreur
     * @throws SAXException                 erreur
     * @throws ParserConfigurationException erreur
     */
    public static AnimationLoader parseLoader(@NonNull final InputStream is, Context context) throws IOException,
            SAXException, ParserConfigurationException {
        XMLReader xmlReader;
        xmlReader = SAXParserFactory.newInstance().newSAXParser()
                .getXMLReader();
        disableExternalEntities(xmlReader);
        SAXXMLLoaderHandler saxHandler = new SAXXMLLoaderHandler(context);
        xmlReader.setContentHandler(saxHandler);
        xmlReader.parse(new InputSource(is));
        // A loader with no animation item is rejected with ParserConfigurationException.
        if (saxHandler.getAnimationLoader().getAnimationItems().isEmpty()) {
            throw new ParserConfigurationException("Le loader est vide.");
        }
        return saxHandler.getAnimationLoader();
    }

    /**
     * Recupere l'appWidgetData.
     *
     * @param is inputstream
     * @return l'app Widget du site
     * @throws IOException                  erreur
     * @throws SAXException                 erreur
     * @throws ParserConfigurationException erreur
     */
    public static AppWidget parseAppWidget(@NonNull final InputStream is) throws IOException,
            SAXException, ParserConfigurationException {
        XMLReader xmlReader;
        xmlReader = SAXParserFactory.newInstance().newSAXParser()
                .getXMLReader();
        disableExternalEntities(xmlReader);
        SAXXMLAppWidgetHandler saxHandler = new SAXXMLAppWidgetHandler();
        xmlReader.setContentHandler(saxHandler);
        xmlReader.parse(new InputSource(is));
        // The widget is returned even when no tag was found, keeping its default values.
        return saxHandler.getAppWidget();
    }

}
