/* Stand-in for the Changyan comment SDK (com.sohu.cyan.android.sdk): the answer of getAnonymousUserInfo. */
package com.sohu.cyan.android.sdk.http.response;

public class UserInfoResp {
	public String nickname;
	public String img_url;
}
