/*
 * Checked exception that carries a caller-supplied message in its public `exception` field.
 */
package com.vallelor.carwasher.common;

public class BridgeException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public String exception;
	public BridgeException(String exString){
		this.exception = exString;
	}
}
