package com.mibevo.comm;

import com.mibevo.constants.CConnectionError;

/**
 * Receives the connection events of a {@link ClientConnection}.
 */
public interface ClientHandler {

	/**
	 * Notification that a connect attempt has finished.
	 * 
	 * @param oSource the connection handle, null if none was obtained
	 * @param oError NO_ERROR when connected, otherwise the reason it failed
	 */
	void OnConnect(IConnectionHandle oSource, CConnectionError oError);

	/**
	 * Notification that the connection has been closed.
	 * 
	 * @param oSource the connection handle
	 * @param oError the reason for the disconnect
	 */
	void OnDisconnect(IConnectionHandle oSource, CConnectionError oError);
}
