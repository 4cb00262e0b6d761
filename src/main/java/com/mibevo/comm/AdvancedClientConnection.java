package com.mibevo.comm;

import com.mibevo.coreOrder.ICOrder;

/**
 * A client connection with the extra calls of the Advanced Interface.
 */
public interface AdvancedClientConnection extends ClientConnection {

	/**
	 * @return the latest short, medium and long term latencies
	 */
	LatencyData getLatencyData();

	/**
	 * @param connection the handle of the connection to restore
	 * @param oUserDetails the user's credentials
	 * @return the connection handle
	 */
	IConnectionHandle reConnect(IConnectionHandle connection, CUserInfo oUserDetails);

	/**
	 * Accept the provided quotes
	 * @param oOrders Orders to accept.
	 * @return true if successful, otherwise false
	 */
	boolean SendAcceptDeal(ICOrder oOrders[]);
}
