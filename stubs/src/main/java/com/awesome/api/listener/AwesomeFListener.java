/* Stand-in for the Awesome (Feiwo) ad SDK (com.awesome.api): the callback of a banner or full-screen ad. */
package com.awesome.api.listener;

public interface AwesomeFListener {
	void onSuccess();

	void onFailure();

	void onClosed();
}
