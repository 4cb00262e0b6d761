/*
 * Connection for the Advanced Interface, built on CCPInterfaceConnection. It adds access to the
 * inherited latency data, a reconnect that hands back the current handle, and acceptance of deals
 * in batches. SendAcceptDeal and SetHandler both synchronize on the instance, so a batch accept
 * and a change of handler never run at the same time.
 */
package com.mibevo.provider;

import com.mibevo.comm.AdvancedClientConnection;
import com.mibevo.comm.CUserInfo;
import com.mibevo.comm.ClientHandler;
import com.mibevo.comm.IConnectionHandle;
import com.mibevo.coreOrder.ICOrder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the client connection interface for the Advanced Interface.
 */
public class AdvancedInterfaceConnection extends CCPInterfaceConnection 
        implements AdvancedClientConnection, ICPInterfaceBatchConnection{

    private static Logger LOGGER = 
        Logger.getLogger(
            AdvancedInterfaceConnection.class.getName());
    
    private static final String VERSION = "$Id: AdvancedInterfaceConnection.java 235 2008-09-14 10:36:25Z devuser $";
    
    /**
     * @param oHandler is an object which implements ClientHandler interface to handle exchange events.
     */
    @Override
    public synchronized void SetHandler(ClientHandler oHandler) {
        super.SetHandler(oHandler);
    }

    /**
     * @param url URL to connect to
     */
    public AdvancedInterfaceConnection(String url) {
        super(url);
    }
    
    /**
     * Returns the inherited latencyData field as it stands.
     */
    public com.mibevo.comm.LatencyData getLatencyData(){
        return latencyData;
    }

    //--------------------------------------------------------------------------------
    //IConnectionHandle Implementation
    //--------------------------------------------------------------------------------
    /**
     * Returns the current connection handle without reconnecting.
     * @return the current connection handle
     */
    public IConnectionHandle reConnect(IConnectionHandle connection, CUserInfo oUserDetails) {
        // Both arguments are ignored and no new connection is opened.
        return connectionHandle;
    }
    
    /**
     * Accept the provided quotes
     * @param oOrders Orders to accept.
     * @return true if successful, otherwise false
     */
    synchronized public boolean SendAcceptDeal(ICOrder oOrders[]) {
        try{
            // A failure to connect is logged and reported as false before anything is sent;
            // handleSendError is not called on this path.
            ensureConnected();
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
        try{
            // Any exception from the server call is logged, then handleSendError runs, and the
            // method falls through to return false.
            return cpiServer.SendAcceptDeal(oOrders);
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            handleSendError();
        }
        return false;
        
    }
}
