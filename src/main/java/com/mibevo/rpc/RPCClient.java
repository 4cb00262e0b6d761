/*
 * Client half of a request/reply protocol over two Queues. invoke gives each call a fresh id from
 * lastId, parks a CompletableFuture under that id in pending, offers the Request and waits. The
 * reader thread started by the constructor matches each Reply's id to its future and completes it.
 * Both close() and the end of the reader fail whatever is still pending, so no caller waits out
 * its full timeout once the client has stopped. newProxy wraps invoke so that remote methods can
 * be called through a Java interface.
 */
package com.mibevo.rpc;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Calls methods of an object served by an {@link com.mibevo.rpc.RPCServer}.
 * Each call sends a {@link Request} on the request queue; unless it is
 * one-way the caller waits for the reply with the same id, which a reader
 * thread takes off the return queue. Replies to calls that timed out are
 * dropped. Calls may come from several threads.
 *
 * @see com.mibevo.rpc.RPCServer
 */
public class RPCClient implements Runnable {

    /**
     * Default time in milliseconds to wait for a reply.
     */
    public static final long DEFAULT_TIMEOUT = 30 * 1000;

    private static final Logger LOGGER = Logger.getLogger(RPCClient.class.getName());
    private final Queue requests;
    private final Queue returns;
    /**
     * Calls awaiting a reply, keyed by request id. An entry lives from just before its request is
     * offered until invoke's finally removes it, so a reply arriving after that finds nothing and
     * is logged as late.
     */
    private final Map<Long, CompletableFuture<RPCServer.Reply>> pending = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and are unique for the life of this client. The server echoes the id back,
     * and it is all that ties a reply to its call.
     */
    private final AtomicLong lastId = new AtomicLong();
    /**
     * Volatile because invoke, close and the reader thread read and write it from different
     * threads.
     */
    private volatile boolean closed = false;

    /**
     * Starts the thread reading the replies.
     * @param requests queue the requests are sent on.
     * @param returns queue the replies arrive on.
     */
    public RPCClient(Queue requests, Queue returns) {
        this.requests = requests;
        this.returns = returns;
        Thread readerThread = new Thread(this, "RPCClient");
        // A daemon thread, so a client that is never closed does not keep the JVM alive.
        readerThread.setDaemon(true);
        readerThread.start();
    }

    /**
     * Calls a remote method.
     * @param method method name.
     * @param types parameter types, null for none.
     * @param args arguments, null for none.
     * @param oneWay true to send without waiting for a reply.
     * @param timeout milliseconds to wait for the reply; the request is also
     *        offered with this timeout.
     * @return the remote method's result; null for a one-way call.
     * @throws RemoteException on timeout, or once this client is closed.
     * @throws Throwable the exception thrown by the remote method.
     */
    public Object invoke(String method, Class[] types, Object[] args, boolean oneWay, long timeout)
            throws RemoteException, Throwable {
        if (this.closed) {
            throw new RemoteException("RPCClient closed, " + method);
        }
        Request request = new Request(this.lastId.incrementAndGet(), method, types, args, oneWay);
        // One-way calls get no pending entry, and the server sends no reply for them, so the call
        // returns as soon as the request is offered. A failure of the remote method is only logged
        // on the server side.
        if (oneWay) {
            this.requests.offer(request, timeout);
            return null;
        }
        CompletableFuture<RPCServer.Reply> call = new CompletableFuture<>();
        this.pending.put(Long.valueOf(request.id), call);
        RPCServer.Reply reply;
        try {
            // Checked again after the put. If close ran between the first check and the put,
            // failPending may already have walked the map, and without this check the call would
            // wait its whole timeout for a reply that never comes.
            if (this.closed) {
                throw new RemoteException("RPCClient closed, " + method);
            }
            this.requests.offer(request, timeout);
            // Waits for the reader to complete the future. With a timeout of 30000, a reply
            // arriving at 30001 ms is too late: it meets no pending entry and is dropped.
            reply = call.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new RemoteException("No reply in " + timeout + " ms to " + request);
        } catch (ExecutionException e) {
            // In the shown code the future is completed exceptionally only by failPending, so the
            // cause here is its RemoteException.
            throw e.getCause();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RemoteException("Interrupted waiting for " + request, e);
        } finally {
            // Removed on every path, success included. The reader also removes on arrival, but a
            // timed-out or failed call would otherwise stay in the map.
            this.pending.remove(Long.valueOf(request.id));
        }
        // The exception the target threw, already unwrapped by RPCServer, or a method lookup or
        // access failure, is rethrown to the caller as is.
        if (reply.exception != null) {
            throw reply.exception;
        }
        return reply.value;
    }

