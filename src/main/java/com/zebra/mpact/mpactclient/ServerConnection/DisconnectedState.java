/*
 * Models the lost-connection state. Entering it reports the loss to the connector's listener. A
 * ClientUpdate or KeepAlive event retries connect and moves to RECONNECTING, and LostLocation
 * resets to INIT. An Error here is unhandled and ignored, so the machine waits for the next client
 * or keep-alive event before retrying.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

final class DisconnectedState extends DefaultState {
	DisconnectedState(final String state_name, final int state_id) {
		super(state_name, state_id);
	}

	/**
	 * This runs on every entry, including each time RECONNECTING fails with Error and comes back
	 * here, so listeners see one onConnectionLost per failed attempt.
	 */
	@Override
	protected void onEnter(final ServerContext context) {
		context.getConnection().listener.onConnectionLost();
	}

	@Override
	protected void onClientUpdate(final ServerContext context) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.DISCONNECTED");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.DISCONNECTED.ClientUpdate()");
		context.beginTransition();

			try { // $ Transition Action

				// The finally block moves to RECONNECTING even if connect throws, so a later
				// Connected or Error event is handled by RECONNECTING.
				connection.connect();

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.DISCONNECTED.ClientUpdate()");
			context.setState(ServerMap.RECONNECTING);
			context.getState().onEnter(context);
		}
	}

	@Override
	protected void onKeepAlive(final ServerContext context) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.DISCONNECTED");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.DISCONNECTED.KeepAlive()");
		context.beginTransition();

			try { // $ Transition Action

				connection.connect();

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.DISCONNECTED.KeepAlive()");
			context.setState(ServerMap.RECONNECTING);
			context.getState().onEnter(context);
		}
	}

	@Override
	protected void onLostLocation(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.DISCONNECTED");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.DISCONNECTED.LostLocation()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.DISCONNECTED.LostLocation()");
		// This goes to INIT rather than NEED_SITE, so recovery then repeats the full connect,
		// configuration and site sequence.
		context.setState(ServerMap.INIT);
		context.getState().onEnter(context);
	}

}
