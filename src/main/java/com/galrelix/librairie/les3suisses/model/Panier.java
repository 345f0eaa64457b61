package com.galrelix.librairie.les3suisses.model;

import com.galrelix.librairie.les3suisses.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared basket count that pushes each change to the registered listeners.
 */
public class Panier {

    public static final String TAG = Panier.class.getSimpleName();

    /**
     * Starts at 0, so setting 0 first notifies nobody.
     */
    private int nbArticles ;               // Nombre d'article
    /**
     * Duplicates are allowed; a listener added twice is notified twice.
     */
    private List<PanierListener> listener = new ArrayList<>();     // liste dans les objects utilisants l'objet panier

    /**
     * Construture Privé pour une utilisation en Singleton
     */
    private Panier() {
    }

    /**
     * Permet d'ajouter un listener à la liste des observers
     *
     * @param panierListener listener a ajouter
     */
    public void addPanierListener(PanierListener panierListener) {
        // getName() is called for the log, so a null listener throws here.
        Log.d(TAG,"Ajout du listener pour {" + panierListener.getName() + "} dans le panier");
        listener.add(panierListener);
    }

    /**
     * Permet de supprimer un listener a la liste des observers
     *
     * @param panierListener listener a supprimer
     */
    public void removePanierListener(PanierListener panierListener) {
        Log.d(TAG,"Suppression du listener pour {" + panierListener.getName() + "} dans le panier");
        // Removes only the first equal entry.
        listener.remove(panierListener);
    }

    /**
     * Permet de supprimer une liste d'obeserver a la liste des observers
     *
     * @param panierListener observeur a conserver
     */
    public void cleanPanierListener(PanierListener panierListener) {
        Log.d(TAG,"Nettoyage des listener du le panier");
        // Walks backwards so each removal does not shift the entries not yet visited.
        for(int i=listener.size()-1; i>=0; i--) {
            PanierListener panierListenertmp = listener.get(i);
            // Every entry equal to the argument is kept, duplicates included.
            if(!panierListenertmp.equals(panierListener)){
                removePanierListener(panierListenertmp);
            }
        }
    }

    /**
     * @return Le nombre d'article dans le panier
     */
    public int getNbArticles() {
        return nbArticles;
    }

    /**
     * Definition du nombre d'articles
     *
     * @param quantity Nombre d'article dans le panier
     */
    public void setNbArticles(int quantity) {
        Log.d(TAG,"nbArticles = " + nbArticles);
        Log.d(TAG,"setNbArticles(" + quantity + ")");
        //Mise à jour sur faire modification
        if (nbArticles != quantity) {
            nbArticles = quantity;

            notifyListener(quantity);
        }
    }

    /**
     * @return Retourne l'instance du panier
     */
    public static Panier getInstance() {
        return Holder.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance() call, and class
     * initialisation makes that thread-safe.
     */
    private static class Holder {
        private static final Panier instance = new Panier();
    }

    /**
     * Appel tous les écouteur avec une nouvelle valeur du panier
     *
     * @param quantity Nombre d'article dans le panier
     */
    private void notifyListener(int quantity) {

        if (listener != null && !listener.isEmpty()) {
            // Listeners must not add or remove listeners from updateQuantity: changing the
            // ArrayList during this loop throws ConcurrentModificationException.
            for (final PanierListener panierListener : listener) {
                panierListener.updateQuantity(quantity);
            }
        }
    }


    /**
     * Interface a implanter par tous les objets qui souhaitent être notifié lors d'un changement au niveau du panier
     *
     */
    public interface PanierListener {
        /**
         * Permet de récupérer le nom de l'objet
         *
         * @return Le nom de l'objet pour les besoins de log uniquement
         */
        String getName();

        /**
         * Methode appelée lors d'un changement de quantité dans le panier
         *
         * @param quantity Nouvelle quantité dans le panier
         */
        void updateQuantity(int quantity);


    }
}
