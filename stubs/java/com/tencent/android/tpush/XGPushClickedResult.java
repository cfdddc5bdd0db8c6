/*
 * Stand-in for the Tencent XG push SDK's click result: the custom content of the clicked push.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private String customContent;

	public XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
