/*
 * Loads OpenNLP chunker, part-of-speech and document-category models from binary files in a fixed
 * model directory. Each model is read on the first request for its type and kept in a static
 * field, so later requests from any factory instance return the same object.
 */
package com.ibm.smarts.nlp.core.opennlp;

import com.ibm.smarts.core.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.doccat.DoccatModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.util.model.BaseModel;

public class NLPModelFactory {
	
	private  static final String NLP_MODEL_DIR= "\\opennlp\\";
	
	public enum NLPModelType {
		chunker, postagger, doccat;
	}
	
	public static class OpenNLPFiles {
		protected static final String CHUNKER_BIN = "en-chunker.bin";
		protected static final String POS_BIN = "en-pos-maxent.bin";
		protected static final String DOC_CAT_BIN = "en-answer.bin";
	}
	
	private static ChunkerModel chunkerModel = null;
	private static POSModel posModel = null;
	private static DoccatModel doccatModel = null;

	public BaseModel getNLPModel(NLPModelType type) {
		
		File modelDir = new File(NLP_MODEL_DIR);
		
		// The directory check runs before the null-type check, so a missing directory throws even
		// when no model is requested; otherwise a null type yields null.
		if(!FileUtils.isDirectory(NLP_MODEL_DIR)) {
			throw new RuntimeException("Can't find directory "+NLP_MODEL_DIR);
		}
		
		BaseModel model = null;

		if(type == null) {
			return model;
		}
		
		try { 
			if(type.equals(NLPModelType.chunker)) { 
				if(chunkerModel == null) {
					chunkerModel = new ChunkerModel(getInputStream(modelDir, OpenNLPFiles.CHUNKER_BIN));
				}
				model = chunkerModel;
			} else if(type == NLPModelType.postagger){
				if(posModel == null) {
				posModel = new POSModel(getInputStream(modelDir, OpenNLPFiles.POS_BIN));
				}
				model = posModel;
			} else if(type == NLPModelType.doccat){
				if(doccatModel == null) {
				doccatModel = new DoccatModel(getInputStream(modelDir, OpenNLPFiles.DOC_CAT_BIN));
				}
				model = doccatModel;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		return model;
	}
	
	private InputStream getInputStream(File modelDir, String fileName) throws FileNotFoundException {
		return new FileInputStream(new File(modelDir, fileName));
	}
	
}
