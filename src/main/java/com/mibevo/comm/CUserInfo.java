/*
 * Holds a username and password exactly as passed to the constructor, with no checks, and exposes
 * them through read-only accessors; it is Serializable with a fixed serialVersionUID.
 */
package com.mibevo.comm;

import java.io.Serializable;

/**
 * The credentials a connection logs in with. It is sent to the server in Connect.
 */
public class CUserInfo implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 4183366017624859341L;

	private String Username;
	private String Password;

	public CUserInfo(String strUsername, String strPassword) {
		Username = strUsername;
		Password = strPassword;
	}

	public String Username() {
		return Username;
	}

	public String Password() {
		return Password;
	}
}
