/*
 * Standard or special settlement, as the two constants of a final class whose constructor is
 * private. The type name is the only state and drives toString, equals and hashCode.
 */
package com.mibevo.constants;

import java.io.Serializable;

/**
 * Deserialising creates a new instance rather than returning one of the constants below, so
 * callers must compare with equals, not ==.
 */
public final class SettlementType implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 792723338049442009L;

	public static final SettlementType STANDARD = new SettlementType("Standard");
	public static final SettlementType SPECIAL = new SettlementType("Special");

	private String type;

	private SettlementType(String type) {
		this.type = type;
	}

	public String toString() {
		return type;
	}

	/**
	 * Two settlement types are equal when their names are equal
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SettlementType))
			return false;

		final SettlementType other = (SettlementType) o;

		// Two settlement types are equal when both names are null or both are equal as strings, so
		// a deserialised SPECIAL equals SPECIAL.
		return type != null ? type.equals(other.type) : other.type == null;
	}

	public int hashCode() {
		return (type != null ? type.hashCode() : 0);
	}
}
