/*
 * Outbound operations of a client connection for single orders. These cover quotes, accepting and
 * rejecting deals, withdrawing and aborting quotes, pickups, info responses, chat, shareable
 * streams and customer quote control. Each operation reports its outcome as a boolean.
 */
package com.mibevo.provider;

import com.mibevo.comm.ClientConnection;
import com.mibevo.constants.CInfoRequestType;
import com.mibevo.coreOrder.ICOrder;

public interface ICPInterfaceConnection extends ClientConnection {

    boolean SendPickup(String sFXOrderID, 
             String sBankDesignators,
             String sPickupReference,
             String sPickupNote);

    boolean SendQuote(ICOrder oOrder);
    
    /**
     * Accept the provided quote.
     * @param oOrder quote to accept.
     */
    boolean SendAcceptDeal(ICOrder oOrder);

    boolean SendInfoResponse(String sEntityType, 
                             CInfoRequestType oRequestType, 
                             Object oResponse, 
                             Object oResponseDetails);    
    /** 
     * Withdraws the specified quote request.   
     * 
     * @param sClientOrderID the quote to withdraw 
     * @param iReason the reason for the withdraw 
     */
    boolean SendWithdrawQuote(String sClientOrderID, int iReason);
    
    boolean SendAbortQuote(String orderID, int abortCode);

    /**
     * Single-order form; the batch form in ICPInterfaceBatchConnection takes a parallel array of
     * reasons.
     */
    boolean SendRejectDeal(ICOrder oOrder, int iRejectReason);
    
    boolean SendChatMessage(String aText, String aCounterpartyID);
    
    boolean CreateShareableStream(String streamName, String destinations);
    
    boolean ControlCustomerQuote(String customerName,
                                 String orderId, String parameter, String action, String message);
    
    /**
     * Overload of SendWithdrawQuote that also takes a customer name; callers pick one form or the
     * other by the number of arguments.
     */
    boolean SendWithdrawQuote(String customerName, String orderId, int reason);
}
