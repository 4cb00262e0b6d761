/*
 * Batch forms of sending quotes, accepting deals and rejecting deals, each returning a boolean.
 */
package com.mibevo.provider;

import com.mibevo.coreOrder.ICOrder;

public interface ICPInterfaceBatchConnection {

    boolean SendQuote(ICOrder[] oOrder);
    
    boolean SendAcceptDeal(ICOrder oOrder[]);
    
    boolean SendRejectDeal(ICOrder oOrder[], int iRejectReason[]);
    
}
