// Stand-in for Umeng social's SinaShareContent (share): what is shared to SINA.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
