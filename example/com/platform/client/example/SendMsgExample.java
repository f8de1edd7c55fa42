/*
 * Sets up RestfulClient from the first three arguments, sends the fourth and fifth as numbers and
 * text, then prints the result code, message and body.
 */
package com.platform.client.example;

import com.platform.client.RestfulClient;
import com.platform.client.Result;

/**
 * 示例：发送短信并打印结果
 * 用法：SendMsgExample 平台地址 登录账号 登录密码 手机号(多个用半角逗号隔开) 短信内容
 */
public class SendMsgExample {

	public static void main(String[] args) throws Exception {
		RestfulClient.config(args[0], args[1], args[2]);
		Result result = RestfulClient.getInstances().sendMsg(args[3], args[4]);
		System.out.println(result.resultCode + " " + result.resultMsg + " " + result.resultBody);
	}
}
