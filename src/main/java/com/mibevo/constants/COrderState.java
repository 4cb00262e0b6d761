/*
 * Two order states, live and completed, as instances of a final class that only it can construct.
 * toString, equals and hashCode all work from the state name alone.
 */
package com.mibevo.constants;

import java.io.Serializable;

/**
 * Deserialising creates a new instance rather than returning one of the constants below, so
 * callers must compare with equals, not ==.
 */
public final class COrderState implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 445363681616962641L;

	public static final COrderState LIVE = new COrderState("Live");
	public static final COrderState COMPLETED = new COrderState("Completed");

	private String state;

	private COrderState(String state) {
		this.state = state;
	}

	public String toString() {
		return state;
	}

	/**
	 * Two states are equal when their names are equal
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof COrderState))
			return false;

		final COrderState other = (COrderState) o;

		// Null names are handled so that comparing never throws, and two null-named states count
		// as equal.
		return state != null ? state.equals(other.state) : other.state == null;
	}

	public int hashCode() {
		return (state != null ? state.hashCode() : 0);
	}
}
