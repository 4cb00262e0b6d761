/*
 * Joins an RPCClient and RPCServer pair in each direction over two raw LocalQueues, with Target as
 * the object both servers call into. Calls to the server travel on channel 1 and calls to the
 * handler on channel 0. Each call goes through the request queue's multiplexer, and its reply
 * comes back through the other queue's. setUp starts the servers and then the multiplexers.
 * tearDown closes clients, servers and then both raw queues. The tests cover results, remote
 * exceptions, one-way calls, timeouts, concurrent callers, proxies and closing.
 */
package com.mibevo.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * RPCClient and RPCServer joined as CCPInterfaceConnection.initRPC joins them: two raw queues,
 * each with a multiplexer; channel 1 carries calls to the server and their replies, channel 0
 * calls to the handler and theirs. Each multiplexer serves both ends here.
 */
public class RPCTest {

    public static class Target {
        final BlockingQueue<String> notes = new LinkedBlockingQueue<String>();
        /**
         * Set in setUp to the channel 0 server, so OnDisconnect can close the server that is
         * running it.
         */
        RPCServer handlerServer;

        public int add(int a, int b) { return a + b; }
        public String fail(String msg) throws IOException { throw new IOException(msg); }
        public void note(String s) { notes.add(s); }
        public void Disconnect() { notes.add("Disconnect"); }
        public String slow(long ms) throws InterruptedException { Thread.sleep(ms); return "slow"; }
        public void OnDisconnect() { handlerServer.close(); notes.add("closed"); }
    }

    public interface Calc {
        int add(int a, int b);
        String fail(String msg) throws RemoteException;
    }

    /**
     * Parameter types of add, passed with each invoke so the server can find the method.
     */
    static final Class[] ADD = {int.class, int.class};
    final Target target = new Target();
    LocalQueue fromServer = new LocalQueue(), toServer = new LocalQueue();
    RPCClient client, serverClient;
    RPCServer server, handlerServer;

    @Before
    public void setUp() {
        QueueMultiplexer fromMux = new QueueMultiplexer(fromServer), toMux = new QueueMultiplexer(toServer);
        // The client sends on toServer and listens on fromServer. serverClient does the reverse on
        // channel 0, so the two pairs never read each other's traffic.
        client = new RPCClient(toMux.createQueue(1), fromMux.createQueue(1));
        server = new RPCServer(target, toMux.createQueue(1), fromMux.createQueue(1));
        serverClient = new RPCClient(fromMux.createQueue(0), toMux.createQueue(0));
        handlerServer = target.handlerServer = new RPCServer(target, fromMux.createQueue(0), toMux.createQueue(0));
        server.start();
        handlerServer.start();
        fromMux.start();
        toMux.start();
    }

    @After
    public void tearDown() {
        client.close();
        serverClient.close();
        server.close();
        handlerServer.close();
        fromServer.close();
        toServer.close();
    }

    @Test
    public void callsReturnResultsAndRethrowRemoteExceptions() throws Throwable {
        // The arguments are the method name, parameter types, arguments, one-way flag and timeout
        // in milliseconds.
        assertEquals(5, client.invoke("add", ADD, new Object[]{2, 3}, false, 1000));
        assertEquals(7, serverClient.invoke("add", ADD, new Object[]{3, 4}, false, 1000));
        IOException e = assertThrows(IOException.class,
                () -> client.invoke("fail", new Class[]{String.class}, new Object[]{"boom"}, false, 1000));
        assertEquals("boom", e.getMessage());
        // Null types and arguments stand for a call with no parameters. An unknown method comes
        // back as NoSuchMethodException.
        assertThrows(NoSuchMethodException.class, () -> client.invoke("missing", null, null, false, 1000));
    }

    @Test
    public void oneWayCallsReturnAtOnceAndReachTheTarget() throws Throwable {
        // One-way calls return null without a reply. The notes arrive in the order the calls were
        // sent.
        assertNull(client.invoke("note", new Class[]{String.class}, new Object[]{"x"}, true, 1000));
        assertNull(client.invoke("Disconnect", null, null, true, 1000));
        assertEquals("x", target.notes.poll(1, TimeUnit.SECONDS));
        assertEquals("Disconnect", target.notes.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void timedOutCallFailsAndItsLateReplyIsDropped() throws Throwable {
        // The 50 ms timeout ends before the 200 ms sleep does. The add that follows still gets 5,
        // so the late "slow" reply is not taken as its answer.
        assertThrows(RemoteException.class,
                () -> client.invoke("slow", new Class[]{long.class}, new Object[]{200L}, false, 50));
        assertEquals(5, client.invoke("add", ADD, new Object[]{2, 3}, false, 1000));
    }

    @Test
    public void concurrentCallsGetTheirOwnReplies() throws Exception {
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Each thread's base differs, so every sum points to one call. For example, thread 2
            // with i 7 expects 2007.
            final int base = t * 1000;
            threads[t] = new Thread(() -> {
                try {
                    for (int i = 0; i < 25; i++) {
                        assertEquals(base + i, client.invoke("add", ADD, new Object[]{base, i}, false, 2000));
                    }
                } catch (Throwable e) {
                    // An assertion failing on a worker thread would not fail the test, so it is
                    // kept here and checked after the joins.
                    failure.set(e);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join(5000);
        }
        assertNull(failure.get());
    }

    @Test
    public void proxyCallsAreTwoWayAndWrapUndeclaredCheckedExceptions() {
        Calc calc = (Calc) client.newProxy(new Class[]{Calc.class});
        assertEquals(5, calc.add(2, 3));
        // IOException is not declared by Calc.fail, so the proxy wraps it in RemoteException as
        // the cause.
        RemoteException e = assertThrows(RemoteException.class, () -> calc.fail("boom"));
        assertTrue(e.getCause() instanceof IOException);
    }

    @Test
    public void serverClosedFromItsOwnCallStops() throws Throwable {
        // OnDisconnect runs on handlerServer and closes that same server. A later call on channel
        // 0 gets no reply and fails when its 100 ms timeout ends.
        serverClient.invoke("OnDisconnect", null, null, true, 1000);
        assertEquals("closed", target.notes.poll(1, TimeUnit.SECONDS));
        assertThrows(RemoteException.class, () -> serverClient.invoke("add", ADD, new Object[]{1, 2}, false, 100));
    }

    @Test
    public void closeFailsWaitingAndLaterCalls() throws Throwable {
        final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        Thread caller = new Thread(() -> {
            try {
                client.invoke("slow", new Class[]{long.class}, new Object[]{1000L}, false, 5000);
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        caller.start();
        // The 100 ms pause lets the caller start waiting on the slow reply before close fails it.
        Thread.sleep(100);
        client.close();
        caller.join(500);
        assertTrue(thrown.get() instanceof RemoteException);
        assertThrows(RemoteException.class, () -> client.invoke("add", ADD, new Object[]{1, 2}, false, 1000));
    }
}
