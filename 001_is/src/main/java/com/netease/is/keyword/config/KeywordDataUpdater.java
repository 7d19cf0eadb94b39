/*
 * Fetches keyword data for one product target from the configured server by HTTP POST and builds a
 * TargetKeywordChecker from it; it also posts keyword statistics back. A single HttpClient, with a
 * multithreaded connection manager and credentials from KeywordConfigManager, is created once in
 * the singleton constructor. updateChecker calls postRequest, which reads a TargetKeywordData from
 * the response through a class-name filter and substitutes an SC_NULL placeholder on any failure.
 * updateChecker returns null unless that data reports a successful update.
 */
package com.netease.is.keyword.config;

import com.netease.is.commons.utils.DateTimeUtils;
import com.netease.is.keyword.TargetKeywordChecker;
import com.netease.is.keyword.remote.TargetKeywordData;
import com.netease.is.keyword.utils.KeywordUtils;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.URI;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

public class KeywordDataUpdater {
	private static final Logger logger = Logger.getLogger(KeywordDataUpdater.class);
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int SOCKET_TIMEOUT = 5000;
	private HttpClient client = null;

	private static class SingletonHolder {
		public static KeywordDataUpdater instance = new KeywordDataUpdater();
	}

	public static KeywordDataUpdater getInstance() {
		return SingletonHolder.instance;
	}

	// 设置用户名、密码、超时时间
	private KeywordDataUpdater() {
		String authUser = KeywordConfigManager.getInstance().getAuthUser();
		String authPassword = KeywordConfigManager.getInstance().getAuthPassword();
		MultiThreadedHttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
		httpConnectionManager.getParams().setConnectionTimeout(SOCKET_TIMEOUT);
		httpConnectionManager.getParams().setSoTimeout(SOCKET_TIMEOUT);
		client = new HttpClient(httpConnectionManager);
		// 用户名、密码只发给配置的关键字服务器
		URI server = URI.create(KeywordConfigManager.getInstance().getApiURL());
		client.getState().setCredentials(new AuthScope(server.getHost(), server.getPort()), new UsernamePasswordCredentials(authUser, authPassword));

	}

    /**
     * 上传敏感词统计信息
     */
    public void submitStatData(Map<String, Integer> data) {
        // 发请求
        PostMethod post = new PostMethod(KeywordConfigManager.getInstance().getStatApiURL());
        post.addParameter("hostInfo", getHostInfo());
        // Failures are only logged, and the size line below is written whatever the outcome.
        post.setRequestEntity(new KeywordStatEntity(data));
        try {
            int status = client.executeMethod(post);
            if (status != HttpStatus.SC_OK) {
                logger.warn("提交敏感词统计数据失败!status=" + status);
            }
        } catch (Exception e) {
            logger.error("提交敏感词统计数据失败!", e);
        } finally {
            post.releaseConnection();
        }
        logger.info(String.format("提交敏感词审核结果数据, size=%s", data.size()));
    }

