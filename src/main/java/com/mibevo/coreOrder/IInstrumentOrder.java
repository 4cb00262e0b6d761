/*
 * Holds the legs of an instrument order plus a map of extra values, and serialises them by hand in
 * one of two layouts chosen by the backwardsCompatible flag: map then legs, or legs alone.
 * readExternal accepts either layout, telling them apart by the type of the first object.
 * setBackwardsCompatible keeps every leg writing the same layout as the order.
 */
package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Base of the instrument orders a COrder holds. Serialised form is an optional values map
 * followed by the legs; subclasses append their own fields after it.
 */
public class IInstrumentOrder implements Externalizable {

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = -3170642817459331128L;

	/**
	 * Additional values, serialized only when not backwards compatible
	 */
	protected Map values = new HashMap();

	/**
	 * The legs of this order (InstrumentLeg).
	 */
	protected Vector Legs = new Vector();

	/**
	 * should this object be written in the backwards compatible format (without the values map)
	 */
	private boolean backwardsCompatible = COrder.DEFAULT_BACKWARDSCOMPATIBLE;

	public boolean isBackwardsCompatible() {
		return backwardsCompatible;
	}

	/**
	 * Pushes the flag down to every leg, so the legs are written in the same layout as this
	 * order. Elements of any other type fail the cast.
	 */
	public void setBackwardsCompatible(boolean backwardsCompatible) {
		this.backwardsCompatible = backwardsCompatible;

		for (int i = 0; i < Legs.size(); i++) {
			InstrumentLeg leg = (InstrumentLeg) Legs.elementAt(i);
			leg.setBackwardsCompatible(backwardsCompatible);
		}
	}

	public Enumeration Legs() {
		return Legs.elements();
	}

	/**
	 * Reads both layouts. A Map first means the values map, then the legs. Anything else is the
	 * legs Vector itself.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Object o = in.readObject();
		// The check is unambiguous because the legs are always written as a Vector, which is not a
		// Map. In the compatible layout, values keeps the empty HashMap from construction. In
		// either layout backwardsCompatible is not read, so it stays at its default.
		if (o instanceof Map) {
			values = (Map) o;
			Legs = (Vector) in.readObject();
		} else {
			Legs = (Vector) o;
		}
	}

	/**
	 * In backwards-compatible mode the map is left out, so the stream starts with the legs.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		if (!backwardsCompatible)
			out.writeObject(values);
		// Each leg in the Vector is written by its own writeExternal, in the layout its own flag
		// selects. A leg added after setBackwardsCompatible keeps the flag it already had.
		out.writeObject(Legs);
	}
}
