/*
 * Holds only the session ID. createJMSSession treats a null ID as a refusal and otherwise builds
 * the session's two topic names from it.
 */
package com.mibevo.session.client;

import java.io.Serializable;

/**
 * The session manager's reply to a {@link SessionRequest}. The session ID names the session's
 * topics (see TopicNameUtil).
 */
public class SessionResponse implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 5307419286620183974L;

	private String sessionID;

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
}
