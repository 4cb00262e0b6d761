/*
 * Holds a ping's start timestamp and measured duration in milliseconds, and writes both as two
 * longs for Externalizable serialization.
 */
package com.mibevo.session.ping;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PingInfo implements Externalizable {
	static final long serialVersionUID = -3633933656462880068L;
	
	long startTime;
	long lastPingTime;

	public long getLastPingTime() {
		return lastPingTime;
	}

	public void setLastPingTime(long lastPingTime) {
		this.lastPingTime = lastPingTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}
	
	public long stop() {
		long stopTime = System.currentTimeMillis();
		// The result is elapsed wall-clock time: started at 1000 and stopped at 1250, the stored
		// and returned value is 250.
		lastPingTime = stopTime - startTime;
		return lastPingTime;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order must match readExternal, which reads startTime first and lastPingTime
		// second.
		out.writeLong(startTime);
		out.writeLong(lastPingTime);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		startTime = in.readLong();
		lastPingTime = in.readLong();
	}

	public String toString() {
		return "Last Ping Time:" + lastPingTime + " msec";
	}
}
