/*
 * Names the kinds of information request a handler can receive, account lists or settlement
 * instructions, as constants of a final class with a private constructor. Identity rests on the
 * name string, which toString, equals and hashCode all use.
 */
package com.mibevo.constants;

import java.io.Serializable;

/**
 * Deserialising creates a new instance rather than returning one of the constants below, so
 * callers must compare with equals, not ==.
 */
public final class CInfoRequestType implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 3856957380441106267L;

	public static final CInfoRequestType ACCOUNT_LIST = new CInfoRequestType("Account List");
	public static final CInfoRequestType SETTLEMENT_INSTRUCTIONS = new CInfoRequestType("Settlement Instructions");

	private String type;

	private CInfoRequestType(String type) {
		this.type = type;
	}

	public String toString() {
		return type;
	}

	/**
	 * Two request types are equal when their names are equal
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CInfoRequestType))
			return false;

		final CInfoRequestType other = (CInfoRequestType) o;

		// A deserialised Account List request equals ACCOUNT_LIST here because the names match,
		// even though == would be false.
		return type != null ? type.equals(other.type) : other.type == null;
	}

	public int hashCode() {
		return (type != null ? type.hashCode() : 0);
	}
}
