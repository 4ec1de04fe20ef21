/*
 * Callback that ConnectionsManager stores per request and calls at most once.
 */
package org.telegram.tgnet;

/**
 * The answer of one request, on the connection's thread: the server's object, or its error (response then null).
 */
public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
