/*
 * Loads the checker for one target of product default, swaps in a fresh one on a schedule, and
 * checks each input line. The checker field is volatile and is only ever replaced whole, so the
 * reading loop and the refresh task share it without locks. The loop reads it once per line, so
 * the check and the statistics for a line use the same checker. If the first update returns null,
 * a keyword-less stub stands in until a refresh replaces it.
 */
package com.netease.is.example;

import com.netease.is.commons.utils.SymbolsUtils;
import com.netease.is.keyword.CensorResult;
import com.netease.is.keyword.KeywordCheckResult;
import com.netease.is.keyword.KeywordLevel;
import com.netease.is.keyword.TargetKeywordChecker;
import com.netease.is.keyword.TextFilter;
import com.netease.is.keyword.config.KeywordConfigManager;
import com.netease.is.keyword.config.KeywordDataUpdater;
import com.netease.is.keyword.config.KeywordScheduler;
import com.netease.is.keyword.config.ProductCheckerConfig;
import com.netease.is.keyword.stat.KeywordStatHelper;
import com.netease.is.keyword.utils.KeywordUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 调用方示例: 从关键字服务器加载实例 default 的目标关键字, 定时刷新, 检测标准输入的每一行并提交命中统计。
 * 参数: [目标名称], 缺省为实例的默认目标
 */
public class KeywordCheckExample {

    private static volatile TargetKeywordChecker checker;

    public static void main(String[] args) throws IOException {
        final ProductCheckerConfig config = KeywordConfigManager.getInstance().getProductConfig("default");
        // An unknown target name gives null. Without an argument, the default id is boxed so that
        // both branches yield an Integer.
        final Integer targetId = args.length > 0 ? config.getTargetId(args[0]) : Integer.valueOf(config.getDefaultTargetId());
        if (targetId == null) {
            System.err.println("没有这个目标: " + args[0]);
            return;
        }
        // -1 is also the last-modified time a stub reports, so after a failed first load the
        // refresh task sends the same value.
        checker = update(config, targetId, -1L);
        if (checker == null) {
            checker = TargetKeywordChecker.makeStub(targetId);
        }
        KeywordScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                // The current checker's time goes with each refresh. A null result keeps the
                // current checker, so a refresh never replaces it with nothing.
                TargetKeywordChecker fresh = update(config, targetId, checker.getLastModifiedTime());
                if (fresh != null) {
                    checker = fresh;
                }
            }
        }, KeywordConfigManager.getInstance().getRefreshIntervalInMin());

        TextFilter filter = new TextFilter() {
            @Override
            public String filter(String text) {
                // Normalizes first, then converts digit-like symbols and removes other symbols. By
                // the tests, 加①②微-信 becomes 加12微信 before matching.
                return SymbolsUtils.convertDigitAndRemoveSymbol(KeywordUtils.normalize(text));
            }
        };
        System.out.println("请输入要检测的文本, 每行一条:");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            TargetKeywordChecker current = checker;
            KeywordCheckResult result = current.check(line, filter);
            // A null list marks a miss; the set and level fields are unset then.
            if (result.getMatchedKeywords() == null) {
                System.out.println("未命中");
                continue;
            }
            System.out.println(String.format("命中 %s, 关键字库=%s(%s), 级别=%s, 分类=%s", result.getMatchedKeywords(),
                    result.getKeywordSetName(), result.getKeywordSetId(), result.getKeywordLevel(),
                    result.getCategoryId()));
            // Statistics go under the target of the checker that produced this result.
            KeywordStatHelper.getInstance().submit(current.getTargetId(), result.getMatchedKeywords(),
                    toCensorResult(result.getKeywordLevel()));
        }
    }

    private static TargetKeywordChecker update(ProductCheckerConfig config, int targetId, long lastModifiedTime) {
        // The product's app id, load levels and pinyin switch choose which keywords are loaded.
        return KeywordDataUpdater.getInstance().updateChecker(config.getAppId(), config.getLoadLevels(), targetId,
                config.isPinyinEnabled(), lastModifiedTime);
    }

    private static CensorResult toCensorResult(KeywordLevel level) {
        // OK passes, SUSPECT stays suspect, and both SERIOUS and FATAL fall through to REJECT.
        switch (level) {
        case OK:
            return CensorResult.PASS;
        case SUSPECT:
            return CensorResult.SUSPECT;
        default:
            return CensorResult.REJECT;
        }
    }
}
