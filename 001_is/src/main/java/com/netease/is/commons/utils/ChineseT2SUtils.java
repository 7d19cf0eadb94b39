/*
 * Maps traditional Chinese characters to simplified ones one char at a time, using a table the
 * static block loads once from a classpath dictionary. Characters with no entry pass through
 * unchanged, so the string result always has the input's length.
 */
package com.netease.is.commons.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 中国繁简体转换工具类
 *
 */
public class ChineseT2SUtils {

    private static final Logger logger = Logger.getLogger(ChineseT2SUtils.class);
    // 字典文件文本
    private static final String DICT_FILE_NAME = "/resourcesv2/t2s-dict.txt";
    // keys为繁体字; values为对应简体字
    private static Map<Character, Character> t2sMap = new HashMap<Character, Character>(3500, 1.0f);
    static {
        InputStream dictIns = ChineseT2SUtils.class.getResourceAsStream(DICT_FILE_NAME);
        BufferedReader dictReader = null;
        try {
            dictReader = new BufferedReader(new InputStreamReader(dictIns, "UTF-8"));
            String line = "";
            while((line = dictReader.readLine()) != null) {
                if (line.startsWith("#")) continue;
                // Only lines exactly three chars long are used: the first char is traditional, the
                // third is simplified and the middle one is ignored. If a traditional char
                // repeats, the last line's value is kept.
                if (line.length() == 3) {
                    // 格式为: 第1个字符为繁体字, 第3个字符为简体字
                    t2sMap.put(line.charAt(0), line.charAt(2));
                }
            }
        } catch(Exception e) {
            logger.error("####### 加载繁体转简体字典文件失败! ######", e);
        } finally {
            CloseUtils.closeQuietly(dictReader);
        }
        logger.info(String.format("加载繁简体字典数据完成! t2s-dict=[%s].", t2sMap.size()));
    }

    private ChineseT2SUtils() {
    // do nothing
    }

    /**
     * 将输入字符串中的繁体字转换成简体字
     * @param input
     * @return
     */
    public static String toSimplifiedChinese(String input) {
        if (input == null) {
            return null;
        }
        // Works on a copy of the chars; a character outside the BMP is two chars here, and each is
        // looked up on its own.
        char[] inputArray = input.toCharArray();
        for(int i = 0; i < inputArray.length; i++) {
            char from = inputArray[i];
            Character to = t2sMap.get(from);
            if (to != null) {
                inputArray[i] = to;
            }
        }
        return new String(inputArray);
    }

    /**
     * 将输入的繁体字转换成简体字
     * @param input
     * @return
     */
    public static char toSimplifiedChinese(char input) {
        Character ch = t2sMap.get(input);
        return ch == null ? input:ch;
    }
}
