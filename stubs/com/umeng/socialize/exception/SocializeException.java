/*
 * Stand-in for the Umeng social SDK, which this machine can't reach: the error a share or a
 * sign-in reports to its listener.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
