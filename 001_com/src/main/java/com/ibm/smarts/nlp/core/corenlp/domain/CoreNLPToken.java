/*
 * Mutable record of one token's analysis, passed to CoreNLPAssembler. The text and index are fixed
 * at construction, and the character offsets can be changed later. POS, named entity and lemma
 * start null and are filled in by setters. The assembler uses the index as the token's position in
 * the phrase, and matches it against dependency indices.
 */
package com.ibm.smarts.nlp.core.corenlp.domain;

/**
 * Simple class to pass token results to assemblers.
 */
public class CoreNLPToken {

  private final String text;

  private String pos;

  private String namedEntity;

  private String lemma;

  /**
   * Matched against dependency governor keys and dependent indices in CoreNLPAssembler, so it must
   * use the same numbering as those dependencies.
   */
  private final int index;

  /**
   * Begin and end character positions of the token in the phrase text, copied unchanged to
   * TokenInfo.
   */
  private int charOffsetBegin;

  private int charOffsetEnd;

  public CoreNLPToken(String text, int index, int charOffsetBegin, int charOffsetEnd) {
    this.text = text;
    this.index = index;
    this.charOffsetBegin = charOffsetBegin;
    this.charOffsetEnd = charOffsetEnd;
  }

  public String getPos() {
    return pos;
  }

  public void setPos(String pos) {
    this.pos = pos;
  }

  public String getNamedEntity() {
    return this.namedEntity;
  }

  public void setNamedEntity(String namedEntity) {
    this.namedEntity = namedEntity;
  }

  public String getLemma() {
    return this.lemma;
  }

  public void setLemma(String lemma) {
    this.lemma = lemma;
  }

  public String getText() {
    return text;
  }

  public int getIndex() {
    return index;
  }

  public int getCharOffsetBegin() {
    return charOffsetBegin;
  }

  public void setCharOffsetBegin(int charOffsetBegin) {
    this.charOffsetBegin = charOffsetBegin;
  }

  public int getCharOffsetEnd() {
    return charOffsetEnd;
  }

  public void setCharOffsetEnd(int charOffsetEnd) {
    this.charOffsetEnd = charOffsetEnd;
  }

  /**
   * Fields that were never set print as "null".
   */
  @Override
  public String toString() {
    return "CoreNLPToken [text=" + text + ", pos=" + pos + ", namedEntity="
        + namedEntity + ", lemma=" + lemma + ", index=" + index + ", charOffsetBegin="
        + charOffsetBegin + ", charOffsetEnd=" + charOffsetEnd + "]";
  }

}
