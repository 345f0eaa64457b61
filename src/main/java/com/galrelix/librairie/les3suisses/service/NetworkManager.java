/*
 * Process-wide holder of the last known connectivity flag and one listener; Lombok @Data generates
 * the accessors, such as setConnected used by NetworkChangeReceiver.
 */
package com.galrelix.librairie.les3suisses.service;

import lombok.Data;

/**
 * Gestionnaire gérant la connexion au réseaux
 */
@Data
public class NetworkManager{

    /**
     * Starts true, so readers see connected until the first broadcast arrives.
     */
    private boolean connected = true;

    /**
     * Listener notifiant la connexion au réseaux
     */
    private NetworkListener networkListener;

    private NetworkManager(){
    }

    public static NetworkManager getInstance(){
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final NetworkManager INSTANCE = new NetworkManager();
    }

    public void notifyNetworkListener(){
        if(networkListener!=null){
            networkListener.noNetwork();
        }
    }

    public interface NetworkListener{
        void noNetwork();
    }
}
