/*
 * Lets several logical queues share one raw Queue. A sub queue sends by wrapping its object with
 * its id and putting it on the raw queue. It receives from its own LocalQueue, which a single
 * daemon dispatch thread fills by reading the raw queue and routing each packet by id through
 * id2queueMap. A sub queue must exist before packets with its id arrive, because packets for
 * unknown ids are logged and dropped. When the raw queue returns null or reports closed, dispatch
 * stops and every sub queue is closed.
 */
package com.mibevo.rpc;

import com.mibevo.util.logging.FXTraceMgr;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class which extracts a number of sub queues from the object stream. The
 * Incoming object stream will be handled by a thread in which the incoming
 * messages will be redirected to the sub queues based on the incoming object's
 * id.
 *
 * <p> To retrieve a sub queue the method for creating them needs to be
 * called with the sub queue ID.
 *
 * <pre>
 *
 * //---- Initialize the source queue
 * LocalQueue rawQueue = new LocalQueue();
 *
 * //---- Creating the queue handler to pull off the objects
 * QueueMultiplexer queueMultiplexer = new QueueMultiplexer(rawQueue);
 *
 * //---- Create the ID # 1
 * Queue q1 = queueMultiplexer.createQueue(1);
 *
 * //---- Create the ID # 2
 * Queue q2 = queueMultiplexer.createQueue(2);
 *
 * //---- Put an object into the QueueMultiplexer on the source queue
 * //     SHOULD not be done outside this class... For Example use
 *   q1.enqueue("foobar");
 * </pre>
 *
 * @see com.mibevo.rpc.LocalQueue
 * @see com.mibevo.rpc.MultiplexedData
 */
public class QueueMultiplexer implements Runnable {

    /**
     * Logger
     */
    private static final Logger LOGGER = Logger.getLogger(QueueMultiplexer.class.getName());
    /**
     * Used in both directions: sub queues write into it and the dispatch thread reads from it.
     */
    Queue rawQueue;
    /**
     * Internal map for id to queue. Sub queues may be created while the dispatch thread reads it.
     */
    Map id2queueMap = new ConcurrentHashMap();
    private Thread dispatchThread;

    // target key, shown in trace output
    protected String m_sTargetKey;

    /**
     * Create the Queue multiplexer on raw queue.
     * @param rawQueue source queue to extract sub queues from.
     */
    public QueueMultiplexer(Queue rawQueue) {
        this.rawQueue = rawQueue;
        FXTraceMgr.getInstance().log("aspect_connect", "CREATED QueueMultiplexer=" + this + ", RawQueue="+rawQueue);
    }

    public void setTargetKey(String sTargetKey)
    {
        m_sTargetKey = sTargetKey;
        FXTraceMgr.getInstance().log("aspect_connect", "SETKEY " + getTargetKeyStr() + " for QueueMultiplexer=" + this);
    }

    public String getTargetKey()
    {
        return m_sTargetKey;
    }

    protected String getTargetKeyStr()
    {
        // Empty when no key is set; otherwise the key is wrapped in <( and )>, so key A gives
        // <(A)>.
        if (m_sTargetKey == null)
            return "";

        return "<(" + m_sTargetKey + ")>";
    }

    /**
     * Starts the queue processor.
     */
    public void start() {
        // The null check makes repeated start calls do nothing; as a daemon, the thread does not
        // keep the JVM alive.
        if (this.dispatchThread == null) {
            this.dispatchThread = new Thread(this, "QueueMultiplexer");
            this.dispatchThread.setDaemon(true);
            this.dispatchThread.start();
            FXTraceMgr.getInstance().log("aspect_connect", "STARTED QueueMultiplexer " + getTargetKeyStr() + " " + this + ", Thread = \""+this.dispatchThread.getName() + "\"");
        }
    }

