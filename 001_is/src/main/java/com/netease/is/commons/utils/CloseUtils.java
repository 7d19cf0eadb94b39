/*
 * Closes a Reader without throwing. A null reader is skipped and any IOException from close is
 * swallowed, so cleanup in a finally block needs no nested try.
 */
package com.netease.is.commons.utils;

import java.io.IOException;
import java.io.Reader;

/**
 * 资源关闭工具类
 */
public class CloseUtils {

    /**
     * 安静地关闭Reader, 忽略null和IOException
     * @param reader
     */
    public static void closeQuietly(Reader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }
}
