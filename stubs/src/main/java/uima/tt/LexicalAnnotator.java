// Stand-in for the host's lexical-analysis UIMA annotator (named by <configFolder>/lw/config/resources/LWAnnotator1.xml),
// which cannot be had: it fills the uima.tt token and lemma types that 036_nlp's UIMALexicalAnalyzerImpl reads. The
// work is handed on to served packages: CoreNLP's tokenizer, part-of-speech tagger (the models artifact) and
// morphology for tokens, tags and lemmas, and SimpleNLG's default lexicon as the dictionary; the stop words are a
// plain word list in the UIMA datapath.
package uima.tt;

import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.process.CoreLabelTokenFactory;
import edu.stanford.nlp.process.Morphology;
import edu.stanford.nlp.process.PTBTokenizer;
import edu.stanford.nlp.tagger.maxent.MaxentTagger;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

import simplenlg.lexicon.Lexicon;
import simplenlg.lexicon.XMLLexicon;

/**
 * Tokenizes the document text into {@link TokenAnnotation}s, each with its part-of-speech tag, its dictionary match
 * and, for words, a {@link Lemma} with the base form, the stop-word flag and the coarse part of speech.
 */
public class LexicalAnnotator extends JCasAnnotator_ImplBase {

    /** Configuration parameter: classpath name of the CoreNLP part-of-speech model. */
    public static final String PARAM_TAGGER_MODEL = "TaggerModel";

    /** Configuration parameter: the stop-word list (one word a line), relative to the UIMA datapath. */
    public static final String PARAM_STOPWORD_FILE = "StopwordFile";

    // The engine is deployed once per simultaneous request, so the loaded resources are shared.
    private static MaxentTagger tagger;
    private static Lexicon dictionary;
    private static Set<String> stopwords;

    @Override
    public void initialize(UimaContext context) throws ResourceInitializationException {
        super.initialize(context);
        load((String) context.getConfigParameterValue(PARAM_TAGGER_MODEL),
                Paths.get(context.getDataPath(), (String) context.getConfigParameterValue(PARAM_STOPWORD_FILE)).toString());
    }

    private static synchronized void load(String taggerModel, String stopwordFile) throws ResourceInitializationException {
        if (tagger != null) {
            return;
        }
        try {
            Set<String> words = new HashSet<>();
            for (String line : Files.readAllLines(Paths.get(stopwordFile), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    words.add(line.trim().toLowerCase(Locale.ROOT));
                }
            }
            stopwords = words;
        } catch (IOException e) {
            throw new ResourceInitializationException(e);
        }
        dictionary = new XMLLexicon();
        tagger = new MaxentTagger(taggerModel);
    }

    @Override
    public void process(JCas jcas) {
        String text = jcas.getDocumentText();
        List<CoreLabel> tokens = new PTBTokenizer<>(new StringReader(text), new CoreLabelTokenFactory(),
                "invertible=true,ptb3Escaping=false,untokenizable=allKeep").tokenize();
        List<TaggedWord> tagged = tagger.tagSentence(tokens);
        for (int i = 0; i < tokens.size(); i++) {
            CoreLabel token = tokens.get(i);
            String word = text.substring(token.beginPosition(), token.endPosition());
            String tag = tagged.get(i).tag();
            String lower = word.toLowerCase(Locale.ROOT);

            TokenAnnotation annotation = new TokenAnnotation(jcas, token.beginPosition(), token.endPosition());
            annotation.setPosTag(tag);
            annotation.setDictionaryMatch(dictionary.hasWordFromVariant(lower));
            if (word.chars().anyMatch(Character::isLetter)) {
                Lemma lemma = new Lemma(jcas);
                String base = Morphology.lemmaStatic(word, tag);
                lemma.setKey(tag.startsWith("NNP") ? base : base.toLowerCase(Locale.ROOT));
                lemma.setIsStopword(stopwords.contains(lower));
                lemma.setPartOfSpeech(coarsePartOfSpeech(tag));
                annotation.setLemma(lemma);
            }
            annotation.addToIndexes();
        }
    }

    /**
     * The ordinal of UNKNOWN, PRONOUN, VERB, NOUN, ADJECTIVE, ADVERB, ADPOSITION, INTERJECTION, CONJUNCTION,
     * DETERMINER, QUANTIFIER for a Penn Treebank tag.
     */
    private static int coarsePartOfSpeech(String tag) {
        if (tag.startsWith("PRP") || tag.startsWith("WP")) return 1;
        if (tag.startsWith("VB") || tag.equals("MD")) return 2;
        if (tag.startsWith("NN")) return 3;
        if (tag.startsWith("JJ")) return 4;
        if (tag.startsWith("RB") || tag.equals("WRB")) return 5;
        if (tag.equals("IN") || tag.equals("TO")) return 6;
        if (tag.equals("UH")) return 7;
        if (tag.equals("CC")) return 8;
        if (tag.equals("DT") || tag.equals("PDT") || tag.equals("WDT")) return 9;
        if (tag.equals("CD")) return 10;
        return 0;
    }
}
