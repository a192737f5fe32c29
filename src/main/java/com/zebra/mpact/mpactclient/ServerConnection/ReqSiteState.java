/*
 * Waits for the server to resolve a site from the tags. Located requests that site's tags and
 * moves to REQ_SITE_TAGS. NullResponse and LostLocation both return to NEED_SITE, and Error resets
 * to INIT. Only NullResponse calls awaitSite on the way back; LostLocation changes the state and
 * nothing else.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

final class ReqSiteState extends DefaultState {
	ReqSiteState(final String state_name, final int state_id) {
		super(state_name, state_id);
	}

	@Override
	protected void onError(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.REQ_SITE");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.REQ_SITE.Error()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.REQ_SITE.Error()");
		// As in the other setup states, Error goes to INIT rather than DISCONNECTED, so no
		// connection-lost callback is raised.
		context.setState(ServerMap.INIT);
		context.getState().onEnter(context);
	}

	@Override
	protected void onLocated(final ServerContext context, final String siteID) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.REQ_SITE");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.REQ_SITE.Located(String siteID)");
		context.beginTransition();

			try { // $ Transition Action

				// The siteID from the event is passed on as given. If requestSiteTags throws,
				// finally still sets REQ_SITE_TAGS and the exception reaches whoever called
				// located.
				connection.requestSiteTags(siteID);

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.REQ_SITE.Located(String siteID)");
			context.setState(ServerMap.REQ_SITE_TAGS);
			context.getState().onEnter(context);
		}
	}

	@Override
	protected void onLostLocation(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.REQ_SITE");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.REQ_SITE.LostLocation()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.REQ_SITE.LostLocation()");
		context.setState(ServerMap.NEED_SITE);
		context.getState().onEnter(context);
	}

	/**
	 * A NullResponse leads to the same connector call and target state as ReqConfigState's
	 * Configured transition, so the client goes back to waiting for new tags.
	 */
	@Override
	protected void onNullResponse(final ServerContext context) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.REQ_SITE");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.REQ_SITE.NullResponse()");
		context.beginTransition();

			try { // $ Transition Action

				connection.awaitSite();

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.REQ_SITE.NullResponse()");
			context.setState(ServerMap.NEED_SITE);
			context.getState().onEnter(context);
		}
	}

}
