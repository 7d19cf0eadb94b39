/*
 * Checks the join, empty-test and factory helpers of the collection utilities and the formatting
 * and timing helpers of the date utilities, all by example.
 */
package com.netease.is.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CollectionAndDateUtilsTest {

    @Test
    public void collections() {
        assertEquals("a:b:c", CollectionUtils.join(Arrays.asList("a", "b", "c"), ":"));
        assertEquals("a", CollectionUtils.join(Collections.singleton("a"), ":"));
        // A null collection joins to an empty string instead of throwing.
        assertEquals("", CollectionUtils.join(null, ":"));
        assertTrue(CollectionUtils.isNullOrEmpty(Collections.emptyList()));
        assertEquals(Arrays.asList(1, 2), CollectionUtils.newLinkedList(1, 2));
        assertTrue(CollectionUtils.newLinkedList().isEmpty());
        // Duplicate arguments collapse, so two "a" give a set of size 1.
        assertEquals(1, CollectionUtils.newHashSet("a", "a").size());
        assertTrue(CollectionUtils.newHashSet().isEmpty());
    }

    @Test
    public void times() {
        // A zero timestamp is shown as N/A instead of as the epoch date.
        assertEquals("N/A", DateTimeUtils.format(0));
        long start = DateTimeUtils.now();
        assertTrue(DateTimeUtils.format(start).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The first ten characters of the full format must equal the date-only format of the same
        // instant.
        assertEquals(DateTimeUtils.formatDate(start, "yyyy-MM-dd"), DateTimeUtils.format(start).substring(0, 10));
        assertTrue(DateTimeUtils.elapse(start) >= 0);
    }
}
