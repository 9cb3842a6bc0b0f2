/*
 * Stand-in for the Market licensing library, which no registry serves: only the members that
 * pelnono.GooglePelnoNo calls. It stands for the licence server, so every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

/** Asks for a licence; this stand-in has no server to ask, and always refuses. */
public class LicenseChecker {

	/**
	 * Ignores the key, unlike the library's, which decodes it and rejects an invalid one.
	 */
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	/** Answers dontAllow, whatever the key, the policy or the device. */
	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}

	public synchronized void onDestroy() {
	}
}
