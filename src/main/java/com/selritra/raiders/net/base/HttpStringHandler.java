/*
 * Returns the response body as text, decoded with the response charset.
 */
package com.selritra.raiders.net.base;

public class HttpStringHandler extends HttpResponseHandler {

	public String getStringResult() {
		return getBodyString();
	}
}
