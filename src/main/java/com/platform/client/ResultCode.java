/*
 * String status codes compared with a Result's resultCode. RestfulClient accepts a login only on
 * SUCCESS. On CODE_FAIL, which its send method also returns for any non-200 HTTP reply, it logs in
 * again and retries the query once.
 */
package com.platform.client;

/**
 * Codes are strings, so MSG_TOO_LARGE keeps its leading zero and comparisons must use equals.
 */
public class ResultCode {
	/**失败*/
	public static final String FAIL = "0";
	/**成功*/
	public static final String SUCCESS = "1";
	/**参数错误*/
	public static final String PARAMS_ERROR = "2";
	/**Token错误*/
	public static final String ACCESS_TOKEN_ERROR = "11";
	/**错误的状态码*/
	public static final String CODE_FAIL = "12";
	/**未登录*/
	public static final String NOT_LOGGED_ON = "13";
	/**密码发生错误*/
	public static final String PWD_FAIL = "14";
	
	/**
	 * 400	客户端请求中的语法错误。
	 */
	public static final String BAD_REQUEST = "400";
	/**
	 * 401	您没有权限访问该资源，或是认证信息有错误。
	 */
	public static final String UNAUTHORIZED = "401";
	/**
	 * 403	禁止，没有权限访问该API。
	 */
	public static final String FORBIDDEN = "403";
	/**
	 * 404	找不到资源。
	 */
	public static final String NOT_FOUND = "404";
	/**
	 * 009请求消息过大
	 */
	public static final String MSG_TOO_LARGE = "009";
	/**
	 * 500	系统内部错误。
	 */
	public static final String INTERNAL_SERVER_ERROR = "500";
}
