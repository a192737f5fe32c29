package com.zebra.mpact.mpactclient.ServerConnection;

import java.io.PrintStream;

/**
 * Holds the current state and the name of the event being dispatched, and whether transitions
 * are traced to the log stream.
 */
public class StateHolder {

	protected StateHolder(final EnumBase default_state) {
		this.state = default_state;
	}

	/**
	 * Clears the state while a transition action runs, so that an event fired from inside the
	 * action fails with MissingStateException.
	 */
	protected void beginTransition() {
		state = null;
	}

	protected void setState(final EnumBase state) {
		this.state = state;
	}

	public String getTransition() {
		return transition;
	}

	public boolean isTracing() {
		return tracing;
	}

	public void setTracing(final boolean tracing) {
		this.tracing = tracing;
	}

	public PrintStream getLog() {
		// Read on each call, so System.setOut also redirects the trace.
		return System.out;
	}

	protected EnumBase state;
	/**
	 * Starts empty, not null.
	 */
	protected String transition = "";
	private boolean tracing = false;
}
