/*
 * Holds one FX leg of an order on top of the fields inherited from InstrumentLeg: side, spot date,
 * dealt, contra and risk amounts and currencies, plus lists of rate components and requirements.
 * Values are read and set through paired methods sharing one name, and named extras go into the
 * inherited values map. The leg travels by Java externalisation, where readExternal must consume
 * exactly what writeExternal produced, superclass data first. toXML renders the same state as
 * nested tags and hands each component and requirement to its own toXML.
 */
package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class CFXLeg extends InstrumentLeg implements Externalizable {

	public static String USILEG = "USILeg";

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = 1070187995620307185L;

	/**
	 * Creates the three lists empty so the add, count and toXML methods work on a new leg;
	 * readExternal later replaces them with the stored lists.
	 */
	public CFXLeg() {
		Components = new Vector();
		Requirements = new Vector();
		lnkCFXRateComponent = new Vector();
	}

	/**
	 * Passes the format flag down to every stored component and requirement as well, so the nested
	 * objects that writeExternal writes use the same stream format as the leg.
	 */
	public void setBackwardsCompatible(boolean backwardsCompatible) {
		super.setBackwardsCompatible(backwardsCompatible);

		for (int i = 0; i < Components.size(); i++) {
			InstrumentPriceComponent comp = (InstrumentPriceComponent) Components.elementAt(i);
			comp.setBackwardsCompatible(backwardsCompatible);
		}
		for (int i = 0; i < Requirements.size(); i++) {
			CFXRequirement req = (CFXRequirement) Requirements.elementAt(i);
			req.setBackwardsCompatible(backwardsCompatible);
		}
	}

	public static final String FIXINGDATE = "FIXING_DATE";
	public static final String MIDRATE = "MID_RATE";

	public Boolean TakerBuysBase() {
		return TakerBuysBase;
	}

	public void TakerBuysBase(Boolean takerBuysBase) {
		TakerBuysBase = takerBuysBase;
	}

	public String SpotDate() {
		return SpotDate;
	}

	public void SpotDate(String strSpotDate) {
		SpotDate = strSpotDate;
	}

	public String DealtAmount() {
		return DealtAmount;
	}

	public void DealtAmount(String strDealtAmount) {
		DealtAmount = strDealtAmount;
	}

	public String DealtCurrency() {
		return DealtCurrency;
	}

	public void DealtCurrency(String strDealtCurrency) {
		DealtCurrency = strDealtCurrency;
	}

	public String ContraAmount() {
		return ContraAmount;
	}

	public void ContraAmount(String strContraAmount) {
		ContraAmount = strContraAmount;
	}

	public String RiskAmount() {
		return RiskAmount;
	}

	public void RiskAmount(String strRiskAmount) {
		RiskAmount = strRiskAmount;
	}

	public String RiskCurrency() {
		return RiskCurrency;
	}

	public void RiskCurrency(String strRiskCurrency) {
		RiskCurrency = strRiskCurrency;
	}

	public int NumRequirements() {
		return Requirements.size();
	}

	public Enumeration Requirements() {
		return Requirements.elements();
	}

	public void AddRequirement(CFXRequirement oRequirement) {
		Requirements.add(oRequirement);
	}

	public Enumeration Components() {
		return Components.elements();
	}

	public void AddComponent(CFXRateComponent component) {
		Components.add(component);
	}

	public int NumComponents() {
		return Components.size();
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<CFXLeg>");

		// Fields are concatenated as they stand, so a null field appears as the text null, for
		// example <SpotDate>null</SpotDate>; only the two custom fields pass through
		// COrder.xmlText.
		sb.append("<Num>" + Num + "</Num>");
		sb.append("<ValueDateType>" + ValueDateType + "</ValueDateType>");
		sb.append("<ValueDate>" + ValueDate + "</ValueDate>");
		sb.append("<TakerBuysBase>" + TakerBuysBase + "</TakerBuysBase>");
		sb.append("<SpotDate>" + SpotDate + "</SpotDate>");
		sb.append("<DealtCurrency>" + DealtCurrency + "</DealtCurrency>");
		sb.append("<DealtAmount>" + DealtAmount + "</DealtAmount>");
		sb.append("<ContraAmount>" + ContraAmount + "</ContraAmount>");
		sb.append("<RiskCurrency>" + RiskCurrency + "</RiskCurrency>");
		sb.append("<RiskAmount>" + RiskAmount + "</RiskAmount>");
		sb.append("<TakerLegCustom>"+COrder.xmlText(TakerLegCustom)+"</TakerLegCustom>");
		sb.append("<MakerLegCustom>"+COrder.xmlText(MakerLegCustom)+"</MakerLegCustom>");

		if (values != null)
		{
			Iterator iterator = values.keySet().iterator();
			while(iterator.hasNext())
			{
				String key = (String)iterator.next();
				// Each named value becomes a tag named after its key, holding the value's string
				// form without escaping; setValue("X", 5) yields <X>5</X>.
				sb.append("<").append(key).append(">").append(values.get(key)).append("</").append(key).append(">");
			}
		}

		// An empty list produces no wrapper tag at all rather than an empty element; the
		// Requirements block below follows the same rule.
		if (Components.size() > 0) {
			sb.append("<Components>");
			for (int i = 0; i < Components.size(); i++) {
				CFXRateComponent cfxRateComponent = (CFXRateComponent) Components.elementAt(i);
				sb.append(cfxRateComponent.toXML());
			}
			sb.append("</Components>");
		}

		if (Requirements.size() > 0) {
			sb.append("<Requirements>");
			for (int i = 0; i < Requirements.size(); i++) {
				CFXRequirement cfxReq = (CFXRequirement) Requirements.elementAt(i);
				sb.append(cfxReq.toXML());
			}
			sb.append("</Requirements>");
		}

		sb.append("</CFXLeg>");
		return sb.toString();
	}

	public void setValue(String name, Object value)
	{
		values.put(name, value);
	}

	public Object getValue(String name)
	{
		return values.get(name);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		// A stored null side stays null, while a stored true or false is mapped to the shared
		// Boolean.TRUE or Boolean.FALSE instance instead of keeping the deserialised copy.
		Boolean tmpTBB = (Boolean) in.readObject();
		if (tmpTBB != null) {
			TakerBuysBase = tmpTBB.booleanValue() ? Boolean.TRUE : Boolean.FALSE;
		} else {
			TakerBuysBase = null;
		}
		SpotDate = (String) in.readObject();
		DealtCurrency = (String) in.readObject();
		DealtAmount = (String) in.readObject();
		ContraAmount = (String) in.readObject();
		RiskCurrency = (String) in.readObject();
		RiskAmount = (String) in.readObject();
		// The three lists are taken whole from the stream and replace those made by the
		// constructor; these reads must stay in the same order as the writes in writeExternal.
		Components = (Vector) in.readObject();
		Requirements = (Vector) in.readObject();
		lnkCFXRateComponent = (Vector) in.readObject();
	}


	public void writeExternal(ObjectOutput out) throws IOException {
		// The superclass writes its part first, and the leg's fields follow in a fixed order that
		// readExternal reads back one for one; a new field has to be added at the same position in
		// both methods.
		super.writeExternal(out);

		out.writeObject(TakerBuysBase);
		out.writeObject(SpotDate);
		out.writeObject(DealtCurrency);
		out.writeObject(DealtAmount);
		out.writeObject(ContraAmount);
		out.writeObject(RiskCurrency);
		out.writeObject(RiskAmount);
		out.writeObject(Components);
		out.writeObject(Requirements);
		out.writeObject(lnkCFXRateComponent);
	}

	private Boolean TakerBuysBase;
	private String SpotDate;
	private String DealtCurrency;
	private String DealtAmount;
	private String ContraAmount;
	private String RiskCurrency;
	private String RiskAmount;
	private Vector Components;
	private Vector Requirements;
	private Vector lnkCFXRateComponent;
}
