/*
 * Array forms of the quote request, deal request, withdrawal and deal completion callbacks, so one
 * call can carry many orders.
 */
package com.mibevo.provider;

import com.mibevo.coreOrder.ICOrder;

/**
 * This interface is a set of methods that should be implemented in order to receive notifications from
 * the client side.
 */
public interface ICPInterfaceBatchHandler {

    void OnQuoteRequest(ICOrder[] oOrders);
    
    void OnDealRequest(ICOrder[] oOrders);
    
    void OnQuoteRequestWithdraw(ICOrder[] oOrders);
    
    void OnDealCompletion(ICOrder[] oOrders, Boolean[] bCompletions);
    
}
