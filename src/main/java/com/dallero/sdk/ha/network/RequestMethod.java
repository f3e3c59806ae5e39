/*
 * The HTTP methods a network request can be sent with.
 */
package com.dallero.sdk.ha.network;

public enum RequestMethod {
    GET, POST
}
