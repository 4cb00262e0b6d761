/*
 * Drives AbstractMibeVoConnection.Connect through a subclass whose messaging, session and connect
 * hooks do nothing. The ping timer and stale-session check run alone. The handler puts each
 * callback on a queue that the tests poll. A session goes stale when pings go unanswered. What is
 * reported then depends on the state: OnConnect with an error while connecting, OnDisconnect with
 * an error once connected. Answered pings report nothing.
 */
package com.mibevo.session.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibevo.comm.CUserInfo;
import com.mibevo.comm.ClientHandler;
import com.mibevo.comm.IConnectionHandle;
import com.mibevo.constants.CConnectionError;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

/**
 * The ping timer and stale-session detection, through AbstractMibeVoConnection.Connect with the
 * broker and the server left out.
 */
public class JMSSessionClientTest {

	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private TestConnection connection;

	class TestConnection extends AbstractMibeVoConnection {
		final AtomicInteger pings = new AtomicInteger();
		/** When set, each ping is answered at once, as the server's ping back would be. */
		boolean answerPings;

		TestConnection() {
			super("localhost:0");
			// A 100 ms interval lets a stale session show within the 5 s polls.
			pingInterval = 100;
			setHandler(new ClientHandler() {
				public void OnConnect(IConnectionHandle oSource, CConnectionError oError) {
					events.add("OnConnect " + oError);
				}

				public void OnDisconnect(IConnectionHandle oSource, CConnectionError oError) {
					events.add("OnDisconnect " + oError);
				}
			});
		}

		public void SetHandler(ClientHandler oHandler) {
			setHandler(oHandler);
		}

		protected void initJMS(String user, String password, String urls) {
		}

		protected SessionResponse createMibeVoSession(CUserInfo oUserDetails) {
			SessionResponse response = new SessionResponse();
			response.setSessionID("S1");
			// The session id is set here as it would be once the server answers.
			setSessionID(response.getSessionID());
			return response;
		}

		protected void initAfterJMS() {
		}

		protected IConnectionHandle doConnect(CUserInfo oUserDetails) {
			return new IConnectionHandle("H1");
		}

		protected void doDisconnect() {
		}

		protected void sendPing() {
			pings.incrementAndGet();
			// touch marks the session as heard from, as a ping answered by the server would.
			if (answerPings) touch();
		}
	}

	@After
	public void tearDown() {
		// Stops the ping timer so that it does not outlive the test and report into the next one.
		connection.cleanupTimer();
	}

	@Test
	public void staleWhileConnectingReportsOnConnectError() throws Exception {
		connection = new TestConnection();
		connection.Connect(new CUserInfo("user", "pw"));

		assertEquals("OnConnect " + CConnectionError.CONNECTION_ERROR, events.poll(5, TimeUnit.SECONDS));
		// Pinged at each interval until the session went stale
		assertTrue(connection.pings.get() >= 2);
	}

	@Test
	public void staleWhileConnectedReportsOnDisconnectError() throws Exception {
		connection = new TestConnection();
		connection.Connect(new CUserInfo("user", "pw"));
		// Forced to connected so that staleness reports OnDisconnect rather than OnConnect.
		connection.connectionStateMachine.connected();

		assertEquals("OnDisconnect " + CConnectionError.CONNECTION_ERROR, events.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void answeredPingsKeepSessionAlive() throws Exception {
		connection = new TestConnection();
		connection.answerPings = true;
		connection.Connect(new CUserInfo("user", "pw"));

		// No event for 1500 ms, 15 intervals, while at least 5 pings were sent and answered.
		assertNull(events.poll(15 * connection.pingInterval, TimeUnit.MILLISECONDS));
		assertTrue(connection.pings.get() >= 5);
	}
}
