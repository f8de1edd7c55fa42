package com.platform.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.platform.client.Result;
import com.platform.client.ResultCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 平台服务端的替身(stand-in)：真正的平台服务器在此无法获得，本类在本机回环地址上代替它，供测试与示例使用。
 * 提供 /api/login 与 /api/query；短信运营商不重建，收到的短信只按号码记录在内存中，不真正下发。
 * 用法：PlatformServer 端口 登录账号 登录密码
 */
public class PlatformServer {

	private final Gson gson = new Gson();

	private final HttpServer server;

	private final String loginName;

	private final String loginPwd;

	/* 本服务发出的check no */
	private final Set<String> checkNos = ConcurrentHashMap.newKeySet();

	/* 已发送的短信："发送服务Id/回执ID/号码" -> 请求内容 */
	private final Map<String, JsonObject> sent = new ConcurrentHashMap<>();

	public PlatformServer(int port, String loginName, String loginPwd) throws IOException {
		this.loginName = loginName;
		this.loginPwd = loginPwd;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/login", exchange -> reply(exchange, login(read(exchange))));
		server.createContext("/api/query", exchange -> reply(exchange, query(read(exchange))));
		server.start();
	}

	/** 平台地址，供RestfulClient.config使用 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	public void stop() {
		server.stop(0);
	}

	private Result login(JsonObject request) {
		if (!loginName.equals(text(request, "loginName")) || !loginPwd.equals(text(request, "loginPwd")))
			return new Result(ResultCode.PWD_FAIL, "账号或密码错误");
		String checkNo = UUID.randomUUID().toString();
		checkNos.add(checkNo);
		return result("登录成功", checkNo);
	}

	private Result query(JsonObject request) {
		if (!checkNos.contains(text(request, "checkno")))
			return new Result(ResultCode.CODE_FAIL, "check no无效，请重新登录");
		JsonObject content = JsonParser.parseString(text(request, "requestContext")).getAsJsonObject();
		String serviceId = text(request, "serviceId");
		switch (serviceId == null ? "" : serviceId) {
		case "000000":
			return send(serviceId, content, text(content, "mobiles"));
		case "1001":
		case "1003":
			return send(serviceId, content, text(content, "phoneNumbers"));
		case "1002":
			return check("1001", content);
		case "1004":
			return check("1003", content);
		default:
			return new Result(ResultCode.NOT_FOUND, "服务不存在:" + serviceId);
		}
	}

	/* 按号码记录短信，返回回执ID */
	private Result send(String serviceId, JsonObject content, String numbers) {
		if (numbers == null || numbers.trim().isEmpty())
			return new Result(ResultCode.PARAMS_ERROR, "缺少手机号");
		String biz = UUID.randomUUID().toString();
		for (String number : numbers.split(","))
			sent.put(serviceId + "/" + biz + "/" + number.trim(), content);
		return result("发送成功", biz);
	}

	/* 查询某回执ID下发给某号码的短信 */
	private Result check(String sendServiceId, JsonObject content) {
		JsonObject message = sent.get(sendServiceId + "/" + text(content, "biz") + "/" + text(content, "phoneNumber"));
		if (message == null)
			return new Result(ResultCode.PARAMS_ERROR, "回执ID或号码不存在");
		return result("已记录", message);
	}

	private static Result result(String msg, Object body) {
		Result result = new Result(ResultCode.SUCCESS, msg);
		result.resultBody = body;
		return result;
	}

	private static String text(JsonObject json, String name) {
		JsonElement value = json.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static JsonObject read(HttpExchange exchange) throws IOException {
		return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private void reply(HttpExchange exchange, Result result) throws IOException {
		byte[] body = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		PlatformServer server = new PlatformServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("平台替身已启动: " + server.url());
	}
}
