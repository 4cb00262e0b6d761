/*
 * Stand-in for the message broker client library's topic session, handing on to an ActiveMQ
 * session. Its publishers take DeliveryMode.DISCARDABLE and deliver such messages as
 * NON_PERSISTENT.
 */
package progress.message.jclient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

import org.apache.activemq.ActiveMQTopicSession;

public class TopicSession extends ActiveMQTopicSession {

    public TopicSession(javax.jms.TopicSession next) {
        super(next);
    }

    /**
     * Flow control is the broker's in ActiveMQ (see its destination policies): nothing to change here.
     */
    public void setFlowControlDisabled(boolean disabled) {
    }

    public TopicPublisher createPublisher(Topic topic) throws JMSException {
        final TopicPublisher publisher = super.createPublisher(topic);
        return (TopicPublisher) Proxy.newProxyInstance(TopicPublisher.class.getClassLoader(),
            new Class[] { TopicPublisher.class }, (proxy, method, args) -> {
                if (method.getName().equals("setDeliveryMode")
                        && ((Integer) args[0]).intValue() == DeliveryMode.DISCARDABLE) {
                    args[0] = Integer.valueOf(DeliveryMode.NON_PERSISTENT);
                }
                try {
                    return method.invoke(publisher, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }
}
