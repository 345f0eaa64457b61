/*
 * Builds a LaCollection tree from a SAX stream of univers XML. Each univers, collection or rayon
 * start tag appends a new empty node under the most recent parent, and later leaf end tags fill
 * fields on the node added last. The current field carries this state between callbacks and
 * changes only on start tags of listUnivers, univers, collection and rayon, so a leaf such as
 * title goes to the kind of container opened most recently. Text is gathered in the inherited
 * value buffer, which each start tag clears and characters fills. Rayon image URLs are prefetched
 * with Picasso on tablets and recorded in PicassoTools on every device.
 */
package com.galrelix.librairie.les3suisses.xml.reader;

import android.content.Context;
import android.text.TextUtils;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Collection;
import com.galrelix.librairie.les3suisses.model.CollectionType;
import com.galrelix.librairie.les3suisses.model.DeviceType;
import com.galrelix.librairie.les3suisses.model.LaCollection;
import com.galrelix.librairie.les3suisses.model.Rayon;
import com.galrelix.librairie.les3suisses.model.Univers;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXXMLUniversHandler extends DefaultHandler3S {

    /**
     * Used only as the Picasso context when rayon images are prefetched.
     */
    private final Context mContext;
    private int versionUnivers;
    /**
     * Created once in the constructor and never replaced, so a second parse with the same instance
     * appends to the same tree.
     */
    private LaCollection lacollection;
    /**
     * Null until the first listUnivers, univers, collection or rayon start tag; endElement
     * switches on it.
     */
    private CurrentElement current;
    public static final String LIST_UNIVERS_TAG = "listUnivers";
    public static final String UNIVERS_TAG = "univers";
    public static final String COLLECTION_TAG = "collection";
    public static final String RAYON_TAG = "rayon";

    public static final String VERSION_TAG = "version";
    public static final String TITLE_TAG = "title";
    public static final String TYPE_TAG = "type";
    public static final String IMAGE_RAYON_URL_TAG = "imageRayonUrl";
    public static final String IMAGE_URL_TAG = "imageUrl";
    public static final String ID_RAYON_TAG = "idRayon";
    public static final String DIMENSION_TAG = "dimension";
    public static final String URL_RAYON_TAG = "urlRayon";
    public static final String ID_EVENT_AD4_SCREEN_TAG = "idEventAd4Screen";

    /**
     * VERSIONS matches no case in endElement, so leaf tags that end between listUnivers and the
     * first univers are ignored.
     */
    public enum CurrentElement {
        UNIVERS, COLLECTION, RAYON, VERSIONS
    }


    public LaCollection getLacollection() {
        return lacollection;
    }

    public int getVersionUnivers() {
        return versionUnivers;
    }

    public SAXXMLUniversHandler(Context context) {
        super();
        this.mContext = context;
        this.lacollection = new LaCollection();
    }


    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (qName.equalsIgnoreCase(LIST_UNIVERS_TAG)) {
            this.current = CurrentElement.VERSIONS;
            if (attributes.getValue(VERSION_TAG) != null) {
                // Integer.parseInt throws NumberFormatException for non-numeric text, and that
                // exception propagates out of startElement.
                this.versionUnivers = Integer.parseInt(attributes.getValue(VERSION_TAG));
                // A version of 0 or below is kept in versionUnivers but not copied to the
                // collection; for example version="0" makes getVersionUnivers return 0 and leaves
                // the collection's version unchanged.
                if(versionUnivers > 0) {
                    this.lacollection.setVersion(versionUnivers);
                }
            }
        }// univers
        else if(qName.equalsIgnoreCase(UNIVERS_TAG)){
            this.lacollection.getUniverses().add(new Univers());
            this.current = CurrentElement.UNIVERS;
        }
        // collection
        else if(qName.equalsIgnoreCase(COLLECTION_TAG)){
            // Requires an earlier univers start tag, because getLastUnivers fails on an empty
            // list.
            this.getLastUnivers().getCollections().add(new Collection());
            this.current = CurrentElement.COLLECTION;
        }
        // rayon
        else if(qName.equalsIgnoreCase(RAYON_TAG)){
            // Requires a collection in the current univers, because getLastCollection returns null
            // when there is none.
            this.getLastCollection().getRayons().add(new Rayon());
            this.current = CurrentElement.RAYON;
        }

        /*************************** Reset Value **************************/
        value.setLength(0);
        value.trimToSize();
    }


    /**
     * @return the last univers
     */
    private Univers getLastUnivers(){
        // With no univers yet the index is -1, so this throws IndexOutOfBoundsException.
        return this.lacollection.getUniverses().get(this.lacollection.getUniverses().size() - 1);
    }
    /**
     * @return the last collection of the last univers, or null if it has none
     */
    public Collection getLastCollection(){
        return this.getLastUnivers().getCollections().isEmpty() ? null : this.getLastUnivers().getCollections().get(this.getLastUnivers().getCollections().size() - 1);
    }


    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
        // SAX may deliver one text node in several chunks, so each chunk is appended rather than
        // assigned.
        value.append(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        switch (current) {
            case UNIVERS:
                if (qName.equalsIgnoreCase(TITLE_TAG)) {
                    this.getLastUnivers().setTitle(getStringValue());
                    // The title list grows alongside the universes, one entry per univers title
                    // tag, so its order matches the universes only when each univers has exactly
                    // one title.
                    this.lacollection.getUniversesTitles().add(getStringValue());
                }
                else if(qName.equalsIgnoreCase(ID_EVENT_AD4_SCREEN_TAG) && value != null && !TextUtils.isEmpty(getStringValue())){
                    getLastUnivers().setIdEventAd4Screen(Long.parseLong(getStringValue()));
                }
                break;
            case COLLECTION:
                if(qName.equalsIgnoreCase(TYPE_TAG)){
                    // valueOf matches enum constant names exactly, letter case included, and
                    // throws IllegalArgumentException for any other text.
                    this.getLastCollection().setType(CollectionType.valueOf(getStringValue()));
                }
                break;
            case RAYON:
                if(qName.equalsIgnoreCase(TITLE_TAG)){
                    this.getLastCollection().getLastRayon().setTitle(getStringValue());
                }
                else if(qName.equalsIgnoreCase(IMAGE_URL_TAG)){
                    // The stored URL is the media base URL followed by the element text, passed
                    // through the image definition's getUrl.
                    this.getLastCollection().getLastRayon().setImageUrl(
                            WebService3S.getInstance().getImageDefinition().getUrl(Bouquet.getInstance().getUrlBaseMedia() + getStringValue()));

                    // fetch() loads the image with no target to display it in, and NO_CACHE makes
                    // Picasso skip the memory cache lookup for this request.
                    if(WebService3S.getInstance().getDevice() == DeviceType.TABLET) {
                        Picasso.with(mContext)
                                .load(WebService3S.getInstance().getImageDefinition().getUrl(this.getLastCollection().getLastRayon().getImageUrl()))
                                .memoryPolicy(MemoryPolicy.NO_CACHE).fetch();
                    }
                    // Recording happens on every device type, not only on tablets where the
                    // prefetch runs.
                    PicassoTools.addCollectionUrl(WebService3S.getInstance().getImageDefinition().getUrl(this.getLastCollection().getLastRayon().getImageUrl()));
                }
                else if(qName.equalsIgnoreCase(IMAGE_RAYON_URL_TAG)){
                    // Same handling as imageUrl, applied to the rayon's imageRayonUrl field.
                    this.getLastCollection().getLastRayon().setImageRayonUrl(
                            WebService3S.getInstance().getImageDefinition().getUrl(Bouquet.getInstance().getUrlBaseMedia() + getStringValue()));

                    if(WebService3S.getInstance().getDevice() == DeviceType.TABLET) {
                        Picasso.with(mContext)
                                .load(WebService3S.getInstance().getImageDefinition().getUrl(this.getLastCollection().getLastRayon().getImageRayonUrl()))
                                .memoryPolicy(MemoryPolicy.NO_CACHE).fetch();
                    }
                    PicassoTools.addCollectionUrl(WebService3S.getInstance().getImageDefinition().getUrl(this.getLastCollection().getLastRayon().getImageRayonUrl()));
                }
                else if(qName.equalsIgnoreCase(ID_RAYON_TAG)){
                    this.getLastCollection().getLastRayon().setIdRayon(getStringValue());
                }
                else if(qName.equalsIgnoreCase(DIMENSION_TAG)){
                    this.getLastCollection().getLastRayon().setDimension(getStringValue());
                }
                else if(qName.equalsIgnoreCase(URL_RAYON_TAG)){
                    // Unlike the image fields, the navigation URL only gets the navigation base as
                    // a prefix and is not passed through getUrl.
                    this.getLastCollection().getLastRayon().setUrlRayon(Bouquet.getInstance().getUrlBaseNavigation() + getStringValue());
                }
                break;
            default:
                break;

        }
    }

}
