package com.zebra.mpact.mpactclient.ServerConnection;

/**
 * Thrown when an event reaches a context that has no current state, as during a transition action.
 */
public class MissingStateException extends RuntimeException {
}
