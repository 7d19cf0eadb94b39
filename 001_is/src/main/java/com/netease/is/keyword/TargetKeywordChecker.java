/*
 * Matches text against one target's keyword library and reports the highest-ranked hits. The
 * constructor sorts keywords into a normal automaton, a pinyin automaton, and joint keywords. A
 * joint keyword becomes part copies in the normal automaton, plus a jointKeywords index from each
 * part's text to the whole keyword. check filters the text and runs the normal automaton. It then
 * turns part hits into whole joint keywords whose parts all appeared, and adds pinyin hits found
 * on the unfiltered text. buildResult ranks the set through keywordSetMaps. The automata and
 * jointKeywords are fixed once the constructor returns.
 */
package com.netease.is.keyword;

import com.netease.is.commons.utils.ChinesePinyinUtils;
import com.netease.is.keyword.ac2.KeywordAutoMaton;
import com.netease.is.keyword.remote.KeywordInfo;
import com.netease.is.keyword.remote.KeywordSetInfo;
import com.netease.is.keyword.utils.KeywordUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 接口名称：关键字匹配引擎<br>
 * 功能描述：<br>
 * 对关键字内容进行匹配处理<br>
 */
public class TargetKeywordChecker{
    /**
     * 日志记录器
     */
    private static final Logger logger = Logger.getLogger(TargetKeywordChecker.class);

    /**
     * 拼音关键字功能打开标记，默认打开
     */
    private boolean pinyinEnabled = true;

    /**
     * 接入目标ID
     */
    private int targetId;

    /**
     * 接入产品ID
     */
    private int productId;

    /**
     * 接入目标名称
     */
    private String targetName;
    
    /**
     * 数据上次变更时间
     */
    private long lastModifiedTime;
    
    /**
     * 关键字库数据
     */
    private Map<Integer, KeywordSetInfo> keywordSetMaps = null;

    /**
     * 正常关键字自动机
     */
    private KeywordAutoMaton keywordAutoMaton = null;

    /**
     * 拼音关键字自动机，支持汉字关键字转换为拼音关键字
     */
    private KeywordAutoMaton pinyinAutoMaton = null;

    /**
     * 组合关键字缓存
     */
    private Map<String, List<KeywordInfo>> jointKeywords = new HashMap<>();
    
