/*
 * Stand-in for the WeChat open SDK's web page object (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
