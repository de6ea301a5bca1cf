/*
 * Business exception for gift operations; the no-argument constructor leaves the message null.
 */
package com.selritra.raiders.exception;

public class GiftException extends BizException {
	private static final long serialVersionUID = -7493607136090854838L;

	public GiftException() {
	}

	public GiftException(String msg) {
		super(msg);
	}
}
