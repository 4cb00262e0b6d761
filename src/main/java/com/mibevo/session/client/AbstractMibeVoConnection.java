/*
 * Base for client connections that guards Connect and Disconnect with a state machine and sets up
 * a JMS session before handing off to a subclass. Connect first asks the state machine whether
 * connecting is allowed. If no session ID exists yet, it initialises JMS with the user's
 * credentials and the stored URLs, creates a session through createMibeVoSession, and on success
 * runs initAfterJMS and initTimer. It then calls doConnect once a session ID is present. Setup
 * failures are logged and reported to the registered ClientHandler as CONNECTION_ERROR rather than
 * thrown.
 */
package com.mibevo.session.client;

import com.mibevo.comm.CUserInfo;
import com.mibevo.comm.ClientConnection;
import com.mibevo.comm.ClientHandler;
import com.mibevo.comm.IConnectionHandle;
import com.mibevo.constants.CConnectionError;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;

public abstract class AbstractMibeVoConnection extends JMSSessionClient implements ClientConnection {
	private final static Logger LOGGER = Logger.getLogger(AbstractMibeVoConnection.class.getName());

	/**
	 * When connecting() or disconnecting() returns false, the transition is refused and the
	 * calling method returns at once without doing any work.
	 */
	protected ConnectionStateMachine connectionStateMachine = new ConnectionStateMachine();
	
	
	protected IConnectionHandle connectionHandle;
	protected ClientHandler clientHandler;
	protected String urls;

	protected AbstractMibeVoConnection(String urls) {
		this.urls = urls;
	}

	public synchronized boolean isConnected() {
		return connectionStateMachine.isConnected();
	}

	public void setHandler(ClientHandler clientHandler) {
		this.clientHandler = clientHandler;
	}

	/**
	 * The result is the handle from doConnect, or the previously stored handle when the state
	 * machine refuses the call or no session ID exists.
	 */
	public synchronized IConnectionHandle Connect(CUserInfo oUserDetails) {
		if (!connectionStateMachine.connecting()) {
			LOGGER.info(connectionStateMachine.toString());
			return connectionHandle;
		}
		
		// Session setup runs only while no session ID exists, so a repeated Connect after a
		// successful setup goes straight to doConnect.
		if (getSessionID() == null) {
			SessionResponse sessionResponse = null;
			try {
				initJMS(oUserDetails.Username(), oUserDetails.Password(), urls);
				sessionResponse = createMibeVoSession(oUserDetails);
			} catch (JMSException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}

			// A null response covers both a thrown exception above and createMibeVoSession
			// returning null; both lead to the handler receiving CONNECTION_ERROR.
			if (sessionResponse != null) {
				try {
					initAfterJMS();
					initTimer();
				} catch (JMSException e) {
					LOGGER.log(Level.SEVERE, e.getMessage(), e);
					clientHandler.OnConnect(connectionHandle, CConnectionError.CONNECTION_ERROR);
				}
			} else {
				LOGGER.severe("Connect Error.");
				clientHandler.OnConnect(connectionHandle, CConnectionError.CONNECTION_ERROR);
			}
		}
		
		// The session ID is read again because the setup above may have changed it; if it is still
		// null, connectionHandle keeps its earlier value.
		if (getSessionID() != null) {
			connectionHandle = doConnect(oUserDetails);
		}
		
		return connectionHandle;
	}
	
	protected abstract void initAfterJMS() throws JMSException;
	protected abstract IConnectionHandle doConnect(CUserInfo oUserDetails);
	protected abstract SessionResponse createMibeVoSession(CUserInfo oUserDetails) throws Exception;
	
    public synchronized void Disconnect() {
		if (!connectionStateMachine.disconnecting()) {
			LOGGER.info(connectionStateMachine.toString());
			return;
		}

		try {
			doDisconnect();
		} catch (Exception e) {
			// A failing doDisconnect is logged and reported to the handler but never rethrown to
			// the caller.
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			clientHandler.OnDisconnect(connectionHandle, CConnectionError.CONNECTION_ERROR);
		} 
    }
    
    protected abstract void doDisconnect() throws Exception;
    
	@Override
	protected void handleStaleSession() {
		LOGGER.severe("Disconnect Due to Stale Session! Last Ping Time:" + getLastAccessTime());
		
		// The same stale session is reported as a lost connection when the state machine says
		// connected, and as a failed connect otherwise.
		if (isConnected()) {
			clientHandler.OnDisconnect(connectionHandle, CConnectionError.CONNECTION_ERROR);
		} else {
			clientHandler.OnConnect(connectionHandle, CConnectionError.CONNECTION_ERROR);
		}
	}
}
