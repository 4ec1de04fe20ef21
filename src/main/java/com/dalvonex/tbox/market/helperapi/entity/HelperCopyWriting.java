/*
 * Has getters but no setters or constructor, so nothing here fills title, contents or footer. Each
 * one reads null until it is set from an answer.
 */
package com.dalvonex.tbox.market.helperapi.entity;

import java.util.List;

/**
 * The market helper's header text: a title, numbered content lines and a footer.
 */
public class HelperCopyWriting {

    private String title;
    private List<String> contents;
    private String footer;

    public String getTitle() {
        return title;
    }

    public List<String> getContents() {
        return contents;
    }

    public String getFooter() {
        return footer;
    }
}
