/*
 * Unchecked network exception; the two constants are Chinese message texts for connection failure
 * and timeout, usable with the String constructor.
 */
package com.selritra.raiders.exception;

/**
 * 网络异常类
 */
public class NetException extends AppException {

	private static final long serialVersionUID = -9136478106250942883L;

	public final static String MSG_NET_ERROR = "网络连接失败";
	public final static String MSG_NET_TIMEOUT = "连接超时";

	public NetException() {
		super();
	}

	public NetException(String msg) {
		super(msg);
	}

}
