/*
 * Holds one advertisement entry: an id, a name and a URL, all as strings.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

public class AdverInfo {
    public String id;

    public String adver_name;

    public String adver_url;
}
