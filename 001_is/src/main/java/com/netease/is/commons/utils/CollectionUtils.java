/*
 * Holds small static helpers: join builds a separator-delimited string, isNullOrEmpty tests a
 * collection, and the factory methods create a LinkedList or HashSet filled from varargs. The
 * no-argument factories pass a null array, so the varargs versions skip filling and return an
 * empty collection.
 */
package com.netease.is.commons.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CollectionUtils {

    /**
     * 下面方法将输入的集合中元素以分隔符分开，返回一个字符串
     *
     * @param input
     *            输入集合
     * @param sep
     *            分隔符
     * @return *:*:*
     */
    public static String join(Collection<?> input, String sep) {
        if (input == null || input.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int size = input.size();
        int index = 0;
        Iterator<?> it = input.iterator();
        // Appends the first size-1 elements, each followed by sep, then the last one after the
        // loop without it: ["a","b","c"] with "," gives "a,b,c". A single element skips the loop,
        // and null elements come out as "null".
        while (it.hasNext() && index != size - 1) {
            Object o = it.next();
            sb.append(o).append(sep);
            index++;
        }
        sb.append(it.next());

        return sb.toString();
    }

    /**
     * 集合为null或者为空, 返回true
     * @param collection
     * @return
     */
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 创建<code>LinkedList</code>实例
     * @param <T>
     * @return 空的<code>LinkedList</code>实例
     */
    public static <T> List<T> newLinkedList() {
        // The cast picks the varargs overload with a null array, which its null check turns into
        // an empty list.
        return newLinkedList((T[]) null);
    }

    /**
     * 创建<code>LinkedList</code>实例, 并将输入的数据放入列表中
     * @param <T>
     * @param args
     * @return
     */
    public static <T> List<T> newLinkedList(T... args) {
        List<T> list = new LinkedList<T>();
        if (args != null) {
            for(T item : args) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 创建一个新的, <code>HashSet</code>实例
     * @param <T>
     * @return 空的<code>HashSet</code>实例
     */
    public static <T> Set<T> newHashSet() {
        return newHashSet((T[]) null);
    }

    /**
     * 创建<code>HashSet</code>实例, 并且将传入的<code>args</code>放入到新创建的列表中
     *
     * @param <T>
     * @param args
     * @return
     */
    public static <T> Set<T> newHashSet(T... args) {
        // Duplicates in args collapse, so ("a","a") gives a one-element set.
        Set<T> set = new HashSet<T>();
        if (args != null) {
            for(T item : args) {
                set.add(item);
            }
        }
        return set;
    }
}
