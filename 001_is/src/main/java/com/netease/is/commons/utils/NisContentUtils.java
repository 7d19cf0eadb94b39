package com.netease.is.commons.utils;

import com.netease.is.keyword.utils.KeywordUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * HTML and text helpers. Several patterns here are case-sensitive and match lowercase only, so the
 * methods using them lowercase the input first.
 */
public class NisContentUtils {

    private static final Logger logger = Logger.getLogger(NisContentUtils.class);
    // 空白字符
    private static final Pattern SPACE = Pattern.compile("[\\s\n]+");
    // 脚本或者STYPE标签段落
    private static final Pattern HEADER = Pattern.compile(
            "<script.*?>.*?</script\\s*>|<style.*?>.*?</style\\s*>", Pattern.DOTALL);
    // 纯文本
    private static final Pattern PLAINTEXT = Pattern.compile(
            "<[a-z/!].*?>|\\&[a-z]{2,6};|[\\s\n]+", Pattern.DOTALL);
    // 图片
    private static final Pattern IMG = Pattern.compile(
            "<img[^>]*src=[\"']?([^\\s>\"']+)", Pattern.CASE_INSENSITIVE);
    // 样式
    private static final Pattern STYLE = Pattern.compile(
            "</?span.*?>|</?font.*?>|&nbsp;|style=\".*?\"|style='.*?'");
    // html标签
    private static final Pattern TAG = Pattern.compile("<.*?>");

    // 文中竖排文字的阈值
    private static final int VER_THRESHOLD = 40;
    // 字符图片含量阈值
    private static final double CHARPIC_RATE_THRESHOLD = 0.35;

    /**
     * 字符串长度比较器
     *
     */
    private static class StringLengthComparator implements Comparator<String> {

        @Override
        public int compare(String a, String b) {
            // Sorts longest first. Lengths are never negative, so the subtraction cannot overflow.
            return b.length() - a.length();
        }
    }

    // 字符串的比较器，保证较长的字符串排在前面，这样在HilightKeyword时，较长的词就可能会被加亮
    private static StringLengthComparator STRING_LENGTH_COMPARATOR = new StringLengthComparator();

    /**
     * 将所有输入的大写英文字符转换为小写
     * @param input
     * @return String
     */
    public static String toLowerCase(String input) {
        if (input == null) {
            return input;
        }
        char[] array = input.toCharArray();
        for(int i = 0; i < array.length; i++) {
            // Only ASCII A-Z is changed. Unlike String.toLowerCase, this ignores locale and leaves
            // full-width and non-Latin letters untouched.
            int code = array[i];
            if (array[i] >= 'A' && array[i] <= 'Z') {
                // 'A'和'a'的ascii差为0x20
                array[i] = (char) (code + 0x20);
            }
        }
        return new String(array);
    }

    /**
     * 获取HTML标签内的纯文本
     *
     * @param inputHtml
     *            输入的HTML
     *
     * @return 纯文本
     */
    public static String getPlainText(String inputHtml) {
        if (inputHtml == null) {
            return null;
        }
        // HEADER and PLAINTEXT match lowercase tag names only, so the input is lowered first. As a
        // result the returned text is lowercase too.
        inputHtml = toLowerCase(inputHtml);
        // Script and style blocks are removed before the generic tag pass. Otherwise only their
        // tags would go and their bodies would remain as text.
        Matcher headerMatcher = HEADER.matcher(inputHtml);
        // 移除script和style标签
        String tmp = headerMatcher.replaceAll("");
        // 移除html标签和转义字符
        Matcher plainTextMat = PLAINTEXT.matcher(tmp);
        // Entities are dropped, not decoded, and all whitespace is removed, so words on either
        // side of a tag or space run together. A '<' followed by a digit or space is kept.
        return plainTextMat.replaceAll("");
    }

    /**
     * 移除所有的空格和换行符
     * @param input
     * @return String
     */
    public static String stripText(String input) {
        if (input == null) {
            return null;
        }
        Matcher matcher = SPACE.matcher(input);
        return matcher.replaceAll("");
    }

