/*
 * Stand-in for the Market licensing library, which no registry serves: only the members that
 * pelnono.GooglePelnoNo calls. It stands for the licence server, so every check is refused.
 */
package com.android.vending.licensing;

/** Receives the answer of a licence check. */
public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	/** Why a check could not be made; this stand-in never fails to check, so it names no reason. */
	enum ApplicationErrorCode {
	}
}