    /**
     * 关键字匹配顺序比较器
     */
    private Comparator<KeywordInfo> orderComparator = new Comparator<KeywordInfo>(){
        @Override
        public int compare(KeywordInfo o1, KeywordInfo o2) {
            // Orders by the keyword set's level, higher first, then by the set's matchOrder, lower
            // first. For example, level 3 sorts before level 1, and at equal level matchOrder 1
            // sorts before 2. Each compared keyword's set id must be present in keywordSetMaps.
            KeywordSetInfo s1 = keywordSetMaps.get(o1.getKeywordSetId());
            KeywordSetInfo s2 = keywordSetMaps.get(o2.getKeywordSetId());
            if (s1.getLevel() > s2.getLevel()) {
                return -1;
            } else if (s1.getLevel() < s2.getLevel()) {
                return 1;
            } else {
                if (s1.getMatchOrder() < s2.getMatchOrder()) {
                    return -1;
                } else if (s1.getMatchOrder() > s2.getMatchOrder()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * 关键字匹配引擎
     * @param keywordInfos
     * @param keywordSets
     */
    public TargetKeywordChecker(List<KeywordInfo> keywordInfos, List<KeywordSetInfo> keywordSets) {
        // Each keyword goes to exactly one place: the pinyin automaton, joint parts in the normal
        // automaton, or the normal automaton as TYPE_NORMAL. pinyinEnabled is still its initial
        // true here, so setPinyinEnabled later affects only check, never this split.
        Set<KeywordInfo> pinyinSet = new HashSet<>();
        Set<KeywordInfo> normalSet = new HashSet<>();
        for (KeywordInfo keywordInfo : keywordInfos) {
            String keyword = keywordInfo.getKeyword();
            // pinyinEnabled and the pinyin test come before the joint test, so a keyword that
            // passes isValidPinyinKeyword is treated as pinyin even if it would also pass
            // isValidJointKeyword.
            if (pinyinEnabled && KeywordUtils.isValidPinyinKeyword(keyword)) {
                String pinyin = KeywordUtils.getPinyin(keyword);
                // When getPinyin returns null the keyword is put in neither set, so it is never
                // matched.
                if (pinyin != null) {
                    // These setters change the caller's KeywordInfo itself. realWord keeps the
                    // original text for the result and for the duplicate check in
                    // checkPinyinKeyword, while keyword now holds the pinyin form.
                    keywordInfo.setRealWord(keyword);
                    keywordInfo.setKeyword(pinyin);
                    pinyinSet.add(keywordInfo);
                }
            } else if (KeywordUtils.isValidJointKeyword(keyword)) {
                Set<String> joints = KeywordUtils.splitJointKeywords(keyword);
                // combineCount is the number of distinct parts, since the split returns a Set, and
                // handleJointKeywords needs that many part hits.
                keywordInfo.setCombineCount(joints.size());
                for (String joint : joints) {
                    // Each part is matched as its own TYPE_COM copy with set id -1. check removes
                    // these copies before buildResult, so -1 is never looked up.
                    KeywordInfo part = KeywordInfo.makeCopy(keywordInfo);
                    part.setKeyword(joint);
                    part.setRealWord(keywordInfo.getKeyword());
                    part.setCombinedType(KeywordInfo.TYPE_COM);
                    part.setKeywordSetId(-1);
                    normalSet.add(part);
                    List<KeywordInfo> list = jointKeywords.get(joint);
                    if (list == null) {
                        list = new LinkedList<>();
                        jointKeywords.put(joint, list);
                    }
                    // Each part text maps to every whole joint keyword that contains it; the whole
                    // keyword itself is never put in normalSet.
                    list.add(keywordInfo);
                }
            } else {
                keywordInfo.setCombinedType(KeywordInfo.TYPE_NORMAL);
                normalSet.add(keywordInfo);
            }
        }
        // A repeated set id keeps the last KeywordSetInfo in the list.
        keywordSetMaps = new HashMap<>();
        for (KeywordSetInfo keywordSetInfo : keywordSets) {
            keywordSetMaps.put(keywordSetInfo.getKeywordSetId(), keywordSetInfo);
        }
        keywordAutoMaton = new KeywordAutoMaton(normalSet);
        pinyinAutoMaton = new KeywordAutoMaton(pinyinSet);
    }
    
    /**
     * 处理关键词组合策略
     * @param output
     * @param joints
     */
    private void handleJointKeywords(Set<KeywordInfo> output, List<String> joints) {
        // Example: whole keyword K has parts A and B, so combineCount is 2. If joints is [A, B],
        // counter holds K=2 and K is kept. If joints is [A], counter holds K=1, which is below 2,
        // so K is removed.
        if (joints.isEmpty()) {
            return;
        }
        Map<KeywordInfo, Integer> counter = new HashMap<>();
        for (String joint : joints) {
            List<KeywordInfo> list = jointKeywords.get(joint);
            for (KeywordInfo keywordInfo : list) {
                Integer count = counter.get(keywordInfo);
                count = (count == null) ? 1 : (count + 1);
                counter.put(keywordInfo, count);
            }
        }
        Iterator<Map.Entry<KeywordInfo, Integer>> it = counter.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<KeywordInfo, Integer> entry = it.next();
            KeywordInfo ki = entry.getKey();
            int count = entry.getValue();
            if (count < ki.getCombineCount()) {
                it.remove();
            }
        }
        // Survivors go into the set that check passed in, so the whole joint keyword joins the
        // result after its part copies were removed from it.
        output.addAll(counter.keySet());
    }
    
    /**
     * 构建返回结果
     * @return
     */
    private KeywordCheckResult buildResult(Set<KeywordInfo> keywords) {
        KeywordCheckResult result = new KeywordCheckResult();
        // With no match the result is returned as constructed, without even targetId set.
        if (keywords.isEmpty()) {
            return result;
        }
        List<KeywordInfo> list = new ArrayList<>(keywords);
        // After sorting, the first entry comes from the highest-level set, with ties broken by
        // lowest matchOrder.
        Collections.sort(list, orderComparator);
        List<String> matchedKeywords = new LinkedList<>();
        for (KeywordInfo ki : list) {
            // Pinyin and joint keywords report their original text from realWord. TYPE_BOTH reports
            // keyword, as do keywords with no realWord.
            if (ki.getRealWord() != null) {
                if (ki.getCombinedType() == KeywordInfo.TYPE_BOTH) {
                    matchedKeywords.add(ki.getKeyword());
                } else {
                    matchedKeywords.add(ki.getRealWord());
                }
            } else {
                matchedKeywords.add(ki.getKeyword());
            }
        }
        // Set id, set name, level and category all come from this first keyword, while
        // matchedKeywords lists every hit in ranked order.
        KeywordInfo first = list.get(0);
        KeywordSetInfo set = keywordSetMaps.get(first.getKeywordSetId());
        result.setTargetId(targetId);
        result.setKeywordSetName(set.getKeywordSetName());
        result.setKeywordSetId(first.getKeywordSetId());
        result.setKeywordLevel(KeywordLevel.valueOf(set.getLevel()));
        result.setMatchedKeywords(matchedKeywords);
        result.setCategoryId(first.getCategoryId());
        return result;
    }

    /**
     * 关键字匹配引擎
     * @param text 要检测的文本
     * @param textFilter 文本过滤器
     * @return 检测结果
     */
    public KeywordCheckResult check(String text, TextFilter textFilter) {
        // The unfiltered text is kept for pinyin matching, so textFilter affects only the normal
        // automaton.
        String pinyinInput = text;
        text = textFilter.filter(text);
        Set<KeywordInfo> keywords = keywordAutoMaton.matchKeywords(text);
        List<String> joints = new LinkedList<>();
        Set<String> matchedNormalKeywords = new HashSet<>();
        Iterator<KeywordInfo> normalIt = keywords.iterator();
        while (normalIt.hasNext()) {
            KeywordInfo keywordInfo = normalIt.next();
            // Every normal hit's text, part copies included, is recorded before the removal below,
            // so checkPinyinKeyword can drop pinyin hits whose plain word was also found.
            matchedNormalKeywords.add(keywordInfo.getKeyword());
            // TYPE_COM part copies only count toward their joint keyword. TYPE_BOTH stays in the
            // result and also counts as a part.
            if (keywordInfo.getCombinedType() == KeywordInfo.TYPE_COM) {
                joints.add(keywordInfo.getKeyword());
                normalIt.remove();
            } else if (keywordInfo.getCombinedType() == KeywordInfo.TYPE_BOTH) {
                joints.add(keywordInfo.getKeyword());
            }
        }
        // Joints are resolved before pinyin hits are added, so pinyin hits never count toward a
        // joint keyword.
        handleJointKeywords(keywords, joints);
        // This flag is read on every call, so setPinyinEnabled(false) after construction turns off
        // pinyin hits even though the pinyin automaton was built.
        if (pinyinEnabled) {
            keywords.addAll(checkPinyinKeyword(pinyinInput, matchedNormalKeywords));
        }
        return buildResult(keywords);
    }

    /**
     * 检测拼音关键字
     * @param text 输入
     * @param matchedNormalKeywords 已经匹配的关键字
     * @return
     */
    private Set<KeywordInfo> checkPinyinKeyword(String text, Set<String> matchedNormalKeywords) {
        // The whole raw input becomes one pinyin string, which the pinyin automaton then scans.
        String pinyin = ChinesePinyinUtils.toPinyinStringWithTwoEndSpace(text);
        Set<KeywordInfo> pinyinKeywords = pinyinAutoMaton.matchKeywords(pinyin);
        Iterator<KeywordInfo> pinyinIt = pinyinKeywords.iterator();
        while (pinyinIt.hasNext()) {
            KeywordInfo tmp = pinyinIt.next();
            String kwpy = tmp.getKeyword();
            // The plain word is derived from the stored realWord and compared with the keyword
            // texts the normal automaton matched.
            if (matchedNormalKeywords.contains(KeywordUtils.getWordFromPinyinType(tmp.getRealWord()))) {
                // 正常关键字中已经存在关键字，认为该输入中同时包含该词和其拼音，将这个匹配去掉
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("拼音词本身匹配，当作不匹配拼音处理，移除, word=%s",
                            tmp.getRealWord()));
                }
                pinyinIt.remove();
                continue;
            }
            // A hit survives only if its pinyin appears somewhere in the string with a space on
            // each side; the search covers the whole string, not just where the automaton matched.
            if (pinyin.indexOf(" " + kwpy + " ") == -1) {
                // 匹配的不是整个拼音串中的某个词
                pinyinIt.remove();
            }
        }
        return pinyinKeywords;
    }

    /**
     * Returns a new map from each set id, written as a decimal string, to that set's name.
     */
    public Map<String, String> getKeywordSetMap() {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<Integer, KeywordSetInfo> entry : keywordSetMaps.entrySet()) {
            map.put(String.valueOf(entry.getKey()), entry.getValue().getKeywordSetName());
        }
        return map;
    }

    public boolean isPinyinEnabled() {
        return pinyinEnabled;
    }

    public void setPinyinEnabled(boolean pinyinEnabled) {
        this.pinyinEnabled = pinyinEnabled;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
    
    /**
     * 制造一个空的Checker
     * @param targetId
     * @return
     */
    public static TargetKeywordChecker makeStub(int targetId) {
        // The checker has no keywords and no sets, so both automata come from empty sets and
        // getKeywordSetMap returns an empty map. lastModifiedTime is -1, below any non-negative
        // time.
        TargetKeywordChecker stub = new TargetKeywordChecker(
                new LinkedList<KeywordInfo>(), new LinkedList<KeywordSetInfo>());
        stub.setTargetId(targetId);
        stub.setLastModifiedTime(-1L);
        return stub;
    }
    
}
