/*
 * Stand-in for the server's shared bean org.valleLor.server.common.HeartBean.
 * The server's jar with its common beans can't be had, so this class is rebuilt from the
 * app's callers. The app and the replacement server in stubs/ both use it,
 * so it is the wire format of port 5469.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 心跳包 of the 5469 connection (twin of com.vallelor.carwasher.bean.HeartCheckBean).
 */
public class HeartBean implements Serializable {
	/**
	 * Has no fields, so an instance is distinguished only by its type.
	 */
	private static final long serialVersionUID = 1L;
}
