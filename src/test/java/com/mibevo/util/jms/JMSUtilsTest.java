/*
 * Tests the topic connection factory that SonicUtils builds, and EnhancedTopicRequestor, against
 * an ActiveMQ broker running in this process. The client ID is derived from the given name, and a
 * null name is refused. A request that gets no reply ends either at its timeout or when another
 * thread aborts it.
 */
package com.mibevo.util.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

public class JMSUtilsTest {

	@Test
	public void namesAreCleanedIntoTheClientID() throws Exception {
		// Each of . * # $ and : in the name becomes an underscore in the client ID.
		ActiveMQConnectionFactory factory =
			(ActiveMQConnectionFactory) SonicUtils.createSonicTopicFactory("a.b*c#d$e:f", "localhost:2506");
		assertEquals("a_b_c_d_e_f", factory.getClientID());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aNullNameIsRefused() throws Exception {
		SonicUtils.createSonicTopicFactory(null, "localhost:2506");
	}

	@Test
	public void unansweredRequestsEndAtTheTimeoutOrOnAbort() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the system pick a free port, which is then read back from the connector to
		// build the URL.
		broker.addConnector("tcp://localhost:0");
		broker.start();
		try {
			String url = "localhost:" + broker.getTransportConnectors().get(0).getConnectUri().getPort();
			TopicConnection connection = SonicUtils.createSonicTopicFactory("requestor", url).createTopicConnection();
			connection.start();
			TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

			long start = System.currentTimeMillis();
			// Nothing subscribes to "nobody", so the static request returns null only after
			// waiting the full 1500 ms.
			assertNull(EnhancedTopicRequestor.request(session, session.createTopic("nobody"),
					session.createTemporaryTopic(), session.createTextMessage(), 1500));
			assertTrue(System.currentTimeMillis() - start >= 1500);

			final EnhancedTopicRequestor requestor = new EnhancedTopicRequestor(session,
					session.createTopic("nobody"), session.createTemporaryTopic());
			// Aborts the waiting requestor after 300 ms; the 5000 ms bound below leaves slack but
			// is far under the 60 s timeout.
			new Thread(() -> {
				try {
					Thread.sleep(300);
					requestor.abort();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			start = System.currentTimeMillis();
			assertNull(requestor.request(session.createTextMessage(), 60000));
			assertTrue(System.currentTimeMillis() - start < 5000);
			connection.close();
		} finally {
			broker.stop();
		}
	}
}
