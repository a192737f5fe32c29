/*
 * Handles the connected, configured state in which the client has a site. ClientUpdate refreshes
 * and NeighborHoodReport sends a report, and both stay in OK. Error moves to DISCONNECTED and
 * LostLocation moves back to NEED_SITE. KeepAlive is not handled here and is ignored, and Start
 * reconnects from scratch through DefaultState.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

import java.util.Set;

final class OkState extends DefaultState {
	OkState(final String state_name, final int state_id) {
		super(state_name, state_id);
	}

	@Override
	protected void onClientUpdate(final ServerContext context) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.OK");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.OK.ClientUpdate()");
		context.beginTransition();

			try { // $ Transition Action

				// This is a self-transition: onLeave and onEnter still run around it, but OK
				// overrides neither, so only the connector's refresh has an effect.
				connection.refresh();

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.OK.ClientUpdate()");
			context.setState(ServerMap.OK);
			context.getState().onEnter(context);
		}
	}

	@Override
	protected void onError(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.OK");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.OK.Error()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.OK.Error()");
		// Entering DISCONNECTED calls the listener's onConnectionLost, so an Error here is what
		// reports a dropped server to the listener.
		context.setState(ServerMap.DISCONNECTED);
		context.getState().onEnter(context);
	}

	@Override
	protected void onLostLocation(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.OK");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.OK.LostLocation()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.OK.LostLocation()");
		// Unlike the REQ_CONFIG path into NEED_SITE, no awaitSite call is made here; the state
		// alone now waits for a Locate event.
		context.setState(ServerMap.NEED_SITE);
		context.getState().onEnter(context);
	}

	@Override
	protected void onNeighborHoodReport(final ServerContext context, final Set neighborhood, final String clientID) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.OK");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.OK.NeighborHoodReport(Set<Map<String, String>> neighborhood, String clientID)");
		context.beginTransition();

			try { // $ Transition Action

				// The finally block keeps the context in OK even if sending throws.
				connection.sendNeighborhood(neighborhood, clientID);

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.OK.NeighborHoodReport(Set<Map<String, String>> neighborhood, String clientID)");
			context.setState(ServerMap.OK);
			context.getState().onEnter(context);
		}
	}

}
