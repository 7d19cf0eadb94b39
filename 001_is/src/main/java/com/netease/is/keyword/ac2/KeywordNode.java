/*
 * Holds one trie node of the keyword automaton: its parent, the character on its incoming edge,
 * its fail link, an optional KeywordInfo for a keyword ending here, and its children keyed by
 * character. The root is created with a null parent, which is how isRoot recognises it.
 */
package com.netease.is.keyword.ac2;

import com.netease.is.keyword.remote.KeywordInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class KeywordNode {
	private static final int EXPECTED_CHILDS_NODE_COUNT = 3;

	/**
	 * This counter is static, so ids stay distinct across every automaton. toString uses them to
	 * print the parent, fail and child links compactly.
	 */
	private static AtomicInteger idGenerator = new AtomicInteger(0);

	private int id = -1;

	// 每一个字符作为一个节点
	private Character nodeChar = null;
	private KeywordNode parent = null;

	// 构建一个确定状态机时用到
	private KeywordNode fail = null;

	// 如果此节点包含敏感词(也就是说此节点为结束节点)不为null
	private KeywordInfo keywordInfo = null;

	// 叶子子节点, 持有所有的下级节点
	private Map<Character, KeywordNode> childsMap = null;

	public KeywordNode(KeywordNode parent, Character nodeChar) {
		this.id = KeywordNode.idGenerator.getAndIncrement();
		this.parent = parent;
		this.nodeChar = nodeChar;
		this.fail = null;
		this.keywordInfo = null;
		// A small initial capacity and a load factor of 1 keep the many sparse child maps small.
		this.childsMap = new HashMap<Character, KeywordNode>(
				EXPECTED_CHILDS_NODE_COUNT, 1);
	}

	public KeywordNode getFail() {
		return fail;
	}

	public void setFail(KeywordNode fail) {
		this.fail = fail;
	}

	public Character getNodeChar() {
		return nodeChar;
	}

	public void setNodeChar(Character nodeChar) {
		this.nodeChar = nodeChar;
	}

	public void addChild(KeywordNode childNode) {
		childsMap.put(childNode.getNodeChar(), childNode);
	}

	public Map<Character, KeywordNode> getChildsMap() {
		return childsMap;
	}

	public int getId() {
		return id;
	}

	public boolean isRoot() {
		return this.parent == null;
	}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(30);
        sb.append("[id=").append(id);
        sb.append(", nodeChar='").append(nodeChar).append("'");
        sb.append(", parent=").append(parent == null ? "null" : parent.getId());
        sb.append(", fail=").append(fail == null ? "null" : fail.getId());
        sb.append(", matched=\"").append(keywordInfo==null?"null":keywordInfo.getKeyword()).append("\"");
        sb.append(", childsMap=[");
        for(Map.Entry<Character, KeywordNode> entry : childsMap.entrySet()){
            sb.append(entry.getKey()).append(":").append(entry.getValue().getId()).append(",");
        }
        // Drops the comma left after the last child. With no children the last character is '[',
        // so nothing is removed.
        if(sb.charAt(sb.length()-1)==','){
            sb.deleteCharAt(sb.length()-1);
        }
        sb.append("]]");
        return sb.toString();
    }

    public KeywordNode getParent() {
		return parent;
	}

	public KeywordInfo getKeywordInfo() {
		return keywordInfo;
	}

	public void setKeywordInfo(KeywordInfo keywordInfo) {
		this.keywordInfo = keywordInfo;
	}

}
