/*
 * A quote on a price component: a reference string, an indicative flag, a time to live and a map
 * of extra values. It is serialised by hand, leaving out the map when backwardsCompatible is true.
 * readExternal tells the layouts apart by whether the first object is a Map.
 */
package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the quotes of a price component. Serialised form is an optional values map, the
 * reference, the indicative flag and then the time to live; subclasses append their own fields
 * after it.
 */
public class InstrumentQuote implements Externalizable {

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = 2290471937652108469L;

	/**
	 * Additional values, serialized only when not backwards compatible
	 */
	protected Map values = new HashMap();

	protected boolean indicative;
	protected String reference;
	/**
	 * Defaults to 0 until set, and no range is enforced.
	 */
	protected int timeToLive;

	/**
	 * should this object be written in the backwards compatible format (without the values map)
	 */
	private boolean backwardsCompatible = COrder.DEFAULT_BACKWARDSCOMPATIBLE;

	/**
	 * Externalizable needs a public no-argument constructor to recreate the object before
	 * readExternal fills it.
	 */
	public InstrumentQuote() {
	}

	public boolean isBackwardsCompatible() {
		return backwardsCompatible;
	}

	public void setBackwardsCompatible(boolean backwardsCompatible) {
		this.backwardsCompatible = backwardsCompatible;
	}

	/**
	 * True when the quote is for information only and cannot be dealt on.
	 */
	public boolean Indicative() {
		return indicative;
	}

	public void Indicative(boolean bIndicative) {
		indicative = bIndicative;
	}

	public String Reference() {
		return reference;
	}

	public void Reference(String strReference) {
		reference = strReference;
	}

	/**
	 * How long the quote stays valid, in milliseconds.
	 */
	public int TimeToLive() {
		return timeToLive;
	}

	public void TimeToLive(int iTimeToLive) {
		timeToLive = iTimeToLive;
	}

	/**
	 * Reads both layouts. A Map first means the values map, then the reference. Anything else,
	 * including null, is the reference itself.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Object o = in.readObject();
		if (o instanceof Map) {
			values = (Map) o;
			reference = (String) in.readObject();
		} else {
			reference = (String) o;
		}
		// The stream order is reference, then indicative, then time to live, which differs from
		// the field declaration order. The boolean and the int are primitives read with
		// readBoolean and readInt, matching writeExternal.
		indicative = in.readBoolean();
		timeToLive = in.readInt();
	}

	/**
	 * In backwards-compatible mode the map is left out, so the stream starts with the reference.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		if (!backwardsCompatible)
			out.writeObject(values);
		out.writeObject(reference);
		out.writeBoolean(indicative);
		out.writeInt(timeToLive);
	}
}
