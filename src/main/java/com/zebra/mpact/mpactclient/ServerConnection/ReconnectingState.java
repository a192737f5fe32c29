/*
 * Handles a retry after DISCONNECTED. Connected refreshes and goes straight to OK without
 * repeating the configuration and site requests. Error returns to DISCONNECTED, and LostLocation
 * resets to INIT. A ClientUpdate or KeepAlive that arrives while still reconnecting is ignored.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

final class ReconnectingState extends DefaultState {
	ReconnectingState(final String state_name, final int state_id) {
		super(state_name, state_id);
	}

	@Override
	protected void onConnected(final ServerContext context) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.RECONNECTING");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.RECONNECTING.Connected()");
		context.beginTransition();

			try { // $ Transition Action

				// Example path: OK, then Error to DISCONNECTED, KeepAlive to RECONNECTING,
				// Connected, then this refresh, and the context is back in OK.
				connection.refresh();

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.RECONNECTING.Connected()");
			context.setState(ServerMap.OK);
			context.getState().onEnter(context);
		}
	}

	@Override
	protected void onError(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.RECONNECTING");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.RECONNECTING.Error()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.RECONNECTING.Error()");
		// Returning to DISCONNECTED runs its onEnter again, so each failed retry produces another
		// onConnectionLost callback.
		context.setState(ServerMap.DISCONNECTED);
		context.getState().onEnter(context);
	}

	@Override
	protected void onLostLocation(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.RECONNECTING");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.RECONNECTING.LostLocation()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.RECONNECTING.LostLocation()");
		// This goes to INIT, so the next ClientUpdate or KeepAlive starts the full connect
		// sequence through CONNECTING.
		context.setState(ServerMap.INIT);
		context.getState().onEnter(context);
	}

}
