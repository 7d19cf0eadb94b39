/*
 * Builds an Aho-Corasick automaton over a set of strings and finds every occurrence of them in a
 * text, reporting each keyword with the start indexes of its hits. Construction inserts each
 * keyword into a trie of ACNode objects, then sets failure links breadth-first. matchKeywords
 * walks the text once, following failure links on a mismatch and collecting outputs along the
 * failure chain. rebuildAutoMation swaps in a freshly built root, then unlinks the old nodes under
 * the write lock once matches holding the read lock are done.
 */
package com.netease.is.keyword.ac;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

/**
 * <p>
 * 名称：敏感词过滤工具类
 * </p>
 * <p>
 * 描述：封装敏感字过滤的AC自动机算法<br>
 * 功能：根据输入的文本，判断该文本中是否包含敏感词，并且返回敏感词、敏感词位置信息<br>
 * 提供重新构建敏感词库功能。
 * </p>
 */
public class ACAutoMation {

    /**
     * Log4j
     */
    private static final Logger logger = Logger.getLogger(ACAutoMation.class);

    /**
     * 根节点
     */
    private volatile ACNode root = null;

    /**
     * 匹配持读锁, 清理旧的AC机持写锁
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * 构造函数
     * 
     * @param keywordSet
     *            关键字
     */
    public ACAutoMation(Set<String> keywordSet) {
        root = new ACNode(null, null);
        buildAutoMation(root, keywordSet);
    }

