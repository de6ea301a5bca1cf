/* Stand-in for the Changyan comment SDK (com.sohu.cyan.android.sdk): the answer of attachUpload. */
package com.sohu.cyan.android.sdk.http.response;

public class AttachementResp {
	public String url;
}
