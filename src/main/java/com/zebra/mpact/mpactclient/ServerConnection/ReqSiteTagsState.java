/*
 * Waits for the chosen site's tags. ReceivedTags moves to OK with no connector action,
 * LostLocation goes back to NEED_SITE, and Error resets to INIT.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

final class ReqSiteTagsState extends DefaultState {
	ReqSiteTagsState(final String state_name, final int state_id) {
		super(state_name, state_id);
	}

	@Override
	protected void onError(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.REQ_SITE_TAGS");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.REQ_SITE_TAGS.Error()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.REQ_SITE_TAGS.Error()");
		// Error goes to INIT, not DISCONNECTED, so no onConnectionLost callback is made.
		context.setState(ServerMap.INIT);
		context.getState().onEnter(context);
	}

	@Override
	protected void onLostLocation(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.REQ_SITE_TAGS");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.REQ_SITE_TAGS.LostLocation()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.REQ_SITE_TAGS.LostLocation()");
		// This returns to NEED_SITE without calling awaitSite, so the machine simply waits for the
		// next Locate event with fresh tags.
		context.setState(ServerMap.NEED_SITE);
		context.getState().onEnter(context);
	}

	/**
	 * Like the other transitions without a connector call, this one calls no beginTransition and
	 * has no try/finally, because there is no action to guard.
	 */
	@Override
	protected void onReceivedTags(final ServerContext context) {

		if (context.isTracing()) context.getLog().println("LEAVING STATE   : ServerMap.REQ_SITE_TAGS");
		context.getState().onLeave(context);

		if (context.isTracing()) context.getLog().println("ENTER TRANSITION: ServerMap.REQ_SITE_TAGS.ReceivedTags()");

		if (context.isTracing()) context.getLog().println("EXIT TRANSITION : ServerMap.REQ_SITE_TAGS.ReceivedTags()");
		context.setState(ServerMap.OK);
		context.getState().onEnter(context);
	}

}
