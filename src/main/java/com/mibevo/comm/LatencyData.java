/*
 * A mutable holder of three int latencies, each set through its own setter and reading 0 until
 * set. For 5, 8 and 12, toString renders LatencyData[shortTerm = 5, medTerm = 8, longTerm = 12].
 */
package com.mibevo.comm;

import java.io.Serializable;

/**
 * Short, medium and long term rolling average latencies, in milliseconds.
 */
public class LatencyData implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 2609158310472390813L;

	/**
	 * No range is enforced, so negative values are stored as given.
	 */
	private int shortTerm;
	private int medTerm;
	private int longTerm;

	public int getShortTerm() {
		return shortTerm;
	}

	public void setShortTerm(int shortTerm) {
		this.shortTerm = shortTerm;
	}

	public int getMedTerm() {
		return medTerm;
	}

	public void setMedTerm(int medTerm) {
		this.medTerm = medTerm;
	}

	public int getLongTerm() {
		return longTerm;
	}

	public void setLongTerm(int longTerm) {
		this.longTerm = longTerm;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("LatencyData["); //$NON-NLS-1$
		buffer.append("shortTerm = ").append(shortTerm); //$NON-NLS-1$
		buffer.append(", medTerm = ").append(medTerm); //$NON-NLS-1$
		buffer.append(", longTerm = ").append(longTerm); //$NON-NLS-1$
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}
}
