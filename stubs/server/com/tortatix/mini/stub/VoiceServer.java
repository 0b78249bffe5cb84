/*
 * Stand-in for the voice service (control + storage server) that ControlRxTx talks to. Control: TCP, Java-serialised
 * TiklMessages both ways; acks a RegisterReq carrying a number and a token, answers storage requests with upload slots
 * (StorageRespS) on its own HTTP store, unregister and session-state requests (no call sessions exist here).
 * Store: a slot's upload and download URL are the same store URL; PUT stores the body, GET serves it, 404 for
 * unknown keys. Files are kept in memory.
 * Start: VoiceServer.start(controlPort, storePort) (0 picks free ports; 18090 and 18091 by default).
 * The app finds it through -Darcvoice.server.BEIJING_GAMING=host:port.
 */
package com.tortatix.mini.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.normerio.lib.wire.control.ControlReq;
import mobi.normerio.lib.wire.control.ControlRespS;
import mobi.normerio.lib.wire.control.RegisterReq;
import mobi.normerio.lib.wire.control.StorageRespS;
import mobi.normerio.lib.wire.control.TiklMessage;

/**
 * Serves each accepted control connection on its own daemon thread with its own registered flag,
 * so storage requests get upload slots only on a connection that has registered, and an unregister
 * reply reports the flag before clearing it. The object output stream is flushed before the input
 * stream is opened, because each side's ObjectInputStream blocks until it reads the other's stream
 * header. All connections share one in-memory file map that the store fills on PUT. Closing the
 * control socket in stop() ends the accept loop, and closing the client sockets ends their read
 * loops, which then drop them from the set.
 */
public class VoiceServer {
    public static final int DEFAULT_CONTROL_PORT = 18090;
    public static final int DEFAULT_STORE_PORT = 18091;

    private final ServerSocket control;
    private final HttpServer store;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> daemon(r, "voice-store"));
    private final String storeBase;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private VoiceServer(int controlPort, int storePort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        store = HttpServer.create(new InetSocketAddress(loopback, storePort), 0);
        store.createContext("/voice/", exchange -> {
            try {
                serveStore(exchange);
            } catch (IOException e) {
                // the client went away
            } finally {
                exchange.close();
            }
        });
        store.setExecutor(pool);
        control = new ServerSocket(controlPort, 50, loopback);
        storeBase = "http://" + loopback.getHostAddress() + ":" + store.getAddress().getPort() + "/voice/";
    }

    public static VoiceServer start(int controlPort, int storePort) throws IOException {
        VoiceServer server = new VoiceServer(controlPort, storePort);
        server.store.start();
        daemon(server::acceptLoop, "voice-control").start();
        return server;
    }

    public int getControlPort() {
        return control.getLocalPort();
    }

    /** Closes both ports and every control connection. */
    public void stop() {
        try {
            control.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        store.stop(0);
        pool.shutdown();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void acceptLoop() {
        while (!control.isClosed()) {
            try {
                Socket s = control.accept();
                clients.add(s);
                daemon(() -> serveControl(s), "voice-control-client").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serveControl(Socket s) {
        boolean registered = false;
        try (Socket socket = s) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) {
                Object msg = in.readObject();
                TiklMessage reply = null;
                if (msg instanceof RegisterReq) {
                    RegisterReq req = (RegisterReq) msg;
                    registered = req.gnum != null && req.authToken != null && !req.authToken.isEmpty();
                    System.out.println("VoiceServer: register " + req.gnum + " -> " + registered);
                    reply = new ControlRespS(ControlRespS.REGISTERED, registered);
                } else if (msg instanceof ControlReq) {
                    ControlReq req = (ControlReq) msg;
                    if (req.type == ControlReq.STORAGE) {
                        StorageRespS resp = new StorageRespS();
                        resp.pairs = new StorageRespS.UrlPair[registered ? req.count : 0];
                        for (int i = 0; i < resp.pairs.length; i++) {
                            String url = storeBase + UUID.randomUUID();
                            resp.pairs[i] = new StorageRespS.UrlPair(url, url);
                        }
                        reply = resp;
                    } else if (req.type == ControlReq.UNREGISTER) {
                        reply = new ControlRespS(ControlRespS.UNREGISTERED, registered);
                        registered = false;
                    } else if (req.type == ControlReq.SESSION_STATE) {
                        ControlRespS resp = new ControlRespS(ControlRespS.SESSION_STATE, false);
                        resp.sessionId = req.sessionId;
                        reply = resp;
                    } else if (req.type == ControlReq.FILE_DOWNLOADED) {
                        System.out.println("VoiceServer: file downloaded");
                    }
                } else {
                    System.out.println("VoiceServer: ignored " + msg.getClass().getSimpleName());
                }
                if (reply != null) {
                    out.writeObject(reply);
                    out.reset();
                    out.flush();
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            // connection closed
        } finally {
            clients.remove(s);
        }
    }

    private void serveStore(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/voice/".length());
        if ("PUT".equals(exchange.getRequestMethod())) {
            files.put(key, exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        byte[] data = files.get(key);
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
