/*
 * Tests the guards of ConnectionStateMachine. connecting succeeds only from disconnected, and
 * disconnecting only from connecting or connected. Each returns false otherwise and does not
 * change the state.
 */
package com.mibevo.session.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectionStateMachineTest {

	@Test
	public void connectingOnlyFromDisconnected() {
		ConnectionStateMachine machine = new ConnectionStateMachine();
		assertTrue(machine.connecting());
		assertFalse(machine.connecting());
		assertFalse(machine.isConnected());

		machine.connected();
		assertTrue(machine.isConnected());
		assertFalse(machine.connecting());

		assertTrue(machine.disconnecting());
		assertFalse(machine.connecting());
		assertFalse(machine.isConnected());
	}

	@Test
	public void disconnectingOnlyFromConnectingOrConnected() {
		ConnectionStateMachine machine = new ConnectionStateMachine();
		assertFalse(machine.disconnecting());

		machine.connecting();
		assertTrue(machine.disconnecting());
		// A second disconnecting is refused because the machine is already disconnecting. Only
		// disconnected makes connecting possible again.
		assertFalse(machine.disconnecting());

		machine.disconnected();
		assertTrue(machine.connecting());
	}
}
