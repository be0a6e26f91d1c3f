/*
 * Turns a CoreNLP parse result into the schema's parse-tree nodes or into a phrase list. Both
 * public methods build token infos through the domain assembler, then pair each parse-tree leaf
 * with the token at the same position, and pass that leaf-to-token map on. assembleParseTree walks
 * the tree recursively in convertTree, while assemblePhrasesFromParseTree hands the work to the
 * locale's post-processor. The results passed in must be CoreNLPResults, and their leaf count must
 * equal their token count.
 */
package com.ibm.smarts.nlp.core.logic;

import com.ibm.smarts.nlp.api.grammar.PartOfSpeech;
import com.ibm.smarts.nlp.api.grammar.Significance;
import com.ibm.smarts.nlp.api.utility.DomainObjectAssembler;
import com.ibm.smarts.nlp.core.corenlp.analyzer.CoreNLPResourceManager;
import com.ibm.smarts.nlp.core.corenlp.analyzer.PostProcessor;
import com.ibm.smarts.nlp.core.corenlp.domain.CoreNLPResults;
import com.ibm.smarts.schema.ParseTreeNode;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TokenInfo;

import edu.stanford.nlp.trees.HeadFinder;
import edu.stanford.nlp.trees.Tree;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Assembler <T> {

	protected static final Logger LOGGER = LoggerFactory.getLogger(Assembler.class);
	
	PostProcessor postProcessor;
	
	private final DomainObjectAssembler<T> domAssembler;

	public Assembler(DomainObjectAssembler<T> domAssembler, Locale locale) {
		this.domAssembler = domAssembler;
		// The post-processor is chosen once per locale and is used both to mark head tokens and to
		// build phrases.
		postProcessor = CoreNLPResourceManager.getPostProcessor(locale);
	}
	
	/**
	 * Assemble ParseTree
	 * @param hf Head Finder
	 * @param results Parsed Tree by analyzing field value
	 * @return {@link ParseTreeNode}
	 */
	public ParseTreeNode assembleParseTree(HeadFinder hf, T results) {

		List<TokenInfo> tokens = domAssembler.assembleTokenInfo(results, Collections.emptyMap());
		// The generic results are cast here, so any T that is not a CoreNLPResults fails with a
		// ClassCastException.
		Tree tree = ((CoreNLPResults) results).getParseTree();
		// Let's print the parse tree if verbose mode
		if (LOGGER.isDebugEnabled()) {
			tree.pennPrint();
		}
		// An identity map keys each leaf by object, so two leaves carrying the same word, such as
		// two occurrences of "the", stay separate entries instead of colliding under Tree
		// equality.
		Map<Tree, TokenInfo> leafToTokenMap = new IdentityHashMap<>();

		List<Tree> leaves = tree.getLeaves();

		if (leaves.size() != tokens.size()) {
			throw new RuntimeException("leaves not equal to tokens");
		}

		// Leaves and tokens are matched only by index: the third leaf gets the third token, so
		// both lists must be in sentence order.
		for (int i = 0; i < tokens.size(); i++) {
			leafToTokenMap.put(leaves.get(i), tokens.get(i));
		}
		ParseTreeNode root = convertTree(hf, tree, leafToTokenMap, null);
		return root;
	}

	/**
	 * Convert parse tree
	 * @param hf HeadFinder
	 * @param tree parse tree {@link Tree}
	 * @param leafToTokenMap Token Map
	 * @param parent Parent Tree Node
	 * @return {@link ParseTreeNode}
	 */
	private ParseTreeNode convertTree(HeadFinder hf, Tree tree, Map<Tree, TokenInfo> leafToTokenMap,
			ParseTreeNode parent) {
		ParseTreeNode node = null;

		// A phrasal node takes its head word from the head finder, maps that leaf back to its
		// token, and builds its children with itself as parent.
		if (tree.isPhrasal()) {
			Tree head = tree.headTerminal(hf);
			TokenInfo headToken = leafToTokenMap.get(head);
			// Setting significance changes the shared TokenInfo, so the same token object, when
			// reached later through the leaf branch, carries the IMPORTANT mark too.
			if (postProcessor.shouldBeHead(headToken)) {
				headToken.setSignificance(Significance.IMPORTANT);
			}

			ParseTreeNode newTree = new ParseTreeNode();
			newTree.setParent(parent);
			newTree.setPartOfSpeech(PartOfSpeech.getPOS(tree.label().value()).toString());
			newTree.setHead(headToken);
			node = newTree;

			for (Tree child : tree.getChildrenAsList()) {
				ParseTreeNode childNode = convertTree(hf, child, leafToTokenMap, node);
				node.getChildren().add(childNode);
			}
		} else if (tree.isPreTerminal() || tree.isLeaf()) {
			// For a preterminal such as (NN dog), the token comes from its single leaf child while
			// the part of speech comes from the preterminal's own tag; these nodes get a token but
			// no head.
			Tree leaf = tree.isPreTerminal() ? tree.getChild(0) : tree;
			TokenInfo token = leafToTokenMap.get(leaf);

			ParseTreeNode newTree = new ParseTreeNode();
			newTree.setParent(parent);
			newTree.setPartOfSpeech(PartOfSpeech.getPOS(tree.label().value()).toString());
			newTree.setToken(token);
			newTree.setHead(null);
			node = newTree;
		} else {
			throw new RuntimeException("Error: Tree is should be either phrasal, PreTerminal or leaf");
		}
		return node;
	}

	/**
	 * Assemble Phrases
	 * @param hf HeadFinder
	 * @param results result by analyzing field value
	 * @return list of {@link PhraseInfo}
	 */
	public List<PhraseInfo> assemblePhrasesFromParseTree(HeadFinder hf, T results) {
		List<TokenInfo> tokens = domAssembler.assembleTokenInfo(results, Collections.emptyMap());
		Tree tree = ((CoreNLPResults) results).getParseTree();
		// Let's print the parse tree if verbose mode
		if (LOGGER.isDebugEnabled()) {
			tree.pennPrint();
		}

		Map<Tree, TokenInfo> leafToTokenMap = new IdentityHashMap<>();
		List<Tree> leaves = tree.getLeaves();
		if (leaves.size() != tokens.size()) {
			throw new RuntimeException("leaves not equal to tokens");
		}
		for (int i = 0; i < tokens.size(); i++) {
			leafToTokenMap.put(leaves.get(i), tokens.get(i));
		}
		List<PhraseInfo> phrases = null;
		// The post-processor builds phrases from the same tree and map, and assembleEntities then
		// gets the token count along with those phrases.
		phrases = postProcessor.convertTreeToPhrases(hf, tree, leafToTokenMap, tokens);
		return postProcessor.assembleEntities((CoreNLPResults) results, phrases,tokens.size());
	}
}
