/*
 * Turns one phrase's CoreNLPResults into TokenInfo objects and a PhraseInfo. Each CoreNLPToken is
 * copied into a TokenInfo with its position, offsets, lowercased text and local POS. Its POS is
 * then converted by the locale's PostProcessor, its lemma is set, and it is marked important when
 * the parse leaf at the same place equals the head tree. After the loop, the post processor
 * adjusts currency tokens and the head over the whole list. The dependency map, keyed by governor
 * position, is then used to link tokens to each other. assemblePhraseInfo wraps the finished
 * tokens and the result's entities into a PhraseInfo.
 */
package com.ibm.smarts.nlp.core.corenlp.domain;

import com.ibm.smarts.nlp.api.grammar.Significance;
import com.ibm.smarts.nlp.api.utility.DomainObjectAssembler;
import com.ibm.smarts.nlp.core.corenlp.analyzer.CoreNLPResourceManager;
import com.ibm.smarts.nlp.core.corenlp.analyzer.PostProcessor;
import com.ibm.smarts.schema.NLPDependency;
import com.ibm.smarts.schema.NLPMentionsEntity;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.SenseInfo;
import com.ibm.smarts.schema.TokenInfo;

import edu.stanford.nlp.trees.Tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Assembles {@link CoreNLPResults} to {@link PhraseInfo}.
 */
public class CoreNLPAssembler implements DomainObjectAssembler<CoreNLPResults> {

  /**
   * Supplies both the POS conversion and currency and head adjustments, and the locale used for
   * lowercasing.
   */
  PostProcessor postProcessor;

  public CoreNLPAssembler(Locale locale) {
    this.postProcessor = CoreNLPResourceManager.getPostProcessor(locale);
  }

  @Override
  public List<TokenInfo> assembleTokenInfo(CoreNLPResults results, Map<String, List<SenseInfo>> senseInfoMap) {
    List<TokenInfo> tokens = new ArrayList<TokenInfo>();

    //Trees
    Tree parseTree = results.getParseTree();
    // Leaves are matched to tokens by order through the counter i, so the parse tree must have one
    // leaf per token, in the same order as getTokens().
    List<Tree> leaves = parseTree.getLeaves();
    // When no leaf equals this head, no token is marked important in the loop.
    Tree head = results.getHead();

    //HashMap for maintaining positions and TokenInfo
    int i = 0;
    Map<Integer, List<NLPDependency>> dependencyMap = results.getDependencies();
    Map<Integer, TokenInfo> tokenInfoMap = new HashMap<Integer, TokenInfo>();

    //Transform each CoreNLPToken to TokenInfo
    for (CoreNLPToken coreNLPToken : results.getTokens()) {
      TokenInfo resultToken = new TokenInfo();

      resultToken.setPositionInPhrase(coreNLPToken.getIndex());
      resultToken.setCharOffsetBegin(coreNLPToken.getCharOffsetBegin());
      resultToken.setCharOffsetEnd(coreNLPToken.getCharOffsetEnd());
      // Text is lowercased with the post processor's locale unless it is one of
      // PostProcessor.SPECIAL_UPPER_CASES, which keep their case.
      resultToken.setText(toLowCase(coreNLPToken.getText()));
      resultToken.setPOSlocal(coreNLPToken.getPos());

      //POS Conversion
      resultToken = this.postProcessor.convertPartOfSpeech(resultToken);

      // A null or blank lemma falls back to the raw token text, which, unlike the lemma branch, is
      // not passed through toLowCase.
      resultToken.setLemma(StringUtils.isBlank(coreNLPToken.getLemma()) ? coreNLPToken.getText() : toLowCase(coreNLPToken.getLemma()));
      // Tree equality decides the head, so the leaf at loop step i is compared with the head tree
      // from the results.
      if (leaves.get(i).equals(head)) {
        resultToken.setSignificance(Significance.IMPORTANT);
      }

      // Keyed by position in phrase for the dependent lookups later; a repeated position replaces
      // the earlier TokenInfo in the map, but both stay in the list.
      tokenInfoMap.put(new Integer(resultToken.getPositionInPhrase()), resultToken);
      i++;

      tokens.add(resultToken);
    }

    //Adjust currency entity
    this.postProcessor.adjustCurrencyTokens(tokens, results.getText());

    //Adjust head
    this.postProcessor.adjustHead(tokens);

    //Set dependency relationship for all the tokens
    setTokenDependecies(tokens, dependencyMap, tokenInfoMap);

    // Tokens keep the order of results.getTokens().
    return tokens;
  }

