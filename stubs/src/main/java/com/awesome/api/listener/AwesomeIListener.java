/* Stand-in for the Awesome (Feiwo) ad SDK (com.awesome.api): the callback of an interstitial ad. */
package com.awesome.api.listener;

public interface AwesomeIListener {
	void onSuccess();

	void onFailure();

	void onClosed();
}
