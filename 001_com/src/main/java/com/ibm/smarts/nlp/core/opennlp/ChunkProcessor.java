/*
 * Builds a ChunkParser from chunker and tagger models loaded by NLPModelFactory, then runs text
 * through it with OpenNLP's ParserTool.
 */
package com.ibm.smarts.nlp.core.opennlp;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.cmdline.parser.ParserTool;
import opennlp.tools.parser.Parse;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;

/**
 * TODO NOT done
 * This class is meant to unify the use of OpenNLP tokenizing with a chunking parser.
 */
public class ChunkProcessor {
	
	private final ChunkParser chunkParser;
	
	public ChunkProcessor() {
		
		// The factory keeps loaded models in static fields, so further processors reuse the same
		// chunker and tagger models.
		NLPModelFactory factory = new NLPModelFactory();
		
		ChunkerModel chunkModel = (ChunkerModel) factory.getNLPModel(NLPModelFactory.NLPModelType.chunker);
		ChunkerME chunkerME = new ChunkerME(chunkModel);
		
		POSModel posModel = (POSModel)factory.getNLPModel(NLPModelFactory.NLPModelType.postagger);
		POSTaggerME posTaggerME = new POSTaggerME(posModel);
		
		this.chunkParser = new ChunkParser(chunkerME, posTaggerME);
	}
	
	public Parse doChunking(String text) {
		// ParserTool splits the line into tokens and asks the parser for one parse; the first
		// result is then passed to the single-parse method.
		Parse[] results = ParserTool.parseLine(text, chunkParser, 1);
		return chunkParser.parse(results[0]);
	}

}
