/*
 * Token kind numbers for the NLG template lexer: method keywords, bracket and punctuation symbols,
 * HTML tags, escapes, words, integers, letter ranges and whitespace. DEFAULT is the only lexical
 * state declared, and tokenImage gives a printable form for each kind.
 */
package com.ibm.smarts.generated.parser;

public interface NLGParserConstants {

  int EOF = 0;
  int PLURAL = 1;
  int PICK_RANDOMLY = 2;
  int NUMBER_TO_TEXT = 3;
  int LIST = 4;
  int PRETTIFY = 5;
  int COUNT = 6;
  int DETERMINER = 7;
  int OPEN_BRACKET = 8;
  int CLOSE_BRACKET = 9;
  int METHOD_DELIM = 10;
  int OPEN_BRACE = 11;
  int CLOSE_BRACE = 12;
  int OPEN_BOX_BRACE = 13;
  int CLOSE_BOX_BRACE = 14;
  int COMMA = 15;
  int OPEN_HTML = 16;
  int CLOSE_HTML = 17;
  int ESCAPE = 18;
  int WORD = 19;
  int INTEGER_LITERAL = 20;
  int LATIN_ALPHA = 21;
  int LATIN_ALPHA_SUPP_1 = 22;
  int LATIN_ALPHA_EXTENDED_A = 23;
  int LATIN_ALPHA_EXTENDED_B = 24;
  int LATIN_ALPHA_EXTENDED_ADDITIONAL = 25;
  int WHITESPACE = 26;

  int DEFAULT = 0;

  /**
   * Indexed by token kind, e.g. tokenImage[COMMA] is the quoted comma. Quoted entries are literal
   * text, and angle-bracketed entries name pattern tokens.
   */
  String[] tokenImage = {
    "<EOF>",
    "\"plural\"",
    "\"pickRandomly\"",
    "\"numberToText\"",
    "\"list\"",
    "\"prettify\"",
    "\"count\"",
    "\"determiner\"",
    "\"(\"",
    "\")\"",
    "\"#\"",
    "\"{\"",
    "\"}\"",
    "\"[\"",
    "\"]\"",
    "\",\"",
    "<OPEN_HTML>",
    "<CLOSE_HTML>",
    "\"\\\\\"",
    "<WORD>",
    "<INTEGER_LITERAL>",
    "<LATIN_ALPHA>",
    "<LATIN_ALPHA_SUPP_1>",
    "<LATIN_ALPHA_EXTENDED_A>",
    "<LATIN_ALPHA_EXTENDED_B>",
    "<LATIN_ALPHA_EXTENDED_ADDITIONAL>",
    "<WHITESPACE>",
    "<token of kind 27>",
  };

}
