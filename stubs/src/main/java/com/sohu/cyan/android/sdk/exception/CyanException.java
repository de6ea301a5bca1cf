/* Stand-in for the Changyan comment SDK (com.sohu.cyan.android.sdk): the error a request fails with. */
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {
	private static final long serialVersionUID = 1L;

	public int error_code;
	public String error_msg;

	public CyanException(int errorCode, String errorMsg) {
		super(errorMsg);
		error_code = errorCode;
		error_msg = errorMsg;
	}
}
