/*
 * Guards a connection's lifecycle with four int states under the object's lock. connecting() and
 * disconnecting() are test-and-set steps that report whether the caller won the transition, so of
 * two threads starting a connect only one gets true. connected() and disconnected() record
 * outcomes unconditionally.
 */
package com.mibevo.session.client;

/**
 * The state of a connection: disconnected, connecting, connected, disconnecting. A connect may
 * start only from disconnected; a disconnect may start from connecting or connected. connected()
 * and disconnected() set their state from any other.
 */
public class ConnectionStateMachine {

	private static final int DISCONNECTED = 0;
	private static final int CONNECTING = 1;
	private static final int CONNECTED = 2;
	private static final int DISCONNECTING = 3;

	/**
	 * Indexed by the state constants, so its order must match their values 0 to 3.
	 */
	private static final String[] NAMES = {"Disconnected", "Connecting", "Connected", "Disconnecting"};

	private int state = DISCONNECTED;

	/**
	 * @return true if the state was disconnected and is now connecting, false if unchanged
	 */
	public synchronized boolean connecting() {
		if (state != DISCONNECTED) {
			return false;
		}
		state = CONNECTING;
		return true;
	}

	public synchronized void connected() {
		state = CONNECTED;
	}

	/**
	 * @return true if the state was connecting or connected and is now disconnecting, false if
	 *         unchanged
	 */
	public synchronized boolean disconnecting() {
		if (state != CONNECTING && state != CONNECTED) {
			return false;
		}
		state = DISCONNECTING;
		return true;
	}

	public synchronized void disconnected() {
		state = DISCONNECTED;
	}

	public synchronized boolean isConnected() {
		return state == CONNECTED;
	}

	public synchronized String toString() {
		return "Connection State: " + NAMES[state];
	}
}
