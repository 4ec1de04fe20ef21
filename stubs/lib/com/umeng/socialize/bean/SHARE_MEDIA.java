// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, SMS, EMAIL, MORE,
    FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM, GOOGLEPLUS, YNOTE, EVERNOTE
}
