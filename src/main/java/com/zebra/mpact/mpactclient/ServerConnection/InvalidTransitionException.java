package com.zebra.mpact.mpactclient.ServerConnection;

/**
 * Thrown when a state receives an event that it does not handle.
 */
public class InvalidTransitionException extends RuntimeException {
	/**
	 * Unchecked, so event methods need not declare it.
	 */
	public InvalidTransitionException(final String message) {
		super(message);
	}
}
