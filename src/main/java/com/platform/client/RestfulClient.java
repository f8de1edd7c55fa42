package com.platform.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * restful接口客户端
 * 
 *
 */
public class RestfulClient {
	
	private static RestfulClient restfulClient;
	
	private static String URL = "http://10.102.2.33:8280/api";
	
	private static final String SENDMSG_SERVICEID = "000000";		//发送短信的服务Id
	
	private static final String SEND_ALI_MESSAGE_SERVICEID = "1001";	//阿里短信服务模板消息发送
	
	private static final String CHECK_ALI_MESSAGE_SERVICEID = "1002";	//阿里短信发送状态查询
	
	private static final String ZW_SEND_SMS_SERVICEID = "1003";	//助网通发送短信
	
	private static final String ZW_CHECK_SEND_STATUS_SERVICEID = "1004";	//助网通查询短信发送状态
	
	/* 登录成功后平台返回的checkno */
	private static String CHECK_NO;
	
	/* checkno最后的登录时间，超过DELAY需要重新登录 */
	private static long LASTTIME;
	
	
	/** check no失效判断延迟值(毫秒)，默认3分钟 */
	private static long DELAY = 1000*60*3;
	
	private static String loginName;
	
	private static String loginPwd;
	
	/**
	 * 配置基本参数
	 * @param loginName	登录账号，由平台分配
	 * @param loginPwd	登录密码，由平台分配
	 */
	public static void config(String loginName,String loginPwd){
		config(null,loginName,loginPwd,null);
	}
	
	/**
	 * 配置基本参数
	 * @param loginName	登录账号，由平台分配
	 * @param loginPwd	登录密码，由平台分配
	 * @param delay		check no失效判断延迟值(毫秒)
	 */
	public static void config(String loginName,String loginPwd,Long delay){
		config(null,loginName,loginPwd,delay);
	}
	
	/**
	 * 配置基本参数
	 * @param url		平台地址
	 * @param loginName	登录账号，由平台分配
	 * @param loginPwd	登录密码，由平台分配
	 */
	public static void config(String url,String loginName,String loginPwd){
		config(url,loginName,loginPwd,null);
	}
	
	/**
	 * 配置基本参数
	 * @param url		平台地址
	 * @param loginName	登录账号，由平台分配
	 * @param loginPwd	登录密码，由平台分配
	 * @param delay		check no失效判断延迟值(毫秒)
	 */
	public static synchronized void config(String url,String loginName,String loginPwd,Long delay){
		// Any change of login name, including to null, drops the cached check no so the next call
		// logs in again. Re-configuring the same name with a new password keeps the old check no.
		if(loginName == null || !loginName.equals(RestfulClient.loginName))CHECK_NO = null;	//换账号需重新登录
		// A null or blank url keeps the previous address.
		if(url != null && !url.trim().equals("")){
			URL = url;
		}
		RestfulClient.loginName = loginName;
		RestfulClient.loginPwd = loginPwd;
		// A null, zero or negative delay keeps the previous value.
		if(delay != null && delay > 0)DELAY = delay;
	}
	
	/**
	 * 获取实例
	 * @throws NoConfigError 尚未配置登录账号或密码
	 */
	public static synchronized RestfulClient getInstances() throws NoConfigError{
		// Only this overload enforces configuration, and the instance is created lazily once and
		// shared.
		if(loginName == null || loginPwd == null)throw new NoConfigError();
		if(restfulClient == null)
			restfulClient = new RestfulClient();
		return restfulClient;
	}
	
	/**
	 * 获取实例
	 * @param loginName	登录账号，由平台分配
	 * @param loginPwd	登录密码，由平台分配
	 * @throws NoConfigError 
	 */
	public static synchronized RestfulClient getInstances(String loginName,String loginPwd)throws NoConfigError{
		if(restfulClient == null)
			restfulClient = new RestfulClient();
		// Unlike config, this overload sets credentials without checking for null and leaves URL
		// and DELAY unchanged.
		if(loginName == null || !loginName.equals(RestfulClient.loginName))CHECK_NO = null;	//换账号需重新登录
		RestfulClient.loginName = loginName;
		RestfulClient.loginPwd = loginPwd;
		return restfulClient;
	}
	
	private RestfulClient(){
	}
	
	private Gson gson = new Gson();
	
