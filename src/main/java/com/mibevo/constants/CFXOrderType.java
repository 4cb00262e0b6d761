/*
 * A fixed set of FX order kinds (spot, forward, swap and block) as instances of a final class
 * whose private constructor lets no outside code create more. The name is the whole identity:
 * toString returns it, equals compares it and hashCode derives from it.
 */
package com.mibevo.constants;

import java.io.Serializable;

/**
 * Deserialising creates a new instance rather than returning one of the constants below, so
 * callers must compare with equals, not ==.
 */
public final class CFXOrderType implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 1980241222855773942L;

	public static final CFXOrderType SPOT = new CFXOrderType("Spot");
	public static final CFXOrderType FORWARD = new CFXOrderType("Forward");
	public static final CFXOrderType SWAP = new CFXOrderType("Swap");
	public static final CFXOrderType BLOCK = new CFXOrderType("Block");

	private String type;

	private CFXOrderType(String type) {
		this.type = type;
	}

	public String toString() {
		return type;
	}

	/**
	 * Two order types are equal when their names are equal
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CFXOrderType))
			return false;

		final CFXOrderType other = (CFXOrderType) o;

		return type != null ? type.equals(other.type) : other.type == null;
	}

	/**
	 * Hashes the name that equals compares, so equal types land in the same hash bucket. A null
	 * name hashes to 0.
	 */
	public int hashCode() {
		return (type != null ? type.hashCode() : 0);
	}
}
