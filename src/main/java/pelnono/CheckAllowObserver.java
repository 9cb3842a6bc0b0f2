/*
 * One-method callback; implementers put their allowed-path work in checkAllow.
 */
package pelnono;

/**
 * Told by GooglePelnoNo when the market licence check allows the app.
 */
public interface CheckAllowObserver {
	void checkAllow();
}
