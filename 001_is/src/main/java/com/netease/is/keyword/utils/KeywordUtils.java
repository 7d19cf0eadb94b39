/*
 * Validates, normalizes and splits keyword strings. splitKeywords normalizes each comma- or
 * newline-separated token and passes it to isValidKeyword, which picks a rule by shape: a
 * parenthesized joint keyword whose parts are checked recursively, a word ending in (拼) that must
 * convert to pinyin, or a normal word. getPinyin, getWordFromPinyinType and splitJointKeywords
 * extract parts only after that same validation succeeds.
 */
package com.netease.is.keyword.utils;

import com.netease.is.commons.utils.ChinesePinyinUtils;
import com.netease.is.commons.utils.ChineseT2SUtils;
import com.netease.is.commons.utils.SymbolsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 敏感词管理的一些帮助方法
 * 
 */
public class KeywordUtils {

    private static final Logger logger = Logger.getLogger(KeywordUtils.class);
    /** 合并词表示时最大的组合数 */
    private static final int MAX_COM_LENGTH = 5;
    /** 最多支持512个字符的keyword; 包括符号和普通字符的长度 */
    private static final int MAX_WORD_LENGTH = 512;
    /**
     * Joint form: the whole string is one pair of parentheses around at least one character.
     */
    private final static Pattern JOINT_KEYWORD_PAT = Pattern
            .compile("^\\((.+)\\)$");
    /**
     * Pinyin form: at least two characters followed by the literal (拼) marker; group 1 is the word
     * before it.
     */
    private static final Pattern PINYIN_KEYWORD_PAT = Pattern
            .compile("^(.{2,})\\(拼\\)$");
    /**
     * Splits on commas or on newlines with an optional carriage return, so "a,b\r\nc" gives a, b
     * and c.
     */
    private static final String SEPARATOR_PAT = ",|(\\r?\\n)";
    private static final String[] levels = { "ok", "suspect", "serious",
            "fatal" };

    /**
     * 安静地关闭流
     * 
     * @param input
     *            输入流
     */
    public static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Compares after lower-casing, so "OK" passes; a null level stays null and matches nothing.
     */
    private static boolean isValidLevel(String level) {
        level = StringUtils.lowerCase(level);
        for (String l : levels) {
            if (l.equals(level))
                return true;
        }

        return false;
    }

