/*
 * Copywriting response: the base Result's code and message plus a HelperCopyWriting payload in
 * data.
 */
package com.dalvonex.tbox.market.helperapi.entity;

public class HelperResult extends Result {

    private HelperCopyWriting data;

    /**
     * Used to build error results, so data stays null there.
     */
    public HelperResult(int code, String msg) {
        super(code, msg);
    }

    public HelperCopyWriting getData() {
        return data;
    }

    public void setData(HelperCopyWriting data) {
        this.data = data;
    }
}
