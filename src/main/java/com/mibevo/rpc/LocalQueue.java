/*
 * In-memory blocking queue guarded by its own monitor. Objects from enqueue go to a list that is
 * always served first. Objects from offer go to a second list, wrapped with a lifetime. dequeue
 * waits on the monitor until either list has an item, skipping offered items that have expired.
 * close empties and nulls both lists and wakes one waiter; after that dequeue returns null and
 * getSize returns -1.
 */
package com.mibevo.rpc;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A local, in-memory messaging queue. Enqueued messages go to a
 * high-priority list, offered messages are wrapped with a timeout
 * and dropped once expired.
 *
 * @see com.mibevo.rpc.TimedWrapper
 */
public class LocalQueue implements Queue {

    private static final Logger LOGGER =
            Logger.getLogger(LocalQueue.class.getName());
    protected List data;
    protected List highPriorityData;
    private boolean closed = false;
    /**
     * 6 * 60 * 1000 = 360000 ms, six minutes. The field is public and not final, so changing it
     * changes the default wait of every LocalQueue.
     */
    public static long MAX_WAIT = 6 * 60 * 1000;

    /**
     * Empty constructor
     */
    public LocalQueue() {
        data = new LinkedList();
        highPriorityData = new LinkedList();
    }

    /**
     * @see com.mibevo.rpc.Queue#enqueue(Object)
     */
    public synchronized void enqueue(Object obj) {
        if (!closed && this.highPriorityData != null) {
            this.highPriorityData.add(obj);
        }
        // Wakes a single waiting dequeue, even when the queue is closed and nothing was added.
        notify();
    }

    /**
     * @see com.mibevo.rpc.Queue#dequeue()
     */
    public synchronized Object dequeue() {
        return dequeue(MAX_WAIT);
    }

    /**
     * Adds the object wrapped with its timeout.
     */
    public synchronized void offer(Object obj, long timeout) {
        if (!closed && this.data != null) {
            this.data.add(new TimedWrapper(obj, timeout));
        }
        notify();
    }

    /**
     * @see com.mibevo.rpc.Queue#dequeue(long)
     */
    public synchronized Object dequeue(long timeout) {
        try {

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("dequeue timeout " + timeout);
            }

            Object next = getNextData(timeout);

            // Enqueued objects pass straight through; a wrapper is kept only while the time since
            // its startTime is below its own timeout. Example: an object offered with timeout 5000
            // and read 6000 ms later fails the check, because 6000 is not below 5000, so it is
            // dropped and the next item is fetched, with a new wait of up to timeout.
            while (null != next && next instanceof TimedWrapper) {
                //---- Checking that the wrapper is valid:
                TimedWrapper wrapper = (TimedWrapper) next;
                long elapsed = System.currentTimeMillis() - wrapper.startTime;
                if (elapsed < wrapper.timeout) {
                    next = wrapper.obj;
                    break;
                }
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Dropped " + wrapper + ", elapsed:"+elapsed);
                }
                //----- Wrapper is NOT valid if it reaches this point in the flow
                next = getNextData(timeout);
            }
            return next;

        } catch (InterruptedException e) {
            // Gives null as a timeout does; the caller sees the interrupt in its thread's status
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure is logged and also yields null.
            LOGGER.log(Level.WARNING,"",e);
        }
        return null;
    }

    private Object getNextData(long timeout) throws InterruptedException{
        //----- Check if queue is closed
        if(this.closed || null==this.highPriorityData || null==this.data){
            return null;
        }
        //----- Waiting for incoming message
        if(!this.closed&&this.highPriorityData.size()==0&&this.data.size()==0){
            // Waits only once. A timeout, a notify meant for another consumer or a spurious wakeup
            // all return without retrying, so the caller can get null before the full timeout. A
            // timeout of 0 waits until notified.
            wait(timeout);
        }
        // Checked again because close may have run while this thread was waiting.
        if(this.closed || null==this.highPriorityData || null==this.data){
            return null;
        }
        // Enqueued items always come out before offered ones, and each list keeps its arrival
        // order.
        if (null != this.highPriorityData && this.highPriorityData.size() > 0) {
            return this.highPriorityData.remove(0);
        }
        if (null != this.data && this.data.size() > 0) {
            return this.data.remove(0);
        }
        return null;
    }

    /**
     * @see com.mibevo.rpc.Queue#dequeueAll()
     */
    public synchronized Vector dequeueAll() {
        // Enqueued objects first, as dequeue takes them, then the offered ones not yet expired
        Vector retValue = new Vector(this.highPriorityData);
        this.highPriorityData.clear();
        for (int i = 0; i < this.data.size(); i++) {
            TimedWrapper wrapper = (TimedWrapper) this.data.get(i);
            // Uses the same expiry test as dequeue; expired offered items are discarded, not
            // returned.
            if (System.currentTimeMillis() - wrapper.startTime < wrapper.timeout) {
                retValue.add(wrapper.obj);
            }
        }
        this.data.clear();
        return retValue;
    }

    /**
     * @see com.mibevo.rpc.Queue#close()
     */
    public synchronized void close() {
        try {
            this.closed = true;
            // Once both lists are nulled, later enqueue and offer calls do nothing and getNextData
            // returns null.
            if(this.data!=null){this.data.clear();}
            if(this.highPriorityData!=null){this.highPriorityData.clear();}
            this.data = null;
            this.highPriorityData = null;
        } finally {
            // Placed in finally so that a waiting dequeue is still woken if clearing fails; notify
            // wakes only one waiter.
            notify();
        }
    }

    public boolean isClosed() {
        return this.closed;
    }

    public int getSize() {
        // -1 marks a closed queue; otherwise the sizes of both lists are added, expired offered
        // items included.
        return this.data != null ? this.data.size() + this.highPriorityData.size() : -1;
    }

    /**
     * Main method
     * @param argv arguments
     * @throws java.lang.InterruptedException
     */
    public static void main(final String[] argv) throws InterruptedException {

        // Shows a dequeue on an empty queue blocking for its 10-second timeout and then returning
        // null.
        final LocalQueue q = new LocalQueue();
        final Thread t = new Thread(new Runnable() {

            public void run() {
                System.out.println("start waiting");
                q.dequeue(10 * 1000);
                System.out.println("stop waiting");
            }
        });
        t.start();
        t.join();
        System.out.println("Done");
    }
}
