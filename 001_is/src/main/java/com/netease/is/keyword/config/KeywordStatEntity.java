/*
 * Serializes the hit-count map once, in the constructor, and keeps the bytes. The HTTP client can
 * then write the same body any number of times and knows its length up front.
 */
package com.netease.is.keyword.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * 敏感词统计数据请求体：以Java序列化写出的 Map&lt;String, Integer&gt;，可重复发送
 */
public class KeywordStatEntity implements RequestEntity {
	private final byte[] content;

	public KeywordStatEntity(Map<String, Integer> data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(data);
			oos.close();
		} catch (IOException e) {
			// ByteArrayOutputStream does no real I/O, so an IOException here comes from
			// serialization itself, for example a Map implementation that is not Serializable. It
			// is rethrown unchecked because the constructor declares no exceptions.
			throw new IllegalStateException("序列化敏感词统计数据失败", e);
		}
		content = bytes.toByteArray();
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public void writeRequest(OutputStream out) throws IOException {
		out.write(content);
		out.flush();
	}

	@Override
	public long getContentLength() {
		// The exact byte count, which the client can send as the request's content length.
		return content.length;
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}
}
