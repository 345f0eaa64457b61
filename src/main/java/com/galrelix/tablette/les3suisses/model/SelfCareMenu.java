/*
 * Single shared broadcaster of menu item clicks: components register listeners on the lazily
 * created instance, clickOnItem passes the clicked position to every registered listener in
 * registration order, and cleanSelfCareMenuListener drops all listeners but one.
 */
package com.galrelix.tablette.les3suisses.model;

import com.galrelix.librairie.les3suisses.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SelfCareMenu {

    public static final String TAG = SelfCareMenu.class.getSimpleName();

    /**
     * Plain ArrayList, so the same listener can be added twice and is then notified twice; remove
     * drops only the first match.
     */
    private List<SelfCareMenuListener> listener = new ArrayList<>();

    private SelfCareMenu(){}

    public void addSelfCareMenuListener(SelfCareMenuListener selfCareMenuListener) {
        // getName is called for the log line, so a null listener throws here before anything is
        // added.
        Log.d(TAG, "Ajout du listener pour {" + selfCareMenuListener.getName() + "} dans le SelfCareMenu");
        this.listener.add(selfCareMenuListener);
    }

    public void removeSelfCareMenuListener(SelfCareMenuListener selfCareMenuListener) {
        Log.d(TAG, "Suppression du listener pour {" + selfCareMenuListener.getName() + "} dans le SelfCareMenu");
        this.listener.remove(selfCareMenuListener);
    }

    public void cleanSelfCareMenuListener(SelfCareMenuListener selfCareMenuListener){
        Log.d(TAG, "Nettoyage des listener du le panier");
        // Walks from the end so removing an entry never shifts the indices still to be visited;
        // only entries equal to the argument survive.
        for (int i = listener.size() - 1; i >= 0; i--) {
            SelfCareMenuListener selfCareMenuListenerTmp = listener.get(i);
            if (!selfCareMenuListenerTmp.equals(selfCareMenuListener)) {
                removeSelfCareMenuListener(selfCareMenuListenerTmp);
            }
        }
    }

    public void clickOnItem(int position) {
        Log.d(TAG, String.format("clickOnItem(%s)", position));
        notifyListener(position);
    }

    public static SelfCareMenu getInstance() {
        return Holder.instance;
    }

    private void notifyListener(int position){
        if (this.listener != null && !this.listener.isEmpty()) {
            for(SelfCareMenuListener selfCareMenuListener : listener){
                selfCareMenuListener.clicOnItem(position);
            }
        }
    }

    public interface SelfCareMenuListener {
        void clicOnItem(int position);
        String getName();
    }

    private static class Holder {
        private static final SelfCareMenu instance = new SelfCareMenu();
    }

}
