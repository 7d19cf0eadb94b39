/*
 * Holds one trie node of ACAutoMation: its character, its parent, its fail link, the keyword
 * ending here, and a child map keyed by character. A node whose parent is null counts as the root.
 * clearNode wipes every link so a discarded trie stops referencing itself.
 */
package com.netease.is.keyword.ac;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 接口名称：字典树结点<br>
 * 功能描述：<br>
 * 字典数结点定义<br>
 */
class ACNode {

    /**
     * 期望子节点数量
     */
    private static final int EXPECTED_CHILDS_NODE_COUNT = 3;

    /**
     * id生成器
     */
    private static AtomicInteger idGenerator = new AtomicInteger(0);

    /**
     * id
     */
    private int id = -1;

    /**
     * 当前结点字符
     */
    private Character nodeChar = null;

    /**
     * 父结点引用
     */
    private ACNode parent = null;

    /**
     * 失败结点引用
     */
    private ACNode fail = null;

    /**
     * 字典树当前匹配的敏感字
     */
    private String matched = null;

    /**
     * 子结点映射
     */
    private Map<Character, ACNode> childsMap = null;

    /**
     * 构造函数
     */
    public ACNode(ACNode parent, Character nodeChar) {
        // Each node takes the next value of one static counter shared by all nodes, and the id is
        // used to name nodes in toString.
        id = idGenerator.getAndIncrement();
        this.parent = parent;
        this.nodeChar = nodeChar;
        this.fail = null;
        this.matched = null;
        // Initial capacity 3 with load factor 1.0 lets up to three children fit before the map
        // grows.
        this.childsMap = new HashMap<Character, ACNode>(EXPECTED_CHILDS_NODE_COUNT, 1.0f);
    }

    public ACNode getFail() {
        return fail;
    }

    public String getMatched() {
        return matched;
    }

    public void setFail(ACNode fail) {
        this.fail = fail;
    }

    public void setMatched(String matched) {
        this.matched = matched;
    }

    /**
     * 获取当前结点字符
     */
    public Character getNodeChar() {
        return nodeChar;
    }

    /**
     * 设置nodeChar
     */
    public void setNodeChar(Character nodeChar) {
        this.nodeChar = nodeChar;
    }

    /**
     * 添加一个子节点
     * 
     * @param childNode
     */
    public void addChild(ACNode childNode) {
        // The child is keyed by its own nodeChar, so a child with the same character replaces the
        // old one.
        childsMap.put(childNode.getNodeChar(), childNode);
    }

    /**
     * 获取子孩子
     * 
     * @return
     */
    public Map<Character, ACNode> getChildsMap() {
        return childsMap;
    }

    /**
     * 获取id
     * 
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * 判断是否是根结点
     * 
     * @return
     */
    public boolean isRoot() {
        // Only the root is built with a null parent, but clearNode also nulls parent, so a cleared
        // node reports true here too.
        return (parent == null);
    }

    /**
     * toString
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(30);
        sb.append("[id=").append(id);
        sb.append(", nodeChar='").append(nodeChar).append("'");
        sb.append(", parent=").append((parent == null) ? "null" : parent.getId());
        sb.append(", fail=").append((fail == null) ? "null" : fail.getId());
        sb.append(", matched=\"").append(matched).append("\"");
        sb.append(", childsMap=[");
        for (Map.Entry<Character, ACNode> entry : childsMap.entrySet()) {
            sb.append(entry.getKey()).append(":").append(entry.getValue().getId()).append(",");
        }
        // Drops the comma after the last child. With no children the last character is '[' and
        // nothing is removed, giving childsMap=[]].
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]]");
        return sb.toString();
    }

    /**
     * 获取父节点
     * 
     * @return
     */
    public ACNode getParent() {
        return parent;
    }

    /**
     * 清空ACNode
     */
    public void clearNode() {
        parent = null;
        nodeChar = null;
        fail = null;
        matched = null;
        // The child map is emptied in place rather than replaced, so getChildsMap still returns
        // the same, now empty, map.
        childsMap.clear();
    }
}
