/*
 * Tests the multi-keyword matcher: overlapping and nested keywords with their start offsets,
 * rebuilding from a new keyword set or from null, and matching while another thread rebuilds.
 */
package com.netease.is.keyword.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ACAutoMationTest {

    @Test
    public void findsOverlappingKeywordsAndRebuilds() {
        ACAutoMation ac = new ACAutoMation(new HashSet<String>(Arrays.asList("he", "she", "his", "hers")));
        // In "ushers she", she starts at 1 and 7, he at 2 and 8, and hers at 2. his never occurs,
        // so there are three keys, each with its start indexes in ascending order.
        Map<String, List<Integer>> found = ac.matchKeywords("ushers she");
        assertEquals(3, found.size());
        assertEquals(Arrays.asList(1, 7), found.get("she"));
        assertEquals(Arrays.asList(2, 8), found.get("he"));
        assertEquals(Arrays.asList(2), found.get("hers"));
        ac.printACAutoMation();

        ac.rebuildAutoMation(new HashSet<String>(Arrays.asList("us")));
        assertEquals(Collections.singletonMap("us", Arrays.asList(0)), ac.matchKeywords("ushers"));
        // Rebuilding from null leaves an automaton that matches nothing.
        ac.rebuildAutoMation(null);
        assertTrue(ac.matchKeywords("ushers").isEmpty());
    }

    @Test
    public void matchesWhileAnotherThreadRebuilds() throws Exception {
        final ACAutoMation ac = new ACAutoMation(new HashSet<String>(Arrays.asList("she", "he")));
        // Every set it rebuilds from still holds she and he, so each match on the main thread must
        // find she at 1. The assertion fails if a match ever sees a partly rebuilt automaton.
        Thread rebuilder = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 20000; i++) {
                    ac.rebuildAutoMation(new HashSet<String>(Arrays.asList("she", "he", "s" + i)));
                }
            }
        };
        rebuilder.start();
        try {
            while (rebuilder.isAlive()) {
                assertEquals(Arrays.asList(1), ac.matchKeywords("ushers").get("she"));
            }
        } finally {
            rebuilder.join();
        }
    }
}