    /**
     * 判断 levels 给定的敏感词level是否是正确的。 level限定是 <code>ok,suspect,serious,fatal</code>
     * 其中字符串中多个level以逗号分开。判断不区分大小写 合法的字符串例如: ok ，ok,suspect 不合法的例如 randome(ok>suspect)
     * 
     * @param levels
     *            以逗号分隔的level字符串
     * @return 全部合法为true,否则为false
     */
    public static boolean isValidLevels(String levels) {
        if (StringUtils.isEmpty(levels)) {
            return false;
        }
        // StringUtils.split drops empty tokens, so "ok,,suspect" is valid. Spaces are not trimmed,
        // so "ok, suspect" fails.
        String[] array = StringUtils.split(levels, ',');
        for (String level : array) {
            if (!isValidLevel(level)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 返回规范化后的keyword; 包括繁体转简体、小写替换以及去掉空白字符。
     * 
     * @param keywordStr
     *            待处理的关键字字符串
     * @return normalized keywordStr
     */
    public static String normalize(String keywordStr) {
        if (StringUtils.isEmpty(keywordStr)) {
            return "";
        }

        keywordStr = ChineseT2SUtils.toSimplifiedChinese(keywordStr);
        keywordStr = StringUtils.lowerCase(keywordStr);
        keywordStr = keywordStr.replaceAll("\\s+", "");

        return keywordStr;
    }

    /**
     * 分词，分词时去掉重复的。 并且如果不合法的词需要记录下来,然后返回合法的词的集合.
     * 
     * 使用的分隔符为: <code>"\r?\n,"</code> 即可以换行和逗号，过滤掉重复的关键字。
     * 
     * @param keywords
     *            待分词的字符串
     * @param badformat
     *            用于收集格式错误的词，可以为null。
     * @return 合法的字符的列表
     */
    public static List<String> splitKeywords(String keywords,
            List<String> badformat) {

        if (StringUtils.isBlank(keywords)) {
            return new LinkedList<String>();
        }

        String[] keywordArray = keywords.split(SEPARATOR_PAT);
        // The set merges tokens that are equal after normalization, such as "Ab" and "a b". The
        // returned list has no defined order.
        Set<String> set = new HashSet<String>();

        for (String keyword : keywordArray) {
            if (StringUtils.isEmpty(keyword)) {
                continue;
            }
            keyword = normalize(keyword);

            if (isValidKeyword(keyword)) {
                set.add(keyword);
            } else {
                // Invalid words are recorded in normalized form and may repeat, since only valid
                // ones pass through the set.
                logger.warn(String.format("错误的敏感词格式: %s", keyword));
                if (badformat != null) {
                    badformat.add(keyword);
                }
            }
        }

        return new ArrayList<String>(set);
    }

    /**
     * Only lower-case ASCII letters count, so an upper-case letter fails this test and
     * isValidNormalWord treats it like a Chinese character.
     */
    private static boolean isAlphOrDigit(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z');
    }

    /**
     * 把拼音关键字中 (拼) 前面的部分变成拼音串。
     * 
     * @param input
     *            拼音关键字
     * 
     * @return 拼音串，如果 <code>input</code> 不是合法的拼音关键字则返回null
     * @see #isValidPinyinKeyword(String)
     */
    public static String getPinyin(String input) {
        if (!isValidPinyinKeyword(input)) {
            return null;
        }

        // matches() must run before group(1) or the Matcher throws IllegalStateException; the
        // validation above ensures it succeeds.
        Matcher m = PINYIN_KEYWORD_PAT.matcher(input);
        m.matches();

        return ChinesePinyinUtils.toPinyinString(m.group(1));
    }

    /**
     * 从拼音关键字中获取真实的单词，即去掉结尾的 (拼)。
     * 如果是错误格式， 将返回null
     * 
     * @param input
     *            拼音关键字。
     * @return 如果 <code>input</code> 是正确的拼音关键字则得到其realWord, 否则是null
     * @see #isValidPinyinKeyword(String)
     */
    public static String getWordFromPinyinType(String input) {
        if (!isValidPinyinKeyword(input))
            return null;

        Matcher m = PINYIN_KEYWORD_PAT.matcher(input);
        m.matches();

        return m.group(1);
    }

    /**
     * 判断是否是合法的拼音关键字: 至少两个字符后接标识 (拼)，这些字符中不能有字母、数字或符号，
     * 且转换得到的拼音不能为空。
     * 
     * @param input
     *            关键词
     * @return 合法为true,否则为false
     */
    public static boolean isValidPinyinKeyword(String input) {

        if (input == null || input.length() == 0) {
            return false;
        }
        Matcher m = PINYIN_KEYWORD_PAT.matcher(input);
        if (m.matches()) {
            String chinese = m.group(1);
            // Any lower-case letter, digit or symbol in the word rejects it, e.g. "ab(拼)" fails.
            for (int i = 0; i < chinese.length(); i++) {
                char ch = chinese.charAt(i);
                if (isAlphOrDigit(ch) || SymbolsUtils.isSymbol(ch)) {
                    return false;
                }
            }
            // Chinese Pinyin must be good
            String pinyin = ChinesePinyinUtils.toPinyinString(chinese);
            return pinyin != null && pinyin.length() > 0;
        }

        return false;
    }

    /**
     * 判断关键词是否合法. 长度不能超过512; 以括号包围的按合并关键词判断，以 (拼) 结尾的按拼音关键词判断，
     * 其余按普通词判断。
     * 
     * @param input
     *            待判断的关键词
     * @return 合法为true,否则为false
     * 
     */
    public static boolean isValidKeyword(String input) {

        if (StringUtils.isEmpty(input) || input.length() > MAX_WORD_LENGTH) {
            return false;
        }
        // The joint check runs first, so "(拼)" itself goes to isValidJointKeyword, which rejects
        // it because it has only one part.
        if (input.startsWith("(") && input.endsWith(")")) {
            return isValidJointKeyword(input);
        } else if (input.endsWith("(拼)")) {
            return isValidPinyinKeyword(input);
        } else {
            return isValidNormalWord(input);
        }
    }

    private static boolean isValidNormalWord(String input) {
        boolean containsSymbol = false, containsChinese = false;

        // Letters and digits mix freely with either group. A word that holds both a SymbolsUtils
        // symbol and any other non-alphanumeric character fails as soon as the second kind
        // appears.
        for (char ch : input.toCharArray()) {
            if (SymbolsUtils.isSymbol(ch)) {
                containsSymbol = true;
            } else if (!isAlphOrDigit(ch)) {
                containsChinese = true;
            }
            // 符号不能和中文等非字母数字字符混用
            if (containsChinese && containsSymbol) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断是否是合法的合并关键词: 括号内用 + 连接 2 到 5 个合法且不重复的关键词。
     * 
     * @param input
     *            待判断的关键词
     * @return 合法为true,否则为false
     */
    public static boolean isValidJointKeyword(String input) {

        if (StringUtils.isEmpty(input))
            return false;
        // Whitespace is stripped only on this local copy, before the pattern match and the split.
        input = input.replaceAll("\\s+", "");
        Matcher m = JOINT_KEYWORD_PAT.matcher(input);
        if (!m.matches())
            return false;

        // "(a+b)" gives a and b. "(a+)" gives just a, because split drops trailing empties, and
        // fails the count check. "(+a)" yields an empty first part that isValidKeyword rejects.
        String[] seps = m.group(1).split("\\+");
        if (seps.length <= 1 || seps.length > MAX_COM_LENGTH) {
            return false;
        }
        Set<String> set = new HashSet<String>();
        for (String sep : seps) {
            // Each part goes through the full rule set, so a part may be a pinyin word. Repeated
            // parts, as in "(a+a)", fail.
            if (!isValidKeyword(sep) || set.contains(sep)) {
                return false;
            }
            set.add(sep);
        }

        return true;
    }

    /**
     * Returns an empty set for any invalid input, otherwise the distinct parts after whitespace
     * removal.
     */
    public static Set<String> splitJointKeywords(String input) {
        if (!isValidJointKeyword(input)) {
            return new HashSet<String>();
        }
        // Stripping is repeated because isValidJointKeyword stripped only its own copy; without
        // it, "(a + b)" would yield "a " and " b".
        input = input.replaceAll("\\s+", "");

        Matcher m = JOINT_KEYWORD_PAT.matcher(input);
        m.matches();

        String[] seps = m.group(1).split("\\+");
        Set<String> set = new HashSet<String>();
        for (String keyword : seps) {
            set.add(keyword);
        }

        return set;
    }
}
