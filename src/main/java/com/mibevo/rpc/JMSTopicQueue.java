/*
 * Adapts one JMS topic to the Queue interface, working either as a publisher or as a subscriber
 * according to the type given at construction. Every constructor ends in initJMS, which resolves
 * the topic and creates the single publisher or subscriber. The two constructors that take a
 * connection also create their own session, and they close it again if that setup fails. enqueue
 * and offer publish objects as ObjectMessages, dequeue receives and unwraps them, and close tears
 * everything down through cleanupJMS.
 */
package com.mibevo.rpc;

import java.io.Serializable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * @see com.mibevo.rpc.Queue
 * @see javax.jms.Topic
 */
public class JMSTopicQueue implements Queue {
    
    /**
     * Logger
     */
    private static Logger LOGGER = Logger.getLogger(JMSTopicQueue.class.getName());
    
    /**
     * Message subscriber.
     */
    public static final int TYPE_SUBSCRIBER =0;
    
    /**
     * Message publisher.
     */
    public static final int TYPE_PUBLISHER =1;
    
    /**
     * Set by a constructor or created from a name in initJMS; close clears it only when it is a
     * temporary topic.
     */
    Topic topic;
    private TopicPublisher publisher;
    private TopicSubscriber subscriber;
    
    /**
     * Its closed or not.
     */
    private boolean closed = false;
    
    private TopicSession session;

    /**
     * TYPE_PUBLISHER creates a publisher; any other value, not only TYPE_SUBSCRIBER, creates a
     * subscriber.
     */
    private int type = TYPE_SUBSCRIBER;
    
    /**
     * Create Subscriber or Publisher
     * @param session
     * @param topic
     * @param type
     * @throws JMSException
     */
    public JMSTopicQueue(TopicSession session, Topic topic, int type) throws JMSException {
        // The session belongs to the caller, so this constructor leaves it open if initJMS throws.
        this.session = session;
        this.topic = topic;
        this.type = type;
        this.initJMS(null);
    }
    
    /**
     * 
     * @param connection
     * @param topic
     * @param type
     * @throws JMSException
     */
    public JMSTopicQueue(TopicConnection connection, Topic topic, int type) throws JMSException {
        this.type = type;
        this.topic = topic;
        this.createSession(connection);
        try {
            this.initJMS(null);
        } catch (JMSException | RuntimeException e) {
            // The session was created here, so it is closed before the error propagates. The catch
            // covers unchecked failures as well as checked ones, including the
            // IllegalStateException raised for a null topic.
            this.session.close();
            throw e;
        }
        
    }
    
    /**
     * 
     * @param connection
     * @param topicName
     * @param type
     * @throws JMSException
     */
    public JMSTopicQueue(TopicConnection connection, String topicName, int type) throws JMSException {
        this.type = type;
        this.createSession(connection);
        try {
            // No topic was supplied, so initJMS creates one from this name through the new
            // session.
            this.initJMS(topicName);
        } catch (JMSException | RuntimeException e) {
            this.session.close();
            throw e;
        }
    }
    
    
    private void createSession(TopicConnection connection) throws JMSException{
        // Creates a non-transacted session with automatic acknowledgement. The next line casts it
        // to the provider's own session type to turn off flow control, so it only works with that
        // provider.
        this.session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
        ((progress.message.jclient.TopicSession)this.session).setFlowControlDisabled(true);
    }
    
    
    private void initJMS(String topicName) throws JMSException{

        
        // A topic passed to a constructor takes precedence; the name is used only when no topic
        // was given.
        if(this.topic==null){
            if(null!=topicName){
                this.topic = this.session.createTopic(topicName);
            }
        }
        if(this.topic==null){
            throw new IllegalStateException("topic is NULL");
        }
        
        //
        // Init publisher
        //
        if(this.type==TYPE_PUBLISHER){
            publisher = this.session.createPublisher(topic);   
            // Message IDs and timestamps are turned off for every message this publisher sends.
            publisher.setDisableMessageID(true);
            publisher.setDisableMessageTimestamp(true);
            // Published messages expire after 2 * 60000 = 120000 ms, which is two minutes.
            publisher.setTimeToLive(2 * 60000); 
        }else{
            subscriber = this.session.createSubscriber(topic);
        }
    }
    
