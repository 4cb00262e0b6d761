/*
 * Declares the lifecycle calls of a client connection: register a handler, connect with
 * credentials, disconnect, and ask whether the connection is up.
 */
package com.mibevo.comm;

/**
 * A connection to the MibeVo server. Set the handler first, then connect; the outcome of a connect
 * is reported through {@link ClientHandler#OnConnect}.
 */
public interface ClientConnection {

	/**
	 * @param oHandler receives the connection events
	 */
	void SetHandler(ClientHandler oHandler);

	/**
	 * @param oUserDetails the user's credentials
	 * @return the connection handle, or null if none was obtained
	 */
	IConnectionHandle Connect(CUserInfo oUserDetails);

	void Disconnect();

	boolean isConnected();
}
