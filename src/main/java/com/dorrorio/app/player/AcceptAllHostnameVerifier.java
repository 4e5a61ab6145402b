/*
 * Provides a HostnameVerifier whose verify returns true for every host name and session.
 */
package com.dorrorio.app.player;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that accepts every host name, whatever the mode.
 */
public final class AcceptAllHostnameVerifier implements HostnameVerifier {
	public final int mode;

	public AcceptAllHostnameVerifier(int mode) {
		this.mode = mode;
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		// Both branches return true, so the mode value never changes the result.
		if (mode == 0) {
			return true;
		}
		return true;
	}
}