    /**
     * 重新构建AC机
     * 
     * @param keywordSet
     */
    public void rebuildAutoMation(Set<String> keywordSet) {
        // The new trie is fully built, fail links included, before the volatile root is replaced,
        // so a match never sees a half-built automaton.
        ACNode tmpRoot = new ACNode(null, null);
        buildAutoMation(tmpRoot, keywordSet);
        ACNode oldRoot = root;
        // A match starting after this line reads the new root. One already running holds the read
        // lock, and the write lock below waits for it before clearing oldRoot.
        root = tmpRoot;
        // Breaks all links between the old nodes, once no match is still walking them.
        lock.writeLock().lock();
        try {
            clearAutomation(oldRoot);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 清理旧的AC机结构，加快gc
     * 
     * @param rootNode
     */
    private void clearAutomation(ACNode rootNode) {
        Queue<ACNode> queue = new LinkedList<ACNode>();
        queue.offer(rootNode);
        ACNode tmp = null;
        while ((tmp = queue.poll()) != null) {
            Map<Character, ACNode> map = tmp.getChildsMap();
            for (Map.Entry<Character, ACNode> entry : map.entrySet()) {
                // Children are queued before clearNode empties the map; in the other order the
                // deeper nodes would never be reached.
                queue.offer(entry.getValue());
            }
            tmp.clearNode();
        }
    }

    /**
     * 添加关键字
     * 
     * @param keywordSet
     */
    private void buildAutoMation(ACNode rootNode, Set<String> keywordSet) {
        // 检测参数有效性
        if (keywordSet == null || keywordSet.isEmpty()) {
            // With no keywords the root gets no children and no fail link, so every match returns
            // an empty map.
            return;
        }

        for (String keyword : keywordSet) {
            addKeyword(rootNode, keyword);
        }

        // 处理结束后，构建失败结点指针
        buildFailPointer(rootNode);
    }

    /**
     * 构建失败指针
     */
    private void buildFailPointer(ACNode rootNode) {
        Queue<ACNode> queue = new LinkedList<ACNode>();
        // Root's fail is null, which ends the fail-chain walks below and in matchKeywords.
        rootNode.setFail(null);
        queue.offer(rootNode);
        ACNode currentNode = null;
        while ((currentNode = queue.poll()) != null) {
            for (Map.Entry<Character, ACNode> entry : currentNode.getChildsMap().entrySet()) {
                ACNode childNode = entry.getValue();
                // Depth-one nodes fail to the root. Breadth-first order sets a node's fail link
                // before any of its children need it.
                if (currentNode.isRoot()) {
                    childNode.setFail(currentNode);
                } else {
                    Character ch = entry.getKey();
                    // 沿当前节点的fail链查找，直到某节点含有字符ch的子节点
                    ACNode tmp = currentNode.getFail();
                    // Example with "he" and "she": for the 'e' after "sh", the walk starts at the
                    // fail of "sh", which is "h". That node has child 'e', so the 'e' fails to the
                    // end node of "he".
                    while (tmp != null) {
                        if (tmp.getChildsMap().containsKey(ch)) {
                            childNode.setFail(tmp.getChildsMap().get(ch));
                            break;
                        }
                        tmp = tmp.getFail();
                    }
                    if (tmp == null) {
                        // 未找到，失败指针指向根节点
                        childNode.setFail(rootNode);
                    }
                }
                queue.offer(childNode);
            }
        }
    }

    /**
     * 将关键字添加到AC机中
     * 
     * @param rootNode
     * @param keyword
     */
    private void addKeyword(ACNode rootNode, String keyword) {

        // 检测参数有效性
        if (rootNode == null || keyword == null || keyword.length() == 0) {
            return;
        }

        // 逐字插入字典树
        ACNode currentNode = rootNode;
        Map<Character, ACNode> currentMap = null;
        for (int i = 0; i < keyword.length(); i++) {
            Character ch = keyword.charAt(i);

            currentMap = currentNode.getChildsMap();
            if (currentMap.containsKey(ch)) {
                currentNode = currentMap.get(ch);
                currentMap = currentNode.getChildsMap();
            } else {
                ACNode node = new ACNode(currentNode, ch);
                currentMap.put(ch, node);
                currentNode = node;
            }
        }
        // The full keyword is stored on its last node. A keyword that is a prefix of another marks
        // an inner node, so both can match.
        currentNode.setMatched(keyword);
    }

    /**
     * 匹配Keywords
     * 
     * @param plainText
     * @return 不包含keywords，返回空HashMap
     */
    public Map<String, List<Integer>> matchKeywords(String plainText) {
        lock.readLock().lock();
        try {
            // root is read once under the read lock, and this snapshot serves the whole walk even
            // if a rebuild swaps root meanwhile.
            ACNode currentRoot = root;
            Map<String, List<Integer>> retMap = new HashMap<String, List<Integer>>(0);

            // 检测参数有效性
            if (plainText == null || plainText.length() == 0) {
                return retMap;
            }

            // 执行匹配
            ACNode currentNode = currentRoot;
            Map<Character, ACNode> currentMap = null;
            for (int i = 0; i < plainText.length(); i++) {
                // 顺着文本字符迭代，尝试在AC自动机中扩展字典树的路径
                Character ch = plainText.charAt(i);

                currentMap = currentNode.getChildsMap();

                // 沿Fail指针回退，直到找到含有ch的子节点或到达根节点
                while (!currentMap.containsKey(ch) && !currentNode.isRoot()) {
                    currentNode = currentNode.getFail();
                    currentMap = currentNode.getChildsMap();
                }

                // If even the root has no child for ch, the walk restarts at the root for the next
                // character.
                currentNode = currentMap.get(ch);
                if (currentNode == null) {
                    // 到达root节点
                    currentNode = currentRoot;
                }

                // 尝试沿着Fail指针回溯，查找匹配的敏感字
                ACNode tmp = currentNode;
                // Every node on the fail chain with matched set is a keyword ending at char index
                // i. Example: in text "ushers" with "she" and "he", at i = 3 "she" is recorded at
                // 3 - 3 + 1 = 1, then via its fail link "he" at 2.
                while (!tmp.isRoot()) {
                    String keyword = tmp.getMatched();
                    if (keyword != null) {
                        int length = keyword.length();
                        int index = i - length + 1;
                        List<Integer> list = retMap.get(keyword);
                        if (list == null) {
                            list = new ArrayList<Integer>(3);
                            retMap.put(keyword, list);
                        }
                        list.add(index);
                    }

                    tmp = tmp.getFail();
                }
            }

            return retMap;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 打印信息
     */
    public void printACAutoMation() {
        // Logs every node breadth-first at info level, one toString line per node.
        Queue<ACNode> queue = new LinkedList<ACNode>();
        queue.offer(root);
        ACNode node = null;
        while ((node = queue.poll()) != null) {
            logger.info(node);
            for (Map.Entry<Character, ACNode> entry : node.getChildsMap().entrySet()) {
                queue.offer(entry.getValue());
            }
        }
    }

    public static void main(String[] args) {
    }
}
