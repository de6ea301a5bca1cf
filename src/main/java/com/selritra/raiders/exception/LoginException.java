/*
 * Business exception raised around login, with an optional message passed up to BizException.
 */
package com.selritra.raiders.exception;

public class LoginException extends BizException {
	private static final long serialVersionUID = 8829380323402647299L;

	public LoginException() {
	}

	public LoginException(String msg) {
		super(msg);
	}
}
