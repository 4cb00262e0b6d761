/*
 * The account side of a leg: a requirement number, account name and long name, maker and taker
 * custom strings, a taker account name, a Vector of settlement details and a map of extra values.
 * writeExternal leaves the map out when backwardsCompatible is true, and readExternal detects
 * which layout it is given. setBackwardsCompatible pushes the flag to each settlement detail so
 * the nested objects are written in the same layout.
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
 * Base of the requirements of a leg: the account and its settlement details. Serialised form is
 * an optional values map, the five strings, the settlement details and then the requirement
 * number; subclasses append their own fields after it.
 */
public class InstrumentRequirement implements Externalizable {

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = 8873305167432014551L;

	/**
	 * Additional values keyed by name, serialized only when not backwards compatible
	 */
	protected Map values = new HashMap();

	/**
	 * A primitive, so an unset requirement number reads as 0.
	 */
	protected int num;
	protected String Account;
	protected String AccountLongName;
	protected String MakerCustom;
	protected String TakerAccountName;
	protected String TakerCustom;

	/**
	 * The settlement details of this requirement (SettlementDetails).
	 */
	protected Vector SettlementDetails = new Vector();

	/**
	 * should this object be written in the backwards compatible format (without the values map)
	 */
	private boolean backwardsCompatible = COrder.DEFAULT_BACKWARDSCOMPATIBLE;

	public boolean isBackwardsCompatible() {
		return backwardsCompatible;
	}

	/**
	 * Pushes the flag down to every settlement detail, so they are written in the same layout as
	 * this requirement.
	 */
	public void setBackwardsCompatible(boolean backwardsCompatible) {
		this.backwardsCompatible = backwardsCompatible;

		// Each element is cast to SettlementDetails, so any other type throws ClassCastException.
		// Details added later through AddSettlementDetails keep whatever flag they had.
		for (int i = 0; i < SettlementDetails.size(); i++) {
			SettlementDetails sd = (SettlementDetails) SettlementDetails.elementAt(i);
			sd.setBackwardsCompatible(backwardsCompatible);
		}
	}

	public Integer Num() {
		return new Integer(num);
	}

	/**
	 * Throws NullPointerException when intNum is null.
	 */
	public void Num(Integer intNum) {
		num = intNum.intValue();
	}

	public String Account() {
		return Account;
	}

	public void Account(String strAccount) {
		Account = strAccount;
	}

	public String AccountLongName() {
		return AccountLongName;
	}

	public void AccountLongName(String strAccountLongName) {
		AccountLongName = strAccountLongName;
	}

	public String MakerCustom() {
		return MakerCustom;
	}

	public void MakerCustom(String strMakerCustom) {
		MakerCustom = strMakerCustom;
	}

	public String TakerAccountName() {
		return TakerAccountName;
	}

	public void TakerAccountName(String strTakerAccountName) {
		TakerAccountName = strTakerAccountName;
	}

	public String TakerCustom() {
		return TakerCustom;
	}

	public void TakerCustom(String strTakerCustom) {
		TakerCustom = strTakerCustom;
	}

	/**
	 * Enumerates the live Vector rather than a copy.
	 */
	public Enumeration SettlementDetails() {
		return SettlementDetails.elements();
	}

	/**
	 * Appends with no check, so the same detail can be added twice, and the new detail does not
	 * receive this requirement's backwardsCompatible flag.
	 */
	public void AddSettlementDetails(SettlementDetails oSettlementDetails) {
		SettlementDetails.add(oSettlementDetails);
	}

	/**
	 * Reads both layouts. A Map first means the values map, then the account. Anything else,
	 * including null, is the account itself. The number always comes last.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Object o = in.readObject();
		// The account is a String or null and never a Map, so the first object alone decides the
		// layout. In the compatible layout, values keeps its empty HashMap.
		if (o instanceof Map) {
			values = (Map) o;
			Account = (String) in.readObject();
		} else {
			Account = (String) o;
		}
		AccountLongName = (String) in.readObject();
		MakerCustom = (String) in.readObject();
		TakerAccountName = (String) in.readObject();
		TakerCustom = (String) in.readObject();
		// The whole Vector is replaced by the one in the stream, and its details are not given
		// this requirement's flag.
		SettlementDetails = (Vector) in.readObject();
		num = in.readInt();
	}

	/**
	 * In backwards-compatible mode the map is left out, so the stream starts with the account.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		if (!backwardsCompatible)
			out.writeObject(values);
		// In the compatible layout the stream holds the account, long name, maker custom, taker
		// account name, taker custom, the Vector of details and then the int number, which is
		// exactly the order readExternal consumes.
		out.writeObject(Account);
		out.writeObject(AccountLongName);
		out.writeObject(MakerCustom);
		out.writeObject(TakerAccountName);
		out.writeObject(TakerCustom);
		out.writeObject(SettlementDetails);
		out.writeInt(num);
	}
}
