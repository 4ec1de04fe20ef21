/*
 * Carries protocol objects to the server and back over one socket that is opened lazily.
 * sendRequest gives each request an increasing token, stores its delegate and queues the write on
 * a single-thread executor. Connecting and writing therefore never block the caller, and writes
 * keep the order of the calls. A daemon thread per Connection reads token and answer pairs and
 * hands each answer to the delegate stored for its token. A failed send or a dead socket answers
 * the affected delegates with a local NETWORK_ERROR. Any change of host, port or session makes the
 * next send reconnect.
 */
package org.telegram.tgnet;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The connection to the messaging server: one TCP socket to the address of its setting (host and port, kept in the
 * "connection" preferences), opened at the first request. After the session id (a long, made once per install and
 * kept with the address) each request goes as its id (int) and the TLObject, in Java serialization; the server
 * answers with the same id and its TLObject, a TLRPC.TL_error for an error. The answer reaches the request's
 * RequestDelegate on the connection's reading thread. The server knows the account by the session.
 */
public class ConnectionsManager {

    private static final String PREFS = "connection";
    public static final String DEFAULT_HOST = "203.0.113.17";
    public static final int DEFAULT_PORT = 5222;
    /**
     * Milliseconds allowed for the TCP connect. A slower server fails the request with
     * NETWORK_ERROR.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static volatile ConnectionsManager Instance;

    /**
     * The only thread that reads or replaces the connection field, which is why the field needs no
     * lock.
     */
    private final ExecutorService networkQueue = Executors.newSingleThreadExecutor();
    /**
     * Tokens start at 1, so 0 is never a request's id.
     */
    private final AtomicInteger lastRequestToken = new AtomicInteger();
    /**
     * Delegates still waiting. Each path removes the entry before calling, so a delegate runs at
     * most once, whichever of answer or fail comes first, and never after cancelRequest.
     */
    private final Map<Integer, RequestDelegate> requests = new ConcurrentHashMap<>();
    private Connection connection;
    /**
     * Seconds to add to the local clock; 0 until a config answer arrives. It is written on the
     * reading thread and read anywhere, hence volatile.
     */
    private volatile int timeDifference;

