package com.galrelix.librairie.les3suisses.xml.reader;

import com.galrelix.librairie.les3suisses.model.Faq;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler specifique au flux faq : {@code <faqs><faq><title/><content/></faq></faqs>}.
 */
public class SAXXMLFaqHandler extends DefaultHandler3S {
    /**
     * Constante du tag du xml : faq.
     */
    public static final String FAQ_TAG = "faq";
    /**
     * Constante du tag du xml : title.
     */
    public static final String TITLE_TAG = "title";
    /**
     * Constante du tag du xml : content.
     */
    public static final String CONTENT_TAG = "content";
    /**
     * TAG
     */
    public static final String TAG = SAXXMLFaqHandler.class.getSimpleName();
    /**
     * faqs represente la liste qui sera contruite a la fin du parsing.
     */
    private final List<Faq> faqs;

    /**
     * Retourne la liste des faqs.
     *
     * @return faqs
     */
    public List<Faq> getFaqs() {
        return faqs;
    }

    /**
     * Construit le handler
     */
    public SAXXMLFaqHandler() {
        super();
        faqs = new ArrayList<>();
    }

    @Override
    public void startElement(final String uri, final String localName,
                             final String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Each faq tag opens a new item, and the title and content that follow fill the last one.
        if (qName.equalsIgnoreCase(FAQ_TAG)) {
            faqs.add(new Faq());
        }
        value.setLength(0);
        value.trimToSize();
    }

    /**
     * Retourne la derniere faq
     *
     * @return derniere faq
     */
    private Faq getLastFaq() {
        // Throws IndexOutOfBoundsException if title or content is closed before any faq tag.
        return faqs.get(faqs.size() - 1);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        value.append(new String(ch, start, length));
    }

    @Override
    public void endElement(final String uri, final String localName,
                           final String qName) throws SAXException {
        if (qName.equalsIgnoreCase(TITLE_TAG)) {
            getLastFaq().setTitle(getStringValue());
        } else if (qName.equalsIgnoreCase(CONTENT_TAG)) {
            getLastFaq().setContent(getStringValue());
        }
    }
}
