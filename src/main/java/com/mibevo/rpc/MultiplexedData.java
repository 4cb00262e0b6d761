/*
 * Pairs an integer id with a payload so that many logical queues can share one raw queue.
 * writeExternal and readExternal must keep the same order, id first and then payload.
 * Externalizable deserialization relies on the public no-argument constructor.
 */
package com.mibevo.rpc;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Raw and simple container object used to multiplex the Incoming messages from the
 * server. The ID is used to find out what MultiplexedQueue is containing the
 * messages. Intended to be internal.
 */
public class MultiplexedData implements Externalizable {
    int id;
    Object data;

    public MultiplexedData(int id, Object data) {
        this.id = id;
        this.data = data;
    }

    /**
     * Empty constructor
     */
    public MultiplexedData() {
    }

    public String toString() {
        // The payload is printed through its own toString, or as null when it is null.
        return "Id:" + id + ", " + this.data;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeObject(this.data);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.id = in.readInt();
        this.data = in.readObject();
    }
}
