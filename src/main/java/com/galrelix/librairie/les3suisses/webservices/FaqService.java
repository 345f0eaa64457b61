/*
 * Loads the FAQ entries with a three-step fallback: first the XML on the web, then the faq.xml
 * bundled in the app assets, then an empty list. The network access blocks the calling thread.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.content.Context;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Faq;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.xml.reader.SAXXMLParser;

import java.util.ArrayList;
import java.util.List;

public class FaqService extends AbstractWebService {
    public static final String TAG = FaqService.class.getSimpleName();
    public static final String FAQ = "faq.xml";

    public static FaqService getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static FaqService instance = new FaqService();
    }

    public List<Faq> get(Context context) {
        List<Faq> faqs;
        try {
            faqs = SAXXMLParser.parseFaq(httpGet(Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getFaqFileName()));
            // Set only when the web parse succeeds; the asset fallback leaves it as it was.
            WebService3S.FAQ_FROM_WEB = true;
        } catch (Exception e) {
            Log.e(TAG, "erreur de lecture du flux web " + Bouquet.getInstance().getFaqFileName(), e);
            try {
                faqs = SAXXMLParser.parseFaq(context.getAssets().open(FAQ));
            } catch (Exception e2) {
                Log.e(TAG, "erreur de lecture du flux local " + FAQ, e2);
                // Returned instead of null so callers can iterate without checks.
                faqs = new ArrayList<Faq>();
            }
        }
        return faqs;
    }

    private FaqService() {
    }
}
