package com.zebra.mpact.mpactclient.ServerConnection;

/**
 * A named, numbered constant, the base of every state.
 */
public abstract class EnumBase {

	/**
	 * The name is what getName returns, as in "ServerMap.INIT".
	 */
	protected EnumBase(final String name, final int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	private final String name;
	private final int id;
}
