/*
 * Supplies the app menu. download fetches the menu XML, caches it as menu.json and clears menu
 * images from Picasso when the version changes. read prefers that cache and falls back to the
 * menu.xml bundled in the assets. download blocks the calling thread on the network.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.content.Context;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Menu;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.xml.reader.SAXXMLParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

public class MenuService extends AbstractWebService {
    public final static String TAG = MenuService.class.getSimpleName();
    public final static String MENU         = "menu.xml";
    public final static String MENU_JSON    = "menu.json";

    public static MenuService getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static MenuService instance = new MenuService();
    }

    public Menu download(final Context context) {
        Menu menu;
        try {
            menu = SAXXMLParser.parseMenu(httpGet(Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getMenuFileName()), context);
            WebService3S.MENU_FROM_WEB = true;
        } catch (Exception e) {
            Log.e(TAG, "erreur de lecture du flux web " + Bouquet.getInstance().getMenuFileName(), e);
            // A null here means nothing was written and MENU_FROM_WEB kept its value.
            return null;
        }

        write(context, menu, MENU_JSON);

        // Skipped when WebService3S holds no menu yet, so the first download never clears images.
        if (menu != null && WebService3S.getInstance().getMenu() != null && WebService3S.getInstance().getMenu().getVersion() != menu.getVersion()) {
            Log.d(TAG, "Montee de version du menu => Nettoyage du cache picasso");
            PicassoTools.clearCacheFromMenu(Picasso.with(context));
        }
        return menu;
    }

    public Menu read(final Context context) {
        Menu menu = read(context, Menu.class, MENU_JSON);
        // Reached before any successful download, or when the cache cannot be read.
        if (menu == null) {
            try {
                menu = SAXXMLParser.parseMenu(context.getAssets().open(MENU), context);
            } catch (Exception e) {
                Log.e(TAG, "erreur de lecture du flux local " + MENU, e);
            }
        }
        // Null only when both the cache and the bundled asset fail.
        return menu;
    }


    private MenuService() {
    }
}
