package com.galrelix.librairie.les3suisses.service;

import com.galrelix.librairie.les3suisses.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppErrorManager {

    public static final String TAG = AppErrorManager.class.getSimpleName();

    /**
     * Types d'erreur gérer
     *
     * @see AppErrorManager
     */
    public static enum ErrorType {
        DEFAULT,
        NO_RESULT,
        LOADING_PAGE,
        MIX_PRODUIT,
        PRODUIT_EPUISE,
        NO_NETWORK
    }

    /**
     * Listener interne permetant la classe d'erreur de faire une sorte d'injection d'erreur
     */
    private ErrorListener mListener;

    //implementation alternative mutli listener
    private List<ErrorListener> mListeners = new ArrayList<ErrorListener>();

    private AppErrorManager() {
    }

    public static AppErrorManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final AppErrorManager INSTANCE = new AppErrorManager();
    }

    /**
     * Permet de rajouter un listener qui sera notifier a chaque appel de catchError()
     *
     * @see AppErrorManager#catchError()
     * @see AppErrorManager#catchError(ErrorType)
     */
    public void addErrorListener(ErrorListener listener) {
        Log.d(TAG, "Ajout d'un listener");
        this.mListeners.add(listener);
    }

    /**
     * Permet de se retirer de la liste des listener
     */
    public void removeErrorListener(ErrorListener listener) {
        Log.d(TAG, "Suppression d'un listener");
        this.mListeners.remove(listener);
    }

    public void setListener(ErrorListener listener) {
        this.mListener = listener;
    }

    public void catchError() {
        notifyListener(ErrorType.DEFAULT);
    }

    public void catchError(ErrorType type) {
        notifyListener(type);
    }

    private void notifyListener(ErrorType type) {
        if (mListener != null) {
            mListener.onReceivedError(type);
        }
        if (mListeners == null || mListeners.isEmpty()) {
            return;
        }

        for (ErrorListener listener : mListeners) {
            listener.onReceivedError(type);
        }
    }

    public interface ErrorListener {
        void onReceivedError(ErrorType errorType);
    }
}
