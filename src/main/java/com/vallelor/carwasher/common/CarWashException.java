/*
 * Checked exception for app-level failures; the caller's text is kept in the public `exception`
 * field.
 */
package com.vallelor.carwasher.common;

/**
 * app对应的异常类
 */
public class CarWashException extends Exception {
	private static final long serialVersionUID = 1L;

	public String exception;

	public CarWashException(String exString) {
		this.exception = exString;
	}
}
