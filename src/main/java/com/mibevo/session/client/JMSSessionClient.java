/*
 * Base for session clients. A subclass calls initJMS to connect, then createJMSSession to obtain a
 * session ID and its two topics, then initTimer; cleanupTimer and cleanupJMS shut it down. The
 * timer thread and the callers of touch() share lastAccessTime. sendPing and handleStaleSession
 * are left to the subclass, and both run on the timer thread.
 */
package com.mibevo.session.client;

import com.mibevo.tcpi.jms.TopicNameUtil;
import com.mibevo.util.jms.EnhancedTopicRequestor;
import com.mibevo.util.jms.SonicUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnection;

/**
 * The JMS side of a session with the MibeVo server: the connection to the broker, the session
 * created through the session manager and the two topics named after the session ID, and a
 * timer that pings the server and notices a stale session.
 * 
 * The timer runs every pingInterval. Each run checks the last access time first: when nothing has
 * called touch() for STALE_INTERVALS intervals, handleStaleSession() is called instead of
 * sendPing().
 */
public abstract class JMSSessionClient {
	private final static Logger LOGGER = Logger.getLogger(JMSSessionClient.class.getName());

	/**
	 * Milliseconds to wait for the server's reply to a session request.
	 */
	protected static final long CREATE_SESSION_TIMEOUT = 30 * 1000;

	/**
	 * Milliseconds between pings. JMSTopicQueue gives up after two silent minutes, so this stays
	 * well under that.
	 */
	protected long pingInterval = 30 * 1000;

	/**
	 * A session untouched for this many ping intervals is stale.
	 */
	protected static final int STALE_INTERVALS = 3;

	/**
	 * Set by initJMS and nulled by cleanupJMS; the session methods assume initJMS has succeeded.
	 */
	protected TopicConnection topicConnection;
	protected TopicSession topicSession;
	/**
	 * The server's requests to our handler arrive on this topic.
	 */
	protected Topic fromServerTopic;
	/**
	 * Our requests to the server go out on this topic.
	 */
	protected Topic toServerTopic;

	private String sessionID;
	/**
	 * Volatile because touch() runs on callers' threads while the timer thread reads the value.
	 */
	private volatile long lastAccessTime;
	private Timer timer;

	/**
	 * Connects to the first broker in urls that answers and opens the session used for requests.
	 */
	protected void initJMS(String user, String password, String urls) throws JMSException {
		TopicConnectionFactory factory = SonicUtils.createSonicTopicFactory(user, urls);
		topicConnection = factory.createTopicConnection(user, password);
		// Messages, including the session reply, are delivered only on a started connection.
		topicConnection.start();
		// Non-transacted with auto-acknowledge, so each message is acknowledged on receipt without
		// a commit.
		topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	/**
	 * Sends the request to the session manager and waits up to CREATE_SESSION_TIMEOUT for its
	 * reply. On success the session ID is set and fromServerTopic and toServerTopic are the
	 * session's handler request and CPI request topics.
	 * 
	 * @throws JMSException when no reply, or a reply without a session ID, comes back
	 */
	protected SessionResponse createJMSSession(SessionRequest sessionRequest, String requestTopicName)
			throws JMSException {
		Topic requestTopic = topicSession.createTopic(requestTopicName);
		// A fresh temporary topic for each request keeps this reply apart from others. The finally
		// block deletes it on every path, success or failure.
		TemporaryTopic replyTopic = topicSession.createTemporaryTopic();
		try {
			ObjectMessage requestMsg = topicSession.createObjectMessage(sessionRequest);
			Message reply = EnhancedTopicRequestor.request(topicSession, requestTopic, replyTopic,
					requestMsg, CREATE_SESSION_TIMEOUT);
			// A null reply fails this check too, as does any other message or payload type.
			if (!(reply instanceof ObjectMessage)
					|| !(((ObjectMessage) reply).getObject() instanceof SessionResponse)) {
				throw new JMSException("No session response from " + requestTopicName);
			}
			SessionResponse sessionResponse = (SessionResponse) ((ObjectMessage) reply).getObject();
			if (sessionResponse.getSessionID() == null) {
				throw new JMSException("Session refused.");
			}
			// Set before the topics are created because their names are built from the sessionID
			// field.
			setSessionID(sessionResponse.getSessionID());
			fromServerTopic = topicSession.createTopic(TopicNameUtil.getHandlerRequestTopic(sessionID));
			toServerTopic = topicSession.createTopic(TopicNameUtil.getCPIRequestTopic(sessionID));
			return sessionResponse;
		} finally {
			replyTopic.delete();
		}
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * @return the URL of the broker actually connected to, e.g. tcp://127.0.0.1:2506
	 */
	public String getConnectedURL() {
		// Needs initJMS to have run and the connection to be an ActiveMQConnection; otherwise this
		// throws.
		return ((ActiveMQConnection) topicConnection).getTransport().getRemoteAddress();
	}

	/**
	 * Marks the session as alive now.
	 */
	public void touch() {
		lastAccessTime = System.currentTimeMillis();
	}

	/**
	 * @return the time of the last touch(), in milliseconds since the epoch
	 */
	public long getLastAccessTime() {
		return lastAccessTime;
	}

	/**
	 * Touches the session and starts the ping timer, replacing any running one.
	 */
	protected synchronized void initTimer() {
		// Cancels any earlier timer first so that two timers never ping at once. It then touches,
		// so the new timer does not find the session stale from an old lastAccessTime.
		cleanupTimer();
		touch();
		// A daemon timer, so it does not keep the JVM alive. The first run comes one pingInterval
		// after scheduling.
		timer = new Timer("JMSSessionClient-" + sessionID, true);
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					// With the default 30000 ms interval the threshold is 90000 ms. A run 95
					// seconds after the last touch calls handleStaleSession; a run 60 seconds
					// after it pings.
					if (System.currentTimeMillis() - lastAccessTime > STALE_INTERVALS * pingInterval) {
						handleStaleSession();
					} else {
						sendPing();
					}
				} catch (Throwable throwable) {
					// Caught so that one failure does not end the timer
					LOGGER.log(Level.SEVERE, throwable.getMessage(), throwable);
				}
			}
		}, pingInterval, pingInterval);
	}

	/**
	 * Stops the timer without waiting for a run in progress, so it may be called from the timer's
	 * own thread.
	 */
	protected synchronized void cleanupTimer() {
		if (timer != null) {
			// Timer.cancel does not wait for a running task, and the field is cleared so a later
			// initTimer starts fresh.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Closes the session and the connection. Errors are logged, not thrown.
	 */
	protected void cleanupJMS() {
		// The session is closed before its connection. Each is nulled in finally even when its
		// close fails, so a second call does nothing.
		if (topicSession != null) try {
			topicSession.close();
		} catch (JMSException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			topicSession = null;
		}

		if (topicConnection != null) try {
			topicConnection.close();
		} catch (JMSException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			topicConnection = null;
		}

		fromServerTopic = null;
		toServerTopic = null;
	}

	/**
	 * Called by the timer every pingInterval while the session is not stale.
	 */
	protected abstract void sendPing();

	/**
	 * Called by the timer when nothing has touched the session for STALE_INTERVALS intervals.
	 */
	protected abstract void handleStaleSession();
}
