/*
 * Combines the single-event handler, batch handler and ping callbacks into one type, which the
 * callback proxy implements.
 */
package com.mibevo.tcpi;

import com.mibevo.provider.ICPInterfaceBatchHandler;
import com.mibevo.provider.ICPInterfaceHandler;
import com.mibevo.session.ping.Pingable;

public interface PingableAdvancedInterfaceHandler extends ICPInterfaceHandler, ICPInterfaceBatchHandler, Pingable {
}