    /**
     * 将输入字符串中的全角字符转换为半角字符
     * @param input
     * @return
     */
    public static String stringToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] chars = input.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int tmp = chars[i];
            if (tmp == 12288) {//全角空格
                chars[i] = ' ';
            } else if (tmp > 65280 && tmp < 65375) {//全角字符，半角字符为全角对应的ASCII码-65248
                chars[i] = (char) (tmp - 65248);
            }
        }
        return new String(chars);
    }

    /**
     * 获取输入HTML内所有图片地址
     * @param inputHtml
     * @return 图片地址列表
     */
    public static List<String> extractAllImagesInHtml(String inputHtml) {
        List<String> ret = new ArrayList<String>();
        if (inputHtml == null) {
            return ret;
        }
        Matcher matcher = IMG.matcher(inputHtml);
        while(matcher.find()) {
            // The attribute value without its quote marks: src="a.jpg", src='a.jpg' and
            // src=a.jpg all yield a.jpg.
            ret.add(matcher.group(1));
        }
        return ret;
    }

    /**
     * 判断输入文本是否包含竖排文字
     *
     *
     * 举例: <br />
     * *** |深<br/>
     * *** |天<br/>
     * *** |昨<br/>
     * *** |昨<br/>
     * *** |子<br/>
     * **** |武<br/>
     * 以上<code>|</code>可以认为是"**-*"段
     *
     * @param plainText
     * @return true, if matched;otherwise, false
     */
    public static boolean isVerticalAlighText(String plainText) {
        if (plainText == null || plainText.length() < 50) {
            // 文本长度小于50, 直接返回false
            return false;
        }
        // count is the number of symbol runs that are followed by a non-symbol char, so a run at
        // the very end is not counted. A symbol is any char outside the accept set in
        // SymbolsUtils.
        int count = 0;
        int symbolCount = 0;
        boolean match = false;
        // Example: a 150-char text needs more than 40 such runs and more than 50 symbols (150 / 3
        // in integer division).
        for(int i = 0; i < plainText.length(); i++) {
            if (SymbolsUtils.isSymbol(plainText.charAt(i))) {
                symbolCount++;
                match = true;
            } else {
                if (match) {
                    // 前一阶段是符号, 当前不是
                    count++;
                    match = false;
                }
            }
        }
        // 约33%由符号作为分割
        return count > VER_THRESHOLD && symbolCount > (plainText.length() / 3);
    }

    /**
     * 过滤输入文本是否包含大量字符组成的图片。
     *
     * @param plainText
     * @return 有可能是字符图片, true; 否则, false
     */
    public static boolean isCharsPic(String plainText) {
        if (plainText == null || plainText.length() < 60) {
            // 要保证文本长度要超过60才有可能是大量字符图片的情况
            return false;
        }
        String noSymbol = SymbolsUtils.removeSymbol(plainText);
        int originLength = plainText.length();
        int noSymbolLen = noSymbol.length();
        // This is the share of accepted chars. For example, 100 chars of which 30 survive
        // removeSymbol gives 0.3, which is below 0.35, so the result is true.
        double rate = (noSymbolLen * 1.0) / originLength;
        // 非符号字符占全文阈值小于0.35
        return rate < CHARPIC_RATE_THRESHOLD;
    }

    /**
     * <span style="color:red;">删除HTML文本中的样式属性, 注意仅仅对<code>style='...'</code>或者<code>style="..."</code>有效,
     * 而<code>color='red'</code>的样式属性将无法删除</span><br/>
     * <b>说明: <br/>
     * 此处并不是对所有HTML样式删除, 仅仅对带有style属性样式的进行删除</b><br/>
     * </p>
     * <p>
     * 输入: <code>&lt;a style="color:red;"&gt;*****&lt;/a&gt;</code><br/>
     * 输出: <code>&lt;a&gt;*****&lt;/a&gt;;
     * </p>
     *
     * @param htmlText
     *            输入待带过滤的HTML文本
     * @return <ul>
     *         <li><b>成功情况</b>. 输入字符串中样式包含在<code>style='...'</code>或者<code>style="..."</code>形式中样式内容被移除了。</li>
     *         <li><b>失败情况</b>. 样式内容没有被删除</li>
     *         </ul>
     */
    public static String removeHtmlStyle(String htmlText) {
        if (htmlText == null || htmlText.length() == 0) {
            return htmlText;
        }
        // STYLE is case-sensitive, so the text is lowered first. The whole returned HTML is
        // therefore lowercase, not only the stripped parts.
        htmlText = toLowerCase(htmlText);
        // Besides style attributes, this also removes span and font tags (keeping their inner
        // text) and every &nbsp;.
        Matcher mat = STYLE.matcher(htmlText);
        return mat.replaceAll("");
    }

    /**
     * 移除汉字词集合中拼音词, 并拆分连接词。
     *
     * @param keywordSet
     * @return
     */
    private static String[] prepareHilight(Collection<String> keywordSet) {
        // A set keeps each keyword once, including parts repeated across several joint keywords.
        Set<String> tmp = new HashSet<String>();
        for (String keyword : keywordSet) {
            if (KeywordUtils.isValidPinyinKeyword(keyword)) {
                // 拼音词
                continue;
            }
            if (KeywordUtils.isValidJointKeyword(keyword)) {
                // 连接词
                tmp.addAll(KeywordUtils.splitJointKeywords(keyword));
                continue;
            }
            // 合法词集合
            tmp.add(keyword);
        }
        String[] keywords = new String[tmp.size()];
        tmp.toArray(keywords);
        // 将keywords排序
        Arrays.sort(keywords, STRING_LENGTH_COMPARATOR);
        return keywords;
    }

    /**
     * 给定的关键词集合，给输入字符串内正文中的关键词加亮，注意，只针对正文的部分进行关键词加亮
     *
     * @param input
     * @param keywordSet
     * @param cssClass
     *            CSS方式
     * @return
     */
    public static String hilightKeyword(String input, Collection<String> keywordSet,
            String cssClass) {
        if (StringUtils.isEmpty(input) || CollectionUtils.isNullOrEmpty(keywordSet)) {
            return input;
        }
        String[] keywords = prepareHilight(keywordSet);
        if (ArrayUtils.isEmpty(keywords)) {
            return input;
        }
        String[] replaces = new String[keywords.length];
        for(int i = 0; i < keywords.length; i++) {
            replaces[i] = "<span class=\"" + cssClass + "\">" + keywords[i] + "</span>";
        }
        StringBuilder sb = new StringBuilder();
        int startIndex = 0;
        int endIndex = 0;
        boolean done = false;

        // The loop alternates plain-text runs (up to the next '<') with tag runs (from '<' through
        // the next '>'). Only text runs get keywords wrapped, so tag names and attributes stay
        // intact.
        while(true) {
            // 先处理到正文部分
            endIndex = input.indexOf('<', startIndex);
            if (endIndex == -1) {
                done = true;
                endIndex = input.length();
            }
            String plainSub = input.substring(startIndex, endIndex);
            // Every occurrence in the run is replaced in one pass, the longer keyword first where
            // two start at one place, so no span is inserted into another. Example: "ab<b>ab"
            // with keyword "ab" gives a span around each "ab" and leaves "<b>" as it is.
            plainSub = StringUtils.replaceEach(plainSub, keywords, replaces);
            sb.append(plainSub);
            if (done) {
                break;
            }
            startIndex = endIndex;
            // 处理标签部分
            endIndex = input.indexOf('>', startIndex);
            if (endIndex == -1) {
                // If there is no closing '>', the rest of the input is copied unchanged.
                endIndex = input.length() - 1;
                done = true;
            }
            String htmlSub = input.substring(startIndex, endIndex + 1);
            sb.append(htmlSub);
            if (done) {
                break;
            }
            startIndex = endIndex + 1;

        }
        return sb.toString();
    }
    /**
     * 获取HTML中所有标签字符串
     * @param htmlContent
     * @return
     */
    public static String getHTMLTagString(final String htmlContent){
        // Tags are joined with nothing between them. Without DOTALL, a tag that spans a line break
        // is not matched.
        StringBuilder sb = new StringBuilder(htmlContent.length() / 2);
        Matcher matcher = TAG.matcher(htmlContent);
        while(matcher.find()){
            sb.append(matcher.group());
        }
        return sb.toString();
    }
}