    public static ConnectionsManager getInstance() {
        ConnectionsManager localInstance = Instance;
        if (localInstance == null) {
            synchronized (ConnectionsManager.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new ConnectionsManager();
                }
            }
        }
        return localInstance;
    }

    private static SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getServerHost() {
        return preferences().getString("host", DEFAULT_HOST);
    }

    public int getServerPort() {
        return preferences().getInt("port", DEFAULT_PORT);
    }

    /** Points the connection at another messaging server; the next request connects there. */
    public void setServerAddress(String host, int port) {
        // commit is synchronous, so every send that runs after this returns reads the new address
        // and reconnects.
        preferences().edit().putString("host", host).putInt("port", port).commit();
    }

    /**
     * Created on first use and stored, so the same session is sent after restarts for as long as
     * the preferences are kept. Only send calls this, on the network queue.
     */
    private long sessionId() {
        SharedPreferences preferences = preferences();
        long id = preferences.getLong("session_id", 0);
        if (id == 0) {
            id = new SecureRandom().nextLong();
            preferences.edit().putLong("session_id", id).commit();
        }
        return id;
    }

    public int sendRequest(TLObject object, RequestDelegate delegate) {
        return sendRequest(object, delegate, 0);
    }

    /**
     * Sends the request and returns its id. The flags of the messaging core (e.g. 10: may go before login, fail on a
     * server error) change nothing here: the server answers each request by what the session may do.
     */
    public int sendRequest(final TLObject object, final RequestDelegate delegate, int flags) {
        final int token = lastRequestToken.incrementAndGet();
        // With a null delegate nothing is stored, and answer() drops the reply.
        if (delegate != null) {
            requests.put(token, delegate);
        }
        networkQueue.execute(new Runnable() {
            @Override
            public void run() {
                send(token, object);
            }
        });
        // The token is returned before the write happens, so the caller can cancel it right away.
        return token;
    }

    /** Drops the request's delegate: its answer, when it comes, is ignored. */
    public void cancelRequest(int token, boolean notifyServer) {
        requests.remove(token);
    }

    private void send(int token, TLObject object) {
        try {
            String host = getServerHost();
            int port = getServerPort();
            long session = sessionId();
            // A fresh socket is opened when there is none, when the reader has closed the current
            // one, or when host, port or session changed. The old socket is closed first, so its
            // reader stops and fails whatever it still had in flight.
            if (connection == null || !connection.serves(host, port, session)) {
                if (connection != null) {
                    connection.close();
                }
                connection = new Connection(host, port, session);
            }
            connection.write(token, object);
        } catch (Exception e) {
            FileLog.e(e);
            if (connection != null) {
                connection.close();
                connection = null;
            }
            fail(token);
        }
    }

    private void fail(int token) {
        RequestDelegate delegate = requests.remove(token);
        if (delegate != null) {
            // A failed write therefore reaches its delegate as run(null, error) with code -1 and
            // text NETWORK_ERROR.
            TLRPC.TL_error error = new TLRPC.TL_error();
            error.code = -1;
            error.text = "NETWORK_ERROR";
            delegate.run(null, error);
        }
    }

    private void answer(int token, Object answer) {
        RequestDelegate delegate = requests.remove(token);
        if (delegate == null) {
            return;
        }
        // A server error goes to the error argument with a null response; every other answer is
        // passed as the response with a null error.
        if (answer instanceof TLRPC.TL_error) {
            delegate.run(null, (TLRPC.TL_error) answer);
        } else {
            delegate.run((TLObject) answer, null);
        }
    }

    /** The server's clock in unix seconds, as far as the last config told its difference to this one. */
    public int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000) + timeDifference;
    }

    /** The signed-in user, as a login tells it; kept nowhere, as the server knows the account by the session. */
    public void setUserId(int id) {
    }

    /** Asks the server's config again; its date sets the difference of the clocks. */
    public void updateDcSettings() {
        sendRequest(new TLRPC.TL_help_getConfig(), new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (response instanceof TLRPC.TL_config) {
                    // Positive when the server is ahead. A config date of 1,000,100 read while the
                    // local clock says 1,000,000 gives 100, so getCurrentTime returns local
                    // seconds plus 100.
                    timeDifference = ((TLRPC.TL_config) response).date - (int) (System.currentTimeMillis() / 1000);
                }
            }
        });
    }

    /** One socket: requests are written on the network queue, answers read on the socket's own thread. */
    private class Connection {
        final String host;
        final int port;
        final long session;
        /**
         * Created unconnected so the constructor can connect with CONNECT_TIMEOUT.
         */
        final Socket socket = new Socket();
        final ObjectOutputStream out;
        /**
         * Tokens written on this socket and not yet answered. When the socket dies they are
         * failed, so their delegates still get an answer.
         */
        final Map<Integer, Boolean> sent = new ConcurrentHashMap<>();
        volatile boolean closed;

        Connection(String host, int port, long session) throws IOException {
            this.host = host;
            this.port = port;
            this.session = session;
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            // The ObjectOutputStream constructor writes the stream header, and the session long
            // follows it. Flushing sends both before the first request.
            out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            out.writeLong(session);
            out.flush();
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            }, "messaging-connection");
            // Daemon, so a blocked read never keeps the process alive.
            reader.setDaemon(true);
            reader.start();
        }

        boolean serves(String host, int port, long session) {
            return !closed && this.host.equals(host) && this.port == port && this.session == session;
        }

        void write(int token, TLObject object) throws IOException {
            // Recorded before writing, so a socket that dies mid-write still fails this token
            // through the reader. If both this path and send's catch fail it, the delegate still
            // runs once, because requests.remove finds it only once.
            sent.put(token, Boolean.TRUE);
            out.writeInt(token);
            out.writeObject(object);
            // reset forgets the objects already written, so a later write of the same or a changed
            // object goes in full rather than as a back-reference. It also keeps the stream's
            // handle table from growing with every request.
            out.reset();
            out.flush();
        }

        private void read() {
            try {
                // Opened on the reading thread because ObjectInputStream's constructor blocks
                // until the server's stream header arrives; in the Connection constructor that
                // would stall the network queue.
                ObjectInputStream in = new ClassLoaderObjectInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int token = in.readInt();
                    Object answer = in.readObject();
                    // Removed before the delegate runs, so this token is not failed again if
                    // anything below throws.
                    sent.remove(token);
                    answer(token, answer);
                }
            } catch (Exception e) {
                // After close() an exception is the expected end of the socket, so only unexpected
                // ones are logged.
                if (!closed) {
                    FileLog.e(e);
                }
            }
            close();
            // Every request still in flight on this socket gets NETWORK_ERROR. Requests already
            // answered or cancelled are skipped, because fail finds no delegate for them.
            for (Integer token : sent.keySet()) {
                fail(token);
            }
            sent.clear();
        }

        void close() {
            // Set before closing, so the exception this causes in the reader goes unlogged and
            // serves() rejects this connection.
            closed = true;
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    /** Reads the classes with the app's class loader, whichever thread reads. */
    private static class ClassLoaderObjectInputStream extends ObjectInputStream {
        ClassLoaderObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Class.forName with initialize false loads the named class without running its static
            // initializers.
            return Class.forName(desc.getName(), false, ConnectionsManager.class.getClassLoader());
        }
    }
}
