/*
 * Turns a constituency parse tree into phrases of tokens and adjusts how significant each token
 * is. convertTreeToPhrases calls traverse, which walks the tree, repairs VBG+NP pairs with
 * alterTree, splits NPs at CC and lifts ADJP/QP modifiers out, and collects the stopping subtrees
 * in left-to-right order. The leaves of each subtree are then matched against the token list with
 * a forward-only cursor. The head token is marked IMPORTANT, and the subclass's adjustHead
 * reshapes significance per phrase. assembleEntities can then merge the phrases covered by DATE
 * entities. The currency and offset helpers are separate entry points, and subclasses set locale.
 */
package com.ibm.smarts.nlp.core.corenlp.analyzer;

import com.ibm.smarts.nlp.api.grammar.PartOfSpeech;
import com.ibm.smarts.nlp.api.grammar.Significance;
import com.ibm.smarts.nlp.api.grammar.SimplePartOfSpeech;
import com.ibm.smarts.nlp.core.corenlp.domain.CoreNLPResults;
import com.ibm.smarts.nlp.core.corenlp.domain.CoreNLPToken;
import com.ibm.smarts.schema.NLPMentionsEntity;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TokenInfo;

import edu.stanford.nlp.ling.Label;
import edu.stanford.nlp.trees.HeadFinder;
import edu.stanford.nlp.trees.LabeledScoredTreeNode;
import edu.stanford.nlp.trees.Tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public abstract class PostProcessor {
	/**
	 * Matches one Unicode currency-symbol character; adjustCurrencyTokens reacts to every such
	 * match in the phrase.
	 */
	private final static Pattern CURRENCY_SYMBOL_PATTERN = Pattern.compile("\\p{Sc}");
	/**
	 * Optional run of non-space characters, optional whitespace, then '#' or a currency symbol;
	 * matcher.end() - 1 is therefore the position of that final symbol.
	 */
	private final static Pattern NORMALIZED_CURRENCY_SYMBOL_PATTERN = Pattern.compile("([^\\s]+)?(\\s)*(#|\\p{Sc})");
	private static final String CURRENCY_SYMBOL_YEN = "¥";
	private static final String CURRENCY_SYMBOL_WON = "₩";
	private static final String CURRENCY_SYMBOL_REAL = "R$";
	/**
	 * Tokens with exactly these texts are retagged as symbols whatever their offsets; R$ is two
	 * characters, so it can never pass the one-character isCurrency test.
	 */
	private static final List<String> SPEICAL_CURRENCY_SYMBOLS = Arrays.asList(CURRENCY_SYMBOL_YEN,
			CURRENCY_SYMBOL_WON, CURRENCY_SYMBOL_REAL);
	private static final String SYMBOL_POUND = "#";
	public static final String NP = "NP";
	public static final String PP = "PP";
	public static final List<String> POS_NON_HEAD_NOUN = Arrays.asList(PartOfSpeech.NN.name(), PartOfSpeech.NNS.name(),
			PartOfSpeech.NNP.name(), PartOfSpeech.NNPS.name(), PartOfSpeech.JJ.name(), PartOfSpeech.VBG.name());
	public static final List<String> POS_NON_HEAD_NOUN_SIGULAR = Arrays.asList(PartOfSpeech.NN.name(),
			PartOfSpeech.NNP.name(), PartOfSpeech.JJ.name(), PartOfSpeech.VBG.name());
	public static final List<String> POS_NOUN = Arrays.asList(PartOfSpeech.NN.name(), PartOfSpeech.NNS.name(),
			PartOfSpeech.NNP.name(), PartOfSpeech.NNPS.name());
	public static final List<String> SPECIAL_UPPER_CASES = Arrays.asList(PreProcessor.SPECIAL_CHARS_UPPER_CASE);
	public static final String ADJP = "ADJP";
	public static final String QP = "QP";
	/**
	 * canStop uses this: an NP with a CD child is descended into rather than kept whole.
	 */
	public static final List<String> POS_TO_CONTINUE = Arrays.asList(PartOfSpeech.CD.name());
	/**
	 * Children with these labels are lifted out of an NP and emitted as phrases of their own.
	 */
	public static final List<String> NP_MODIFIERS = Arrays.asList(ADJP, QP);
	protected Locale locale;

	/**
	 * HACK to assemble phrases for i.e. meal at Tom's Diner
	 * @param root
	 * @param result a collection of all sub-trees
	 */
	static void traverse(Tree root, List<Tree> result) {
		if (root == null) {
			return;
		} else {
			// Each child is first rewritten by alterTree, then recursed into, split, or added
			// whole; result keeps the children's left-to-right order, which the forward cursor in
			// convertTreeToPhrases depends on.
			for (Tree tree : root.getChildrenAsList()) {
				tree = alterTree(tree);
				if (continueTraverse(tree)) {
					traverse(tree, result);
				} else if (nounPhraseWithModifiers(tree)) {
					processNounPhraseWithModifiers(result, tree);
				} else if (nounPhraseWithCC(tree)) {
					processNounPhrasePreTerminalsWithCC(result, tree);
				} else {
					result.add(tree);
				}
			}
		}
	}

	/**
	 * HACK to split phrases with conjunction Tom and Jerry --> NP[Tom CC Jerry] to NP[Tom], CC, NP[Jerry],
	 * @param result a collection of all sub-trees
	 * @param tree the phrase
	 */
	private static void processNounPhrasePreTerminalsWithCC(List<Tree> result, Tree tree) {
		// Start index of the segment that becomes the next NP.
		int prePT = 0;
		List<Tree> children = tree.getChildrenAsList();
		// Trace for NP[Tom, CC and, Jerry]: i=1 hits CC, adds NP[Tom] and the CC node, prePT
		// becomes 2; the final add builds NP[Jerry]; the last child is never tested, so a trailing
		// CC stays inside the final NP.
		for (int i = 0; i < children.size() - 1; i++) {
			if (PartOfSpeech.CC.name().equals(children.get(i).label().value())) {
				result.add(makeNewNPTree(tree.label(), children.subList(prePT, i)));
				result.add(children.get(i));
				// Setting i past the CC means the child right after a CC is not itself checked as
				// CC.
				prePT = ++i;// split NP and skip CC
			}
		}
		result.add(makeNewNPTree(tree.label(), children.subList(prePT, children.size())));// remaining part of the
																							// phrase
	}

	/**
	 * 
	 * @param label
	 * @param subList
	 * @return a new NP sub-tree
	 */
	private static Tree makeNewNPTree(Label label, List<Tree> subList) {
		// The new node reuses the original label object and has no score set.
		Tree tree = new LabeledScoredTreeNode();
		tree.setLabel(label);
		tree.setChildren(subList);
		return tree;
	}

	/**
	 * HACK to articulate nouns as singular entities i.e. Fried Rice --> NP[ADJP[Fried] Rice] to Fried RICE
	 * 
	 * @param result
	 *            a collection of all sub-trees
	 * @param tree
	 *            the phrase
	 */
	private static void processNounPhraseWithModifiers(List<Tree> result, Tree tree) {
		final List<Tree> modifiers = new ArrayList<Tree>(tree.getChildrenAsList().size());
		List<Tree> children = tree.getChildrenAsList();
		children.forEach(child -> {
			if (NP_MODIFIERS.contains(child.label().value())) {
				// Each ADJP/QP child is traversed on its own, so its pieces reach result before
				// the reduced NP.
				traverse(child, result);
				modifiers.add(child);
			}
		});

		children.removeAll(modifiers);
		// E.g. NP[ADJP[Fried] NN Rice] yields the ADJP's parts first, then NP[Rice].
		Tree subtree = new LabeledScoredTreeNode();
		subtree.setLabel(tree.label());
		subtree.setChildren(children);
		result.add(subtree);
	}

	/**
	 * Determine to continue deeper traversal to find phrase or not
	 * 
	 * @param tree
	 * @return
	 */
	private static boolean continueTraverse(Tree tree) {
		// Branch order matters: a pre-pre-terminal NP with no CD child stops, PP always descends,
		// children all noun pre-terminals stops, a modified NP stops so traverse can split it,
		// other non-preterminals descend, preterminals stop.
		if (tree.isPrePreTerminal() && NP.equals(tree.label().value()) && canStop(tree.getChildrenAsList())) {
			return false;
		} else if (PP.equals(tree.label().value())) {
			return true;
		} else if (allChildrenNounPreTerminals(tree.getChildrenAsList())) {
			return false;
		} else if (nounPhraseWithModifiers(tree)) {
			return false;
		} else if (!tree.isPreTerminal()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * HACK to flip failed syntax parsing at CoreNLP i.e. Cooking/VBG Fried/NP Rice --> Cooking/VBG Fried/NN Rice/NN
	 * 
	 * @param tree
	 * @return a new tree with a fixed child nodes
	 */
	private static Tree alterTree(Tree tree) {
		// findSillyParsing returns -1 or an index of at least 1, so index > 0 means a pair was
		// found.
		int index = findSillyParsing(tree.getChildrenAsList());// Gathering/VBG Spirits/NP
		if (index > 0) {
			Tree alteredTree = new LabeledScoredTreeNode();
			alteredTree.setLabel(tree.label());
			alteredTree.setScore(tree.score());

			List<Tree> children = tree.getChildrenAsList();
			// The NP is removed first so the VBG still sits at index - 1; e.g. [VBG Cooking, NP[NN
			// Fried, NN Rice]] becomes [NP[VBG Cooking, NN Fried, NN Rice]].
			Tree two = children.remove(index);
			Tree one = children.remove(index - 1);

			Tree newNode = new LabeledScoredTreeNode();// NP
			newNode.setLabel(two.label());
			newNode.addChild(one);// VBG moved into the NP
			// The old NP's children follow the VBG in their original order; only the first VBG/NP
			// pair is rewritten per call.
			two.getChildrenAsList().forEach(t -> newNode.addChild(t));

			children.add(index - 1, newNode);// NP with the VBG as its first child

			alteredTree.setChildren(children);
			return alteredTree;
		}
		return tree;
	}

	private static int findSillyParsing(List<Tree> children) {
		for (int i = 1; i < children.size(); i++) {
			// First VBG immediately followed by an NP that sits directly above preterminals.
			if (PartOfSpeech.VBG.name().equals(children.get(i - 1).label().value())
					&& NP.equals(children.get(i).label().value()) && children.get(i).isPrePreTerminal()) {
				return i;
			}
		}
		return -1;
	}

	private static boolean nounPhraseWithCC(Tree tree) {
		// A pre-pre-terminal NP with at least one CC child.
		return tree.isPrePreTerminal() && NP.equals(tree.label().value()) && tree.getChildrenAsList().stream()
				.anyMatch(c -> PartOfSpeech.CC.name().equals(c.label().value()));
	}

	private static boolean nounPhraseWithModifiers(Tree tree) {
		return NP.equals(tree.label().value()) && isModifiedNP(tree.getChildrenAsList());
	}

	private static boolean isModifiedNP(List<Tree> children) {
		// True when at least one child is ADJP/QP and every child is ADJP, QP, a noun tag or VBG.
		return (null != children && children.stream().anyMatch(c -> NP_MODIFIERS.contains(c.label().value())) && children
				.stream().allMatch(c -> NP_MODIFIERS.contains(c.label().value())
						|| POS_NOUN.contains(c.label().value()) || PartOfSpeech.VBG.name().equals(c.label().value())));
	}

	private static boolean allChildrenNounPreTerminals(List<Tree> children) {
		// An empty child list counts as all noun pre-terminals, so a node without children stops
		// traversal.
		return (null != children && children.stream().allMatch(c -> childNounPreTerminals(c)));
	}

	public static boolean childNounPreTerminals(final Tree tree) {
		return (tree.isPrePreTerminal() || tree.isPreTerminal()) && tree.getChildrenAsList().stream()
				.allMatch(c -> POS_NOUN.contains(c.label().value()));
	}

	static boolean canStop(List<Tree> children) {
		// A null list gives false; an empty list gives true.
		return (null != children && children.stream().allMatch(c -> !POS_TO_CONTINUE.contains(c.label().value())));
	}

	static boolean isStopWord(TokenInfo token) {
		// Tokens of simple POS "other" or local tag CD are treated as stop words and later forced
		// to LOW.
		return token.getPOS().equals(SimplePartOfSpeech.other.name())
				|| token.getPOSlocal().equals(PartOfSpeech.CD.name());
	}

	public Locale getLocale() {
		return this.locale;
	}

	// concrete classes of the Post Processor class should implement this
	// method
	public abstract void adjustHead(List<TokenInfo> tokens);

	/**
	 * adjust tokens with currency symbols
	 * 
	 * @param tokens
	 * @param phrase
	 */
	public void adjustCurrencyTokens(List<TokenInfo> tokens, String phrase) {
		Matcher currencyMatcher = CURRENCY_SYMBOL_PATTERN.matcher(phrase);

		// For each currency symbol in phrase, every token is rescanned; token offsets are compared
		// with match positions in phrase, so both must use the same base. A phrase with no
		// currency symbol leaves all tokens unchanged.
		while (currencyMatcher.find()) {
			for (int i = 0; i < tokens.size(); i++) {
				TokenInfo token = tokens.get(i);
				// The special symbols are retagged on every match; repeating this gives the same
				// result.
				if (SPEICAL_CURRENCY_SYMBOLS.contains(token.getText())) {
					adjustSignificanePOS(tokens, token);
					if (CURRENCY_SYMBOL_REAL.equals(token.getText())) {
						token.setLemma(token.getText());
					}
				} else if (token.getCharOffsetBegin() == currencyMatcher.start()
						&& token.getCharOffsetEnd() == currencyMatcher.end()) {
					adjustSignificanePOS(tokens, token);
					token.setText(currencyMatcher.group());
					token.setLemma(currencyMatcher.group());
				}

			}
		}
	}

	private void adjustSignificanePOS(List<TokenInfo> tokens, TokenInfo token) {
		token.setPOS(SimplePartOfSpeech.other.name());
		token.setPOSlocal(PartOfSpeech.SYM.name());
		// A lone token keeps its previous significance.
		if (tokens.size() > 1) {
			token.setSignificance(Significance.MEDIUM);
		}
	}

	/**
	 * The index of a token text sometimes off because of an added symbol i.e. #1.2 would be #,1,.,2
	 * 
	 * @param text
	 * @param tokens
	 */
	public void adjustTokensOffsets(String text, List<CoreNLPToken> tokens) {
		// Starts at 1, so the first token keeps its offsets; each later token is searched from the
		// already-adjusted end of the one before it.
		for (int i = 1; i < tokens.size(); i++) {
			CoreNLPToken token = tokens.get(i);
			String tokenText = token.getText();
			CoreNLPToken lastToken = tokens.get(i - 1);
			int lastTokenEndIndex = lastToken.getCharOffsetEnd();

			if (isCurrency(tokenText) || isPoundSign(tokenText)) {
				String subText = text.toLowerCase().substring(lastTokenEndIndex);
				Matcher matcher = NORMALIZED_CURRENCY_SYMBOL_PATTERN.matcher(subText);
				if (matcher.find()) {
					// E.g. text "cost #1.2" with the previous token ending at 4: subText " #1.2"
					// matches with end 2, so begin = 4 + 2 - 1 = 5 and end = 6.
					token.setCharOffsetBegin(lastTokenEndIndex + matcher.end() - 1);
					token.setCharOffsetEnd(token.getCharOffsetBegin() + tokenText.length());
				}
			} else {
				// Case-insensitive search from the previous end; when the text is not found,
				// indexOf gives -1 and end is derived from that.
				token.setCharOffsetBegin(text.toLowerCase().indexOf(tokenText.toLowerCase(), lastTokenEndIndex));
				token.setCharOffsetEnd(token.getCharOffsetBegin() + tokenText.length());
			}
		}
	}

	public TokenInfo convertPartOfSpeech(TokenInfo resultToken) {
		// get detailed PartOfSpeech -start-
		PartOfSpeech partOfSpeech = PartOfSpeech.getPOS(resultToken.getPOSlocal());
		resultToken.setPOSlocal(partOfSpeech.toString());

		// narrow down to the simple PartOfSpeech
		SimplePartOfSpeech simplePOS = partOfSpeech.getSimplePartOfSpeech();

		int significance;

		// find significance -start-
		if (simplePOS == SimplePartOfSpeech.noun || simplePOS == SimplePartOfSpeech.verb
				|| simplePOS == SimplePartOfSpeech.adjective) {
			// Nouns, verbs and adjectives get MEDIUM, punctuation TRIVAL, everything else LOW; the
			// token is modified in place and returned.
			significance = Significance.MEDIUM;
		} else {
			if (simplePOS == SimplePartOfSpeech.punctuation) {
				significance = Significance.TRIVAL;
			} else {
				significance = Significance.LOW;
			}
		}

		resultToken.setPOS(simplePOS.name());
		resultToken.setSignificance(significance);
		return resultToken;
	}

	private boolean isCurrency(String token) {
		return token.length() == 1 && Character.getType(token.charAt(0)) == Character.CURRENCY_SYMBOL;
	}

	private boolean isPoundSign(String token) {
		return token.length() == 1 && token.equals(SYMBOL_POUND);
	}

	public boolean shouldBeHead(TokenInfo headToken) {
		// Head-worthy when at least MEDIUM and not of simple POS "other", or when the local tag
		// equals the punctuation name.
		return (headToken.getSignificance() >= Significance.MEDIUM
				&& !headToken.getPOS().equals(SimplePartOfSpeech.other.name()))
				|| headToken.getPOSlocal().equals(SimplePartOfSpeech.punctuation.name());
	}

	/**
	 * Converts the sub-trees found by traversing the parse tree into phrases and marks the head token of each
	 * phrase as important.
	 * 
	 * @param hf
	 * @param root
	 * @param leafToTokenMap
	 * @param tokenList
	 * @return
	 */
	public List<PhraseInfo> convertTreeToPhrases(HeadFinder hf, Tree root, Map<Tree, TokenInfo> leafToTokenMap,
			List<TokenInfo> tokenList) {

		List<PhraseInfo> phrases = new LinkedList<PhraseInfo>();
		List<Tree> result = new ArrayList<>();
		traverse(root, result);

		// Index into tokenList shared across all phrases and only moving forward, so each token
		// joins at most one phrase.
		int cursor = 0;

		for (Tree tree : result) {

			// The head leaf's token may be null when the leaf is missing from leafToTokenMap; then
			// no token in this phrase is marked as head.
			Tree head = tree.headTerminal(hf); // assemble the phrases only after this finds the head
			TokenInfo headToken = leafToTokenMap.get(head);

			List<TokenInfo> tokens = new ArrayList<TokenInfo>();
			StringBuilder sb = new StringBuilder();

			List<Tree> leaves = tree.getLeaves(); // assumes this leaves are sorted in the phrase order, just move
													// forward
			for (int i = 0; i < leaves.size(); i++) {
				TokenInfo tmpToken = leafToTokenMap.get(leaves.get(i));
				if (tmpToken != null) {
					final boolean isHeadToken;
					if (headToken == null) {
						isHeadToken = false;
					} else {
						// The head is found by text, so every leaf in the phrase with the head's
						// text counts as head.
						isHeadToken = tmpToken.getText().equals(headToken.getText()) ? true : false;
					}
					// Matching is by text from the cursor on; if nothing matches, the leaf is
					// dropped and the cursor stays put.
					for (int j = cursor; j < tokenList.size(); j++) {
						if (tmpToken.getText().equals(tokenList.get(j).getText())) {
							TokenInfo token = tokenList.get(j);
							if (isHeadToken && shouldBeHead(token)) {
								token.setSignificance(Significance.IMPORTANT);
							}
							// Runs after head marking, so a stop word ends as LOW even when it was
							// the head.
							if (isStopWord(token)) {
								token.setSignificance(Significance.LOW);
							}
							tokens.add(token);
							sb.append(token.getText() + " ");
							cursor = j + 1;
							break;
						}
					}
				}
			}

			// The subclass sees the same token objects held in tokenList, so its changes show
			// there too.
			adjustHead(tokens);

			PhraseInfo phrase = new PhraseInfo();
			phrase.setText(sb.toString().trim());
			phrase.getTokens().addAll(tokens);
			phrases.add(phrase);
		}
		return phrases;
	}

	public List<PhraseInfo> assembleEntities(CoreNLPResults results, List<PhraseInfo> phrases, int size) {
		//create token-index to phrase map
		Map<Integer, PhraseInfo> indexPhraseMap = new HashMap<>(size);
		int index = 0;
		for (PhraseInfo phrase : phrases) {
			for (int i = 0; i < phrase.getTokens().size(); i++) {
				// E.g. phrases with 2 and 3 tokens map indices 0-1 to the first and 2-4 to the
				// second.
				indexPhraseMap.put(index++, phrase);
			}
		}
		// make entity phrases from dates
		List<NLPMentionsEntity> entites = results.getEntities();
		boolean reorder = false;
		for (NLPMentionsEntity ne : entites) {
			if (ne.getType().equals("DATE")) {
				// find all distinct phrases that a date entity consists of
				List<PhraseInfo> pis = new ArrayList<PhraseInfo>(ne.getTokenEnd() - ne.getTokenBegin());
				for (int i = ne.getTokenBegin(); i < ne.getTokenEnd(); i++) {
					PhraseInfo tokenPhrase = indexPhraseMap.get(i);
					if (!pis.contains(tokenPhrase)) {
						pis.add(tokenPhrase);
					}
				}
				// merge the phrases into one
				if (!pis.isEmpty()) {
					// A single phrase is reused as is; several are merged into the first, which
					// takes the entity's text.
					PhraseInfo pi = (pis.size() > 1) ? mergePhrases(pis, ne.getText()) : pis.get(0);
					pi.getEntities().add(ne);
					// The merged phrase is pis.get(0), so it is removed too and re-added at the
					// end, which is why a reorder is needed.
					phrases.removeAll(pis);
					phrases.add(pi);
					reorder = true;
				}
			}
		}
		
		// Sorts by the first token's begin offset; only on this path are phrases without tokens
		// dropped.
		if(reorder) {
			//re-align with the order of tokens => phrases
			return phrases.stream()
					.filter(p -> !p.getTokens().isEmpty())
					.sorted((p1,p2) -> Integer.compare(
							p1.getTokens().get(0).getCharOffsetBegin(),
							p2.getTokens().get(0).getCharOffsetBegin()))
					.collect(Collectors.toList());

		}
		
		return phrases;
	}

	private PhraseInfo mergePhrases(List<PhraseInfo> pis, String text) {
		// Mutates the first phrase and appends the others' tokens in list order, which follows
		// ascending token index because pis was filled that way.
		PhraseInfo pi = pis.get(0);
		pi.setText(text);
		for(int i=1; i < pis.size(); i++) {
			pi.getTokens().addAll(pis.get(i).getTokens());
		}
		return pi;
	}

}
