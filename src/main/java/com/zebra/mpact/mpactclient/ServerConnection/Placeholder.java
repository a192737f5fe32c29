/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

class Placeholder {
}
