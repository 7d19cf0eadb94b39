/*
 * Converts Chinese text to pinyin by looking up each UTF-16 char in a table that the static block
 * fills once from a classpath text file. The string converter joins the syllables it finds with
 * single spaces. The two-end variant also pads both ends with a space, and the char lookup returns
 * one syllable or null. PinyinKeywordHilighter uses the char lookup and the space-joined string to
 * line keywords up with text. Characters without an entry are dropped from the string results.
 */
package com.netease.is.commons.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ChinesePinyinUtils {

    private static final Logger logger = Logger.getLogger(ChinesePinyinUtils.class);

    private static final String PINYIN_DB = "/resourcesv2/unicode_to_hanyu_pinyin.txt";
    /**
     * Keys are parsed from hex in the data file, but lookups cast a single char, so only entries
     * that fit in one UTF-16 unit can ever match.
     */
    private static Map<Integer, String> pinyinTable = new HashMap<Integer, String>(20400, 1.0f);
    static {
        // 加载拼音数据
        InputStream pyIns = ChinesePinyinUtils.class.getResourceAsStream(PINYIN_DB);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(pyIns, "utf8"));
            String line = null;
            while((line = reader.readLine()) != null) {
                // Each data line is a hex code, a space, then the pinyin; "#" lines are skipped
                // and any fields after the second are ignored.
                if (line.startsWith("#")) continue;
                String[] splits = line.split(" ");
                Integer key = Integer.parseInt(splits[0], 16);
                String pinyin = splits[1];
                pinyinTable.put(key, pinyin);
            }
            logger.info("加载拼音数据完成, uni2py-dict=[" + pinyinTable.size() + "].");
        } catch(Exception e) {
            logger.error("加载拼音数据文件出错!", e);
        } finally {
            CloseUtils.closeQuietly(reader);
        }
    }

    /**
     * 将输入的<code>String</code>转换为以空格为分隔符的拼音字符串
     *
     * @param input
     * @return
     */
    public static String toPinyinString(String input) {
        if (input == null || input.length() == 0) {
            return input;
        }
        StringBuilder ret = new StringBuilder(input.length());
        for(int i = 0; i < input.length(); i++) {
            Integer key = (int) input.charAt(i);
            String pinyin = pinyinTable.get(key);
            if (pinyin != null) {
                // The separator goes only between found syllables, so three chars whose middle one
                // has no entry give "p1 p3", not a double space.
                if (ret.length() == 0) {
                    // 空字符串
                    ret.append(pinyin);
                } else {
                    ret.append(" ").append(pinyin);
                }
            }
        }
        return ret.toString();
    }

    /**
     * 字符串左右都补充空格，避免无法有效匹配的问题
     * @param input
     * @return
     */
    public static String toPinyinStringWithTwoEndSpace(String input) {
        if (input == null || input.length() == 0) {
            return input;
        }
        StringBuilder ret = new StringBuilder(input.length());
        for(int i = 0; i < input.length(); i++) {
            Integer key = (int) input.charAt(i);
            String pinyin = pinyinTable.get(key);
            if (pinyin != null) {
                // Every syllable gets a leading space and one trailing space is added after the
                // loop, so two found syllables give " p1 p2 " and a search for " p2 " matches
                // whole syllables only; if no syllable is found the result is "".
                ret.append(" ").append(pinyin);
            }
        }
        // 最后一定要补上一个空格
        if (ret.length() > 0) {
            ret.append(" ");
        }
        return ret.toString();
    }

    /**
     * 将单个汉字转换为拼音
     * @param ch
     * @return
     */
    public static String toPinyinString(char ch) {
        return pinyinTable.get((int) ch);
    }
}
