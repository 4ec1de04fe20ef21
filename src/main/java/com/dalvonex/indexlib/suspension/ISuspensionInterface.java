/*
 * Declares what an item reports about itself: whether it shows a suspension, and its tag.
 */
package com.dalvonex.indexlib.suspension;

public interface ISuspensionInterface {
    boolean isShowSuspension();

    /**
     * @return 分类字段
     */
    String getSuspensionTag();
}
