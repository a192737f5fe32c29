/*
 * Holds the current server-connection state and the connector. Each public event call becomes a
 * call on the current state object, which performs the connector action and picks the next state.
 * Each event method records its name in transition for the length of the dispatch, and
 * ServerState.onUnhandled reads it when building its error message. Callers on worker threads,
 * such as LoginTask and NeighborhoodTask, lock this object around event calls.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

import java.util.Set;

public class ServerContext extends StateHolder {

	// ---------------------------------------------------------------------------------------------
	// Construction
	// ---------------------------------------------------------------------------------------------

	public ServerContext(final ServerConnector connection) {
		this(connection, ServerMap.INIT);
	}

	public ServerContext(final ServerConnector connection, final ServerState default_state) {
		super(default_state);

		this.connection = connection;
	}


	// ---------------------------------------------------------------------------------------------
	// Interface
	// ---------------------------------------------------------------------------------------------

    public void initialize() {
        // This runs the entry action of the starting state only. For a context built on
        // DISCONNECTED, it fires the listener's onConnectionLost.
        getState().onEnter(this);
    }

	public void clientUpdate() {
		transition = "ClientUpdate";
		// The state is read once here. The handler may replace it, and the new state's onEnter
		// runs before this call returns.
		getState().onClientUpdate(this);
		transition = "";
	}

	public void configured() {
		transition = "Configured";
		getState().onConfigured(this);
		transition = "";
	}

	public void connected() {
		transition = "Connected";
		getState().onConnected(this);
		transition = "";
	}

	public void error() {
		transition = "Error";
		getState().onError(this);
		transition = "";
	}

	public void keepAlive() {
		transition = "KeepAlive";
		getState().onKeepAlive(this);
		transition = "";
	}

	public void locate(final String[] tags) {
		transition = "Locate";
		getState().onLocate(this, tags);
		transition = "";
	}

	public void located(final String siteID) {
		transition = "Located";
		getState().onLocated(this, siteID);
		transition = "";
	}

	public void lostLocation() {
		transition = "LostLocation";
		getState().onLostLocation(this);
		transition = "";
	}

	public void neighborHoodReport(final Set neighborhood, final String clientID) {
		transition = "NeighborHoodReport";
		getState().onNeighborHoodReport(this, neighborhood, clientID);
		transition = "";
	}

	public void nullResponse() {
		transition = "NullResponse";
		getState().onNullResponse(this);
		transition = "";
	}

	public void receivedTags() {
		transition = "ReceivedTags";
		getState().onReceivedTags(this);
		transition = "";
	}

	public void start() {
		transition = "Start";
		getState().onStart(this);
		transition = "";
	}


	// ---------------------------------------------------------------------------------------------
	// Access
	// ---------------------------------------------------------------------------------------------

	public ServerState getState() throws MissingStateException {
		// Every event dispatch reads the state through this method, so a null state makes each of
		// them fail with MissingStateException.
		if (state == null) throw new MissingStateException();

		return (ServerState)this.state;
	}

	protected ServerConnector getConnection() {
		return connection;
	}


	// ---------------------------------------------------------------------------------------------
	// Data
	// ---------------------------------------------------------------------------------------------

	private transient ServerConnector connection;
}
