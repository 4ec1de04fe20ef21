/*
 * Root of every protocol type. Being Serializable is what lets ConnectionsManager write and read
 * them as Java objects.
 */
package org.telegram.tgnet;

import java.io.Serializable;

/**
 * A request or an answer of the messaging protocol. ConnectionsManager carries any TLObject to the messaging server
 * as it is, so a new request is a new TLRPC class and a case of the server.
 */
public class TLObject implements Serializable {

    private static final long serialVersionUID = 1L;
}
