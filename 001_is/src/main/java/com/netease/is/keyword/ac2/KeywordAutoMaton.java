/*
 * Builds an Aho–Corasick automaton over keyword strings and finds every keyword that occurs in a
 * text. The constructor first inserts each keyword into a character trie of KeywordNode objects
 * and then computes fail links breadth-first. matchKeywords needs both steps, because it follows
 * fail links whenever the trie has no edge for the next character. Nodes that end a keyword hold
 * its KeywordInfo, and a match collects the infos found along the fail chain.
 */
package com.netease.is.keyword.ac2;

import com.netease.is.keyword.remote.KeywordInfo;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.log4j.Logger;

public class KeywordAutoMaton {
	private static final Logger logger = Logger.getLogger(KeywordAutoMaton.class);
	private KeywordNode root = null;

	public KeywordAutoMaton(Set<KeywordInfo> keywordInfoSet) {
		super();
		root = new KeywordNode(null, null);
		for (KeywordInfo keywordInfo : keywordInfoSet) {
			addKeyword(root, keywordInfo);
		}
		// Fail links are set only after all keywords are inserted, because a link can point into a
		// branch that a later keyword adds.
		buildFailPointer(root);
	}

	/**
	 * Breadth-first order sets every fail link before that node's children are handled, since each
	 * fail target is shallower. Example with "he" and "she": "sh" fails to "h", so "she" fails to
	 * "he".
	 */
	private void buildFailPointer(KeywordNode rootNode) {
		Queue<KeywordNode> queue = new LinkedList<KeywordNode>();
		
		// 根节点的 fail 指针设为 null 
		rootNode.setFail(null);
		queue.offer(rootNode);

		KeywordNode currentNode = null;
		while ((currentNode = queue.poll()) != null) {
			for (Map.Entry<Character, KeywordNode> entry : currentNode
					.getChildsMap().entrySet()) {

				KeywordNode childNode = entry.getValue();
				if (!currentNode.isRoot()) {
					// 从父节点的 fail 指针开始遍历, 直到出现子节点有置子节点 fail 指针的结点 
					Character ch = entry.getKey();
					KeywordNode tmp = currentNode.getFail();
					// Root's fail link is null, so tmp ends as null when no node up the chain has
					// an edge for ch.
					while (tmp != null) {
						KeywordNode fail = tmp.getChildsMap().get(ch);
						if (fail != null) {
							childNode.setFail(fail);
							break;
						} else {
							tmp = tmp.getFail();
						}
					}
					// 若没找到有置指针的结点, 则置为根节点 
					if (tmp == null) {
						childNode.setFail(rootNode);
					}
				} else {
					// 若当前节点为根节点，则其子节点的 fail 指向根节点
					childNode.setFail(currentNode);
				}

				queue.offer(childNode);
			}
		}
	}

	private void addKeyword(KeywordNode rootNode, KeywordInfo keywordInfo) {
		KeywordNode currentNode = rootNode;
		Map<Character, KeywordNode> currentMap = null;

		String keyword = keywordInfo.getKeyword();
		for (int i = 0; i < keyword.length(); i++) {
			Character ch = keyword.charAt(i);
			currentMap = currentNode.getChildsMap();
			if (currentMap.containsKey(ch)) {
				currentNode = currentMap.get(ch);// 匹配前缀
				currentMap = currentNode.getChildsMap();
			} else {
				KeywordNode node = new KeywordNode(currentNode, ch);
				currentMap.put(ch, node);
				currentNode = node;
			}
		}

		// Duplicate keyword strings share one end node. The first KeywordInfo is kept and changed
		// in place: its combined type is ORed with the new one's, and it takes the new set id only
		// if its own is -1.
		KeywordInfo exist = currentNode.getKeywordInfo();
		if (exist != null) {
			// 合并标志 
			int type = exist.getCombinedType() | keywordInfo.getCombinedType();
			exist.setCombinedType(type);
			// 若之前为默认集, 则更新集
			if(exist.getKeywordSetId() == -1) {
				exist.setKeywordSetId(keywordInfo.getKeywordSetId());
			}
		} else {
			currentNode.setKeywordInfo(keywordInfo);
		}
	}

	public Set<KeywordInfo> matchKeywords(String plainText) {
		Set<KeywordInfo> set = new HashSet<KeywordInfo>();
		if (root == null || plainText == null || plainText.length() == 0) {
			return set;
		}

		KeywordNode currentNode = root;
		Map<Character, KeywordNode> currentMap = null;

		for (int i = 0; i < plainText.length(); i++) {// 文本串从头到尾遍历
			Character ch = plainText.charAt(i);
			currentMap = currentNode.getChildsMap();

			// Root may still lack ch; the null check below then restarts at root.
			while (!currentMap.containsKey(ch) && !currentNode.isRoot()) {// trigger
				currentNode = currentNode.getFail();// goto fail
				currentMap = currentNode.getChildsMap();
			}

			// trigger 匹配成功
			currentNode = currentMap.get(ch);// goto success
			if (currentNode == null) {// 到根了, 没有敏感词
				currentNode = root;
			}
			// 检查分支
			KeywordNode tmp = currentNode;
			while (!tmp.isRoot()) {
				KeywordInfo keywordInfo = tmp.getKeywordInfo();
				if (keywordInfo != null) {
					set.add(keywordInfo);
				}

				tmp = tmp.getFail();
			}
		}
		return set;
	}

    public void printACAutoMation(){
        Queue<KeywordNode> queue = new LinkedList<KeywordNode>();
        queue.offer(root);

        KeywordNode node = null;
        while((node=queue.poll())!= null){
            logger.info(node);
            for (Map.Entry<Character, KeywordNode> entry : node.getChildsMap().entrySet()) {
                queue.offer(entry.getValue());
            }
        }
    }
}
