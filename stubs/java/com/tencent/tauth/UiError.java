// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no registry here serves.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
}
