/*
 * Result carrying the adver_infos list of AdverInfo entries, built from a status code and message.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

import java.util.List;

public class AdverListResult extends Result {

    public List<AdverInfo> adver_infos;

    public AdverListResult(int code, String message) {
        super(code, message);
    }
}
