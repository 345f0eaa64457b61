package com.galrelix.librairie.les3suisses.xml.reader;

import android.content.Context;
import android.webkit.URLUtil;

import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Menu;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler specifique au chargement du fichier menu.xml
 */
public class SAXXMLMenuHandler extends DefaultHandler3S {
    /**
     * Constante du tag du xml : elements.
     */
    public static final String ELEMENTS_TAG = "elements";
    /**
     * Constante du tag du xml : element.
     */
    public static final String ELEMENT_TAG = "element";
    /**
     * Constante du tag du xml : version.
     */
    public static final String VERSION_TAG = "version";
    /**
     * Constante du tag du xml : imageUrl.
     */
    public static final String IMAGE_URL_TAG = "imageUrl";
    /**
     * Constante du tag du xml : imageLocale.
     */
    public static final String IMAGE_LOCALE_TAG = "imageLocale";
    /**
     * Constante du tag du xml : name.
     */
    public static final String NAME_TAG = "name";
    /**
     * Constante du tag du xml : title.
     */
    public static final String TITLE_TAG = "title";
    /**
     * Constante du tag du xml : identifiant.
     */
    public static final String IDENTIFIANT_TAG = "identifiant";
    /**
     * Constante du tag du xml : webUrl.
     */
    public static final String WEBURL_TAG = "webUrl";
    /**
     * Constante du tag du xml : baseWebRelative.
     */
    public static final String BASE_WEB_RELATIVE = "baseWebRelative";
    /**
     * Constante du tag du xml : urlWebRelative.
     */
    public static final String URL_WEB_RELATIVE = "urlWebRelative";

    /**
     * TAG
     */
    public static final String TAG = SAXXMLMenuHandler.class.getSimpleName();
    /**
     * Needed to resolve drawables by name and to start Picasso prefetches.
     */
    private Context mContext;
    /**
     * version du menu
     */
    private int versionMenu;
    /**
     * menu represente l'objet qui sera contruit a la fin du parsing.
     */
    private Menu menu;
    /**
     * base de la webUrl relative
     */
    private String baseWebRelative;
    /**
     * url de la webUrl relative
     */
    private String urlWebRelative;

    /**
     * Retourne le menu.
     *
     * @return menu
     */
    public Menu getMenu() {
        return menu;
    }

    /**
     * Recupere la base web relative
     *
     * @return la base web relative
     */
    public String getBaseWebRelative() {
        return baseWebRelative;
    }

    /**
     * Met a jour la base web relative
     *
     * @param baseWebRelative nouvelle url de base web relative
     */
    public void setBaseWebRelative(String baseWebRelative) {
        this.baseWebRelative = baseWebRelative;
    }

    /**
     * Recupere url web relative
     *
     * @return l'url web relative
     */
    public String getUrlWebRelative() {
        return urlWebRelative;
    }

    /**
     * Met a jour l'url web relative
     *
     * @param urlWebRelative nouvelle url web relative
     */
    public void setUrlWebRelative(String urlWebRelative) {
        this.urlWebRelative = urlWebRelative;
    }

    /**
     * Construit le handler
     */
    public SAXXMLMenuHandler(Context context) {
        super();
        mContext = context;
        menu = new Menu();
        // Both parts start empty so the isEmpty checks at element close need no null check.
        baseWebRelative = "";
        urlWebRelative = "";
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
        // The version attribute is optional. A non-numeric value throws NumberFormatException and
        // aborts the parse, and a value of zero or less is ignored.
        if (qName.equalsIgnoreCase(ELEMENTS_TAG)) {
            if (attributes.getValue(VERSION_TAG) != null) {
                versionMenu = Integer.parseInt(attributes.getValue(VERSION_TAG));
                if (versionMenu > 0) {
                    menu.setVersion(versionMenu);
                }
            }
        } else if (qName.equalsIgnoreCase(ELEMENT_TAG)) {
            menu.getActionBarGridItems().add(new ActionBarGridItem());
            // Only the first element is marked selected; later ones keep the item's default.
            if (menu.getActionBarGridItems().size() == 1) {
                getLastActionBarGridItem().setSelected(true);
            }
            // fragmentId is the 1-based position in the menu, so the third element gets 3.
            getLastActionBarGridItem().setFragmentId(menu.getActionBarGridItems().size());
        }
        // Cleared on every opening tag so endElement only sees the text of the element being
        // closed.
        value.setLength(0);
        value.trimToSize();
    }

