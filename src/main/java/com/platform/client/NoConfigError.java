/*
 * Checked exception that RestfulClient.getInstances() throws while the login name or password is
 * null.
 */
package com.platform.client;

/**
 * 尚未初始化平台参数异常
 * 
 *
 */
public class NoConfigError  extends Exception{
	private static final long serialVersionUID = 1L;

	public NoConfigError() {
		super("请先初始化配置:调用RestfulClient的config方法");
	}
}
