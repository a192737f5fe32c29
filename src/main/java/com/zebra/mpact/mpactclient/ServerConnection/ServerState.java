/*
 * Declares every event a server state can receive, each defaulting to onUnhandled, plus empty
 * entry and exit hooks that transitions call around a state change. Subclasses override only the
 * events they accept. DefaultState overrides onUnhandled, so for the states in ServerMap the
 * exception path below is never reached.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

import java.util.Set;

public abstract class ServerState extends EnumBase {

	protected ServerState(String state_name, int state_id) {
		super(state_name, state_id);
	}

	// ---------------------------------------------------------------------------------------------
	// Default Enter/Exit
	// ---------------------------------------------------------------------------------------------
	protected void onEnter(ServerContext context) { /* nothing to do on enter */ }
	/**
	 * Among the ServerMap states, only DISCONNECTED overrides either hook, and only onEnter.
	 */
	protected void onLeave(ServerContext context) { /* nothing to do on exit */ }

	// ---------------------------------------------------------------------------------------------
	// Default Actions
	// ---------------------------------------------------------------------------------------------
	protected void onClientUpdate(ServerContext context) { onUnhandled(context); }
	protected void onConfigured(ServerContext context) { onUnhandled(context); }
	protected void onConnected(ServerContext context) { onUnhandled(context); }
	protected void onError(ServerContext context) { onUnhandled(context); }
	protected void onKeepAlive(ServerContext context) { onUnhandled(context); }
	protected void onLocate(ServerContext context, String[] tags) { onUnhandled(context); }
	protected void onLocated(ServerContext context, String siteID) { onUnhandled(context); }
	protected void onLostLocation(ServerContext context) { onUnhandled(context); }
	protected void onNeighborHoodReport(ServerContext context, Set neighborhood, String clientID) { onUnhandled(context); }
	protected void onNullResponse(ServerContext context) { onUnhandled(context); }
	protected void onReceivedTags(ServerContext context) { onUnhandled(context); }
	protected void onStart(ServerContext context) { onUnhandled(context); }

	// ---------------------------------------------------------------------------------------------
	// Transition
	// ---------------------------------------------------------------------------------------------
	protected void onUnhandled(ServerContext context) {
		if (context.isTracing()) context.getLog().println("TRANSITION   : Default");
		// The message gives the current state's name and the transition name that ServerContext's
		// event method stored, so a caller can see which event was rejected in which state.
		throw new InvalidTransitionException("State: " + context.getState().getName() + ", Transition: " + context.getTransition());
	}

}
