/*
 * Callbacks a handler receives for single orders on top of the ClientHandler events. They cover
 * quote requests, acknowledgements and withdrawals, deal requests and completions, chat messages
 * and info requests.
 */
package com.mibevo.provider;

import com.mibevo.comm.ClientHandler;
import com.mibevo.constants.CInfoRequestType;
import com.mibevo.coreOrder.ICOrder;

public interface ICPInterfaceHandler extends ClientHandler {

    /**
     * Notification of new quote request.
     * 
     * @param oOrder Quote details.
     */
    void OnQuoteRequest(ICOrder oOrder);
    
    void OnQuoteAck(String sOrderID);
    
    void OnChatMessage(String orderID, String message);

    void OnQuoteRequestWithdraw(ICOrder oOrder);
    
    void OnDealRequest(ICOrder oOrder);
    
    void OnDealCompletion(ICOrder oOrder, Boolean bCompletion);

    void OnInfoRequest(String entityType, CInfoRequestType requestType, Object object);

}
