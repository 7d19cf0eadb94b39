/*
 * Starts the stub before the tests, on the port, user and password from KeywordConfigManager, and
 * stops it after them. One test loads target 1001 and then expects null when the data is
 * unchanged, when the product is unknown or when a level is bad. The other polls the stub for up
 * to 75 seconds until submitted hit counts arrive, and expects three totals, so the target 0 hit
 * is absent.
 */
package com.netease.is.keyword.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.netease.is.keyword.CensorResult;
import com.netease.is.keyword.KeywordCheckResult;
import com.netease.is.keyword.KeywordLevel;
import com.netease.is.keyword.TargetKeywordChecker;
import com.netease.is.keyword.TextFilter;
import com.netease.is.keyword.stat.KeywordStatHelper;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.keywordserver.KeywordServerStub;

/** Jobs 2 and 3 against the keyword server stand-in, started on the port that the settings name. */
public class KeywordServerJobsTest {
    private static final File DATA = new File("keywords.txt");
    private static final String LEVELS = "suspect,serious,fatal";
    private static KeywordServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        KeywordConfigManager config = KeywordConfigManager.getInstance();
        server = new KeywordServerStub(DATA);
        server.start(new URL(config.getApiURL()).getPort(), config.getAuthUser(), config.getAuthPassword());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void loadsTargetKeywordsOnlyWhenChanged() {
        KeywordDataUpdater updater = KeywordDataUpdater.getInstance();
        TargetKeywordChecker checker = updater.updateChecker("demo", LEVELS, 1001, true, -1L);
        assertNotNull(checker);
        assertEquals(1001, checker.getTargetId());
        assertEquals(1, checker.getProductId());
        assertEquals("news", checker.getTargetName());
        assertEquals(DATA.lastModified(), checker.getLastModifiedTime());
        TextFilter filter = new TextFilter() {
            @Override
            public String filter(String text) {
                return text;
            }
        };
        KeywordCheckResult result = checker.check("你好, 代开发票, 发才", filter);
        assertEquals(Arrays.asList("发财(拼)", "(代开+发票)"), result.getMatchedKeywords());
        assertEquals(KeywordLevel.SERIOUS, result.getKeywordLevel());
        assertEquals("违规", result.getKeywordSetName());

        assertNull(updater.updateChecker("demo", LEVELS, 1001, true, checker.getLastModifiedTime()));
        assertNull(updater.updateChecker("nobody", LEVELS, 1001, true, -1L));
        assertNull(updater.updateChecker("demo", "suspect,bad", 1001, true, -1L));
    }

    @Test
    public void sendsHitCountsAtTheFlush() throws Exception {
        KeywordStatHelper stat = KeywordStatHelper.getInstance();
        stat.submit(1001, Arrays.asList("赌博", "外挂"), CensorResult.REJECT);
        stat.submit(1001, Arrays.asList("赌博"), CensorResult.REJECT);
        stat.submit(1002, Arrays.asList("刷单"), CensorResult.PASS);
        stat.submit(0, Arrays.asList("赌博"), CensorResult.REJECT);
        long deadline = System.currentTimeMillis() + 75000;
        while (server.getTotals().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
        }
        Map<String, Integer> totals = server.getTotals();
        assertEquals(3, totals.size());
        assertEquals(Integer.valueOf(2), totals.get("1001_2_赌博"));
        assertEquals(Integer.valueOf(1), totals.get("1001_2_外挂"));
        assertEquals(Integer.valueOf(1), totals.get("1002_0_刷单"));
    }
}
