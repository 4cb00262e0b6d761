/*
 * Carries the user name, broker URL and API version to the session manager as a serialised bean.
 * Fields stay null unless set, and the fixed serialVersionUID lets sender and receiver read each
 * other's copies while the fields are unchanged.
 */
package com.mibevo.session.client;

import java.io.Serializable;

/**
 * Asks the session manager for a new session. Sent as an ObjectMessage; the reply carries a
 * {@link SessionResponse}.
 */
public class SessionRequest implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = -2471880412573326017L;

	private String userName;
	private String url;
	private String apiVersion;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the broker URL the client is connected to
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}
}
