/*
 * One price component of a leg: a number, a side and a size (the last two as plain strings), plus
 * a map of extra values. Serialisation is by hand: the map is written only when
 * backwardsCompatible is false, and readExternal recognises either layout from the first object.
 */
package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the price components of a leg. Serialised form is an optional values map, the side,
 * the size and then the component number; subclasses append their own fields after it.
 */
public class InstrumentPriceComponent implements Externalizable {

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = -7461998820359274105L;

	/**
	 * Additional values keyed by name, serialized only when not backwards compatible
	 */
	protected Map values = new HashMap();

	/**
	 * A primitive, so an unset component number reads as 0.
	 */
	protected int Num;
	protected String Side;
	protected String Size;

	/**
	 * should this object be written in the backwards compatible format (without the values map)
	 */
	private boolean backwardsCompatible = COrder.DEFAULT_BACKWARDSCOMPATIBLE;

	public boolean isBackwardsCompatible() {
		return backwardsCompatible;
	}

	public void setBackwardsCompatible(boolean backwardsCompatible) {
		this.backwardsCompatible = backwardsCompatible;
	}

	public Integer Num() {
		return new Integer(Num);
	}

	/**
	 * Throws NullPointerException when intNum is null.
	 */
	public void Num(Integer intNum) {
		Num = intNum.intValue();
	}

	public String Side() {
		return Side;
	}

	public void Side(String strSide) {
		Side = strSide;
	}

	public String Size() {
		return Size;
	}

	public void Size(String strSize) {
		Size = strSize;
	}

	/**
	 * Reads both layouts. A Map first means the values map, then the side. Anything else,
	 * including null, is the side itself. The number always comes last.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Object o = in.readObject();
		// The side is a String or null, so only the values map can be a Map here. For a compatible
		// stream of side, size and the int 3, values stays empty and Num becomes 3.
		if (o instanceof Map) {
			values = (Map) o;
			Side = (String) in.readObject();
		} else {
			Side = (String) o;
		}
		Size = (String) in.readObject();
		Num = in.readInt();
	}

	/**
	 * In backwards-compatible mode the map is left out, so the stream starts with the side.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Side, size and number follow in the same order readExternal consumes them, and subclass
		// fields come after this.
		if (!backwardsCompatible)
			out.writeObject(values);
		out.writeObject(Side);
		out.writeObject(Size);
		out.writeInt(Num);
	}
}
