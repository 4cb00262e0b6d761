/*
 * Stand-in for the message broker client library's topic connection factory, handing on to
 * ActiveMQ. The connection URLs are a comma-separated list of host:port or tcp://host:port; a
 * connection is made to the first that answers, in the order given when sequential, else in a
 * random order. Its connections' topic sessions are progress.message.jclient.TopicSession.
 */
package progress.message.jclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;

public class TopicConnectionFactory extends ActiveMQConnectionFactory implements javax.jms.TopicConnectionFactory {

    private List<String> urls = new ArrayList<String>();
    private boolean sequential = true;

    public TopicConnectionFactory() {
        // ObjectMessages carry the application's own classes.
        setTrustAllPackages(true);
    }

    public TopicConnectionFactory(String url) {
        this();
        setConnectionURLs(url);
    }

    public void setConnectionURLs(String connectionURLs) {
        urls = new ArrayList<String>();
        for (String url : connectionURLs.split(",")) {
            url = url.trim();
            if (url.length() > 0) {
                urls.add(url.contains("://") ? url : "tcp://" + url);
            }
        }
    }

    public void setSequential(boolean sequential) {
        this.sequential = sequential;
    }

    /**
     * A single ActiveMQ broker never redirects a client, so the flag changes nothing.
     */
    public void setLoadBalancing(boolean loadBalancing) {
    }

    /**
     * The client ID already names the connection to ActiveMQ, so the connect ID changes nothing.
     */
    public void setConnectID(String connectID) {
    }

    protected ActiveMQConnection createActiveMQConnection(String userName, String password) throws JMSException {
        List<String> order = new ArrayList<String>(urls);
        if (!sequential) {
            Collections.shuffle(order);
        }
        JMSException last = new JMSException("No connection URL");
        for (String url : order) {
            setBrokerURL(url);
            try {
                return super.createActiveMQConnection(userName, password);
            } catch (JMSException e) {
                last = e;
            }
        }
        throw last;
    }

    protected ActiveMQConnection createActiveMQConnection(Transport transport, JMSStatsImpl stats) throws Exception {
        return new ActiveMQConnection(transport, getClientIdGenerator(), getConnectionIdGenerator(), stats) {
            public javax.jms.TopicSession createTopicSession(boolean transacted, int acknowledgeMode) throws JMSException {
                return new TopicSession((javax.jms.TopicSession) createSession(transacted, acknowledgeMode));
            }
        };
    }
}
