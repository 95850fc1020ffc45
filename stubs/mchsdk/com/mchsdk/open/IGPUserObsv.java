/*
 * Stand-in for the juzi channel SDK (com.mchsdk.open), a channel sign-in and billing SDK that no
 * registry serves. It holds only the members SDKjuziAdapter calls; see MCApi.
 */
package com.mchsdk.open;

public interface IGPUserObsv {
	void onFinish(GPUserResult result);
}
