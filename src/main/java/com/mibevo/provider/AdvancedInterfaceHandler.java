/*
 * Full set of callbacks for Advanced Interface handlers. It combines the single-order and batch
 * handlers and adds terms acknowledgements, quote requests with latency data, post-trade requests,
 * latency reports and reconnect notices.
 */
package com.mibevo.provider;

import com.mibevo.comm.IConnectionHandle;
import com.mibevo.constants.CConnectionError;
import com.mibevo.coreOrder.ICOrder;

import java.util.Map;

/**
 * This interface should be implemented by all handlers as it presents the functionality that must be 
 * implemented in order to provide Advanced Interface connectivity.
 */
public interface AdvancedInterfaceHandler extends ICPInterfaceHandler, 
                                          ICPInterfaceBatchHandler {

    void OnAcceptTermsAck(String termsId);
    
    /**
     * Notification of new quote request.
     * 
     * @param order Quote details.
     * @param latencyData Detailed information about the latency.
     */
    void OnQuoteRequest(ICOrder order, LatencyData latencyData);
    
    void OnPostTradeRequest(ICOrder order);

    void onLatencyReport(LatencyData data);
    
    void onCustomerLatencyReport(Map latencyReportData);
    
    /**
     * Carries both the connection handle and the error that came with the reconnect.
     */
    void onReconnect(IConnectionHandle connection, CConnectionError error);
}
