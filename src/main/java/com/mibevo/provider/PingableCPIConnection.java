/*
 * Joins the single-order and batch connection operations with Pingable in one type that adds no
 * methods.
 */
package com.mibevo.provider;

import com.mibevo.session.ping.Pingable;

public interface PingableCPIConnection extends ICPInterfaceConnection, ICPInterfaceBatchConnection, Pingable {

}