    /**
     * Creates a dynamic proxy whose methods make two-way calls with
     * DEFAULT_TIMEOUT. A checked exception the method does not declare
     * reaches the caller wrapped in a RemoteException when the method
     * declares that.
     * @param interfaces interfaces of the proxy.
     * @return the proxy.
     */
    public Object newProxy(final Class[] interfaces) {
        // The proxy class is defined in the class loader of the first interface, so every
        // interface must be visible to that loader. An empty array fails on interfaces[0].
        return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, new InvocationHandler() {

            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // From Object, Proxy dispatches only equals, hashCode and toString. They are
                // answered locally by identity, so they never cost a remote call.
                if (method.getDeclaringClass() == Object.class) {
                    if (method.getName().equals("equals")) {
                        return Boolean.valueOf(proxy == args[0]);
                    }
                    if (method.getName().equals("hashCode")) {
                        return Integer.valueOf(System.identityHashCode(proxy));
                    }
                    return "RPCClient proxy " + Arrays.asList(interfaces);
                }
                try {
                    return RPCClient.this.invoke(method.getName(), method.getParameterTypes(), args,
                            false, DEFAULT_TIMEOUT);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    // The isInstance test comes before any wrapping. Example: a method declaring
                    // IOException gets a remote SQLException wrapped in a RemoteException, because
                    // RemoteException is an IOException; a method declaring SQLException would get
                    // it rethrown unchanged.
                    boolean remoteDeclared = false;
                    Class[] declared = method.getExceptionTypes();
                    for (int i = 0; i < declared.length; i++) {
                        if (declared[i].isInstance(t)) {
                            throw t;
                        }
                        remoteDeclared |= declared[i].isAssignableFrom(RemoteException.class);
                    }
                    if (remoteDeclared) {
                        throw new RemoteException(t.toString(), t);
                    }
                    // Neither declared nor wrappable: the proxy machinery turns this checked
                    // throwable into an UndeclaredThrowableException for the caller.
                    throw t;
                }
            }
        });
    }

    /**
     * Takes the replies off the return queue and hands each to its caller.
     */
    public void run() {
        LOGGER.fine("starting");
        while (!this.closed) {
            // dequeue() waits the queue's default time. A null result is either a timeout, which
            // just loops, or a close.
            Object o = this.returns.dequeue();
            if (o == null) {
                // An interrupt of this thread ends it as a close does
                if (this.returns.isClosed() || Thread.currentThread().isInterrupted()) {
                    break;
                }
                continue;
            }
            if (!(o instanceof RPCServer.Reply)) {
                LOGGER.warning("Not a reply: " + o);
                continue;
            }
            RPCServer.Reply reply = (RPCServer.Reply) o;
            // Uses remove rather than get, so a reply completes its future at most once even if
            // the same id arrives twice.
            CompletableFuture<RPCServer.Reply> call = this.pending.remove(Long.valueOf(reply.id));
            if (call != null) {
                call.complete(reply);
            } else if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("Dropped late " + reply);
            }
        }
        // Marking the client closed here makes later invoke calls fail at once instead of timing
        // out when the reader ended through a closed queue or an interrupt, not through close().
        this.closed = true;
        failPending();
        LOGGER.fine("stopping");
    }

    /**
     * Closes the client: waiting calls and later calls get a RemoteException.
     */
    public void close() {
        this.closed = true;
        // Closing the return queue wakes the reader's blocked dequeue so that its thread ends.
        this.returns.close();
        failPending();
    }

    /**
     * Removes each entry before failing it. The ConcurrentHashMap iterator tolerates concurrent
     * puts and removes but may miss an entry added during the walk, which is why invoke checks
     * closed again after its put.
     */
    private void failPending() {
        Iterator<CompletableFuture<RPCServer.Reply>> calls = this.pending.values().iterator();
        while (calls.hasNext()) {
            CompletableFuture<RPCServer.Reply> call = calls.next();
            calls.remove();
            call.completeExceptionally(new RemoteException("RPCClient closed"));
        }
    }

    /**
     * Request of a call: its id, method name, parameter types and arguments.
     */
    static class Request implements Serializable {
        /**
         * Echoed back in the Reply, where the reader thread uses it to find the waiting call.
         */
        final long id;
        final String method;
        final Class[] types;
        final Object[] args;
        /**
         * Read by RPCServer to decide whether to send a reply.
         */
        final boolean oneWay;

        Request(long id, String method, Class[] types, Object[] args, boolean oneWay) {
            this.id = id;
            this.method = method;
            this.types = types;
            this.args = args;
            this.oneWay = oneWay;
        }

        public String toString() {
            return "Request Id:" + id + ", " + method + (oneWay ? " (one-way)" : "");
        }
    }
}
