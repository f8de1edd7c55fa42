/*
 * Runs each RestfulClient service against a PlatformServer on the loopback address, and also
 * covers a wrong password, a server restart, a changed account and a lost connection. The client's
 * configuration is static, so start() rebuilds the server and calls config again before every
 * test.
 */
package com.platform.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.platform.stub.PlatformServer;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 各服务经RestfulClient调用本机的平台替身
 */
public class RestfulClientTest {

	private PlatformServer server;

	private RestfulClient client;

	@Before
	public void start() throws Exception {
		// Port 0 makes the system pick a free port, and url() reports the port it chose.
		server = new PlatformServer(0, "admin", "123456");
		RestfulClient.config(server.url(), "admin", "123456");
		client = RestfulClient.getInstances();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static void assertSuccess(Result result) {
		// The server's message becomes the assertion text, so a failed call shows why it failed.
		assertEquals(result.resultMsg, ResultCode.SUCCESS, result.resultCode);
		assertNotNull(result.resultBody);
	}

	@Test
	public void sendMsg() throws Exception {
		assertSuccess(client.sendMsg("13800000000,13900000000", "您好"));
	}

	@Test
	public void sendAndCheckAliMsg() throws Exception {
		Result sent = client.sendAliMsg("15900000000,15911111111", "阿里短信", "SMS_2000000", "{\"code\":\"123\"}", null, null);
		assertSuccess(sent);
		// The body returned by sendAliMsg is sent back as the receipt ID and looked up for the
		// second of the two numbers.
		Result status = client.checkAliMsg((String) sent.resultBody, "15911111111");
		assertSuccess(status);
		assertEquals("SMS_2000000", ((Map<?, ?>) status.resultBody).get("templateCode"));
	}

	@Test
	public void sendAndCheckZWSms() throws Exception {
		Result template = client.sendZWTemplateSms("15900000000", "T01", "3866,张三", "S01", "01");
		Result custom = client.sendZWCustomSms("15900000000", "签名", "自定义内容", "S01", "01");
		assertSuccess(template);
		assertSuccess(custom);
		Result status = client.checkZWSmsStatus((String) template.resultBody, "15900000000");
		assertSuccess(status);
		assertEquals("3866,张三", ((Map<?, ?>) status.resultBody).get("templateParam"));
		status = client.checkZWSmsStatus((String) custom.resultBody, "15900000000");
		assertSuccess(status);
		assertEquals("自定义内容", ((Map<?, ?>) status.resultBody).get("content"));
	}

	@Test
	public void callService() throws Exception {
		assertSuccess(client.callService("000000", "{\"mobiles\":\"13800000000\",\"content\":\"您好\"}"));
	}

	@Test
	public void wrongPasswordFailsLogin() throws Exception {
		RestfulClient.config(server.url(), "admin", "wrong");
		assertLoginFails("登录失败:账号或密码错误");
	}

	@Test
	public void logsInAgainAfterServerRestart() throws Exception {
		assertSuccess(client.sendMsg("13800000000", "重启前"));
		int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/api", "$1"));
		server.stop();
		server = new PlatformServer(port, "admin", "123456");
		assertSuccess(client.sendMsg("13800000000", "重启后"));
	}

	@Test
	public void changedAccountLogsInAgain() throws Exception {
		assertSuccess(client.sendMsg("13800000000", "您好"));
		RestfulClient.config(server.url(), "other", "123456");
		assertLoginFails("登录失败:账号或密码错误");
		RestfulClient.config(server.url(), "admin", "123456");
		assertSuccess(client.sendMsg("13800000000", "您好"));
		// getInstances with an account and password is expected to use that account instead of the
		// configured one, so the login fails again.
		client = RestfulClient.getInstances("other", "123456");
		assertLoginFails("登录失败:账号或密码错误");
	}

	@Test
	public void lostServerThrowsIOException() throws Exception {
		assertSuccess(client.sendMsg("13800000000", "您好"));
		server.stop();
		try {
			client.sendMsg("13800000000", "您好");
			fail("应抛出IOException");
		} catch (IOException e) {
		}
	}

	private void assertLoginFails(String message) {
		try {
			client.sendMsg("13800000000", "您好");
			fail("应登录失败");
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}