    public void run() {
        LOGGER.fine("starting");
        while (!rawQueue.isClosed()) {
            // Blocks until a packet arrives on the raw queue
            Object o = rawQueue.dequeue();

            // Traces only when canTrace returns 0; this happens before the null check below, so
            // the cast assumes that a non-null packet is a MultiplexedData.
            if (FXTraceMgr.getInstance().canTrace("aspect_srv_traffic") == 0) {
                String sPackId = o == null ? "null" : Integer.toString(((MultiplexedData)o).id);
                FXTraceMgr.getInstance().log("aspect_srv_traffic", "QueueMultiplexer.run(): " + getTargetKeyStr() + " Got srv packet ID=" + sPackId);
            }

            // A null, whether from a closed raw queue or a dequeue timeout, ends dispatch and
            // closes the sub queues below.
            if (o == null) {
                break;
            }
            MultiplexedData packet = (MultiplexedData) o;
            // Looked up by boxed id; the concurrent map allows createQueue to add entries while
            // this loop runs.
            MultiplexedQueue q = (MultiplexedQueue) id2queueMap.get(new Integer(packet.id));
            if (q != null) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Incoming Id:" + packet.id + ", " + o.toString());
                }

                // Passed to the sub queue's LocalQueue through enqueue, so it lands in that
                // queue's list that is served first and never expires.
                q.inComing.enqueue(packet.data);
            } else {
                FXTraceMgr.getInstance().log("aspect_srv_traffic", "QueueMultiplexer.run(): " + getTargetKeyStr() + " ERROR! MultiplexedQueue Not Found For PacketID=" + packet.id);
                LOGGER.warning("MultiplexedQueue Not Found For ID:" + packet.id);
            }
        }

        FXTraceMgr.getInstance().log("aspect_connect", "QueueMultiplexer.run(): " + getTargetKeyStr() + " STOP because the source raw queue was closed = " +
                                                       FXTraceMgr.extractInstanceID(rawQueue));

        // Closing each sub queue wakes one consumer waiting on it, and later reads from it return
        // null.
        Set entries = this.id2queueMap.entrySet();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Queue queue = (Queue) entry.getValue();
            queue.close();
        }

        LOGGER.fine("stopping");
    }

    /**
     * Creates a sub queue.
     * @param id ID of the sub queue to create.
     * @return queue corresponding to the ID.
     */
    public synchronized Queue createQueue(int id) {
        // Synchronized lookup and insert, so two threads asking for the same id get one queue. An
        // existing id returns its queue as it is, whichever kind it was created as.
        Integer key = new Integer(id);
        MultiplexedQueue queue = (MultiplexedQueue) id2queueMap.get(key);
        if (queue == null) {
            queue = new MultiplexedQueue(id);
            id2queueMap.put(key, queue);
        }
        return queue;
    }

    /**
     * Creates a sub queue that sends its data wrapped in MultiplexedData2.
     * @param id ID of the sub queue to create.
     * @return queue corresponding to the ID.
     */
    public synchronized Queue createQueue2(int id) {
        Integer key = new Integer(id);
        MultiplexedQueue queue = (MultiplexedQueue) id2queueMap.get(key);
        if (queue == null) {
            // The MultiplexedQueue2 kind applies only when this id had no queue yet.
            queue = new MultiplexedQueue2(id);
            id2queueMap.put(key, queue);
        }
        return queue;
    }

    /**
     * Main method
     * @param args command line arguments
     * @throws java.lang.InterruptedException
     */
    public static void main(String[] args) throws InterruptedException {
        // Demonstration: with no packets arriving, q1 waits its 10 seconds and returns null, and
        // the daemon dispatch thread ends along with the program.
        final LocalQueue raw = new LocalQueue();
        final QueueMultiplexer queueMultiplexer = new QueueMultiplexer(raw);
        final Queue q1 = queueMultiplexer.createQueue(1);
        queueMultiplexer.createQueue(2);
        queueMultiplexer.start();

        final Thread t = new Thread(new Runnable() {

            public void run() {
                System.out.println("start waiting");
                q1.dequeue(10 * 1000);
                System.out.println("stop waiting");
            }
        });
        t.start();
        t.join();
        System.out.println("Done");
    }

    /**
     * Sub queue view: writes go out through the shared raw queue tagged with this id, and reads
     * come from inComing, which only the dispatch thread fills.
     */
    class MultiplexedQueue implements Queue {

        int id;
        private boolean isClosed;
        Queue inComing;

        public MultiplexedQueue(int id) {
            inComing = new LocalQueue();
            this.id = id;
        }

        public void offer(Object obj, long timeout) {
            // The timeout is passed on to rawQueue.offer, where it is the wrapper, not the bare
            // object, that can expire.
            rawQueue.offer(new MultiplexedData(id, obj), timeout);
        }

        public void enqueue(Object obj) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.finer("Id:" + this.id + ", " + obj);
            }
            rawQueue.enqueue(new MultiplexedData(this.id, obj));
        }

        public Object dequeue() {
            return inComing.dequeue();
        }

        public Object dequeue(long timeout) {
            return inComing.dequeue(timeout);
        }

        public Vector dequeueAll() {
            return inComing.dequeueAll();
        }

        public void close() {
            // Closing leaves the id in the multiplexer map, so dispatch keeps handing packets to
            // the closed LocalQueue, which ignores them.
            isClosed = true;
            inComing.close();
        }

        public boolean isClosed() {
            return isClosed;
        }

        public int getSize() {
            return inComing.getSize();
        }
    }

    /**
     * Differs only in the wrapper used by enqueue; offer, which is inherited, still wraps with
     * MultiplexedData.
     */
    class MultiplexedQueue2 extends MultiplexedQueue {

        public MultiplexedQueue2(int id) {
            super(id);
        }

        public void enqueue(Object obj) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.finer("Id:" + this.id + ", " + obj);
            }
            rawQueue.enqueue(new MultiplexedData2(this.id, obj));
        }
    }
}
