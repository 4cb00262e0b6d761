/*
 * Adds no fields to MultiplexedData. A receiver tells packets from createQueue2 sub queues apart
 * from other packets by instanceof alone, and reads their id and data exactly as for
 * MultiplexedData.
 */
package com.mibevo.rpc;

/**
 * Packet sent by the sub queues of
 * {@link com.mibevo.rpc.QueueMultiplexer#createQueue2(int)}. It carries the
 * same id and data as MultiplexedData; only its type tells the receiver which
 * kind of sub queue sent it. Intended to be internal.
 */
public class MultiplexedData2 extends MultiplexedData {

    public MultiplexedData2(int id, Object data) {
        super(id, data);
    }

    /**
     * Empty constructor
     */
    public MultiplexedData2() {
    }
}
