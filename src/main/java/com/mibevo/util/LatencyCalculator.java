/*
 * Keeps short, medium and long rolling averages of positive latency samples in one circular buffer
 * sized to the long window. Each add first subtracts the samples that fall out of each window,
 * then adds the new value to all three totals. Until the buffer wraps, the averages divide by the
 * number of samples so far.
 */
package com.mibevo.util;

public class LatencyCalculator {
//	Short, medium and long-term rolling averages
	
	final static int SHORT_TERM		= 1;
	final static int MED_TERM		= SHORT_TERM * 60;
	final static int LONG_TERM		= MED_TERM * 5;
	
	private long[] latencies;
	private int shortTerm;
	private int medTerm;
	private int longTerm;
	private int head = 0;
	
	private int shortTotal;
	private int medTotal;
	private int longTotal;
	
	private boolean wrapped = false;
	
	public LatencyCalculator() {
		clear();
	}
	
	public void addLatency(int value) {
		// Zero and negative values are ignored and leave the buffer and totals unchanged.
		if (value > 0) {
			adjustTotals();
		
			shortTotal	+= value;
			medTotal	+= value;
			longTotal	+= value;
		
			latencies[head]	= value;
			head = (head + 1) % longTerm;
		
			if (head == 0) {
				wrapped = true;
			}
		}		
	}
			
	/**
	 * This must run before the new value overwrites head. The slot at head holds the oldest sample
	 * of the long window. The slot medTerm back holds the oldest sample of the medium window, and
	 * the slot shortTerm back holds the sample leaving the short window. Until the buffer fills,
	 * these slots are zero, so subtracting them changes nothing.
	 */
	private void adjustTotals() {
		longTotal	-= latencies[head];
		medTotal	-= latencies[(head + (longTerm - medTerm)) % longTerm];
		shortTotal	-= latencies[(head + (longTerm - shortTerm)) % longTerm];
	}
	
	public int getShortTerm() {
		int shortDiv = (wrapped || head >= shortTerm ? shortTerm : head);
		return (shortDiv != 0 ? shortTotal / shortDiv : 0);
	}
	
	public int getMedTerm() {
		// With 10 samples of 20 and no wrap, medTotal 200 is divided by head 10, giving 20.
		// Integer division truncates any remainder.
		int medDiv = (wrapped || head >= medTerm ? medTerm : head);
		return (medDiv != 0 ? medTotal / medDiv : 0);
	}
	
	public int getLongTerm() {
		int longDiv = (wrapped ? longTerm : head);
		return (longDiv != 0 ? longTotal / longDiv : 0);
	}
	
	/**
	 * Each window size is capped at the long window, giving 300, 60 and 1 with the current
	 * constants. The buffer is reallocated, so earlier samples are discarded.
	 */
	public void clear() {
		longTerm	= LONG_TERM;
		medTerm		= (longTerm < MED_TERM ? longTerm : MED_TERM);
		shortTerm	= (longTerm < SHORT_TERM ? longTerm : SHORT_TERM);
		latencies	= new long[longTerm];
		longTotal	= 0;
		medTotal	= 0;
		shortTotal	= 0;
		head		= 0;
		wrapped		= false;
	}
	
	public String toString() {
		return "S=" + getShortTerm() + " M=" + getMedTerm() + " L=" + getLongTerm();
	}
	
	
	public static void main(String[] args) {
		LatencyCalculator l = new LatencyCalculator();
		
		int perfect = (int)(Math.random() * 50);
		
		for (int i = 1; i < 701; i++) {
			l.addLatency(perfect);
			System.out.println("[" + i + "] " + l.getShortTerm() + " : " + l.getMedTerm() + " : " + l.getLongTerm());
		}
		
		System.out.println("---------------------------------------------");
		l.clear();
		
		for (int i = 1; i < 701; i++) {
			l.addLatency(50 + (int)(Math.random() *50));
			System.out.println("[" + i + "] " + l.getShortTerm() + " : " + l.getMedTerm() + " : " + l.getLongTerm());
		}
		
		System.out.println("---------------------------------------------");
		l.clear();
		
		for (int i = 1; i < 701; i++) {
			l.addLatency(50 + (int)(Math.random() * 10) + (i / 100));
			System.out.println("[" + i + "] " + l.getShortTerm() + " : " + l.getMedTerm() + " : " + l.getLongTerm());
		}
	}
}
