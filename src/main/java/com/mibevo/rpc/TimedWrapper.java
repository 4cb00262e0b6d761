/*
 * Pairs an offered object with the time it was wrapped and its validity in milliseconds, so that a
 * queue can later tell whether the object has expired.
 */
package com.mibevo.rpc;

/**
 * Holds an offered object with the time it was offered; the queue drops it
 * once its timeout has passed. Intended to be internal.
 *
 * @see com.mibevo.rpc.LocalQueue#offer(Object, long)
 */
public class TimedWrapper {
    Object obj;
    long startTime;
    long timeout;

    /**
     * @param obj wrapped object.
     * @param timeout validity in milliseconds from now.
     */
    public TimedWrapper(Object obj, long timeout) {
        this.obj = obj;
        this.timeout = timeout;
        // Taken at construction, so validity counts from when the object is wrapped, not from when
        // it is dequeued. currentTimeMillis is wall-clock time and moves if the system clock is
        // changed.
        this.startTime = System.currentTimeMillis();
    }

    public String toString() {
        return "TimedWrapper timeout:" + timeout + ", " + this.obj;
    }
}
