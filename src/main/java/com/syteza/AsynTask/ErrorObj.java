/*
 * Wraps a failure message so that a task result can be told apart from a success by its type.
 */
package com.syteza.AsynTask;

public class ErrorObj {
	private final String message;

	public ErrorObj(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
