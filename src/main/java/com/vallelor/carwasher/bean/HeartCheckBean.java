/*
 * Serializable class with no fields; an instance carries only its type.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;

/**
 * 心跳包
 */
public class HeartCheckBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
