/*
 * Waits for location tags before asking the server for a site. Locate passes the tags to
 * requestSite and moves to REQ_SITE, while Error resets to INIT. LostLocation is not handled here,
 * so it is ignored while the state is already waiting.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

final class NeedSiteState extends DefaultState {
	NeedSiteState(final String state_name, final int state_id) {
		super(state_name, state_id);
	}

	@Override
	protected void onError(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.NEED_SITE");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.NEED_SITE.Error()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.NEED_SITE.Error()");
		context.setState(ServerMap.INIT);
		context.getState().onEnter(context);
	}

	@Override
	protected void onLocate(final ServerContext context, final String[] tags) {
		final ServerConnector connection = context.getConnection();

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.NEED_SITE");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.NEED_SITE.Locate(String[] tags)");
		context.beginTransition();

			try { // $ Transition Action

				// The tags array is passed on without any null or empty check. The setState call
				// in finally still moves to REQ_SITE if the request throws.
				connection.requestSite(tags);

			} finally {

			if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.NEED_SITE.Locate(String[] tags)");
			context.setState(ServerMap.REQ_SITE);
			context.getState().onEnter(context);
		}
	}

}
