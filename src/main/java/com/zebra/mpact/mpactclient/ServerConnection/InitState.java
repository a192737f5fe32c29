/*
 * Starting state of every ServerContext built with the one-argument constructor. A ClientUpdate or
 * KeepAlive event calls connect and moves to CONNECTING. Start does the same through DefaultState,
 * and all other events are ignored here.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

final class InitState extends DefaultState {
	InitState(final String state_name, final int state_id) {
		super(state_name, state_id);
	}

	@Override
	protected void onClientUpdate(final ServerContext context) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.INIT");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.INIT.ClientUpdate()");
		context.beginTransition();

			try { // $ Transition Action

				// Because setState sits in finally, the context reaches CONNECTING even when
				// connect throws; the exception then propagates to whoever called clientUpdate.
				connection.connect();

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.INIT.ClientUpdate()");
			context.setState(ServerMap.CONNECTING);
			context.getState().onEnter(context);
		}
	}

	@Override
	protected void onKeepAlive(final ServerContext context) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.INIT");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.INIT.KeepAlive()");
		context.beginTransition();

			try { // $ Transition Action

				// This takes the same path as ClientUpdate, so a periodic keep-alive alone is
				// enough to begin connecting from INIT.
				connection.connect();

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.INIT.KeepAlive()");
			context.setState(ServerMap.CONNECTING);
			context.getState().onEnter(context);
		}
	}

}