    /**
     * Retourne le dernier item de la gridAction
     *
     * @return dernier item de la gridAction
     */
    private ActionBarGridItem getLastActionBarGridItem() {
        // Throws IndexOutOfBoundsException if an item field appears before any element tag.
        return menu.getActionBarGridItems().get(menu.getActionBarGridItems().size() - 1);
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
        if (qName.equalsIgnoreCase(IMAGE_URL_TAG)) {
            // The stored URL is the media base plus the value, passed through the image
            // definition.
            getLastActionBarGridItem().setImageUrl(WebService3S.getInstance().getImageDefinition().getUrl(Bouquet.getInstance().getUrlBaseMedia() + getStringValue()));
            // Prefetched with NO_CACHE so the image is downloaded without being kept in Picasso's
            // memory cache.
            Picasso.with(mContext).load(WebService3S.getInstance().getImageDefinition().getUrl(getLastActionBarGridItem().getImageUrl())).memoryPolicy(MemoryPolicy.NO_CACHE).fetch();
            PicassoTools.addMenuUrl(getLastActionBarGridItem().getImageUrl());
        } else if (qName.equalsIgnoreCase(IMAGE_LOCALE_TAG)) {
            // getIdentifier returns 0 when no drawable of that name exists in the application
            // package.
            getLastActionBarGridItem().setDrawableId(mContext.getResources().getIdentifier(getStringValue(), "drawable", mContext.getPackageName()));
        } else if (qName.equalsIgnoreCase(NAME_TAG)) {
            getLastActionBarGridItem().setLibelle(getStringValue());
        } else if (qName.equalsIgnoreCase(TITLE_TAG)) {
            getLastActionBarGridItem().setTitle(getStringValue());
        } else if (qName.equalsIgnoreCase(IDENTIFIANT_TAG)) {
            getLastActionBarGridItem().setIdentifiant(getStringValue());
        } else if (qName.equalsIgnoreCase(WEBURL_TAG)) {
            // An explicit webUrl drops any relative parts read earlier. Parts read after it still
            // override it when the element closes.
            getLastActionBarGridItem().setWebUrl(getStringValue());
            baseWebRelative = "";
            urlWebRelative = "";
        } else if (qName.equalsIgnoreCase(BASE_WEB_RELATIVE)) {
            // Only the exact codes "sc", "tc" and "nav" are recognised. Any other code leaves the
            // current base unchanged.
            switch (getStringValue()) {
                case "sc":
                    setBaseWebRelative(Bouquet.getInstance().getUrlBaseSelfCare());
                    break;
                case "tc":
                    setBaseWebRelative(Bouquet.getInstance().getUrlBaseTunnelCommande());
                    break;
                case "nav":
                    setBaseWebRelative(Bouquet.getInstance().getUrlBaseNavigation());
                    break;
                default:
                    break;
            }
        } else if (qName.equalsIgnoreCase(URL_WEB_RELATIVE)) {
            setUrlWebRelative(getStringValue());
        } else if (qName.equalsIgnoreCase(ELEMENT_TAG)) {
            if (!baseWebRelative.isEmpty() && !urlWebRelative.isEmpty()) {
                if (URLUtil.isValidUrl(baseWebRelative + urlWebRelative)) {
                    getLastActionBarGridItem().setWebUrl(baseWebRelative + urlWebRelative);
                }
                // Cleared only when both parts were set. A lone part stays and carries into the
                // next element.
                baseWebRelative = "";
                urlWebRelative = "";
            }
        }
    }
}
