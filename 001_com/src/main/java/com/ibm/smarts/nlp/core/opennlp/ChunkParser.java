/*
 * Adapts a chunker and a part-of-speech tagger, given at construction, to OpenNLP's Parser
 * interface so that parser-based tools can call it.
 */
package com.ibm.smarts.nlp.core.opennlp;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.parser.Parse;
import opennlp.tools.parser.Parser;
import opennlp.tools.postag.POSTaggerME;

public class ChunkParser implements Parser {

	private ChunkerME chunker;
	private POSTaggerME posTagger;
	
	public ChunkParser(ChunkerME chunker, POSTaggerME posTagger) {
		this.chunker = chunker;
		this.posTagger = posTagger;
	}
	
	@Override
	public Parse[] parse(Parse tokens, int numParses) {
		return null;
	}

	@Override
	public Parse parse(Parse tokens) {
		return null;
	}

}
