/*
 * Client end of a line-based TCP link. connect splits a URL into an origin (protocol and
 * authority) and a namespace (path), then registers this socket with ABSocketConnexion, which
 * shares a connexion per origin and reports events through the SocketCallback. send, reconnect and
 * isConnected all go through that connexion, so connect must come first, and disconnect
 * unregisters and drops it.
 */
package com.bridador.Socket;

import java.net.MalformedURLException;
import java.net.URL;

public class ABSocket {
    private SocketCallback callback;
    private String namespace;
    private ABSocketConnexion connexion;
    private URL url;

    /**
     * new URL(url) runs before attach, so a malformed string fails with MalformedURLException and
     * nothing is registered.
     */
    public void connect(String url, SocketCallback callback) throws MalformedURLException {
        if (!attach(new URL(url), callback)) {
            if (url == null) {
                throw new RuntimeException("Url may not be null.");
            }
            throw new RuntimeException("connect(String, IABSocketCallback) can only be invoked after ABSocket()");
        }
    }

    public void connect(String hostname, int port, SocketCallback callback) throws MalformedURLException {
        connect(hostname + ":" + port, callback);
    }

    public void connect(URL url, SocketCallback callback) {
        if (!attach(url, callback)) {
            if (url == null) {
                throw new RuntimeException("Url may not be null.");
            }
            throw new RuntimeException("connect(String, IABSocketCallback) can only be invoked after ABSocket()");
        }
    }

    /**
     * Does nothing before connect, after disconnect or while connected; otherwise the connexion
     * closes its socket and retries in one second.
     */
    public void reconnect() {
        if (this.connexion != null && !this.connexion.isConnected()) {
            this.connexion.reconnect();
        }
    }

    public void disconnect() {
        if (this.connexion == null) {
            throw new RuntimeException("This socket is already diconnected.");
        }
        this.connexion.unregister(this);
        this.connexion = null;
    }

    private boolean attach(URL url, SocketCallback callback) {
        if (this.connexion != null) {
            throw new RuntimeException("You can connect your ABSocket instance only once. Use a fresh instance instead.");
        }
        boolean result = false;
        if (url != null) {
            this.url = url;
        }
        if (callback != null) {
            this.callback = callback;
        }
        if (url != null) {
            String origin = url.getProtocol() + "://" + url.getAuthority();
            this.namespace = url.getPath();
            this.connexion = ABSocketConnexion.register(origin, this);
            result = true;
        }
        return result;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public boolean hasCallback() {
        return this.callback != null;
    }

    public SocketCallback getCallback() {
        return this.callback;
    }

    public void send(String data) {
        if (this.connexion == null) {
            throw new RuntimeException("You may not be call connect(url, callback) method before to send a message");
        }
        this.connexion.send(data);
    }

    public boolean isConnected() {
        return this.connexion != null && this.connexion.isConnected();
    }

    /**
     * onMessage receives one line read from the server, and onConnectionFailed fires on each
     * failed attempt before a retry is scheduled.
     */
    public interface SocketCallback {
        void onConnect();

        void onConnectionFailed();

        void onDisconnect();

        void onMessage(String str);

        void onError(String errorMessage);
    }
}
