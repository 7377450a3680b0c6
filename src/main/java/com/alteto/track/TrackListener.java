/*
 * Two callbacks that end a tracking call: onDone, or onFailed with a message.
 */
package com.alteto.track;

public interface TrackListener {
	public abstract void onDone();
	public abstract void onFailed(String msg);
}
