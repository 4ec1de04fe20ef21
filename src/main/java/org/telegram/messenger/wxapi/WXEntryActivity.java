/*
 * Adds no members; its behavior all comes from the inherited Umeng WeChat callback activity.
 */
package org.telegram.messenger.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
