// Stand-in for Umeng push (com.umeng.message.entity), see UmengNotifyClickActivity: a push message, of which the app
// reads the custom key-value pairs.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public Map<String, String> extra;
}
