/*
 * Builds a checker over four keyword sets of differing level and match order. The tests check
 * which set a hit is reported under, how joint and pinyin keywords match, that the caller's filter
 * runs before matching, and what an empty stub returns. The identity filter leaves the text
 * unchanged, so only the checker's own matching is exercised.
 */
package com.netease.is.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.is.keyword.remote.KeywordInfo;
import com.netease.is.keyword.remote.KeywordSetInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TargetKeywordCheckerTest {

    private static final TextFilter NO_FILTER = new TextFilter() {
        @Override
        public String filter(String text) {
            return text;
        }
    };

    /**
     * level is a KeywordLevel number; the tests show that a lower matchOrder wins between sets of
     * equal level.
     */
    private static KeywordSetInfo set(int id, int level, int matchOrder, String name) {
        KeywordSetInfo set = new KeywordSetInfo();
        set.setKeywordSetId(id);
        set.setLevel(level);
        set.setMatchOrder(matchOrder);
        set.setKeywordSetName(name);
        return set;
    }

    private static KeywordInfo word(String keyword, int setId, int categoryId) {
        KeywordInfo info = new KeywordInfo();
        info.setKeyword(keyword);
        info.setKeywordSetId(setId);
        info.setCategoryId(categoryId);
        return info;
    }

    /**
     * Sets 2 and 4 share the top level 3 (FATAL), but set 4 has the lower match order. Set 3 holds
     * the joint keyword and set 2 the pinyin one; the checker reports target 100.
     */
    private static TargetKeywordChecker checker() {
        List<KeywordSetInfo> sets = Arrays.asList(set(1, 1, 1, "普通"), set(2, 3, 2, "严重"),
                set(3, 2, 1, "组合"), set(4, 3, 1, "优先"));
        List<KeywordInfo> words = new ArrayList<>(Arrays.asList(word("赌博", 1, 11),
                word("发财(拼)", 2, 12), word("(代开+发票)", 3, 13), word("外挂", 4, 14)));
        TargetKeywordChecker checker = new TargetKeywordChecker(words, sets);
        checker.setTargetId(100);
        return checker;
    }

    @Test
    public void reportsAllKindsUnderTheWorstSet() {
        // Hits fall in sets 1, 3 and 2. Set 2 wins with level 3, so its id, its name and category
        // 12 of its keyword are reported. matchedKeywords still lists all three hits, ordered by
        // set rank: set 2, then set 3 at level 2, then set 1.
        KeywordCheckResult result = checker().check("赌博代开发票发才", NO_FILTER);
        assertEquals(Arrays.asList("发财(拼)", "(代开+发票)", "赌博"), result.getMatchedKeywords());
        assertEquals(100, result.getTargetId());
        assertEquals(2, result.getKeywordSetId());
        assertEquals("严重", result.getKeywordSetName());
        assertEquals(KeywordLevel.FATAL, result.getKeywordLevel());
        assertEquals(12, result.getCategoryId());
    }

    @Test
    public void sameLevelPrefersLowerMatchOrder() {
        // Sets 2 and 4 both reach level 3. Set 4 has match order 1 against 2, so it is reported
        // and its keyword 外挂 comes first.
        KeywordCheckResult result = checker().check("发才外挂", NO_FILTER);
        assertEquals(4, result.getKeywordSetId());
        assertEquals(Arrays.asList("外挂", "发财(拼)"), result.getMatchedKeywords());
    }

    @Test
    public void jointNeedsAllPartsAndFilterApplies() {
        // Only one of the joint keyword's two parts is present, so nothing matches.
        assertNull(checker().check("代开收据", NO_FILTER).getMatchedKeywords());
        // 赌*博 misses with the identity filter, because the keyword must appear as contiguous text.
        // The filter that strips the asterisk makes 赌博 hit set 1, whose level 1 is SUSPECT.
        assertNull(checker().check("赌*博", NO_FILTER).getMatchedKeywords());
        KeywordCheckResult result = checker().check("赌*博", new TextFilter() {
            @Override
            public String filter(String text) {
                return text.replace("*", "");
            }
        });
        assertEquals(Arrays.asList("赌博"), result.getMatchedKeywords());
        assertEquals(KeywordLevel.SUSPECT, result.getKeywordLevel());
    }

    @Test
    public void manyHitsOfEqualRankSortWithoutError() {
        // Both sets have match order 1 but different levels. Words w00 to w63 alternate between
        // them, 32 each, and all occur in the text, so every word hits and set 2 at level 3 must
        // be reported with all 64 hits.
        List<KeywordSetInfo> sets = Arrays.asList(set(1, 1, 1, "普通"), set(2, 3, 1, "严重"));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            text.append(String.format("w%02d", i));
        }
        // 命中顺序随对象的哈希而变, 多建几次
        for (int round = 0; round < 20; round++) {
            List<KeywordInfo> words = new ArrayList<>();
            for (int i = 0; i < 64; i++) {
                words.add(word(String.format("w%02d", i), 1 + i % 2, i));
            }
            // Every word in a set shares that set's rank, so this sorts many hits of equal rank
            // and must finish without an exception.
            KeywordCheckResult result = new TargetKeywordChecker(words, sets).check(text.toString(), NO_FILTER);
            assertEquals(2, result.getKeywordSetId());
            assertEquals(64, result.getMatchedKeywords().size());
        }
    }

    @Test
    public void stubMatchesNothing() {
        // The stub for target 7 has no keywords, a last-modified time of -1 and an empty set map,
        // so any text gives an unmatched result.
        TargetKeywordChecker stub = TargetKeywordChecker.makeStub(7);
        KeywordCheckResult result = stub.check("赌博发才", NO_FILTER);
        assertNull(result.getMatchedKeywords());
        assertNull(result.getKeywordLevel());
        assertEquals(-1L, stub.getLastModifiedTime());
        assertEquals(0, stub.getKeywordSetMap().size());
        // The set map is keyed by the set id as a string, and its values are set names.
        assertEquals("组合", checker().getKeywordSetMap().get("3"));
    }
}
