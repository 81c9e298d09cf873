/*
 * Checked exception holding a message; sendRequest reports it when no network is connected.
 */
package com.dalralio.lawyerapp.net;

public class ApiErrorException  extends Exception{
	public ApiErrorException(String message) {
		super(message);
	}
}
