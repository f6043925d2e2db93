package com.obvara.android.munizapp.activity;

/**
 * Interface to notify about network connectivity change.
 */
public interface ConnectivityListener {
	
	/**
	 * Called with true when a data connection is available.
	 */
	public void onConnectivityChanged(boolean connected);
}
