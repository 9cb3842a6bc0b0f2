/*
 * Stand-in for the Market licensing library, which no registry serves: only the members that
 * pelnono.GooglePelnoNo calls. It stands for the licence server, so every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

/** The policy handed to LicenseChecker; it keeps nothing, as no licence is ever granted. */
public class ServerManagedPolicy {

	/**
	 * Ignores both arguments, unlike the library's preference-reading constructor.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
