/*
 * A plain holder for one platform call's code, message and body; the constructor leaves resultBody
 * null until the caller sets it.
 */
package com.platform.client;

/**
 * 平台调用结果
 * 
 *
 */
public class Result {
	/** 结果码，见ResultCode */
	public String resultCode;
	/** 结果说明 */
	public String resultMsg;
	/** 结果内容，登录时为check no */
	public Object resultBody;

	public Result(String resultCode, String resultMsg) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}
}
