/*
 * Business exception for registration failures, with an optional message passed up to
 * BizException.
 */
package com.selritra.raiders.exception;

public class RegisterException extends BizException {
	private static final long serialVersionUID = -4423522809624047746L;

	public RegisterException() {
	}

	public RegisterException(String msg) {
		super(msg);
	}
}
