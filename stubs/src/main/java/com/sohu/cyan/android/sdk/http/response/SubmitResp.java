/* Stand-in for the Changyan comment SDK (com.sohu.cyan.android.sdk): the answer of anonymousSubmitComment (the app reads nothing from it). */
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
}