	/**
	 * 调用平台服务
	 * @param serviceId 服务Id
	 * @param requestContent 请求内容
	 * @return 调用结果
	 * @throws Exception
	 */
	public Result callService(String serviceId,String requestContent)throws Exception{
		//登录
		synchronized(RestfulClient.class){
			// LASTTIME is set only by login, not by each call. A check no is therefore renewed
			// every DELAY ms even under steady use. With the default DELAY of 180000 ms, a call 3
			// min 1 s after login logs in first.
			if(CHECK_NO == null || CHECK_NO.trim().equals("")
					|| System.currentTimeMillis()-LASTTIME > DELAY ){
				login();
			}
		}
		// The query reads CHECK_NO outside the lock, so a concurrent re-login may swap it between
		// these steps.
		Result back = query(serviceId,requestContent);
		
		// CODE_FAIL also comes back from send for any non-200 HTTP status. So a transport failure
		// triggers a re-login as well. The retry happens once, and its result is returned as is,
		// even if it fails again.
		if(ResultCode.CODE_FAIL.equals(back.resultCode)){
			// This login is unconditional, unlike the time check above.
			synchronized(RestfulClient.class){login();}
			back = query(serviceId,requestContent);
		}
		return back;
	}
	
	/**
	 * 发送短信
	 * @param telephone 手机号，多个手机号用半角逗号隔开
	 * @param content 短信内容
	 * @return 调用结果
	 * @throws Exception
	 */
	public Result sendMsg(String telephone,String content)throws Exception{
		return sendMsg(null, telephone, content);
	}
	
	/**
	 * 发送短信
	 * @param smid 业务编号
	 * @param telephone 手机号，多个手机号用半角逗号隔开
	 * @param content 短信内容
	 * @return 调用结果
	 * @throws Exception
	 */
	public Result sendMsg(String smid,String telephone,String content)throws Exception{
		JsonObject requestContent = new JsonObject();
		requestContent.addProperty("mobiles", telephone);
		requestContent.addProperty("content", content);
		requestContent.addProperty("smid", smid);
		return callService(SENDMSG_SERVICEID, requestContent.toString());
	}
	
	/**
	 * 调用内部服务
	 * @param serviceId 服务Id
	 * @param requestContent 请求内容
	 * @return 调用结果
	 * @throws Exception
	 */
	private Result query(String serviceId,String requestContent)throws Exception{
		JsonObject json = new JsonObject();
		json.addProperty("checkno", CHECK_NO);
		json.addProperty("serviceId", serviceId);
		// The service payload goes in as a string, so it is sent escaped inside this object, not
		// nested as JSON.
		json.addProperty("requestContext", requestContent);
		return send("/query",json.toString());
	}
	
	/**
	 * 登录方法
	 * @throws Exception 登录异常
	 */
	private void login()throws Exception{
		JsonObject json = new JsonObject();
		json.addProperty("loginName", loginName);
		json.addProperty("loginPwd", loginPwd);
		Result back = send("/login",json.toString());
		// Only SUCCESS stores the check no. Every other code throws, and the message carries the
		// platform's resultMsg.
		if(back.resultCode.equals(ResultCode.SUCCESS)){
			CHECK_NO = (String)back.resultBody;
			LASTTIME = System.currentTimeMillis();
		}else{
			throw new Exception("登录失败:"+back.resultMsg);
		}
	}
	
