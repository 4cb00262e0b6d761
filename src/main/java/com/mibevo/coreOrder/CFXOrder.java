/*
 * Models an FX order: its order type, base, terms and dealt currencies, dealt and contra amounts,
 * decimal places per side, emerging-market details and CFXLeg legs kept in the inherited Legs
 * list. Getters and setters share a name and differ only by argument. Externalisation writes the
 * superclass part first, then the type as a string and the remaining fields in a fixed order, and
 * readExternal maps that string back to a CFXOrderType constant before reading the rest.
 */
package com.mibevo.coreOrder;

import com.mibevo.constants.CFXOrderType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CFXOrder extends IInstrumentOrder implements Externalizable {

	private CFXOrderType Type;

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = 908892844337052678L;

	public CFXOrderType Type() {
		return Type;
	}

	public void Type(CFXOrderType type) {
		Type = type;
	}

	public String BaseCurrency() {
		return BaseCurrency;
	}

	public void BaseCurrency(String baseCurrency) {
		BaseCurrency = baseCurrency;
	}

	public String TermsCurrency() {
		return TermsCurrency;
	}

	public void TermsCurrency(String termsCurrency) {
		TermsCurrency = termsCurrency;
	}

	public String DealtAmount() {
		return DealtAmount;
	}

	public void DealtAmount(String dealtAmount) {
		DealtAmount = dealtAmount;
	}

	public String DealtCurrency() {
		return DealtCurrency;
	}

	public void DealtCurrency(String dealtCurrency) {
		DealtCurrency = dealtCurrency;
	}

	public String ContraAmount() {
		return ContraAmount;
	}

	public void ContraAmount(String contraAmount) {
		ContraAmount = contraAmount;
	}

	public Integer BaseAmountDPs() {
		return BaseAmountDPs;
	}

	public void BaseAmountDPs(Integer intBaseAmountDPs) {
		BaseAmountDPs = intBaseAmountDPs;
	}

	public Integer TermsAmountDPs() {
		return TermsAmountDPs;
	}

	public void TermsAmountDPs(Integer intTermsAmountDPs) {
		TermsAmountDPs = intTermsAmountDPs;
	}

	public String RoundDownCurrencies() {
		return RoundDownCurrencies;
	}

	public void RoundDownCurrencies(String roundDownCurrencies) {
		RoundDownCurrencies = roundDownCurrencies;
	}

	public void AddLeg(CFXLeg oLeg) {
		Legs.add(oLeg);
	}

	public String EmergingMarketCurrency() {
		return EmergingMarketCurrency;
	}

	public void EmergingMarketCurrency(String strEmergingMarketCurrency) {
		EmergingMarketCurrency = strEmergingMarketCurrency;
	}

	public EmergingMarketDetails AdditionalCurrencyInfo() {
		return additionalCurrencyInfo;
	}

	public void AdditionalCurrencyInfo(EmergingMarketDetails oEmergingMarketDetails) {
		additionalCurrencyInfo = oEmergingMarketDetails;
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<CFXOrder>");

		sb.append("<Type>" + Type + "</Type>");
		sb.append("<BaseCurrency>" + BaseCurrency + "</BaseCurrency>");
		sb.append("<TermsCurrency>" + TermsCurrency + "</TermsCurrency>");
		sb.append("<DealtCurrency>" + DealtCurrency + "</DealtCurrency>");
		sb.append("<DealtAmount>" + DealtAmount + "</DealtAmount>");
		sb.append("<ContraAmount>" + ContraAmount + "</ContraAmount>");
		sb.append("<BaseAmountDPs>" + BaseAmountDPs + "</BaseAmountDPs>");
		sb.append("<TermsAmountDPs>" + TermsAmountDPs + "</TermsAmountDPs>");
		sb.append("<RoundDownCurrencies>" + RoundDownCurrencies + "</RoundDownCurrencies>");
		sb.append("<EmergingMarketCurrency>" + EmergingMarketCurrency + "</EmergingMarketCurrency>");
		// The emerging-market block and the Legs block are emitted only when there is something to
		// show; other fields go out as they stand, so an unset currency prints as null.
		if (additionalCurrencyInfo != null) {
			sb.append("<additionalCurrencyInfo>" + additionalCurrencyInfo.toXML() + "</additionalCurrencyInfo>");
		}
		if (Legs.size() > 0) {
			sb.append("<Legs>");
			for (int i = 0; i < Legs.size(); i++) {
				// Each element is cast to CFXLeg, so any other object placed in the inherited Legs
				// list makes this throw ClassCastException.
				CFXLeg leg = (CFXLeg) Legs.elementAt(i);
				sb.append(leg.toXML());
			}
			sb.append("</Legs>");
		}
		sb.append("</CFXOrder>");

		return sb.toString();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		// Only the type's string form is written, not the CFXOrderType object; a null type is
		// written as null, which readExternal then matches to no type.
		if (Type != null) {
			out.writeObject(Type.toString());
		} else {
			out.writeObject(null);
		}
		out.writeObject(BaseCurrency);
		out.writeObject(TermsCurrency);
		out.writeObject(DealtCurrency);
		out.writeObject(DealtAmount);
		out.writeObject(ContraAmount);
		out.writeObject(BaseAmountDPs);
		out.writeObject(TermsAmountDPs);
		out.writeObject(RoundDownCurrencies);
		out.writeObject(EmergingMarketCurrency);
		out.writeObject(additionalCurrencyInfo);
	}

	public void setBackwardsCompatible(boolean backwardsCompatible) {
		super.setBackwardsCompatible(backwardsCompatible);

		// Besides the inherited handling, the flag is passed on to the emerging-market details
		// when present, so that nested object is written in the same format.
		if (additionalCurrencyInfo != null) {
			additionalCurrencyInfo.setBackwardsCompatible(backwardsCompatible);
		}

	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		String sType = (String) in.readObject();
		// Checks the string against SPOT, FORWARD, SWAP and BLOCK in turn; a null string or one
		// matching none leaves Type at its current value, which on a freshly constructed order is
		// null.
		if (CFXOrderType.SPOT.toString().equals(sType)) {
			Type = CFXOrderType.SPOT;
		} else if (CFXOrderType.FORWARD.toString().equals(sType)) {
			Type = CFXOrderType.FORWARD;
		}
		if (CFXOrderType.SWAP.toString().equals(sType)) {
			Type = CFXOrderType.SWAP;
		}
		if (CFXOrderType.BLOCK.toString().equals(sType)) {
			Type = CFXOrderType.BLOCK;
		}

		// The remaining reads mirror writeExternal one for one, from BaseCurrency to the
		// emerging-market details; changing the order in one method without the other would put
		// each later value into the wrong field.
		BaseCurrency = (String) in.readObject();
		TermsCurrency = (String) in.readObject();
		DealtCurrency = (String) in.readObject();
		DealtAmount = (String) in.readObject();
		ContraAmount = (String) in.readObject();
		BaseAmountDPs = (Integer) in.readObject();
		TermsAmountDPs = (Integer) in.readObject();
		RoundDownCurrencies = (String) in.readObject();
		EmergingMarketCurrency = (String) in.readObject();
		additionalCurrencyInfo = (EmergingMarketDetails) in.readObject();
	}

	private String BaseCurrency;
	private String TermsCurrency;
	private String DealtCurrency;
	private String DealtAmount;
	private String ContraAmount;
	private Integer BaseAmountDPs;
	private Integer TermsAmountDPs;
	private String RoundDownCurrencies;
	private String EmergingMarketCurrency;
	private EmergingMarketDetails additionalCurrencyInfo;
}