    /**
     * Closes the publisher and subscriber before the session that created them. Each failure is
     * logged and the remaining steps still run.
     */
    private void cleanupJMS() {
        //
        // Close Publisher
        //
        if (this.publisher != null) {
            try {publisher.close();} 
            catch (JMSException e) {LOGGER.log(Level.SEVERE, e.getMessage(), e);}
            this.publisher = null;
        }
        
        //
        // Close Subscriber
        //
        if (this.subscriber != null) {
            try {subscriber.close();} 
            catch (JMSException e) {LOGGER.log(Level.SEVERE, e.getMessage(), e);}
            this.subscriber = null;
        }
        
        //
        // Delete Topic
        //
        if (this.topic != null && this.topic instanceof TemporaryTopic) {
            // Only a temporary topic is deleted and cleared; a named topic stays set and getTopic
            // keeps returning it after close.
            try {((TemporaryTopic)topic).delete();} 
            catch (JMSException e) {LOGGER.log(Level.SEVERE, e.getMessage(), e);}
            this.topic = null;
        }
        
        //
        // Close JMS Session
        //
        if (this.session != null) {
            try {session.close();} 
            catch (JMSException e) {LOGGER.log(Level.SEVERE, e.getMessage(), e);}
            this.session = null;
        }
        
    }
    
    /**
     * Publishes the object; the timeout is ignored.
     */
    public void offer(Object obj, long timeout) {
        // The timeout is not used, so offered objects are published exactly like enqueued ones.
        this.enqueue(obj);
    }
    
    /**
     * @see com.mibevo.rpc.Queue#enqueue(Object)
     * @throws IllegalStateException when the message cannot be published
     */
    public synchronized void enqueue(Object obj) {
        // close may clear these on another thread, so each is read once
        TopicSession session = this.session;
        TopicPublisher publisher = this.publisher;
        try {
            ObjectMessage objectMessage = null;
            // A ready ObjectMessage is sent unchanged; any other object is cast to Serializable,
            // so a non-serializable object throws ClassCastException.
            if(obj instanceof ObjectMessage){
                objectMessage = (ObjectMessage) obj;
            }else if(session!=null){
                objectMessage = session.createObjectMessage((Serializable)obj);
            }
            if(publisher!=null){
                publisher.publish(objectMessage);
            }else{
                // With no publisher, as on a subscriber instance or after close, the object is
                // dropped after an info log.
                LOGGER.info("publisher is NULL");
            }
        } catch (JMSException e) {
            // JMS failures are turned into an unchecked exception, so callers through the Queue
            // interface never face a checked one.
            throw new IllegalStateException("Not published: " + e.getMessage(), e);
        }
    }
    
    /**
     * @see com.mibevo.rpc.Queue#dequeue()
     */
    public synchronized Object dequeue() {
        // Default wait of 2*60*1000 = 120000 ms for each receive.
        return dequeue(2*60*1000);
    }

    /**
     * @see com.mibevo.rpc.Queue#dequeue(long)
     */
    public synchronized Object dequeue(long timeout) {
        try {
            ObjectMessage objectMessage = null;
            boolean checkRedeliverIt = true;
            // skip redelivered messages
            while(null!=this.subscriber&&checkRedeliverIt){
                objectMessage = (ObjectMessage) this.subscriber.receive(timeout);
                if(objectMessage!=null){
                    if(objectMessage.getJMSRedelivered()){
                        checkRedeliverIt = true; continue;
                    }
                }
                // Reached either with a fresh message or when receive returned null on timeout.
                checkRedeliverIt = false;
            }
            if(objectMessage!=null){
                return objectMessage.getObject();
            }
            // A timeout, a missing subscriber and a closed instance all end here and return null.
            LOGGER.warning("No Messages");
        } catch (JMSException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return null;
    }

    public Vector dequeueAll() {
        // Always holds exactly one element, and that element is null when dequeue timed out.
        Vector vReturn = new Vector(1);
        vReturn.addElement(this.dequeue());
        return vReturn;
    }

    public void close() {
        // isClosed reports only this flag, not the state of the JMS objects.
        this.closed = true;
        this.cleanupJMS();
    }
    public boolean isClosed() {
        return this.closed;
    }

    public int getSize() {
        // This class does not track how many messages the topic holds, so the result is always 0.
        return 0;
    }
    
    public Topic getTopic(){
        return this.topic;
    }


}
