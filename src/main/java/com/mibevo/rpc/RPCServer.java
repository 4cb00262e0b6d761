/*
 * Server half of the rpc protocol. The thread started by start() loops on dequeue(), looks each
 * Request's method up by name and parameter types on the target's class through reflection, and
 * invokes it. For two-way requests it then enqueues a Reply carrying the request's id. Only one
 * thread serves, so a slow target method delays every later request. A target method may itself
 * call close(), and the loop ends once that call returns.
 */
package com.mibevo.rpc;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves the calls of an {@link com.mibevo.rpc.RPCClient} on a target object.
 * One thread takes each request off the request queue, calls the target's
 * public method of that name and parameter types, and, unless the call was
 * one-way, sends back a {@link Reply} with the result or the exception thrown.
 * Calls are served one at a time, in the order they arrive.
 *
 * @see com.mibevo.rpc.RPCClient
 */
public class RPCServer implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(RPCServer.class.getName());
    private final Object target;
    private final Queue requests;
    private final Queue returns;
    /**
     * Volatile because close(), possibly on another thread, sets it while the serving loop reads
     * it.
     */
    private volatile boolean closed = false;
    /**
     * Guarded by the object's lock in start(), so a second start() does not launch a second
     * thread.
     */
    private Thread serverThread;

    /**
     * @param target object whose methods are called.
     * @param requests queue the requests arrive on.
     * @param returns queue the replies are sent on.
     */
    public RPCServer(Object target, Queue requests, Queue returns) {
        this.target = target;
        this.requests = requests;
        this.returns = returns;
    }

    /**
     * Starts the thread serving the requests.
     */
    public synchronized void start() {
        if (this.serverThread == null) {
            this.serverThread = new Thread(this, "RPCServer");
            this.serverThread.setDaemon(true);
            this.serverThread.start();
        }
    }

    public void run() {
        LOGGER.fine("starting");
        while (!this.closed) {
            // A null means a timeout or a closed queue. close() closes the request queue, which
            // wakes this wait.
            Object o = this.requests.dequeue();
            if (o == null) {
                // An interrupt of this thread ends it as a close does
                if (this.requests.isClosed() || Thread.currentThread().isInterrupted()) {
                    break;
                }
                continue;
            }
            if (!(o instanceof RPCClient.Request)) {
                LOGGER.warning("Not a request: " + o);
                continue;
            }
            RPCClient.Request request = (RPCClient.Request) o;
            // serve never throws; every failure comes back inside the Reply.
            Reply reply = serve(request);
            if (request.oneWay) {
                if (reply.exception != null) {
                    LOGGER.log(Level.WARNING, "One-way " + request, reply.exception);
                }
            } else if (!this.closed) {
                // Skipped once the server is closed. A close() made by the target method being
                // served therefore drops that method's own reply.
                try {
                    // enqueue places the reply ahead of offered objects and, unlike offer, gives
                    // it no expiry.
                    this.returns.enqueue(reply);
                } catch (RuntimeException e) {
                    // A failing send is logged and the loop goes on, so one reply that cannot be
                    // sent does not stop the server.
                    LOGGER.log(Level.SEVERE, "Not sent: " + reply, e);
                }
            }
        }
        LOGGER.fine("stopping");
    }

    /**
     * getMethod finds only public methods, inherited ones included, with exactly these parameter
     * types. A missing method, a wrong argument or an access failure is returned as the exception.
     * The target's own exception is unwrapped from InvocationTargetException, so the client sees
     * exactly what the method threw.
     */
    private Reply serve(RPCClient.Request request) {
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("Serving " + request);
        }
        try {
            // Null types and args, as Disconnect is sent, mean no parameters
            Method method = this.target.getClass().getMethod(request.method, request.types);
            return new Reply(request.id, method.invoke(this.target, request.args), null);
        } catch (InvocationTargetException e) {
            return new Reply(request.id, null, e.getCause());
        } catch (Exception e) {
            return new Reply(request.id, null, e);
        }
    }

    /**
     * Stops serving. The call being served, which may be the caller of this
     * method, runs to its end, but its reply is not sent.
     */
    public void close() {
        this.closed = true;
        this.requests.close();
    }

    /**
     * Reply to a two-way request: its id and the result or the exception thrown.
     */
    static class Reply implements Serializable {
        /**
         * Copied from the request so that RPCClient can find the waiting call.
         */
        final long id;
        final Object value;
        final Throwable exception;

        Reply(long id, Object value, Throwable exception) {
            this.id = id;
            this.value = value;
            this.exception = exception;
        }

        public String toString() {
            return "Reply Id:" + id + ", " + (exception != null ? exception : value);
        }
    }
}
