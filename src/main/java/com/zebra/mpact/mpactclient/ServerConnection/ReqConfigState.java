/*
 * Waits for the configuration reply. Configured calls awaitSite and moves to NEED_SITE, while
 * Error resets to INIT. LostLocation and other events are ignored while the request is pending.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

final class ReqConfigState extends DefaultState {
	ReqConfigState(final String state_name, final int state_id) {
		super(state_name, state_id);
	}

	@Override
	protected void onConfigured(final ServerContext context) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.REQ_CONFIG");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.REQ_CONFIG.Configured()");
		context.beginTransition();

			try { // $ Transition Action

				// The finally block moves to NEED_SITE even if awaitSite throws, so the machine
				// then waits for a Locate event either way.
				connection.awaitSite();

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.REQ_CONFIG.Configured()");
			context.setState(ServerMap.NEED_SITE);
			context.getState().onEnter(context);
		}
	}

	@Override
	protected void onError(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.REQ_CONFIG");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.REQ_CONFIG.Error()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.REQ_CONFIG.Error()");
		// An Error here skips DISCONNECTED, so the listener's onConnectionLost is not called;
		// recovery needs a new ClientUpdate, KeepAlive or Start.
		context.setState(ServerMap.INIT);
		context.getState().onEnter(context);
	}

}
