/*
 * One leg of an instrument order: a leg number, a value date type and date, taker and maker custom
 * strings, and a map of extra values. It is written by hand in one of two layouts chosen by
 * backwardsCompatible, which IInstrumentOrder.setBackwardsCompatible also sets, and readExternal
 * accepts both.
 */
package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the legs of an instrument order. Serialised form is an optional values map, the four
 * strings and then the leg number; subclasses append their own fields after it.
 */
public class InstrumentLeg implements Externalizable {

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = 5064128873120957744L;

	/**
	 * Additional values keyed by name, serialized only when not backwards compatible
	 */
	protected Map values = new HashMap();

	/**
	 * Kept as a primitive, so an unset leg number is 0, never null.
	 */
	protected int Num;
	protected String ValueDateType;
	protected String ValueDate;
	protected String TakerLegCustom;
	protected String MakerLegCustom;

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

	/**
	 * Boxes the primitive on each call, so callers always get a non-null Integer.
	 */
	public Integer Num() {
		return new Integer(Num);
	}

	/**
	 * Throws NullPointerException when intNum is null.
	 */
	public void Num(Integer intNum) {
		Num = intNum.intValue();
	}

	public String ValueDateType() {
		return ValueDateType;
	}

	public void ValueDateType(String strValueDateType) {
		ValueDateType = strValueDateType;
	}

	public String ValueDate() {
		return ValueDate;
	}

	public void ValueDate(String strValueDate) {
		ValueDate = strValueDate;
	}

	public String TakerLegCustom() {
		return TakerLegCustom;
	}

	public void TakerLegCustom(String strTakerLegCustom) {
		TakerLegCustom = strTakerLegCustom;
	}

	public String MakerLegCustom() {
		return MakerLegCustom;
	}

	public void MakerLegCustom(String strMakerLegCustom) {
		MakerLegCustom = strMakerLegCustom;
	}

	/**
	 * Reads both layouts. A Map first means the values map, then the value date type. Anything
	 * else, including null, is the value date type itself. The number always comes last.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Object o = in.readObject();
		// A value date type is always a String or null and never a Map, which is what keeps the
		// two layouts apart. For example, a compatible stream holding the value date type, the
		// date, two custom strings and the int 1 leaves values as the empty HashMap and sets Num
		// to 1.
		if (o instanceof Map) {
			values = (Map) o;
			ValueDateType = (String) in.readObject();
		} else {
			ValueDateType = (String) o;
		}
		ValueDate = (String) in.readObject();
		TakerLegCustom = (String) in.readObject();
		MakerLegCustom = (String) in.readObject();
		// Read with readInt after the four objects, matching writeExternal, which writes the
		// number as a primitive last. Changing either order breaks streams written by the other.
		Num = in.readInt();
	}

	/**
	 * In backwards-compatible mode the map is left out, so the stream starts with the value date
	 * type.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		if (!backwardsCompatible)
			out.writeObject(values);
		out.writeObject(ValueDateType);
		out.writeObject(ValueDate);
		out.writeObject(TakerLegCustom);
		out.writeObject(MakerLegCustom);
		out.writeInt(Num);
	}
}
