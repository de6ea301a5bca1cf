/*
 * Unchecked base exception for the application, with an optional message, extended by its
 * subclasses.
 */
package com.selritra.raiders.exception;

/**
 * 应用程序全局异常
 */
public class AppException extends RuntimeException {
	private static final long serialVersionUID = 6537037444765281652L;

	public AppException() {
		super();
	}

	public AppException(String msg) {
		super(msg);
	}
}
