/*
 * Holds the lexical record of one token: its text in original and upper-case form, lemma, stem,
 * the tagger's tag and a standardized tag, dictionary and stopword flags, spelling suggestions and
 * a free map of extra data. Every constructor except the copy constructor starts from init's
 * defaults. setNativePOS derives the standard tag from the native one. The equals and
 * equalsIgnoreCase families match a word against lemma, text, upper text and stem in turn, then
 * fall back to spelling data, preferring a corrections list kept in the extra map.
 */
package com.ibm.smarts.nlp.core.uima;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class UIMALexicalInfo {

  /**
   * Key under which the extra map may hold a UIMALexicalInfoList of corrections. The matching
   * methods cast the value to that type and use it in place of the plain suggestion strings.
   */
  public static final String SPELLING_CORRECTIONS = "spellingCorrections";

  private static final String INDEX = "index";

  private static final String COVERED_TEXT_UPPER = "coveredTextUpper";

  private static final String COVERED_TEXT = "coveredText";

  private static final String NATIVE_POS = "nativePOS";

  private static final String STANDARD_POS = "standardPOS";

  private static final String LEMMA = "lemma";

  private static final String STEM = "stem";

  private static final String SPELLING_SUGGESTIONS = "spellingSuggestions";

  private static final String IS_FOUND_IN_DICTIONARY = "isFoundInDictionary";

  private static final String IS_STOPWORD = "isStopword";

  private static final String EXTRA_INFORMATION = "extraInformation";

  /**
   * Matches a text made only of the characters - _ ( ) backslash : , . and /, in any number.
   * isDelimiter never passes it an empty text.
   */
  private static final Pattern PATTERN_DELIMITER = Pattern.compile("[-_()\\\\:,./]*");

  /**
   * Among non-empty texts this matches only "-" and "--"; three hyphens do not match.
   */
  private static final Pattern PATTERN_PUNCTUATION = Pattern.compile("[-]||[-]|[-]{2}");

  private static final long serialVersionUID = 1L;

  /**
   * Token position; it is -1 from init until setIndex or a constructor sets it.
   */
  private int index;

  /**
   * Upper-case form of the text, filled by setCoveredText(String, Locale) and toUpper. The text
   * constructors copy the text into it unchanged.
   */
  private String coveredTextUpper;

  private String coveredText;

  private String lemma;
  
  private String stem; 

  private String nativePOS; 
  
  private String standardPOS; 

  private boolean isFoundInDictionary;

  private boolean isStopword;

  private List<String> spellingSuggestions;
  
  /**
   * Open map for added data; SPELLING_CORRECTIONS is the only key the methods here read.
   */
  private Map<Object, Object> extraInformation; 

  @SuppressWarnings("unused")
  private long getVersion() {
    return 1L;
  }

  /**
   * The constants' ordinals are the int codes that setNativePOS(int) accepts.
   */
  enum POS {
    UNKNOWN, PRONOUN, VERB, NOUN, ADJECTIVE, ADVERB, ADPOSITION, INTERJECTION, CONJUNCTION, DETERMINER, QUANTIFIER
  }
  
  // copy constructor; shares the suggestion list and extra information with the source
  public UIMALexicalInfo(UIMALexicalInfo info) {
    this.index = info.index;
    this.coveredText = info.coveredText;
    this.coveredTextUpper = info.coveredTextUpper;
    this.standardPOS = info.standardPOS;
    this.nativePOS = info.nativePOS;
    this.lemma = info.lemma;
    this.stem = info.stem;
    this.isFoundInDictionary = info.isFoundInDictionary;
    this.isStopword = info.isStopword();
    this.spellingSuggestions = info.spellingSuggestions;
    this.extraInformation = info.extraInformation;
  }

  public UIMALexicalInfo() {
    init();
  }

  /**
   * Stores the text unchanged in both the text and upper-text fields; the tags stay empty and the
   * index stays -1.
   */
  public UIMALexicalInfo(String coveredText, String lemma, String stem) {
    init();
    this.coveredText = coveredText;
    this.coveredTextUpper = coveredText;
    this.lemma = lemma;
    this.stem = stem;
  }

  public UIMALexicalInfo(int i, String coveredText, String lemma, String stem) {
    init();
    this.index = i;
    this.coveredText = coveredText;
    this.coveredTextUpper = coveredText;
    this.lemma = lemma;
    this.stem = stem;
  }

  /**
   * Gives every field a non-null default, so isEmpty checks and collection calls work on a freshly
   * built record.
   */
  private void init() {
    // default values
    this.index = -1;
    this.coveredText = "";
    this.coveredTextUpper = "";
    this.lemma = "";
    this.stem = "";
    this.standardPOS = "";
    this.nativePOS = "";
    this.isFoundInDictionary = false;
    this.isStopword = false;
    this.spellingSuggestions = new ArrayList<String>();
    this.extraInformation = new HashMap<Object, Object>();
  }

  public int getIndex() {
    return this.index;
  }

  public String getLemma() {
    return this.lemma;
  }
  
  public void setLemma(String _lemma)
  {
    this.lemma = _lemma;
  }

  public String getCoveredText() {
    return this.coveredText;
  }

  /**
   * With upper true, returns the upper form, which keeps its mixed case if a text constructor set
   * it.
   */
  public String getCoveredText(boolean upper) {
    if (upper)
      return this.coveredTextUpper;
    return this.coveredText;
  }
  
  /**
   * Leaves the upper form as it was, so the two forms can differ after this call.
   */
  public void setCoveredText(String _coveredText){
    this.coveredText = _coveredText;
  }
  
  public void setCoveredText(String _coveredText, Locale locale) {
    this.coveredText = _coveredText;
    this.coveredTextUpper = _coveredText.toUpperCase(locale);
  }
  
  private void setCoveredTextUpper(String _coveredTextUpper){
    this.coveredTextUpper = _coveredTextUpper;
  }

  public String getStandardPOS() {
    return this.standardPOS;
  }

  public String getNativePOS() {
    return this.nativePOS;
  }

  /**
   * Sets the stem word of the covered text
   */
  public void setStem(String stem) {
    this.stem = stem;
  }

  public String getStem() {
    return this.stem;
  }

  /**
   * Sets the index of the covered text
   */
  public void setIndex(int index) {
    this.index = index;
  }
  
  /**
   * Also copies the tag into the native field, but only while that field is still empty.
   */
  public void setStandardPOS(String _POS) {
    this.standardPOS = _POS;
    if (this.nativePOS.isEmpty())
      this.nativePOS = _POS;
  }

  /**
   * Sets both the native and the standard POS from the ordinal of a {@link POS} constant.
   */
  public void setNativePOS(int pos) {
    // The argument is a POS ordinal from 0 to 10; anything outside that range throws
    // ArrayIndexOutOfBoundsException before the switch. Example: 3 selects NOUN and sets both tags
    // to NN, while ADPOSITION maps to UKW.
    switch (POS.values()[pos]) {
      case UNKNOWN:
        this.nativePOS = "UKW";
        this.standardPOS = "UKW";
        break;

      case PRONOUN:
        this.nativePOS = "PRP";
        this.standardPOS = "PRP";
        break;

      case VERB:
        this.nativePOS = "VB";
        this.standardPOS = "VB";
        break;

      case NOUN:
        this.nativePOS = "NN";
        this.standardPOS = "NN";
        break;

      case ADJECTIVE:
        this.nativePOS = "JJ";
        this.standardPOS = "JJ";
        break;

      case ADVERB:
        this.nativePOS = "RB";
        this.standardPOS = "RB";
        break;

      case ADPOSITION:
        this.nativePOS = "UKW";
        this.standardPOS = "UKW";
        break;

      case INTERJECTION:
        this.nativePOS = "UH";
        this.standardPOS = "UH";
        break;

      case CONJUNCTION:
        this.nativePOS = "CC";
        this.standardPOS = "CC";
        break;

      case DETERMINER:
        this.nativePOS = "DT";
        this.standardPOS = "DT";
        break;

      case QUANTIFIER:
        this.nativePOS = "QT";
        this.standardPOS = "QT";
        break;

      default:
        this.nativePOS = "UKW";
        this.standardPOS = "UKW";
    }
  }

  /**
   * Sets the native POS of String format
   * 
   * @param nativePOS POS details of the native word
   */
  public void setNativePOS(String nativePOS) {
    // The native tag is stored first, so the setStandardPOS calls below never change it. Tags are
    // grouped into families, e.g. NNS gives NN, VBD gives VB, WP$ gives WH and RP gives UKW. A tag
    // in no list is copied unchanged as the standard tag.
    this.nativePOS = nativePOS;

    // Classify the native POS with standard POS
    if (Arrays.asList("CC", "CD", "MD", "DT", "QT").contains(nativePOS)) {
      setStandardPOS(nativePOS);
    }
    else if (Arrays.asList("JJ", "JJS", "JJR").contains(nativePOS)) {
      setStandardPOS("JJ");
    }
    else if (Arrays.asList("NNP", "NNPS").contains(nativePOS)) {
      setStandardPOS("NNP");
    }
    else if (Arrays.asList("NN", "NNS").contains(nativePOS)) {
      setStandardPOS("NN");
    }
    else if (Arrays.asList("WDT", "WP", "WP$", "WRB").contains(nativePOS)) {
      setStandardPOS("WH");
    }
    else if (Arrays.asList("RB", "RBS", "RBR").contains(nativePOS)) {
      setStandardPOS("RB");
    }
    else if (Arrays.asList("VB", "VBP", "VBZ", "VBD", "VBN", "VBG").contains(nativePOS)) {
      setStandardPOS("VB");
    }
    else if (Arrays.asList("PRP", "PP", "PRP$", "PP$").contains(nativePOS)) {
      setStandardPOS("PRP");
    }
    else if (Arrays.asList("SYM", "$", "''", "(", ")", ",", ".", ":").contains(nativePOS)) {
      setStandardPOS("SYM");
    }
    else if (Arrays.asList("UH").contains(nativePOS)) {
      setStandardPOS("UH");
    }
    else if (Arrays.asList("IN", "TO").contains(nativePOS)) {
      setStandardPOS("IN");
    }
    else if (Arrays.asList("UNKNOWN", "EX", "POS", "RP").contains(nativePOS)) {
      setStandardPOS("UKW");
    }
    else {
      setStandardPOS(nativePOS);
    }
  }

  public boolean isFoundInDictionary() {
    return isFoundInDictionary;
  }

  public void setFoundInDictionary(boolean _isFoundInDictionary) {
    this.isFoundInDictionary = _isFoundInDictionary;
  }

  /**
   * Adds the given spelling suggestions to this word.
   */
  public void setSpellingSuggestions(List<String> suggestions) {
    // Appends to the existing list instead of replacing it. A record built by the copy constructor
    // shares this list with its source, so both see the added strings.
    spellingSuggestions.addAll(suggestions);
  }

  public List<String> getSpellingSuggestions() {
    // An empty list is reported as null, so callers must check hasSpellingSuggestions or null
    // first.
    if (hasSpellingSuggestions())
      return spellingSuggestions;
    return null;
  }

  /**
   * Checks if this word is stop word
   */
  public boolean isStopword() {
    return this.isStopword;
  }

  public void setStopword(boolean _isStopword) {
    this.isStopword = _isStopword;
  }

  @SuppressWarnings("unused")
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("UIMALexicalInfo [");
    sb.append("CoveredText=").append(this.coveredText);
    sb.append(", Lemma=").append(this.lemma);
    sb.append(", Stem=").append(this.stem);
    sb.append(", standardPOS=").append(this.standardPOS);
    sb.append(", nativePOS=").append(this.nativePOS);
    sb.append(", foundInDictionary=").append(this.isFoundInDictionary);
    sb.append(", isStopword=").append(this.isStopword);
    sb.append(", spellingSuggestions=").append(this.spellingSuggestions);
    sb.append("]");
    return sb.toString();
  }

  public boolean hasSpellingSuggestions() {
    if (spellingSuggestions != null && !spellingSuggestions.isEmpty()) {
      return true;
    } else {
      return false;
    }
  }

  public void removeSpellingSuggestions() {
    this.spellingSuggestions.clear();
  }

  /**
   * Returns a new record whose upper text, lemma and stem are upper-cased for the locale; its text
   * keeps its case. The suggestion list and extra map are shared with this record.
   */
  public UIMALexicalInfo toUpper(Locale locale) {
    UIMALexicalInfo out = new UIMALexicalInfo(this);
    if (out.coveredText != null)
      out.coveredTextUpper = out.coveredText.toUpperCase(locale);
    if (out.lemma != null)
      out.lemma = out.lemma.toUpperCase(locale);
    if (out.stem != null)
      out.stem = out.stem.toUpperCase(locale);
    return out;
  }

  /**
   * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
   * static type is String; spelling data is included.
   */
  public boolean equals(String word) {
    return this.equals(word, true);
  }

  public boolean equals(String word, boolean spellChecking) {
    boolean equals = false;
    // Fields are tried in the order lemma, text, upper text, stem, and an empty field is skipped
    // so it never matches. Example: a record with lemma "run" and text "running" fails on the
    // lemma for "running" and matches on the text.
    if (lemma != null && !lemma.isEmpty()) {
      equals |= lemma.equals(word);
    }
    if (!equals && coveredText != null && !coveredText.isEmpty()) {
      equals |= coveredText.equals(word);
    }
    if (!equals && coveredTextUpper != null && !coveredTextUpper.isEmpty()) {
      equals |= coveredTextUpper.equals(word);
    }
    if (!equals && stem != null && !stem.isEmpty()) {
      equals |= stem.equals(word);
    }

    // also check for spelling corrections
    if (spellChecking && !equals && hasSpellingSuggestions()) {
      // A stored corrections list takes priority: each entry is matched with its own String
      // equals, which includes that entry's spelling data. Otherwise the plain suggestion strings
      // are compared exactly.
      if (extraInformation.containsKey(SPELLING_CORRECTIONS)) {
        UIMALexicalInfoList corrections = (UIMALexicalInfoList) extraInformation.get(SPELLING_CORRECTIONS);
        for (UIMALexicalInfo spelling : corrections) {
          if (spelling.equals(word)) {
            return true;
          }
        }
      } else {
        for (String spelling : getSpellingSuggestions()) {
          if (word.equals(spelling)) {
            return true;
          }
        }
      }
    }

    return equals;
  }

  /**
   * Compares each field with the same field of the other record, comparing upper text with its
   * upper text; a null argument gives false.
   */
  public boolean equals(UIMALexicalInfo word) {
    if (word == null)
      return false;
    boolean equals = false;
    if (lemma != null && !lemma.isEmpty()) {
      equals |= lemma.equals(word.getLemma());
    }
    if (!equals && coveredText != null && !coveredText.isEmpty()) {
      equals |= coveredText.equals(word.getCoveredText());
    }
    if (!equals && coveredTextUpper != null && !coveredTextUpper.isEmpty()) {
      equals |= coveredTextUpper.equals(word.getCoveredText(true));
    }
    if (!equals && stem != null && !stem.isEmpty()) {
      equals |= stem.equals(word.getStem());
    }

    // also check for spelling corrections
    if (!equals && hasSpellingSuggestions()) {
      // Here the argument is matched against this record's spelling data through the argument's
      // own String equals, which also brings in the argument's spelling data.
      if (extraInformation.containsKey(SPELLING_CORRECTIONS)) {
        UIMALexicalInfoList corrections = (UIMALexicalInfoList) extraInformation.get(SPELLING_CORRECTIONS);
        for (UIMALexicalInfo spelling : corrections) {
          if (word.equals(spelling)) {
            return true;
          }
        }
      } else {
        for (String spelling : getSpellingSuggestions()) {
          if (word.equals(spelling)) {
            return true;
          }
        }
      }
    }

    return equals;
  }
  
  public void addExtraStuff(Object key, Object value) {
    extraInformation.put(key, value);
  }

  /**
   * Tests the lemma, or the text when the lemma is empty; with neither, the result is false.
   * Example: "--" and "(/)" are delimiters, but "a-b" is not.
   */
  public boolean isDelimiter() {
    String candidate = "";
    if (lemma != null && !lemma.isEmpty()) {
      candidate = lemma;
    } else if (coveredText != null && !coveredText.isEmpty()) {
      candidate = coveredText;
    }

    if (candidate.isEmpty()) {
      return false;
    }

    if (PATTERN_DELIMITER.matcher(candidate).matches()) {
      return true;
    }

    return false;

  }

  /**
   * Uses the same rule for choosing the text as isDelimiter, so an empty lemma and an empty text
   * give false.
   */
  public boolean isMidSentencePunctuation() {
    String candidate = "";
    if (lemma != null && !lemma.isEmpty()) {
      candidate = lemma;
    } else if (coveredText != null && !coveredText.isEmpty()) {
      candidate = coveredText;
    }

    if (candidate.isEmpty()) {
      return false;
    }

    if (PATTERN_PUNCTUATION.matcher(candidate).matches()) {
      return true;
    }

    return false;
  }

  public boolean equalsIgnoreCase(String word) {
    return this.equalsIgnoreCase(word, true);
  }

  /**
   * There is no upper-text step here, since a case-free comparison of the text already covers it.
   */
  public boolean equalsIgnoreCase(String word, boolean spellChecking) {
    boolean equals = false;
    if (lemma != null && !lemma.isEmpty()) {
      equals |= lemma.equalsIgnoreCase(word);
    }
    if (!equals && coveredText != null && !coveredText.isEmpty()) {
      equals |= coveredText.equalsIgnoreCase(word);
    }
    if (!equals && stem != null && !stem.isEmpty()) {
      equals |= stem.equalsIgnoreCase(word);
    }

    // also check for spelling corrections
    if (spellChecking && !equals && hasSpellingSuggestions()) {
      if (extraInformation.containsKey(SPELLING_CORRECTIONS)) {
        UIMALexicalInfoList corrections = (UIMALexicalInfoList) extraInformation.get(SPELLING_CORRECTIONS);
        for (UIMALexicalInfo spelling : corrections) {
          if (spelling.equalsIgnoreCase(word)) {
            return true;
          }
        }
      } else {
        for (String spelling : getSpellingSuggestions()) {
          if (word.equalsIgnoreCase(spelling)) {
            return true;
          }
        }
      }
    }

    return equals;
  }

  /**
   * Compares field by field with the other record in the order lemma, text, stem. Spelling data is
   * checked by passing each correction or suggestion to the argument's own equalsIgnoreCase.
   */
  public boolean equalsIgnoreCase(UIMALexicalInfo word) {
    boolean equals = false;
    if (lemma != null && !lemma.isEmpty()) {
      equals |= lemma.equalsIgnoreCase(word.getLemma());
    }
    if (!equals && coveredText != null && !coveredText.isEmpty()) {
      equals |= coveredText.equalsIgnoreCase(word.getCoveredText());
    }
    if (!equals && stem != null && !stem.isEmpty()) {
      equals |= stem.equalsIgnoreCase(word.getStem());
    }

    // also check for spelling corrections
    if (!equals && hasSpellingSuggestions()) {
      if (extraInformation.containsKey(SPELLING_CORRECTIONS)) {
        UIMALexicalInfoList corrections = (UIMALexicalInfoList) extraInformation.get(SPELLING_CORRECTIONS);
        for (UIMALexicalInfo spelling : corrections) {
          if (word.equalsIgnoreCase(spelling)) {
            return true;
          }
        }
      } else {
        for (String spelling : getSpellingSuggestions()) {
          if (word.equalsIgnoreCase(spelling)) {
            return true;
          }
        }
      }
    }

    return equals;
  }  
}
