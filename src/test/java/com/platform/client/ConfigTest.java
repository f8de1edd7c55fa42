/*
 * Checks that getInstances throws NoConfigError before any config call, and returns an instance
 * once config has been given only an account and password.
 */
package com.platform.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * 配置测试：本类在自己的JVM中运行，开始时尚未调用config
 */
public class ConfigTest {

	@Test
	public void getInstancesNeedsConfig() throws Exception {
		try {
			RestfulClient.getInstances();
			fail("未配置时应抛出NoConfigError");
		} catch (NoConfigError e) {
		}
		RestfulClient.config("admin", "123456");
		assertNotNull(RestfulClient.getInstances());
	}
}
