/*
 * Holds the parsed proxy list answer: the Result base carries code and message, and data holds one
 * ProxyInfo per server. Neither class has setters, so only the response parser fills the fields,
 * and the constructor serves the error path.
 */
package com.dalvonex.tbox.guide.api.entity;

import com.dalvonex.tbox.contact.api.entity.Result;

import java.util.List;

/**
 * The proxy servers the proxy module may use: host, port, password and cipher method of each.
 * data stays null when the result comes from a request error.
 */
public class ProxyInfoListResult extends Result {
    private List<ProxyInfo> data;

    public ProxyInfoListResult(int code, String msg) {
        super(code, msg);
    }

    public List<ProxyInfo> getData() {
        return data;
    }

    /**
     * One server entry; its fields keep Java defaults (null strings, port 0) until the parser sets
     * them.
     */
    public static class ProxyInfo {
        private String host;
        private int port;
        private String password;
        private String method;

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public String getPassword() {
            return password;
        }

        public String getMethod() {
            return method;
        }
    }
}
