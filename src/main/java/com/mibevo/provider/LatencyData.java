/*
 * Subclass that adds nothing, so the provider package can refer to it under its own name.
 */
package com.mibevo.provider;

public class LatencyData extends com.mibevo.comm.LatencyData{

}
