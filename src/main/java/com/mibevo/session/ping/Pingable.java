/*
 * A remotely callable party that answers pings and reports the last one it received. Both methods
 * declare RemoteException for calls made over RPC.
 */
package com.mibevo.session.ping;

import java.rmi.RemoteException;

/**
 * A party that answers pings. The caller starts the PingInfo before sending it; ping stops it, so
 * its last ping time is the round trip.
 */
public interface Pingable {

	void ping(PingInfo pingData) throws RemoteException;

	/**
	 * @return the PingInfo of the last ping received
	 */
	PingInfo getPingData() throws RemoteException;
}
