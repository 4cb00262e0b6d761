/*
 * Contract shared by the rpc queues. enqueue puts an object ahead of offered ones, and offer adds
 * one that expires after its timeout. The dequeue calls block until an object arrives, the wait
 * times out or the queue closes. RPCClient and RPCServer loop on dequeue() and tell a timeout from
 * a close by asking isClosed() when they get null.
 */
package com.mibevo.rpc;

import java.util.Vector;

/**
 * A queue of objects passed between threads or across a JMS topic. Dequeue
 * calls block until an object arrives, the wait times out or the queue is
 * closed; in the last two cases they give null.
 *
 * @see com.mibevo.rpc.LocalQueue
 * @see com.mibevo.rpc.JMSTopicQueue
 * @see com.mibevo.rpc.QueueMultiplexer
 */
public interface Queue {

    /**
     * Adds an object to be taken ahead of offered ones.
     * @param obj object to add.
     */
    void enqueue(Object obj);

    /**
     * Adds an object that may be dropped once the timeout has passed.
     * @param obj object to add.
     * @param timeout validity in milliseconds.
     */
    void offer(Object obj, long timeout);

    /**
     * Takes the next object, waiting the queue's own default time.
     * @return next object, or null.
     */
    Object dequeue();

    /**
     * Takes the next object.
     * @param timeout maximum wait in milliseconds.
     * @return next object, or null.
     */
    Object dequeue(long timeout);

    /**
     * Takes the waiting objects.
     * @return objects taken.
     */
    Vector dequeueAll();

    /**
     * Closes the queue and wakes a waiting dequeue.
     */
    void close();

    boolean isClosed();

    int getSize();
}
