/*
 * Wraps a single handle id string that cannot change after construction. For an id of h1, toString
 * gives IConnectionHandle[HandleId = h1], which is what connection callbacks print.
 */
package com.mibevo.comm;

import java.io.Serializable;

/**
 * Identifies one connection. The server creates it when a Connect succeeds and passes it back in
 * every connection event.
 */
public class IConnectionHandle implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 7715023690291830127L;

	private String HandleId;

	public IConnectionHandle(String strHandleId) {
		HandleId = strHandleId;
	}

	public String HandleId() {
		return HandleId;
	}

	public String toString() {
		return "IConnectionHandle[HandleId = " + HandleId + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
