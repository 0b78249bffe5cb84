/*
 * A singleton holds the current connection. connect, run by a background thread, opens the socket,
 * publishes its output stream under writeLock, registers, then blocks reading and handing each
 * message to handle. Other callers queue messages through writeMesg onto one sender thread, which
 * writes under writeLock and drops them while there is no stream. stopRunning clears the enabled
 * flag and closes the socket, which ends the read loop. connect's finally block then clears the
 * connection state.
 */
package mobi.normerio.lib.net;

import android.util.Log;

import com.zenviro.arcvoice.ArcRegion;
import com.zenviro.arcvoice.client.VoiceManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import mobi.normerio.lib.im.UrlManager;
import mobi.normerio.lib.wire.control.ControlReq;
import mobi.normerio.lib.wire.control.ControlRespS;
import mobi.normerio.lib.wire.control.RegisterReq;
import mobi.normerio.lib.wire.control.StorageRespS;
import mobi.normerio.lib.wire.control.TiklMessage;

/**
 * The control connection to the region's server: Java-serialised TiklMessages both ways over
 * one TCP socket. PersistentConnectionThreadPool calls connect() and reconnects when it returns.
 */
public class ControlRxTx {
    private static final String TAG = "ControlRxTx";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final ControlRxTx instance = new ControlRxTx();

    /**
     * Must be set with setRunningEnabled before connect does anything.
     */
    private volatile boolean runningEnabled = false;
    /**
     * Set on the first message read and cleared when the connection ends. UrlManager checks it
     * before asking for slots.
     */
    private volatile boolean serverContacted = false;
    /**
     * Volatile, so closeSocket can read it without taking writeLock.
     */
    private volatile Socket socket;
    /**
     * Guarded by writeLock. Null while there is no connection.
     */
    private ObjectOutputStream out;
    private final Object writeLock = new Object();
    // One sender thread keeps the order of queued messages and keeps callers from blocking.
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ControlRxTx-send");
            // A daemon thread does not keep the JVM alive.
            t.setDaemon(true);
            return t;
        }
    });

    public static ControlRxTx getInstance() {
        return instance;
    }

    public void setRunningEnabled() {
        runningEnabled = true;
    }

    public boolean isRunningEnabled() {
        return runningEnabled;
    }

    /**
     * Drops the connection; safe when none was ever made.
     */
    public void stopRunning() {
        // Cleared before closing, so the reader loop and the reconnect loop both see stopped when
        // the close wakes them.
        runningEnabled = false;
        closeSocket();
    }

    /**
     * True once the server has answered on the current connection.
     */
    public boolean isServerContacted() {
        return serverContacted;
    }

    /**
     * Connects, registers and handles the server's messages until the connection drops or
     * stopRunning closes it.
     */
    public void connect() throws IOException, ClassNotFoundException {
        ArcRegion region = VoiceManager.INSTANCE.getRegion();
        if (!runningEnabled || region == null)
            return;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(region.getHost(), region.getPort()), CONNECT_TIMEOUT_MS);
            // The header is flushed before the input stream is built. ObjectInputStream's
            // constructor blocks reading the peer's header, so two sides that each waited for it
            // first would block for ever.
            ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
            o.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            // Published together under writeLock, so send never sees one without the other.
            synchronized (writeLock) {
                socket = s;
                out = o;
            }
            // stopRunning may have run during the connect, when it had no socket to close. This
            // check ends the connection in that case.
            if (!runningEnabled)
                return;
            Log.d(TAG, "connected to " + region.getServer());
            // Registration is sent before the first read.
            registerSimAndFb();
            while (runningEnabled) {
                // Blocks until a message arrives. Closing the socket makes it throw, which ends
                // the loop.
                Object msg = in.readObject();
                serverContacted = true;
                handle(msg);
            }
        } finally {
            serverContacted = false;
            synchronized (writeLock) {
                // Clears only its own connection, so one set up meanwhile by a newer connect is
                // left in place.
                if (socket == s) {
                    socket = null;
                    out = null;
                }
            }
            s.close();
        }
    }

    /**
     * Sends the registration with VoiceManager's number and credentials; throws when not connected.
     */
    public void registerSimAndFb() throws IOException {
        RegisterReq req = new RegisterReq();
        req.gnum = VoiceManager.INSTANCE.getMyGlobalizedNumber();
        req.authToken = VoiceManager.INSTANCE.getAuthToken();
        req.signedData = VoiceManager.INSTANCE.getSignedData();
        req.signedSignature = VoiceManager.INSTANCE.getSignedSignature();
        req.gcmRegisterId = VoiceManager.INSTANCE.getGcmRegisterId();
        send(req);
    }

    public void sendUnregister() {
        writeMesg(new ControlReq(ControlReq.UNREGISTER));
    }

    public void sendChatroomSessionStateReq(String sessionId) {
        ControlReq req = new ControlReq(ControlReq.SESSION_STATE);
        req.sessionId = sessionId;
        writeMesg(req);
    }

    public void requestStorage(int count) {
        ControlReq req = new ControlReq(ControlReq.STORAGE);
        req.count = count;
        writeMesg(req);
    }

    public void eventFileDownloaded() {
        writeMesg(new ControlReq(ControlReq.FILE_DOWNLOADED));
    }

    /**
     * Queues the message and returns at once; without a connection it is dropped.
     */
    public void writeMesg(final TiklMessage msg) {
        // The single sender thread runs these tasks one after another, in the order they were
        // queued.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(msg);
                } catch (IOException e) {
                    Log.w(TAG, "not sent: " + msg.getClass().getSimpleName() + " (" + e + ")");
                }
            }
        });
    }

    private void send(TiklMessage msg) throws IOException {
        synchronized (writeLock) {
            if (out == null)
                throw new IOException("not connected");
            // reset clears the stream's table of objects already written. A reused or changed
            // object is then sent again in full rather than as a back-reference, and the table
            // does not grow.
            out.writeObject(msg);
            out.reset();
            out.flush();
        }
    }

    private void handle(Object msg) {
        if (msg instanceof StorageRespS) {
            // addStorage also wakes any getStorage waiting for a slot.
            UrlManager.INSTANCE.addStorage(((StorageRespS) msg).pairs);
        } else if (msg instanceof ControlRespS) {
            ControlRespS resp = (ControlRespS) msg;
            switch (resp.type) {
            case ControlRespS.REGISTERED:
                if (resp.result)
                    VoiceManager.INSTANCE.notifyRegistered();
                else
                    Log.w(TAG, "registration refused");
                break;
            case ControlRespS.UNREGISTERED:
                VoiceManager.INSTANCE.unregisterResponse(resp.result);
                break;
            case ControlRespS.SESSION_STATE:
                VoiceManager.INSTANCE.activeSessionQueryResponse(resp.sessionId, resp.result);
                break;
            default:
                Log.w(TAG, "unknown response type " + resp.type);
            }
        } else {
            Log.w(TAG, "unhandled message " + msg);
        }
    }

    private void closeSocket() {
        // Copied once, because connect may clear the field at the same time.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
