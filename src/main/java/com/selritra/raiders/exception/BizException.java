/*
 * Unchecked exception for business-rule failures, built on AppException, with an optional message.
 */
package com.selritra.raiders.exception;

/**
 * 自定义业务异常
 */
public class BizException extends AppException {
	private static final long serialVersionUID = 6575445851069598721L;

	public BizException() {
		super();
	}

	public BizException(String msg) {
		super(msg);
	}

}
