/*
 * Carries a fission entry response whose data holds a title and a url; getData returns null until
 * data is assigned.
 */
package com.dalvonex.tbox.redpacket.api.entity;

public class RedPktFissionResult extends Result {

    public class Data {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    private  Data data;

    public RedPktFissionResult(int code, String msg) {
        super(code, msg);
    }

    public Data getData() {
        return data;
    }
}
