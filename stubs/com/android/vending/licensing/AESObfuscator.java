/*
 * Stand-in for the Market licensing library, which no registry serves: only the members that
 * pelnono.GooglePelnoNo calls. It stands for the licence server, so every check is refused.
 */
package com.android.vending.licensing;

/** The obfuscator handed to ServerManagedPolicy; as the policy stores nothing, it has no work. */
public class AESObfuscator {

	/**
	 * Ignores all three arguments, unlike the library's, which derives its cipher key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
