package com.bridador.Socket;

import android.os.Handler;
import android.os.Message;

import com.bridador.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A TCP connexion to an origin, shared by all the sockets of the same namespace.
 */
public class ABSocketConnexion extends Handler {

    /** Static list of shared connexions. Allows to group sockets connected to same origin. */
    private static Map<String, List<ABSocketConnexion>> connexions = new HashMap<>();

    /** System socket. */
    private Socket socket;

    /** Connexion state: 1 connecting, 2 connected, 4 disconnected, -1 permanently closed. */
    private int state;

    /** Writer used for the system socket. */
    private PrintWriter writer;

    /** The thread registered as a socket reader. */
    private ReaderThread readerThread;

    /** Scheduled reconnection job. */
    private ReconnectTask reconnectTask;

    /** Timer running the reconnection jobs. */
    private Timer timer = new Timer("backgroundTimer");

    /** Buffered reader used for system socket. */
    private BufferedReader reader;

    /** Messages waiting for the connexion to be established. */
    private ConcurrentLinkedQueue<String> pendingMessages = new ConcurrentLinkedQueue<>();

    /** Sockets registered on this connexion. */
    private ConcurrentLinkedQueue<ABSocket> sockets = new ConcurrentLinkedQueue<>();

    /** URL of the origin. */
    private URL originUrl;

    private String origin;

    /** Remaining reconnection attempts. */
    private int retriesLeft;

    /* -- Public methods */

    /**
     * Initiate the connexion.
     * @param origin where to connect
     * @param socket the first socket to register
     */
    public ABSocketConnexion(String origin, ABSocket socket) {
        // The implicit Handler() constructor binds to the calling thread's Looper, so
        // handleMessage and every callback it triggers run on the thread that called register. If
        // the origin does not parse, originUrl and origin stay null.
        try {
            this.originUrl = new URL(origin);
            this.origin = origin;
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
            // Permanently closed: openSocket and reconnect do nothing without a URL.
            this.setState(-1);
        }
        // 600 attempts, one second apart, is about ten minutes of retrying.
        this.retriesLeft = 600;

        this.sockets.add(socket);
        // Opening is done off this thread because connect can block for up to 2 s. Until then the
        // state stays 0.
        new ConnectThread().start();
    }

    /**
     * Find a connexion and register the socket in this connexion object.
     * @param origin where and how to connect
     * @param socket the socket to register
     * @return a connexion object
     */
    public static ABSocketConnexion register(String origin, ABSocket socket) {
        // Returns the first connexion for this origin that accepts the socket's namespace.
        // Otherwise a new one is appended to the origin's list.
        List<ABSocketConnexion> connexions = ABSocketConnexion.connexions.get(origin);
        if (connexions != null) {

            synchronized (connexions) {
                for(ABSocketConnexion connexion : connexions) {
                    if (connexion.register(socket)) {
                        return connexion;
                    }
                }
            }
        }

        else {
            connexions = new LinkedList<ABSocketConnexion>();
            ABSocketConnexion.connexions.put(origin, connexions);
        }

        ABSocketConnexion connexion = new ABSocketConnexion(origin, socket);
        connexions.add(connexion);
        return connexion;
    }

