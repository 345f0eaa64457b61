package com.galrelix.librairie.les3suisses.xml.reader;

import com.galrelix.librairie.les3suisses.model.AppWidget;
import com.galrelix.librairie.les3suisses.model.WidgetActualiteItem;
import com.galrelix.librairie.les3suisses.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handlers permettent de gerer le xml
 */
public class SAXXMLAppWidgetHandler extends DefaultHandler3S {
    /**
     * Constante du tag du xml : appWidget.
     */
    public static final String ELEMENT_TAG = "element";
    /**
     * Constante du tag du xml : appWidget.
     */
    public static final String NB_PRODUITS_AFFICHES_TAG = "nbProduitsAffiches";
    /**
     * Constante du tag du xml : appWidget.
     */
    public static final String NB_JOURS_RETARGETING = "nbJoursRetargeting";
    /**
     * Constante du tag du xml : appWidget.
     */
    public static final String MIX_PRODUIT_DEFAUT_TAG = "mixProduitDefaut";
    /**
     * Constante du tag du xml : appWidget.
     */
    public static final String MIX_PRODUIT_HOMME_TAG = "mixProduitHomme";
    /**
     * Constante du tag du xml : appWidget.
     */
    public static final String MIX_PRODUIT_FEMME_TAG = "mixProduitFemme";
    /**
     * Constante du tag du xml : appWidget message.
     */
    public static final String MESSAGE_TAG = "message";
    /**
     * Constante du tag du xml : appWidget url.
     */
    public static final String URL_TAG = "url";
    /**
     * Constante du tag du xml : appWidget urlScheme.
     */
    public static final String URL_SCHEME_TAG = "urlScheme";
    /**
     * Constante du tag du xml : appWidget visuel.
     */
    public static final String VISUEL_TAG = "visuel";
    /**
     * TAG
     */
    public static final String TAG = SAXXMLAppWidgetHandler.class.getSimpleName();
    /**
     * appWidget represente l'objet qui sera contruit a la fin du parsing.
     */
    private final AppWidget appWidget;

    /**
     * Retourne l'appWidget.
     *
     * @return appWidget
     */
    public AppWidget getAppWidget() {
        return appWidget;
    }

    /**
     * Construit le handler
     */
    public SAXXMLAppWidgetHandler() {
        super();
        appWidget = new AppWidget();
    }


    /**
     * Correspond au debut de la balise.
     *
     * @param uri           uri
     * @param localName     localname
     * @param qName         qname de la balise
     * @param attributes    attributes
     * @throws SAXException saxException
     */
    @Override
    public void startElement(final String uri, final String localName,
                             final String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Each element tag opens a new news item, and the message, url, urlScheme and visuel
        // values that follow fill the last one added.
        if (qName.equalsIgnoreCase(ELEMENT_TAG)) {
            appWidget.getWidgetActualiteItems().add(new WidgetActualiteItem());
        }
        // The buffer is cleared on every opening tag, so endElement sees only the text after the
        // most recent start tag. For a parent with children, that is just the text after its last
        // child.
        value.setLength(0);
        // Releases the capacity kept from a long earlier text once the buffer is empty.
        value.trimToSize();
    }

    /**
     * Retourne la derniere actualite
     *
     * @return derniere actualite
     */
    private WidgetActualiteItem getLastActualite() {
        // Throws IndexOutOfBoundsException if message, url, urlScheme or visuel are closed before
        // any element tag was opened.
        return appWidget.getWidgetActualiteItems().get(appWidget.getWidgetActualiteItems().size() - 1);
    }

    /**
     * Caractere lus autre que le tag.
     *
     * @param ch     le tableau de caractere
     * @param start  le start
     * @param length la longueur
     * @throws SAXException saxException
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may split one text node across several calls, so each chunk is appended rather than
        // assigned.
        value.append(new String(ch, start, length));
    }

    /**
     * Correspond a la fin de la balise. Permet de construire les objets.
     *
     * @param uri       uri
     * @param localName localname
     * @param qName     qname de la balise
     * @throws SAXException saxException
     */
    @Override
    public void endElement(final String uri, final String localName,
                           final String qName) throws SAXException {
        // Tags are matched on qName ignoring case, so a prefixed name such as "x:message" matches
        // none of them. Unknown tags are ignored, and the buffer is not cleared here.
        if (qName.equalsIgnoreCase(NB_PRODUITS_AFFICHES_TAG)) {
            // A missing or non-numeric value is only logged and the widget keeps its previous
            // count. For example, " 12 " parses as 12, while "" or "12a" throws and is logged.
            try {
                appWidget.setNbProduitsAffiches(Integer.parseInt(getStringValue()));
            } catch (NumberFormatException e) {
                Log.d(TAG, "Erreur lors de la recuperation de la valeur nbProduitsAffiches", e);
            }
        } else if (qName.equalsIgnoreCase(NB_JOURS_RETARGETING)) {
            // Same rule as nbProduitsAffiches: a bad value is logged and parsing goes on.
            try {
                appWidget.setNbJoursRetargeting(Integer.parseInt(getStringValue()));
            } catch (NumberFormatException e) {
                Log.d(TAG, "Erreur lors de la recuperation de la valeur nbJoursRetargeting", e);
            }
        } else if (qName.equalsIgnoreCase(MIX_PRODUIT_DEFAUT_TAG)) {
            appWidget.setMixProduitDefaut(getStringValue());
        } else if (qName.equalsIgnoreCase(MIX_PRODUIT_HOMME_TAG)) {
            appWidget.setMixProduitHomme(getStringValue());
        } else if (qName.equalsIgnoreCase(MIX_PRODUIT_FEMME_TAG)) {
            appWidget.setMixProduitFemme(getStringValue());
        } else if (qName.equalsIgnoreCase(MESSAGE_TAG)) {
            getLastActualite().setMessage(getStringValue());
        } else if (qName.equalsIgnoreCase(URL_TAG)) {
            getLastActualite().setUrl(getStringValue());
        } else if (qName.equalsIgnoreCase(URL_SCHEME_TAG)) {
            getLastActualite().setUrlScheme(getStringValue());
        } else if (qName.equalsIgnoreCase(VISUEL_TAG)) {
            getLastActualite().setVisuel(getStringValue());
        }
    }

}
