// Stand-in for Umeng social's WeiXinShareContent (share): what is shared to WEIXIN.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
