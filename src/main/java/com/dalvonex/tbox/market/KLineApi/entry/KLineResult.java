/*
 * Result holding a list of KLineItem entries; the field is package-private and is read through
 * getData(), which returns null until something fills it.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

import java.util.List;

public class KLineResult extends Result {


    List<KLineItem> data;

    public KLineResult(int code, String message) {
        super(code, message);
    }

    public List<KLineItem> getData() {
        return data;
    }
}