    /**
     * Check if the namespace correspond to the socket namespace.
     * @param socket that wants to connect
     * @return true if the namespace match
     */
    public synchronized boolean register(ABSocket socket) {
        boolean result;
        // A match means the socket's namespace equals the path of the origin URL.
        if (this.originUrl != null && this.originUrl.getPath().equals(socket.getNamespace())) {
            this.sockets.add(socket);
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * Remove the socket from the sockets list and stop the socket if it was the unique one.
     * Call onDisconnect() method in all cases.
     * @param socket that wants to stop
     * @return true if current connexion was terminated
     */
    public synchronized boolean unregister(ABSocket socket) {
        // Returns true only when the leaving socket was the last one.
        boolean result = true;
        this.sockets.remove(socket);

        if (this.sockets.isEmpty()) {
            // The leaving socket is already removed, so the disconnect broadcast skips it. It is
            // notified explicitly below.
            this.disconnect();
            this.close();

            // Call onDisconnect() after the connection will have been closed.
            if (socket.hasCallback()) {
                socket.getCallback().onDisconnect();
            }
        }
        else {
            result = false;
            if (socket.hasCallback()) {
                socket.getCallback().onDisconnect();
            }
        }

        return result;
    }

    /**
     * Define the connexion as permanently disconnected.
     * It remove the connexion from the static associative list.
     */
    private synchronized void close() {
        // Set first: -1 is terminal in setState, and it stops openSocket and reconnect.
        this.setState(-1);
        if (this.socket != null) {
            this.disconnect();
        }
        this.sockets.clear();

        synchronized (connexions) {
            List<ABSocketConnexion> connexions = ABSocketConnexion.connexions.get(this.origin);
            // The whole map entry goes when this was the origin's only connexion. Note that this
            // locks on the map, while register locks on the list.
            if (connexions != null && connexions.size() > 1) {
                connexions.remove(this);
            }
            else {
                ABSocketConnexion.connexions.remove(this.origin);
            }
        }

        if (this.timer != null) {
            // After cancel the timer accepts no new tasks. Reconnect no longer schedules any,
            // because the state is -1.
            this.timer.cancel();
        }
    }

    /**
     * Open the system socket. On failure, call callback onConnectionFailed and schedule a reconnection.
     */
    private synchronized void openSocket() {
        // A timer task or ConnectThread that fires after close must not reopen the socket.
        if (this.state == -1) {
            return;
        }

        this.setState(1); // Set the connexion as connecting

        // Open the system socket with 2s as timeout

        this.socket = new Socket();
        try {
            // The timeout is 2000 ms. A URL without an explicit port gives -1, and
            // InetSocketAddress then throws IllegalArgumentException.
            this.socket.connect(new InetSocketAddress(this.originUrl.getHost(), this.originUrl.getPort()), 2000);
            this.onConnected();
        } catch (IOException e){
            for(ABSocket socket : this.sockets) {

                if (socket.hasCallback()) {
                    socket.getCallback().onConnectionFailed();
                }
            }
            // A timeout or refusal is an IOException and schedules another attempt.
            this.reconnect();
        } catch (IllegalArgumentException e){
            // An invalid host or port is not retried.
            this.setState(4);
            Logger.e("BridaDor could not connect to editor server.");
        }
    }

    /**
     * Set the state to connected and call callback onConnect() on registered sockets.
     * At the beginning of the method, we cancel the potential reconnectTask because this method
     * can only be called after a successful system socket opening.
     * Create the reader and write tubes and start the reader Thread.
     */
    private synchronized void onConnected() {
        // State 2 must be set before the pending messages are flushed. Otherwise send would queue
        // them again instead of writing.
        this.setState(2);

        if (this.reconnectTask != null) {
            this.reconnectTask.cancel();
            this.reconnectTask = null;
        }

        // Create the reader and write tubes (and handle IOException error)
        try {
            this.writer = new PrintWriter(this.socket.getOutputStream());
            this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
            this.setState(-1);
        }

        // Send to server all pending messages
        // Only the messages queued so far: send queues a message again when the writer failed.
        String message;
        int count = this.pendingMessages.size();
        while (count-- > 0 && (message = this.pendingMessages.poll()) != null) {
            this.send(message);
        }

        // Inform all registered sockets
        for(ABSocket socket : this.sockets) {
            if (socket.hasCallback()) {
                socket.getCallback().onConnect();
            }
        }

        // Now we can establish the socket reader. And initiate the thread.
        this.retriesLeft = 600;
        // The retry budget is restored only after a successful connect.
        this.readerThread = new ReaderThread();
        this.readerThread.start();

    }

    /**
     * Close the system socket, set the connexion as disconnected and schedule a new
     * connection attempt in one second while attempts remain.
     */
    public synchronized void reconnect() {
        // This reads as (retriesLeft > 0 && state != -1) || state == 4. A disconnected connexion
        // therefore retries even with no budget left, and retriesLeft can go below zero.
        if(this.retriesLeft > 0 && this.state != -1 || this.state == 4) {
            this.setState(4);

            if (this.socket != null && (! this.socket.isClosed())) {
                try {
                    this.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.printStacktrace(e);
                }
            }
            this.socket = null;

            // Keeps at most one pending attempt.
            if (reconnectTask != null) {
                reconnectTask.cancel();
                reconnectTask = null;
            }

            // Each scheduled attempt uses one retry.
            this.retriesLeft--;
            this.reconnectTask = new ReconnectTask();
            // ReconnectTask calls openSocket on the timer thread after one second.
            this.timer.schedule(this.reconnectTask, 1000);
        }
        else {
            // When no attempt is scheduled, the budget is reset to 600.
            this.retriesLeft = 600;
        }
    }

    /**
     * Clear pending messages and disconnect from system socket and closing streams.
     */
    public synchronized void disconnect() {
        if (this.reconnectTask != null) {
            this.reconnectTask.cancel();
            this.reconnectTask = null;
        }

        if (this.readerThread != null) {
            this.readerThread.interrupt();
            this.readerThread = null;
        }

        // Streams exist only after onConnected, so teardown and the broadcast happen only from
        // state 2.
        if (this.state != 2 || this.socket == null) {
            // Server was already disconnected or socket was interrupted before opening back
            return;
        }

        this.setState(4);
        // Queued messages are dropped only on this path.
        this.pendingMessages.clear();

        try {
            this.writer.close();
            this.reader.close();
            this.socket.close();
            this.socket = null;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
        }

        // Send an event to registered sockets
        for(ABSocket socket : this.sockets) {
            if (socket.hasCallback()) {
                socket.getCallback().onDisconnect();
            }
        }
    }

    /**
     * Send a message through system socket.
     * @param message to send
     */
    public synchronized void send(String message) {
        // checkError also flushes. After the writer has failed once, every message is queued
        // instead.
        if (this.state == 2 && writer != null && !this.writer.checkError()) {
            this.writer.println(message);
            this.writer.flush();
            Logger.v("Request sent through the socket: " + message);
        }
        else {
            for(ABSocket socket : this.sockets) {
                if (socket.hasCallback()) {
                    // A local condition, not server data: sockets are told through onError.
                    socket.getCallback().onError("The socket is enabled to send a message. You may not called connect() method before to send un message");
                }
            }

            // Kept until onConnected flushes the queue.
            this.pendingMessages.add(message);
        }
    }

    /* -- Public listener */

    /**
     * Handle an event sent by ReaderThread when it finds out something to read on tube.
     * @param message
     */
    @Override
    public synchronized void handleMessage(Message message) {
        // arg1 codes from ReaderThread: 1 is a received line, 2 is an exception to report, 3 means
        // end of stream, handled by reconnecting.
        switch (message.arg1) {
            case 1:
                this.dispatchMessage((String) message.obj);
                break;
            case 2:
                this.dispatchError((Exception) message.obj);
                break;
            case 3: // Server was disconnected
                // Shutdown tube and schedule a reconnection
                this.reconnect();
                break;
        }
    }

    /**
     * Dispatch a message to all sockets.
     * @param message
     */
    private synchronized void dispatchMessage(String message) {
        for (ABSocket socket : this.sockets) {
            if (socket.hasCallback()) {
                socket.getCallback().onMessage(message);
            }
        }
    }

    /**
     * Dispatch errors to all registered sockets and disconnect the current connexion.
     * @param e
     */
    private synchronized void dispatchError(Exception e) {
        // Runs first, so sockets get onDisconnect before onError. No reconnection is scheduled
        // from here.
        this.disconnect();

        for(ABSocket socket : this.sockets) {
            if (socket.hasCallback()) {
                // With no cause this reads "null: message".
                socket.getCallback().onError(e.getCause() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Update the current state of the connexion.
     * @param state
     */
    private synchronized void setState(int state) {
        // Once -1, the state never changes again.
        if (this.state != -1) {
            this.state = state;
        }
    }

    /**
     * Said if the connexion is active (TCP).
     * @return true if connected
     */
    public synchronized boolean isConnected() {
        return this.state == 2;
    }

    /* -- Inner classes */

    /**
     * Open the first connection to the origin.
     */
    private class ConnectThread extends Thread {
        public ConnectThread() {
            super("ConnectThread");
        }

        @Override
        public void run() {
            openSocket();
        }
    }

    /**
     * A task registered as a reader socket.
     */
    private class ReaderThread extends Thread {
        @Override
        public void run() {
            String line;
            try {
                // readLine blocks and is not ended by interrupt. Closing the socket makes it throw
                // SocketException, reported as code 3, which reconnect ignores once the state is
                // -1.
                while((line = ABSocketConnexion.this.reader.readLine()) != null) {
                    Message message = new Message();
                    message.arg1 = 1;
                    message.obj = line;
                    ABSocketConnexion.this.sendMessage(message);
                }

                if (line == null) { // Server has disconnected
                    Message message = new Message();
                    message.arg1 = 3;
                    ABSocketConnexion.this.sendMessage(message);
                }

            } catch (PortUnreachableException e) {
                // PortUnreachableException is a SocketException, so it must be caught before the
                // broader clause to reach code 2.
                Message message = new Message();
                message.obj = e;
                message.arg1 = 2;
                ABSocketConnexion.this.sendMessage(message);
            } catch (SocketException e) {
                // Should reconnection but don't raise error !
                Message message = new Message();
                // Reported as end of stream, so the connexion reconnects instead of raising an
                // error.
                message.arg1 = 3;
                ABSocketConnexion.this.sendMessage(message);
            } catch (IOException e) {
                Message message = new Message();
                message.obj = e;
                message.arg1 = 2;
                ABSocketConnexion.this.sendMessage(message);
            }
        }
    }

    /**
     * Scheduled task that retries to connect to the origin.
     */
    private class ReconnectTask extends TimerTask {
        @Override
        public void run() {
            ABSocketConnexion.this.openSocket();
        }
    }
}
