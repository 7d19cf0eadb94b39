/*
 * Checks the singleton configuration's URLs, credentials, refresh and statistics intervals and
 * version, then the settings of one product.
 */
package com.netease.is.keyword.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeywordConfigManagerTest {

    @Test
    public void readsDefaultsThenCallerSettings() {
        KeywordConfigManager config = KeywordConfigManager.getInstance();
        assertEquals("http://localhost:8089/api/client/update.html", config.getApiURL());
        assertEquals("http://localhost:8089/api/client/submit.html", config.getStatApiURL());
        assertEquals("demo", config.getAuthUser());
        assertEquals("secret", config.getAuthPassword());
        // 调用方配置覆盖默认值, 未配置的取默认值
        assertEquals(5, config.getRefreshIntervalInMin());
        assertEquals(30, config.getStatIntervalInMin());
        // The version string also serves as the failure message; it must begin with digits, a dot
        // and digits.
        assertTrue(config.getVersion(), config.getVersion().matches("\\d+\\.\\d+.*"));

        // A name with no product section gives null, as for keyword below. For demo, the target
        // name forum maps to 102, and an unknown target name gives null rather than the default
        // 101.
        ProductCheckerConfig product = config.getProductConfig("demo");
        assertEquals("demo", product.getInstanceName());
        assertEquals("demo-app", product.getAppId());
        assertEquals("suspect,serious,fatal", product.getLoadLevels());
        assertTrue(product.isPinyinEnabled());
        assertEquals(101, product.getDefaultTargetId());
        assertEquals(Integer.valueOf(102), product.getTargetId("forum"));
        assertNull(product.getTargetId("blog"));
        assertNull(config.getProductConfig("keyword"));
    }
}
