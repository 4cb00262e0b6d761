/*
 * Tests LocalQueue's offer lifetimes and its dequeue order, and carries a createQueue2 packet
 * through Java serialization back into its QueueMultiplexer.
 */
package com.mibevo.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class QueueTest {

    @Test
    public void expiredOffersAreDropped() throws Exception {
        LocalQueue q = new LocalQueue();
        // A 1 ms lifetime has passed after the 20 ms sleep, so "old" is dropped and only "new"
        // comes out.
        q.offer("old", 1);
        Thread.sleep(20);
        q.offer("new", 1000);
        assertEquals("new", q.dequeue(100));
        assertNull(q.dequeue(10));
    }

    @Test
    public void dequeueAllGivesEnqueuedThenLiveOfferedObjects() throws Exception {
        LocalQueue q = new LocalQueue();
        q.offer("old", 1);
        Thread.sleep(20);
        q.offer("offered", 1000);
        q.enqueue("enqueued");
        // Enqueued objects come out ahead of offered ones, and the expired offer is left out.
        assertEquals(Arrays.asList("enqueued", "offered"), q.dequeueAll());
    }

    @Test
    public void createQueue2PacketsSurviveSerializationAndReachTheirQueue() throws Exception {
        LocalQueue raw = new LocalQueue();
        QueueMultiplexer mux = new QueueMultiplexer(raw);
        Queue q = mux.createQueue2(2);
        q.enqueue("x");
        // With the multiplexer not yet started, the raw queue still holds the wrapped packet.
        Object packet = raw.dequeue(100);
        assertTrue(packet instanceof MultiplexedData2);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(packet);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(copy instanceof MultiplexedData2);

        // The deserialized copy is fed back before start, so the multiplexer must route the copy
        // itself to queue 2.
        raw.enqueue(copy);
        mux.start();
        assertEquals("x", q.dequeue(1000));
        raw.close();
    }
}