  /**
   * Lowercases with the post processor's locale, except for strings listed as special upper cases,
   * which are returned unchanged.
   */
  private String toLowCase(String txt) {
    if (PostProcessor.SPECIAL_UPPER_CASES.contains(txt)) {
      return txt;
    }
    return txt.toLowerCase(postProcessor.getLocale());
  }

  /**
   * For each token, the dependencies stored under its position have that token set as governor,
   * and their dependent is filled from tokenInfoMap by index. For example, a dependency under key
   * 2 with dependent index 1 links token 2 as governor and token 1 as dependent. A dependent index
   * with no matching token gets a null TokenInfo.
   */
  private void setTokenDependecies(List<TokenInfo> tokens, Map<Integer, List<NLPDependency>> dependencyMap,
    Map<Integer, TokenInfo> tokenInfoMap) {
    for (TokenInfo tokenInfo : tokens) {
      Integer key = new Integer(tokenInfo.getPositionInPhrase());
      // A null map means there are no dependencies to link, so the loop ends at once.
      if (dependencyMap == null)  {
        break;
      }

      //Set governor dependencies
      List<NLPDependency> dependencies = dependencyMap.get(key);
      if (dependencies != null) {
        for (NLPDependency nlpDependency : dependencies) {
          nlpDependency.getGovernor().setTokenInfo(tokenInfo);

          //Set dependent token info
          Integer dependentKey = new Integer(nlpDependency.getDependent().getIndex());
          TokenInfo dependentToken = tokenInfoMap.get(dependentKey);
          nlpDependency.getDependent().setTokenInfo(dependentToken);

        }
      }

      //Set dependent dependencies
      if (dependencyMap.get(key) != null) {
        // The same NLPDependency objects, now linked, are added to the governor token's own
        // dependency list.
        tokenInfo.getDependencies().addAll(dependencyMap.get(key));
      }
    }

  }

  @Override
  public PhraseInfo assemblePhraseInfo(CoreNLPResults results, Map<String, List<SenseInfo>> senseInfoMap) {
    // Builds all token data, including post processing and dependency links, before the PhraseInfo
    // is made.
    List<TokenInfo> tokenInfoCollection = this.assembleTokenInfo(results, senseInfoMap);

    PhraseInfo phraseInfo = new PhraseInfo();
    phraseInfo.setText(results.getText());

    //Set tokens
    Collection<TokenInfo> collectionToken = new ArrayList<TokenInfo>(tokenInfoCollection);
    phraseInfo.getTokens().addAll(collectionToken);

    //Set entities
    Collection<NLPMentionsEntity> collectionEntity = new ArrayList<NLPMentionsEntity>(results.getEntities());
    // The entities must be set on the results first, because copying a null list throws a
    // NullPointerException.
    phraseInfo.getEntities().addAll(collectionEntity);

    return phraseInfo;
  }

  /* (non-Javadoc)
   * @see com.ibm.smarts.nlp.api.utility.DomainObjectAssembler#assemblePhraseInfo(java.lang.Object)
   */
  @Override
  public PhraseInfo assemblePhraseInfo(CoreNLPResults t) {
    // Passes an empty sense map to the two-argument form.
    return this.assemblePhraseInfo(t, new HashMap<String, List<SenseInfo>>());
  }
}
