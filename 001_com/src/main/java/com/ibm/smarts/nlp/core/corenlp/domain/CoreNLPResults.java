/*
 * Holds one phrase's analysis so it can be passed to CoreNLPAssembler. The text, the tokens and
 * the optional parse tree are fixed when the object is built. The head, the entities and the
 * dependencies are set later and stay null until then. assembleTokenInfo reads the parse tree's
 * leaves, so results made with the two-argument constructor cannot go through it.
 */
package com.ibm.smarts.nlp.core.corenlp.domain;

import com.ibm.smarts.schema.NLPDependency;
import com.ibm.smarts.schema.NLPMentionsEntity;

import edu.stanford.nlp.trees.Tree;

import java.util.List;
import java.util.Map;

/*
 * Convenience class to pass results to assemblers.
 */
public class CoreNLPResults {

  private final List<CoreNLPToken> tokens;

  private final Tree parseTree;

  private final String text;

  private Tree head;

  private List<NLPMentionsEntity> entities;

  /**
   * Keyed by the governor token's index; each value lists the dependencies that token governs.
   */
  private Map<Integer, List<NLPDependency>> dependencies;

  public CoreNLPResults(String text, List<CoreNLPToken> tokens) {
    this.text = text;
    this.tokens = tokens;
    // The final field must be assigned, so it is set to null explicitly when there is no parse.
    this.parseTree = null;
  }

  public CoreNLPResults(String text, List<CoreNLPToken> tokens, Tree parseTree) {
    this.text = text;
    this.tokens = tokens;
    this.parseTree = parseTree;
  }

  /**
   * Reuses the three-argument constructor, then stores the head tree through the setter.
   */
  public CoreNLPResults(String text, List<CoreNLPToken> tokens, Tree parseTree, Tree head) {
    this(text, tokens, parseTree);
    setHead(head);
  }

  public String getText() {
    return text;
  }

  public List<CoreNLPToken> getTokens() {
    return tokens;
  }

  public Tree getParseTree() {
    return parseTree;
  }

  public Tree getHead() {
    return head;
  }

  public void setHead(Tree head) {
    this.head = head;
  }

  public List<NLPMentionsEntity> getEntities() {
    return this.entities;
  }

  public void setEntities(List<NLPMentionsEntity> entities) {
    this.entities = entities;
  }

  public Map<Integer, List<NLPDependency>> getDependencies() {
    return dependencies;
  }

  public void setDependencies(Map<Integer, List<NLPDependency>> dependencies) {
    this.dependencies = dependencies;
  }
}
