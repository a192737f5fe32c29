/*
 * Handles the CONNECTING step of the server connection machine. A Connected event asks the
 * connector for configuration and moves to REQ_CONFIG. An Error event drops back to INIT with no
 * connector action. Other events fall through to DefaultState.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

final class ConnectingState extends DefaultState {
	ConnectingState(final String state_name, final int state_id) {
		super(state_name, state_id);
	}

	@Override
	protected void onConnected(final ServerContext context) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.CONNECTING");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.CONNECTING.Connected()");
		context.beginTransition();

			try { // $ Transition Action

				// This runs inside try so that, even if the request throws, the finally block
				// still moves the context to REQ_CONFIG before the exception propagates.
				connection.requestConfig();

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.CONNECTING.Connected()");
			context.setState(ServerMap.REQ_CONFIG);
			context.getState().onEnter(context);
		}
	}

	@Override
	protected void onError(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.CONNECTING");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.CONNECTING.Error()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.CONNECTING.Error()");
		context.setState(ServerMap.INIT);
		context.getState().onEnter(context);
	}

}