	private TargetKeywordData postRequest(String productKey, String levels, int targetId, boolean pinyinEnabled, long lastModifiedTime) {
		String hostInfo = getHostInfo();
		// 发请求
		PostMethod post = new PostMethod(KeywordConfigManager.getInstance().getApiURL());
		post.addParameter("hostInfo", hostInfo);
		post.addParameter("productKey", productKey);
		post.addParameter("levels", levels);
		post.addParameter("targetId", String.valueOf(targetId));
		post.addParameter("pinyinEnabled", String.valueOf(pinyinEnabled));
		post.addParameter("lastModifiedTime", String.valueOf(lastModifiedTime));
		// Lets HttpClient answer authentication challenges with the credentials set in the
		// constructor.
		post.setDoAuthentication(true);
		ObjectInputStream ois = null;
		TargetKeywordData data = null;
		try {
			int status = client.executeMethod(post);
			if (status != HttpStatus.SC_OK) {
				logger.warn("刷新敏感词失败!status=" + status);
			} else {
				// 从响应体中读取返回的对象
				ois = new ObjectInputStream(post.getResponseBodyAsStream()) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isAcceptedClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "unexpected class in keyword data");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						for (String name : interfaces) {
							if (!isAcceptedClass(name)) {
								throw new InvalidClassException(name, "unexpected class in keyword data");
							}
						}
						return super.resolveProxyClass(interfaces);
					}
				};
				// A wrong root type throws ClassCastException, which is caught the same way.
				data = (TargetKeywordData) ois.readObject();
				
			}
		} catch (Exception e) {
			logger.warn("刷新敏感词失败, url=" + KeywordConfigManager.getInstance().getApiURL(), e);
		} finally {
			KeywordUtils.closeQuietly(ois);
			post.releaseConnection();
		}
		
		// Callers never get null: a non-200 status, an exception or a failed read all produce
		// status SC_NULL.
		if (data == null) {
			data = new TargetKeywordData();
			data.setStatus(TargetKeywordData.SC_NULL);
		}
		return data;
	}

	public TargetKeywordChecker updateChecker(String productKey, String levels, int targetId, boolean pinyinEnabled, long lastModifiedTime) {
		long start = System.currentTimeMillis();
		TargetKeywordData data = postRequest(productKey, levels, targetId, pinyinEnabled, lastModifiedTime);
		// A "no need" result is logged only at debug and an error at error level; both return
		// null, so no checker is built.
		if (! data.isUpdateOk()) {
			if (data.isNoNeed() && logger.isDebugEnabled()) {
				logger.debug(String.format("敏感词刷新, status=%s, product=%s, tid=%s, lvl=%s, pinyin=%s, lmt=%s",
				data.getStatus(), productKey, targetId, levels, pinyinEnabled,
				DateTimeUtils.format(lastModifiedTime)));
			} else if (data.isError()) {
				logger.error(String.format("敏感词刷新失败, status=%s, product=%s, tid=%s, lvl=%s, pinyin=%s, lmt=%s",
				data.getStatus(), productKey, targetId, levels, pinyinEnabled,
				DateTimeUtils.format(lastModifiedTime)));
			}
			return null;
		}
		
		// network covers the request and deserialisation; build covers only constructing the
		// checker.
		long network = System.currentTimeMillis() - start;
		start = System.currentTimeMillis();
		TargetKeywordChecker checker = new TargetKeywordChecker(data.getKeywords(), data.getKeywordSets());
		checker.setProductId(data.getProductId());
		checker.setTargetId(data.getTargetId());
		// The pinyin flag comes from the caller's argument, not from the response.
		checker.setPinyinEnabled(pinyinEnabled);
		checker.setTargetName(data.getTargetName());
		checker.setLastModifiedTime(data.getLastModifiedTime());
		long build = System.currentTimeMillis() - start;
		logger.info(String.format("product=%s, tid=%s, keywords=%s, set=%s, lmt=%s, net=%sms, build=%sms",
		productKey, targetId, data.getKeywords().size(), data.getKeywordSets().size(),
		DateTimeUtils.format(data.getLastModifiedTime()), network, build));
		return checker;
	}

	/**
	 * Strips array prefixes and accepts primitive codes such as "[I"→"I". It unwraps "L…;"
	 * descriptors and then allows only java.lang, java.util, java.math and the application's own
	 * package tree. Example: "[Ljava.lang.String;" → "Ljava.lang.String;" → "java.lang.String",
	 * which is accepted.
	 */
	private static boolean isAcceptedClass(String className) {
		String name = className;
		while (name.startsWith("[")) {
			name = name.substring(1);
		}
		if (name.length() == 1) {
			return true;
		}
		if (name.startsWith("L") && name.endsWith(";")) {
			name = name.substring(1, name.length() - 1);
		}
		return name.startsWith("java.lang.") || name.startsWith("java.util.")
				|| name.startsWith("java.math.") || name.startsWith("com.netease.is.");
	}

	/**
	 * Falls back to "unknown" when the local host lookup fails.
	 */
	private String getHostInfo() {
		String hostInfo = "unknown";
		try {
			InetAddress inet = InetAddress.getLocalHost();
			hostInfo = inet.getHostName() + "@" + inet.getHostAddress() + ", ver="
			+ KeywordConfigManager.getInstance().getVersion();
		} catch (Exception e) {
			logger.debug("无法获得主机名或ip地址.");
		}
		return hostInfo;
	}

}
