// Stand-in for Umeng social's BaseShareContent (share): what is shared to one platform. The stand-in
// platforms post nowhere, so the content is not kept.
package com.umeng.socialize.media;

public class BaseShareContent {
	public void setShareContent(String text) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareMedia(UMImage image) {
	}

	public void setShareImage(UMImage image) {
	}
}
