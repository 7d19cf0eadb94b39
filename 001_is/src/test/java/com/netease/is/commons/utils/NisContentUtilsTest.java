package com.netease.is.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class NisContentUtilsTest {

    @Test
    public void textHelpers() {
        // Tags, the bodies of script and style, and &nbsp; are all removed. The rest is lowercased
        // with spaces dropped, so "Hello World" plus "!" becomes helloworld!.
        assertEquals("helloworld!", NisContentUtils.getPlainText(
                "<P>Hello <b>World</b></p><script>x()</script><style>p{}</style>&nbsp;!"));
        assertEquals("abc", NisContentUtils.stripText("a b\n c"));
        // Only ASCII letters are lowered; the full-width Ａ and Chinese characters pass through
        // unchanged.
        assertEquals("abcＡ中", NisContentUtils.toLowerCase("ABcＡ中"));
        // Full-width letters, digits and the ideographic space become their ASCII forms.
        assertEquals("AB1 ", NisContentUtils.stringToDBC("ＡＢ１　"));
        assertEquals("<a >xy</a>", NisContentUtils.removeHtmlStyle("<A style=\"color:red;\">X<span>y</span></a>"));
        // Keeps only the tag skeleton and drops the text between tags.
        assertEquals("<p><b></b></p>", NisContentUtils.getHTMLTagString("<p>a<b>c</b></p>"));
    }

    @Test
    public void imageAddressesWithoutQuotes() {
        // Double-quoted, single-quoted and unquoted src values are all found, in upper- or
        // lower-case img tags, and returned in document order.
        assertEquals(Arrays.asList("a.jpg", "b.png", "c.gif"), NisContentUtils.extractAllImagesInHtml(
                "<img src=\"a.jpg\"><IMG alt=x src='b.png'/> <img src=c.gif>"));
    }

    @Test
    public void hilightsOnlyTextRuns() {
        String html = "代开<a title=\"赌博\">赌博</a>";
        // The title attribute also contains 赌博 but stays untouched, because only text between tags
        // is highlighted. The joint keyword still marks 代开 although 发票 is absent.
        assertEquals("<span class=\"kw\">代开</span><a title=\"赌博\"><span class=\"kw\">赌博</span></a>",
                NisContentUtils.hilightKeyword(html, Arrays.asList("赌博", "(代开+发票)", "发财(拼)"), "kw"));
        // With only a pinyin keyword nothing changes, so this method does not highlight (拼)
        // entries.
        assertEquals(html, NisContentUtils.hilightKeyword(html, Arrays.asList("发财(拼)"), "kw"));
        // 短词在长词之内, 或关键字与标记相同时, 已加的标记不再被替换
        assertEquals("<span class=\"kw\">赌博</span><span class=\"kw\">span</span>",
                NisContentUtils.hilightKeyword("赌博span", Arrays.asList("赌博", "博", "span"), "kw"));
    }

    @Test
    public void charPicturesAndVerticalText() {
        // Text made mostly of symbol characters counts as a character picture; ordinary Chinese
        // with punctuation does not.
        assertTrue(NisContentUtils.isCharsPic(StringUtils.repeat("**##$$中", 10)));
        assertFalse(NisContentUtils.isCharsPic(StringUtils.repeat("中文正常的句子，", 10)));
        assertTrue(NisContentUtils.isVerticalAlighText(StringUtils.repeat("*** |深\n", 45)));
        assertFalse(NisContentUtils.isVerticalAlighText(StringUtils.repeat("正常文本，", 45)));
    }
}
