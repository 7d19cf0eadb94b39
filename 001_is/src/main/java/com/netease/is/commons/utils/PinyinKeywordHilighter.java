/*
 * Highlights text by matching pinyin keywords against the pinyin of the input rather than its
 * characters. hilight converts each keyword marked with "(拼)" to space-separated pinyin. It builds
 * one string holding each mappable character's syllable followed by a space, plus a parallel list
 * of those characters' indexes. For every keyword it finds the matches and turns each into the
 * character indexes it covers, then wraps each of those characters in its own span. Characters
 * with no pinyin are skipped in matching but kept in the output.
 */
package com.netease.is.commons.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PinyinKeywordHilighter {

    private static List<String> getPinyins(Collection<String> keywords) {
        List<String> pinyins = new LinkedList<String>();
        for(String keyword : keywords) {
            // Only keywords ending in "(拼)" count. Every occurrence of the marker is removed
            // before conversion, and a keyword whose characters have no pinyin is dropped.
            if (keyword.endsWith("(拼)")) {
                // 这是一个拼音词
                String pinyin = ChinesePinyinUtils.toPinyinString(keyword.replace("(拼)", ""));
                if (StringUtils.isNotBlank(pinyin)) {
                    pinyins.add(pinyin);
                }
            }
        }
        return pinyins;
    }

    /**
     * 统计输入拼音字符串中从<code>fromIndex</code>起至<code>endIndex</code>止的空格的个数当输索引不合法或出错时，函数将返回
     * 0。
     *
     * @param input
     *            输入的拼音字符串
     * @param fromIndex
     *            起始索引
     * @param endIndex
     *            终止索引
     * @return 0, if something error;
     */
    private static int countSpaceInPinyin(String input, int fromIndex, int endIndex) {
        // Clamps the bounds to the string, then counts spaces in [fromIndex, endIndex); an empty
        // string or empty range gives 0.
        fromIndex = fromIndex < 0 ? 0 : fromIndex;
        endIndex = endIndex > input.length() ? input.length() : endIndex;
        if (StringUtils.isEmpty(input) || (fromIndex >= input.length()) || fromIndex >= endIndex) {
            return 0;
        }
        int count = 0;
        for(int i = fromIndex; i < endIndex; i++) {
            if (input.charAt(i) == ' ') {
                count++;
            }
        }
        return count;
    }

    /**
     * 计算需要加亮的位置.
     *
     * <b>注意: <code>indexOf</code>的匹配位置不保证落在拼音音节的边界上, 此时加亮的位置可能有误</b>
     *
     * @param inputPinyin
     *            输入文本中的拼音
     * @param keywordPinyin
     *            关键词拼音
     * @param pinyinPos
     *            文本中汉字以及对应的拼音在输入文本中的索引
     */
    private static void calculateHilightPos(String inputPinyin, String keywordPinyin,
            List<Integer> pinyinPos, Set<Integer> hilightPos) {
        int index = inputPinyin.indexOf(keywordPinyin);
        // A keyword pinyin of n syllables has n-1 spaces, so the loop below marks
        // kwPinyinSpaceCount+1 characters per match.
        int kwPinyinSpaceCount = countSpaceInPinyin(keywordPinyin, 0, keywordPinyin.length());
        while(index != -1) {
            // 匹配位置之前的空格数即为首个匹配汉字在pinyinPos中的下标
            int firstIndex = countSpaceInPinyin(inputPinyin, 0, index);
            // Example: input chars at indexes 1 and 3 have pinyin p and q, so the pinyin string is
            // "p q " and pinyinPos is [1,3]. Keyword "q" matches at 2, one space precedes it, and
            // pinyinPos.get(1)=3 is highlighted.
            for(int i = 0; i <= kwPinyinSpaceCount; i++) {
                hilightPos.add(pinyinPos.get(firstIndex + i));
            }
            // The search resumes after the end of the match, so overlapping matches of the same
            // keyword are not found.
            index = inputPinyin.indexOf(keywordPinyin, index + keywordPinyin.length());
        }
    }

    private static String hilightByPos(String input, Set<Integer> hilightPos, String cssClass) {
        StringBuilder output = new StringBuilder(input.length());
        for(int i = 0; i < input.length(); i++) {
            // Each highlighted char gets its own span, so two adjacent chars yield two spans; a
            // char hit by several keywords is wrapped once because hilightPos is a set.
            if (hilightPos.contains(i)) {
                // 加入高亮tag
                output.append(String.format("<span class=\"%s\">%s</span>", cssClass,
                        input.charAt(i)));
            } else {
                // 普通字符
                output.append(input.charAt(i));
            }
        }
        return output.toString();
    }

    public static String hilight(String input, Collection<String> keywords, String cssClass) {
        if (StringUtils.isEmpty(input)) {
            // A null input also returns "" rather than null.
            return "";
        }
        // 提取拼音
        List<String> pinyins = getPinyins(keywords);
        if (pinyins.isEmpty()) {
            return input;
        }
        StringBuilder pysb = new StringBuilder(input.length());
        List<Integer> pinyinPos = new LinkedList<Integer>();
        for(int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            String pinyin = ChinesePinyinUtils.toPinyinString(ch);
            if (pinyin != null) {
                // Every syllable is followed by a space, so the number of spaces before any offset
                // equals the number of whole syllables before it, which calculateHilightPos turns
                // into a pinyinPos index.
                pysb.append(pinyin).append(" ");
                pinyinPos.add(i);
            }
        }

        Set<Integer> hilightPos = new HashSet<Integer>();
        for(String kwPinyin : pinyins) {
            // All keywords add to the one hilightPos set, and hilightByPos applies it in a single
            // pass.
            calculateHilightPos(pysb.toString(), kwPinyin, pinyinPos, hilightPos);
        }

        return hilightByPos(input, hilightPos, cssClass);
    }
}
