package com.galrelix.librairie.les3suisses.xml.reader;

import android.content.Context;

import com.galrelix.librairie.les3suisses.model.AnimationItem;
import com.galrelix.librairie.les3suisses.model.AnimationLoader;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.DeviceType;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler specifique au chargement du loader
 */
public class SAXXMLLoaderHandler extends DefaultHandler3S {
    /**
     * Constante du tag du xml : animation.
     */
    public static final String ANIMATION_TAG = "animation";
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
     * Constante du tag du xml : duration.
     */
    public static final String DURATION_TAG = "duration";
    /**
     * TAG
     */
    public static final String TAG = SAXXMLLoaderHandler.class.getSimpleName();
    /**
     * animationLoader represente l'objet qui sera contruit a la fin du parsing.
     */
    private AnimationLoader animationLoader;
    private Context mContext;

    /**
     * Retourne l'animationLoader.
     *
     * @return animationLoader
     */
    public AnimationLoader getAnimationLoader() {
        return animationLoader;
    }

    /**
     * Construit le handler
     */
    public SAXXMLLoaderHandler(Context context) {
        super();
        mContext = context;
        animationLoader = new AnimationLoader();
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
        if (qName.equalsIgnoreCase(ANIMATION_TAG)) {
            // The version attribute is optional. A non-numeric value throws NumberFormatException,
            // which aborts the whole parse.
            if (attributes.getValue(VERSION_TAG) != null) {
                final int versionLoader = Integer.parseInt(attributes.getValue(VERSION_TAG));
                // Zero or a negative version is ignored, leaving the loader's own default.
                if (versionLoader > 0) {
                    animationLoader.setVersion(versionLoader);
                }
            }
        } else if (qName.equalsIgnoreCase(ELEMENT_TAG)) {
            // Each element adds a new animation item, and the imageUrl, imageLocale and duration
            // values that follow fill the last one added.
            animationLoader.getAnimationItems().add(new AnimationItem());
        }
        // Cleared on every opening tag so endElement only sees the text of the element being
        // closed.
        value.setLength(0);
        value.trimToSize();
    }

    /**
     * Retourne le dernier item d'animation
     *
     * @return dernier item d'animation
     */
    private AnimationItem getLastAnimationItem() {
        // Throws IndexOutOfBoundsException if an item field appears before any element tag.
        return animationLoader.getAnimationItems().get(animationLoader.getAnimationItems().size() - 1);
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
            if (WebService3S.getInstance().getDevice() == DeviceType.SMARTPHONE) {
                getLastAnimationItem().setImageUrl(WebService3S.getInstance().getImageDefinition().getUrl(Bouquet.getInstance().getUrlBaseMedia() + getStringValue()));
            } else {
                getLastAnimationItem().setImageUrl(Bouquet.getInstance().getUrlBaseMedia() + getStringValue());
            }
            // The final URL is recorded before it is prefetched, so it matches the one stored on
            // the item.
            PicassoTools.addLoaderUrl(getLastAnimationItem().getImageUrl());
            // fetch() downloads the image with no target, and NO_CACHE keeps the result out of
            // Picasso's memory cache.
            Picasso.with(mContext).load(getLastAnimationItem().getImageUrl()).memoryPolicy(MemoryPolicy.NO_CACHE).fetch();
        } else if (qName.equalsIgnoreCase(IMAGE_LOCALE_TAG)) {
            getLastAnimationItem().setImageLocale(getStringValue());
            // Only tablets prefetch the local image, and its value is passed to Picasso as-is.
            if (WebService3S.getInstance().getDevice() == DeviceType.TABLET) {
                Picasso.with(mContext).load(getLastAnimationItem().getImageLocale()).memoryPolicy(MemoryPolicy.NO_CACHE).fetch();
            }
        } else if (qName.equalsIgnoreCase(DURATION_TAG)) {
            // A non-numeric or empty duration throws NumberFormatException and aborts the whole
            // parse, unlike the appWidget counts.
            getLastAnimationItem().setDuration(Integer.parseInt(getStringValue()));
        }
    }
}
