/*
 * Stand-in for the QQ SDK's error (the SDK is not served by a registry).
 */
package com.tencent.tauth;

public class UiError {
	public String errorDetail;

	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