	/**
	 * 发送请求方法
	 * @param url 请求地址
	 * @param requestContent 请求内容
	 * @return 返回结果
	 * @throws IOException
	 */
	private Result send(String url,String requestContent)throws IOException{
		//创建httppost
		HttpPost httpPost = new HttpPost(URL+url);
		httpPost.setHeader("accept", "application/json");
		
		//创建httpclient
		CloseableHttpClient httpClient = HttpClients.createDefault();

		StringEntity stringEntity = new StringEntity(requestContent, ContentType.APPLICATION_JSON); // 解决中文乱码问题
		httpPost.setEntity(stringEntity);
		CloseableHttpResponse response = null;
		try{
			response = httpClient.execute(httpPost);
			// Any other status returns CODE_FAIL below, which callService answers with one
			// re-login and retry.
			if(response.getStatusLine().getStatusCode()==200){
				HttpEntity he = response.getEntity();
				// The response body is decoded as UTF-8 regardless of the charset the server
				// declares.
				String out = EntityUtils.toString(he,"UTF-8");
				return gson.fromJson(out, Result.class);
			}
		}finally{
			try {
				if(response!=null)response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if(httpClient!=null)httpClient.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new Result(ResultCode.CODE_FAIL,"请求失败");
	}
	/**
	 * 发送阿里短信
	 * @param phoneNumbers 短信接收号码 例:"15900000000,15911111111,15922222222"，用半角逗号分隔
	 * @param signName  短信签名名称 例:"阿里短信"
	 * @param templateCode 短信模板ID 例:"SMS_2000000"
	 * @param templateParam 短信模板变量替换JSON串 例:"{\"name\":\"Tom\", \"code\":\"123\"}"
	 * @param upExtendCode 上行短信扩展码，属于预留参数，如果有需要，请提供一个整数字符串 例:90999，无需求可不填
	 * @param outId 外部流水号，属于预留参数，无需求可不填
	 * @return 调用结果
	 * @throws Exception
	 */
	public Result sendAliMsg(String phoneNumbers,String signName,String templateCode,String templateParam,String upExtendCode,String outId)throws Exception{
		JsonObject requestContent = new JsonObject();
		requestContent.addProperty("phoneNumbers", phoneNumbers);
		requestContent.addProperty("signName", signName);
		requestContent.addProperty("templateCode", templateCode);
		requestContent.addProperty("templateParam", templateParam);
		requestContent.addProperty("upExtendCode", upExtendCode);
		requestContent.addProperty("outId", outId);
		return callService(SEND_ALI_MESSAGE_SERVICEID, requestContent.toString());
	}
	
	/**
	 * 查询阿里短信状态
	 * @param biz 发送回执ID 例:abc123^456987，该值与发送短信API的返回参数BizId一致
	 * @param phoneNumber 短信接收号码 例:15900000000
	 * @return 调用结果
	 * @throws Exception
	 */
	public Result checkAliMsg(String biz,String phoneNumber)throws Exception{
		JsonObject requestContent = new JsonObject();
		requestContent.addProperty("biz", biz);
		requestContent.addProperty("phoneNumber", phoneNumber);
		return callService(CHECK_ALI_MESSAGE_SERVICEID, requestContent.toString());
	}
	/**
	 * 助网通发送模板短信
	 * @param phoneNumbers 接收短信的手机号，允许多个，用半角逗号分隔
	 * @param templateCode 签名模板编号
	 * @param templateParam 变量数，用半角逗号分隔，例如："3866,变量2,变量3,变量n"；其中3866表示短信签名
	 * @param serviceId 业务服务编号
	 * @param srcId 扩展号
	 * @return 调用结果
	 * @throws Exception
	 */
	public Result sendZWTemplateSms(String phoneNumbers,String templateCode,String templateParam,String serviceId,String srcId)throws Exception{
		JsonObject requestContent = new JsonObject();
		requestContent.addProperty("phoneNumbers", phoneNumbers);
		requestContent.addProperty("templateCode", templateCode);
		requestContent.addProperty("templateParam", templateParam);
		// This serviceId is a body field for the SMS provider. The platform service id is
		// ZW_SEND_SMS_SERVICEID.
		requestContent.addProperty("serviceId", serviceId);
		requestContent.addProperty("srcId", srcId);
		return callService(ZW_SEND_SMS_SERVICEID, requestContent.toString());
	}
	
	/**
	 * 助网通发送自定义短信
	 * @param phoneNumbers 接收短信的手机号，允许多个，用半角逗号分隔
	 * @param signName 短信签名
	 * @param content 短信内容
	 * @param serviceId 业务服务编号
	 * @param srcId 扩展号
	 * @return 调用结果
	 * @throws Exception
	 */
	public Result sendZWCustomSms(String phoneNumbers,String signName,String content,String serviceId,String srcId)throws Exception{
		JsonObject requestContent = new JsonObject();
		requestContent.addProperty("phoneNumbers", phoneNumbers);
		requestContent.addProperty("signName", signName);
		requestContent.addProperty("content", content);
		requestContent.addProperty("serviceId", serviceId);
		requestContent.addProperty("srcId", srcId);
		// Shares the platform service id with sendZWTemplateSms. Only the body fields differ
		// (signName and content instead of templateCode and templateParam).
		return callService(ZW_SEND_SMS_SERVICEID, requestContent.toString());
	}
	
	/**
	 * 查询助网通短信状态
	 * @param biz 发送回执ID
	 * @param phoneNumber 短信接收号码 例:15900000000
	 * @return 调用结果
	 * @throws Exception
	 */
	public Result checkZWSmsStatus(String biz,String phoneNumber)throws Exception{
		JsonObject requestContent = new JsonObject();
		requestContent.addProperty("biz", biz);
		requestContent.addProperty("phoneNumber", phoneNumber);
		return callService(ZW_CHECK_SEND_STATUS_SERVICEID, requestContent.toString());
	}
	
	
}
