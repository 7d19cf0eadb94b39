/*
 * Loads the keyword client settings from two classpath properties resources, with the second
 * overriding the first. Each "<instance>.appid" key becomes a ProductCheckerConfig for that
 * instance. The single instance is built on the first call to getInstance, when the holder class
 * is initialised. The accessors read the server, credentials, version and intervals straight from
 * the merged properties. Load and parse failures are only logged, so a missing resource leaves the
 * other values or an empty config map.
 */
package com.netease.is.keyword.config;

import com.netease.is.keyword.utils.KeywordUtils;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * 读取系统初始配置
 */
public class KeywordConfigManager {
	private static final Logger logger = Logger.getLogger(KeywordConfigManager.class);
	private static String DEFAULT_CONFIG = "/antispam-keyword-default.properties";
	private static String CONFIG_FILE = "/antispam-keyword.properties";
	private static final String updateAPI = "http://%s/api/client/update.html";
    private static final String submitAPI = "http://%s/api/client/submit.html";
	private Map<String, ProductCheckerConfig> configMap = new HashMap<String, ProductCheckerConfig>();
	private Properties properties = null;

	private static class SingletonHolder {
		public static KeywordConfigManager instance = new KeywordConfigManager();
	}

	private KeywordConfigManager() {
		properties = new Properties();
		// 读取默认配置
		try (InputStream in = KeywordConfigManager.class.getResourceAsStream(DEFAULT_CONFIG)) {
			properties.load(in);
		} catch (Exception e) {
			logger.error("加载配置文件失败, file=" + DEFAULT_CONFIG, e);
		}
		if (logger.isDebugEnabled()) {
			// 输出前隐藏密码
			Properties masked = new Properties();
			// Masks a copy, so the real password stays in properties.
			masked.putAll(properties);
			if (masked.containsKey("keyword.api.password")) {
				masked.setProperty("keyword.api.password", "******");
			}
			logger.debug(masked.toString());
		}
		
		// 读取配置文件
		Properties extraConfig = new Properties();
		try (InputStream in = KeywordConfigManager.class.getResourceAsStream(CONFIG_FILE)) {
			extraConfig.load(in);
		} catch (Exception e) {
			logger.error("读取配置文件失败, file=" + CONFIG_FILE, e);
		}
		// Entries from the second resource replace same-named defaults.
		properties.putAll(extraConfig);

		// 遍历所有实例
		try {
			Enumeration<?> propertyNames = properties.propertyNames();
			while (propertyNames.hasMoreElements()) {
				String key = (String) propertyNames.nextElement();
				// Accepts a single dot-free segment before ".appid": "default.appid" gives
				// instance "default", while "a.b.appid" does not match.
				if (key.matches("^[^\\.]+\\.appid$")) {
					String instanceName = getInstanceName(key);
					ProductCheckerConfig pcc = configMap.get(instanceName);
					if (pcc == null) {
						pcc = new ProductCheckerConfig();
						configMap.put(instanceName, pcc);
					}
					pcc.setInstanceName(instanceName);
					pcc.setAppId(StringUtils.trim(properties.getProperty(key)));
					pcc.setLoadLevels(StringUtils.trim(properties.getProperty(instanceName + ".load.level")));
					pcc.setPinyinEnabled("true".equals(StringUtils.trim(properties.getProperty(instanceName + ".pinyin.enable"))));
					// A missing or non-numeric target becomes -1.
					pcc.setDefaultTargetId(NumberUtils.toInt(properties.getProperty(instanceName + ".target"), -1));
					for (String name : properties.stringPropertyNames()) {
						// Each "<instance>.target.<name>" key maps name to id; for example,
						// "default.target.comment=5" adds comment→5.
						if (name.startsWith(instanceName + ".target.")) {
							pcc.addTargetNameMap(name.replace(instanceName + ".target.", ""), NumberUtils.toInt(properties.getProperty(name), -1));
						}
					}
					// Invalid levels are only logged; the config stays in configMap.
					if (!KeywordUtils.isValidLevels(pcc.getLoadLevels())) {
						logger.error(String.format("加载级别配置错误, instance=%s, levels=%s", instanceName, pcc.getLoadLevels()));
					}
					if(logger.isDebugEnabled()) logger.debug(instanceName+": "+pcc);
				}
			}
		} catch (Exception e) {
			logger.error("解析配置文件失败, file=" + CONFIG_FILE, e);
		}
	}

	/**
	 * Returns the text before the first dot. It is only called on keys already matched above, so
	 * group(1) exists.
	 */
	private String getInstanceName(String key) {
		Matcher m = Pattern.compile("^([^\\.]+).+$").matcher(key);
		m.matches();
		return m.group(1);
	}

	public static KeywordConfigManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * If keyword.server is absent, String.format inserts "null" as the host.
	 */
	public String getApiURL() {
		String server = properties.getProperty("keyword.server");
		return String.format(updateAPI, server);
	}

    public String getStatApiURL() {
        String server = properties.getProperty("keyword.server");
        return String.format(submitAPI, server);
    }

    public String getVersion() {
        return properties.getProperty("keyword.version");
    }

	public String getAuthUser() {
		return properties.getProperty("keyword.api.user");
	}

	public String getAuthPassword() {
		return properties.getProperty("keyword.api.password");
	}

    public ProductCheckerConfig getProductConfig(String instanceName) {
		return configMap.get(instanceName);
	}

	/**
	 * Returns 2 when the property is missing or not a number.
	 */
	public int getRefreshIntervalInMin() {
		return NumberUtils.toInt(
				properties.getProperty("keyword.intervalInMin"), 2);
	}
	
	/**
	 * Returns 30 when the property is missing or not a number.
	 */
	public int getStatIntervalInMin() {
		return NumberUtils.toInt(
				properties.getProperty("keyword.statIntervalInMin"), 30);
	}

	public static void main(String[] args) {
		logger.info("default.appid".matches("^([^\\.]+)\\.appid$"));
		KeywordConfigManager instance = getInstance();
		Enumeration<?> propertyNames = instance.properties.propertyNames();
		while (propertyNames.hasMoreElements()) {
			String propertyName = (String) propertyNames.nextElement();
			String propertyValue = "keyword.api.password".equals(propertyName) ? "******" : instance.properties.getProperty(propertyName);
			logger.info(propertyName + "=" + propertyValue);
		}
		logger.info(getInstance().getApiURL());
		logger.info(getInstance().getAuthUser());
		logger.info(getInstance().getAuthPassword() != null ? "******" : null);
		logger.info(getInstance().getRefreshIntervalInMin());
		logger.info(getInstance().getVersion());
	}
}
