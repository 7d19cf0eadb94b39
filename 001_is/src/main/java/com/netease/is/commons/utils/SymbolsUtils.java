/*
 * Loads two classpath dictionaries once in the static block: a map from single symbol chars to
 * replacement strings and a set of characters to keep. symbolToDigit applies only the map and
 * removeSymbol keeps only accepted characters. convertDigitAndRemoveSymbol does both in one pass,
 * with the map taking priority. isSymbol treats every character outside the accepted set as a
 * symbol. NisContentUtils uses isSymbol for vertical-text detection and removeSymbol for its
 * character-picture ratio, so both depend on this set having loaded.
 */
package com.netease.is.commons.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class SymbolsUtils {

    private static final Logger logger = Logger.getLogger(SymbolsUtils.class);

    // 符号到数字的映射字典文件
    private static final String DIGIT_FILE_NAME = "/resourcesv2/digits-convert.txt";
    // 正文中需要保留的非符号字符
    private static final String ACCEPT_CHARS = "/resourcesv2/accept-chars.txt";

    private static Map<Character, String> s2dMap = new HashMap<Character, String>(300, 1.0f);

    /**
     * Characters are stored as int codes of single UTF-16 units, and every lookup casts a char the
     * same way.
     */
    private static Set<Integer> acceptChars = new HashSet<Integer>(25000, 1.0f);

    static {
        // 加载符号字典数据
        InputStream digitIns = SymbolsUtils.class.getResourceAsStream(DIGIT_FILE_NAME);
        InputStream acIns = SymbolsUtils.class.getResourceAsStream(ACCEPT_CHARS);
        BufferedReader digitReader = null;
        BufferedReader acReader = null;
        try {
            digitReader = new BufferedReader(new InputStreamReader(digitIns, "UTF-8"));
            // Both readers are opened before any reading. If either resource is missing, this
            // throws and both tables stay empty; isSymbol is then true for every char and
            // removeSymbol returns "".
            acReader = new BufferedReader(new InputStreamReader(acIns, "UTF-8"));
            String line = null;
            while((line = digitReader.readLine()) != null) {
                if (line.startsWith("#")) continue;
                // A line holds the symbol, then one separator char that is skipped, then the
                // replacement from index 2 on; for example, the line "x 12" maps x to "12".
                if (line.length() >= 3) {
                    // 至少3个字符
                    s2dMap.put(line.charAt(0), line.substring(2));
                }
            }

            while((line = acReader.readLine()) != null) {
                if (line.startsWith("#")) continue;
                // Every char on a non-comment line is accepted, including any spaces on it.
                for(int i = 0; i < line.length(); i++) {
                    acceptChars.add((int) line.charAt(i));
                }
            }
        } catch(Exception e) {
            logger.error("####### 加载符号字典文件失败! ######", e);
        } finally {
            try {
                if (digitReader != null) {
                    digitReader.close();
                }
                if (acReader != null) {
                    acReader.close();
                }
            } catch(IOException e) {
                logger.error("关闭reader出错!", e);
            }
        }
        logger.info(String.format("加载符号字典数据完成! symbol2digit=[%s], accept-chars=[%s].", s2dMap.size(),
                acceptChars.size()));
    }

    private SymbolsUtils() {
    // do nothing
    }

    /**
     * 将所有输入的符号转换为对应的数字
     *
     * @param input
     * @return 进行符号映射后的字符串
     */
    public static String symbolToDigit(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(input.length());
        for(int i = 0; i < input.length(); i++) {
            Character from = input.charAt(i);
            String dest = s2dMap.get(from);
            if (dest != null) {
                // A replacement may be several chars long, so the output can be longer than the
                // input.
                sb.append(dest);
            } else {
                sb.append(from);
            }
        }
        return sb.toString();
    }

    /**
     * 正文字符串标准化，去除所有非检索必要的符号
     */
    public static String removeSymbol(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(input.length());
        for(int i = 0; i < input.length(); i++) {
            Character ch = input.charAt(i);
            if (acceptChars.contains((int) ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * 将输入转换为数字的同时，删除所有非检索必要的符号。
     *
     * @param input
     * @return
     */
    public static String convertDigitAndRemoveSymbol(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(input.length());
        for(int i = 0; i < input.length(); i++) {
            Character ch = input.charAt(i);
            String to = s2dMap.get(ch);
            // The map is checked first, so a mapped symbol is replaced even if it is not in the
            // accepted set, and its replacement is appended without filtering.
            if (to != null) {
                sb.append(to);
            } else {
                if (acceptChars.contains((int) ch)) {
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 判断输入字符是否是符号
     *
     * @param c
     * @return
     */
    public static boolean isSymbol(Character c) {
        // When the accepted set is empty, this returns true for every char.
        return !acceptChars.contains((int) c);
    }
}
