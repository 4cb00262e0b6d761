/*
 * A closed set of named connection outcomes built on a private constructor. Each instance carries
 * only its name, which toString returns and which equals and hashCode compare. A deserialised copy
 * therefore still matches NO_ERROR or CONNECTION_ERROR under equals.
 */
package com.mibevo.constants;

import java.io.Serializable;

/**
 * Deserialising creates a new instance rather than returning one of the constants below, so
 * callers must compare with equals, not ==.
 */
public final class CConnectionError implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 3641603982383516984L;

	public static final CConnectionError NO_ERROR = new CConnectionError("No Error");
	public static final CConnectionError CONNECTION_ERROR = new CConnectionError("Connection Error");

	private String error;

	private CConnectionError(String error) {
		this.error = error;
	}

	public String toString() {
		return error;
	}

	/**
	 * Two errors are equal when their names are equal
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CConnectionError))
			return false;

		final CConnectionError other = (CConnectionError) o;

		// Names are compared as strings. Two instances with null names are equal, and hashCode
		// returns 0 for both so the two methods agree.
		return error != null ? error.equals(other.error) : other.error == null;
	}

	public int hashCode() {
		return (error != null ? error.hashCode() : 0);
	}
}
