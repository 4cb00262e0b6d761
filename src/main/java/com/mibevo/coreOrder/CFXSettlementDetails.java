/*
 * Adds nothing to SettlementDetails except its own fixed serialVersionUID and a no-argument
 * constructor.
 */
package com.mibevo.coreOrder;

/**
 * Settlement details of a foreign exchange requirement.
 */
public class CFXSettlementDetails extends SettlementDetails {

	static final long serialVersionUID = -5518764250913376460L;

	public CFXSettlementDetails() {
		super();
	}
}
