/*
 * Stand-in for the message broker client library's delivery modes: adds DISCARDABLE to the JMS
 * ones. The stand-in's publishers deliver a DISCARDABLE message as NON_PERSISTENT.
 */
package progress.message.jclient;

public interface DeliveryMode extends javax.jms.DeliveryMode {

    int DISCARDABLE = 3;
}
