/*
 * Sends a request on a topic and waits for one reply on a reply topic. The blocking request
 * subscribes to the reply topic, sets it as JMSReplyTo, and publishes the message. It then polls
 * until a reply arrives, the timeout passes, or another thread calls abort. The static request
 * builds an instance, makes one request and closes it.
 */
package com.mibevo.util.jms;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import progress.message.jclient.TopicConnectionFactory;

public class EnhancedTopicRequestor
{
	
	private static Logger LOGGER = Logger.getLogger(EnhancedTopicRequestor.class.getName());
	
  TopicSession session;
  Topic topic;
  Topic tempTopic;
  /**
   * Declared volatile so that the polling loop sees an abort made from another thread.
   */
  volatile boolean isAborted = false;
  TopicSubscriber currentSubscriber = null;

  public EnhancedTopicRequestor(final TopicSession session, final Topic topic, final Topic tempTopic) {
    this.session = session;
    this.topic = topic;
    this.tempTopic = tempTopic;
  }

  public static Message request(final TopicSession topicSession, final Topic requestTopic, final Topic replyToTopic,
                                final Message request, final long timeout)
    throws JMSException
  {
    final EnhancedTopicRequestor requestor = new EnhancedTopicRequestor(topicSession, requestTopic, replyToTopic);
    final Message reply = requestor.request(request, timeout);
    requestor.close();
    return reply;
  }

  public void close()
    throws JMSException
  {
    // Only raises the abort flag and drops the session and request topic. The reply topic and the
    // session itself are left to the caller.
    abort();

    this.session = null;
    this.topic = null;
  }

  public Message request(final Message message)
    throws JMSException
  {
    // With Long.MAX_VALUE the elapsed time never reaches the limit, so this waits until a reply
    // arrives or abort is called.
    return request(message, Long.MAX_VALUE);
  }

  public Message request(final Message message, final long timeout)
    throws JMSException
  {
    // Resetting the flag here means an abort made before this call does not cancel the request.
    this.isAborted = false;
    // The subscriber is created before publishing because a non-durable topic subscriber receives
    // only messages published after it exists.
    final TopicSubscriber s = this.session.createSubscriber(this.tempTopic);
    TopicPublisher publisher = null;
    // The subscriber and publisher are closed even when publishing or receiving throws
    try {
      message.setJMSReplyTo(this.tempTopic);
     
      publisher = session.createPublisher(this.topic);
      publisher.publish(message);

      long startTime = System.currentTimeMillis();
      Message reply = null;
      long elapsedTime = 0;
      // Poll in one-second steps so an abort or the timeout is noticed promptly
      while ((!this.isAborted) && (reply == null) && (elapsedTime < timeout)) {
        reply = s.receive(1000L);
        // The timeout is checked only between receives. With a 2500 ms timeout, the checks at 1000
        // and 2000 ms continue and the one at 3000 ms stops.
        elapsedTime = System.currentTimeMillis() - startTime;
      }
      if (this.isAborted)
      	LOGGER.warning("Request Aborted.");
      else if (reply == null) {
        LOGGER.severe("Request Timed Out.");
        if(LOGGER.isLoggable(Level.FINE)) {
      	  Thread.dumpStack();
        }
        
      }
      
      // Returns null both on abort and on timeout; only the log entry tells the two apart.
      return reply;
    } finally {
      if (publisher != null) publisher.close();
      
      s.close();
      this.currentSubscriber = null;
    }
  }

  public void abort()
    throws JMSException
  {
    this.isAborted = true;
  }

  public static void main(String[] argv)
  {
    try
    {
      String url = System.getProperty("mibevo.url", "192.168.4.33:2506");
      TopicConnectionFactory fac = new TopicConnectionFactory(url);
      TopicConnection con = fac.createTopicConnection();
      con.start();

      TopicSession es = con.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
      Topic destinationTopic = es.createTemporaryTopic();
      TemporaryTopic replyToTopic = es.createTemporaryTopic();
      Message msg = es.createTextMessage();

      // The destination is a temporary topic with no listener, so no reply comes. A second thread
      // aborts after three seconds, which ends the request before its ten-second timeout.
      final EnhancedTopicRequestor requestor = new EnhancedTopicRequestor(es, destinationTopic, replyToTopic);
      Thread t = new Thread(){
        public void run() {
          try {
            sleep(3000L);
            System.out.println("trying to abort");
            requestor.abort();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };t.start();
      requestor.request(msg, 10000L);
      System.out.println("done");
      System.exit(0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
