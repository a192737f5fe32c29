/*
 * Base class for every state in ServerMap. A Start event from any state that does not override it
 * calls connect and moves to CONNECTING. Any event a state does not handle is only traced, not
 * rejected.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

public class DefaultState extends ServerState {
	protected DefaultState(final String state_name, final int state_id) {
		super(state_name, state_id);
	}

	@Override
	protected void onStart(final ServerContext context) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.Default");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.Default.Start()");
		context.beginTransition();

			try { // $ Transition Action

				connection.connect();

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.Default.Start()");
			context.setState(ServerMap.CONNECTING);
			context.getState().onEnter(context);
		}
	}

	/**
	 * This overrides ServerState's throwing version, so an unhandled event leaves the state
	 * unchanged and raises no InvalidTransitionException. With tracing off it does nothing at all.
	 */
	@Override
	protected void onUnhandled(final ServerContext context) {
		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.Default");

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.Default.Default()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.Default.Default()");
	}

}
