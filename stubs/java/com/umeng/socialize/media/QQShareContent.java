// Stand-in for Umeng social's QQShareContent (share): what is shared to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
