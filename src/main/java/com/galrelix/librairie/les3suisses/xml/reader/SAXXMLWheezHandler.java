/*
 * Builds a Wheez object from a SAX stream of wizard XML. Each step start tag appends an empty
 * WzStep, each element start tag appends an empty WzElement to the latest step, and leaf end tags
 * fill fields on the latest node. The current field records which kind of node leaf tags belong
 * to: it starts at WIZARD, moves to WZ_STEP or WZ_ELEMENT on start tags and returns to WZ_STEP
 * when an element ends. Text is collected in the inherited value buffer, which each start tag
 * clears, and element image URLs are prefetched with Picasso as soon as they are read.
 */
package com.galrelix.librairie.les3suisses.xml.reader;

import android.content.Context;
import android.text.TextUtils;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Wheez;
import com.galrelix.librairie.les3suisses.model.WzElement;
import com.galrelix.librairie.les3suisses.model.WzStep;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXXMLWheezHandler extends DefaultHandler3S {

    /**
     * Context for the Picasso prefetches of element images.
     */
    private final Context mContext;
    private int versionWheez;
    private String TAG = SAXXMLWheezHandler.class.getSimpleName();
    /**
     * Created with the handler and never replaced, so parsing twice with one instance adds steps
     * to the same Wheez.
     */
    private Wheez wheez = new Wheez();
    /**
     * Starts at WIZARD, so text in elements that end before the first step is read as wizard
     * content.
     */
    private CurrentElement current = CurrentElement.WIZARD;
    public static final String WIZARD_TAG = "wizard";
    public static final String SHOW_SENTENCE_WHEEZ_TAG = "showsentencewheez";
    public static final String STEP_TAG = "step";
    public static final String ELEMENT_TAG = "element";

    public static final String VERSION_TAG = "version";
    public static final String ID_TAG = "id";
    public static final String TINY_TEXT_TAG = "tinyText";
    public static final String BIG_TEXT_TAG = "bigText";
    public static final String IMAGE_URL_TAG = "imageUrl";
    public static final String IMAGE_LOCALE_TAG = "imageLocale";
    public static final String DIMENSION_TAG = "dimension";
    public static final String ID_STEP_TAG = "idStep";
    public static final String ID_EVENT_AD4_SCREEN_TAG = "idEventAd4Screen";

    public enum CurrentElement{
        WIZARD, WZ_STEP, WZ_ELEMENT
    }

    public Wheez getWheez() {
        return wheez;
    }

    public SAXXMLWheezHandler(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        super.startElement(uri, localName, qName, attributes);
         // wz
        if (qName.equalsIgnoreCase(WIZARD_TAG)) {
            this.current = CurrentElement.WIZARD;
            if (attributes.getValue(VERSION_TAG) != null) {
                // Non-numeric text makes parseInt throw NumberFormatException. A value of 0 or
                // below stays in versionWheez but is not copied to the Wheez.
                this.versionWheez = Integer.parseInt(attributes.getValue(VERSION_TAG));
                if(versionWheez > 0) {
                    this.wheez.setVersion(versionWheez);
                }
            }
        }
        else if(qName.equalsIgnoreCase(SHOW_SENTENCE_WHEEZ_TAG)){
            this.current = CurrentElement.WIZARD;
            // Reads an attribute with the same name as the tag. A missing or empty attribute
            // leaves the flag unchanged, and Boolean.parseBoolean returns true only for "true" in
            // any letter case, so "yes" sets false.
            String showS = attributes.getValue(SHOW_SENTENCE_WHEEZ_TAG);
            if(showS != null && !showS.isEmpty()) {
                this.wheez.setShowsentencewheez(Boolean.parseBoolean(showS));
            }
        }
        // Step
        else if(qName.equalsIgnoreCase(STEP_TAG)){
            // From here on, an id tag sets the id of this new step.
            this.wheez.getWzSteps().add(new WzStep());
            this.current = CurrentElement.WZ_STEP;
        }
        // Element
        else if(qName.equalsIgnoreCase(ELEMENT_TAG)){
            // Requires an earlier step start tag, because getLastWzStep fails when there are no
            // steps.
            this.getLastWzStep().getWzElements().add(new WzElement());
            // Set only after the add, so in WZ_ELEMENT state getLastWzElement never returns null.
            // The element's end or a new step switches back to WZ_STEP.
            this.current = CurrentElement.WZ_ELEMENT;
        }

        /*************************** Reset Value **************************/
        value.setLength(0);
        value.trimToSize();
    }

    private WzStep getLastWzStep(){
        // With no step yet the index is -1, so this throws IndexOutOfBoundsException.
        return this.wheez.getWzSteps().get(this.wheez.getWzSteps().size() - 1);
    }
    /**
     * @return last WzElement if not empty else null
     */
    public WzElement getLastWzElement(){
        return this.getLastWzStep().getWzElements().isEmpty() ? null : this.getLastWzStep().getWzElements().get(this.getLastWzStep().getWzElements().size() - 1);
    }
    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
        // SAX may split one text node across several calls, so the chunks are appended.
        value.append(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        switch (current) {
            case WIZARD:
                // the text content of any element in this state is read as the showsentencewheez flag
                String showst=getStringValue();
                if(showst!=null && !showst.isEmpty()) {
                    // For example, a wizard-level element with text TRUE sets the flag to true,
                    // while "1" sets it to false.
                    this.wheez.setShowsentencewheez(Boolean.parseBoolean(showst));
                }
                break;
            case WZ_STEP:
                if(qName.equalsIgnoreCase(ID_TAG)){
                    // Only id is read in this state; other tags that end inside a step but outside
                    // an element are ignored.
                    this.getLastWzStep().setId(getStringValue());
                }
                break;
            case WZ_ELEMENT:
                if(qName.equalsIgnoreCase(TINY_TEXT_TAG)){
                    this.getLastWzElement().setTinyText(getStringValue());
                }
                else if(qName.equalsIgnoreCase(BIG_TEXT_TAG)){
                    this.getLastWzElement().setBigText(getStringValue());
                }
                else if(qName.equalsIgnoreCase(IMAGE_URL_TAG)){
                    // The stored URL is the media base URL followed by the text, passed through
                    // the image definition's getUrl.
                    this.getLastWzElement().setImageUrl(
                            WebService3S.getInstance().getImageDefinition().getUrl(Bouquet.getInstance().getUrlBaseMedia()  + getStringValue()));
                    // This prefetch runs on every device type, unlike the tablet-only prefetch in
                    // the univers handler; NO_CACHE skips the memory cache lookup.
                    Picasso.with(mContext).load(this.getLastWzElement().getImageUrl()).memoryPolicy(MemoryPolicy.NO_CACHE).fetch();
                    PicassoTools.addWheezUrl(this.getLastWzElement().getImageUrl());

                }
                else if(qName.equalsIgnoreCase(IMAGE_LOCALE_TAG)){
                    // The imageLocale text is stored and prefetched exactly as given, with no base
                    // URL, and it is not recorded in PicassoTools.
                    this.getLastWzElement().setImageLocale(getStringValue());
                    Picasso.with(mContext).load(this.getLastWzElement().getImageLocale()).memoryPolicy(MemoryPolicy.NO_CACHE).fetch();
                }
                else if(qName.equalsIgnoreCase(DIMENSION_TAG)){
                    this.getLastWzElement().setDimension(getStringValue());
                }
                else if(qName.equalsIgnoreCase(ID_STEP_TAG)){
                    this.getLastWzElement().setIdStep(getStringValue());
                }
                else if(qName.equalsIgnoreCase(ID_EVENT_AD4_SCREEN_TAG) && value != null && !TextUtils.isEmpty(getStringValue())){
                    // Empty text leaves the field unset, and non-numeric text makes Long.parseLong
                    // throw NumberFormatException.
                    this.getLastWzElement().setIdEventAd4Screen(Long.parseLong(getStringValue()));
                }
                else if(qName.equalsIgnoreCase(ELEMENT_TAG)){
                    // back in the step, whose id may follow its elements
                    this.current = CurrentElement.WZ_STEP;
                }
                break;

            default:
                break;
        }

    }

}
