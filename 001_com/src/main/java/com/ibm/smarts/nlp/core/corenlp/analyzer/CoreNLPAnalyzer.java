/*
 * Runs text through a language-specific CoreNLP pipeline and turns the first sentence of the
 * result into a CoreNLPResults holding tokens, parse tree, head word and entity mentions. The
 * constructor fetches the pipeline, head finder, POS mapper, pre-processor and post-processor for
 * the locale from CoreNLPResourceManager. analyzePhrase and analyzeQuestion send the input through
 * the pre-processor first; tokenize does not. All three hand both the original and the processed
 * text to process, which annotates the processed text and maps token offsets back onto the
 * original when the two lengths differ.
 */
package com.ibm.smarts.nlp.core.corenlp.analyzer;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.smarts.nlp.core.analyzer.NLPAnalyzer;
import com.ibm.smarts.nlp.core.corenlp.domain.CoreNLPResults;
import com.ibm.smarts.nlp.core.corenlp.domain.CoreNLPToken;
import com.ibm.smarts.nlp.core.corenlp.posmapping.POSMapper;
import com.ibm.smarts.schema.NLPDependency;
import com.ibm.smarts.schema.NLPDependencyNode;
import com.ibm.smarts.schema.NLPMentionsEntity;
import com.ibm.smarts.schema.TimeEntity;

import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.ling.IndexedWord;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.StanfordCoreNLP;
import edu.stanford.nlp.semgraph.SemanticGraph;
import edu.stanford.nlp.semgraph.SemanticGraphCoreAnnotations;
import edu.stanford.nlp.semgraph.SemanticGraphEdge;
import edu.stanford.nlp.time.TimeAnnotations;
import edu.stanford.nlp.time.Timex;
import edu.stanford.nlp.trees.HeadFinder;
import edu.stanford.nlp.trees.Tree;
import edu.stanford.nlp.trees.TreeCoreAnnotations;
import edu.stanford.nlp.util.CoreMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreNLPAnalyzer implements NLPAnalyzer<CoreNLPResults> {
    
    private final static Logger LOGGER = LoggerFactory.getLogger(CoreNLPAnalyzer.class);
    /**
     * Timex type for which getTimeEntity tries to resolve an actual calendar date; other types
     * keep only their value strings.
     */
    final static String DATE_TYPE = "DATE";
    private StanfordCoreNLP pipeline;
    /**
     * May be null when the locale's settings name no head finder, in which case getHead returns
     * null.
     */
    private HeadFinder headFinder;
    /**
     * May be null when no mapper is configured; getTokens then keeps the pipeline's own
     * part-of-speech tags.
     */
    private POSMapper posMapper;
    private PreProcessor preProcessor;
    private PostProcessor postProcessor;
    
    public CoreNLPAnalyzer(Locale locale) {
        pipeline = CoreNLPResourceManager.getPipeline(locale);
        headFinder = CoreNLPResourceManager.getHeadFinder(locale);
        posMapper = CoreNLPResourceManager.getPOSMapper(locale);
        preProcessor = CoreNLPResourceManager.getPreProcessor(locale);
        postProcessor = CoreNLPResourceManager.getPostProcessor(locale);
    }

    private Annotation createDocument(String text)
            throws IllegalStateException {

        Annotation document = new Annotation(text);

        // Today's date is set as the document date before annotate, so CoreNLP normalizes relative
        // time expressions against the day of the call rather than leaving them unresolved.
        document.set(CoreAnnotations.DocDateAnnotation.class, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        pipeline.annotate(document);
        return document;
    }

    /**
     * Returns only the first sentence, or null when annotation yields no sentences; any further
     * sentences are dropped.
     */
    public CoreMap analyzeToSentence(String text) {
        Annotation document = createDocument(text);

        List<CoreMap> sentences = document.get(CoreAnnotations.SentencesAnnotation.class);
        if (sentences.isEmpty()) {
            return null;
        }
        CoreMap sentence = sentences.get(0); // asumming only one sentence for
                                             // now
        return sentence;
    }

    /**
     * Copies text, index, character offsets, lemma, entity tag and tag from each CoreLabel.
     * Offsets point into whatever string was annotated, which in process is the pre-processed
     * text.
     */
    public List<CoreNLPToken> getTokens(CoreMap sentence) {

        List<CoreNLPToken> tokens = new ArrayList<CoreNLPToken>();

        List<CoreLabel> coreTokens = sentence.get(CoreAnnotations.TokensAnnotation.class);
        for (CoreLabel token : coreTokens) {
            String text = token.get(CoreAnnotations.TextAnnotation.class);
            int index = token.get(CoreAnnotations.IndexAnnotation.class) ;
            int charOffsetBegin = token.get(CoreAnnotations.CharacterOffsetBeginAnnotation.class);
            int charOffsetEnd = token.get(CoreAnnotations.CharacterOffsetEndAnnotation.class);
            CoreNLPToken coreNLPToken = new CoreNLPToken(text, index, charOffsetBegin, charOffsetEnd);
            coreNLPToken.setLemma(token.get(CoreAnnotations.LemmaAnnotation.class));
            coreNLPToken.setNamedEntity(token.get(CoreAnnotations.NamedEntityTagAnnotation.class));
            coreNLPToken.setPos(token.get(CoreAnnotations.PartOfSpeechAnnotation.class));
            tokens.add(coreNLPToken);
        }
        // The mapper receives the whole list at once and rewrites tags on the token objects
        // themselves.
        if (posMapper != null) {
            posMapper.apply(tokens);
        } 
        return tokens;
    }

    public Tree getParseTree(CoreMap sentence) {
        Tree tree = sentence.get(TreeCoreAnnotations.TreeAnnotation.class);
        return tree;
    }

    /**
     * Returns the leaf the head finder's rules select as head of the whole tree, or null when no
     * head finder is configured.
     */
    public Tree getHead(Tree parseTree) {
        if (headFinder != null) {
            return parseTree.headTerminal(headFinder);
        } else {
            return null;
        }
    }

    /**
     * Wraps the phrase in a one-element array because the pre-processor works on arrays; only
     * element 0 of its output is used by process.
     */
    @Override
    public CoreNLPResults analyzePhrase(String phrase) {
        String[] textStrArray = {phrase};
        String[] preProcessedPhrase = preProcessor.processPhrases(textStrArray);
        return process(phrase, preProcessedPhrase, false);
    }

    /**
     * Each phrase is annotated separately and results keep input order; an entry is null where
     * process produced no result.
     */
    @Override
    public List<CoreNLPResults> analyze(String[] phrases) {
        return Arrays.asList(phrases).stream().map(phrase -> analyzePhrase(phrase)).collect(Collectors.toList());
    }

    /**
     * Annotates the raw text directly, with no pre-processing, and reads mentions from that
     * document.
     */
    public List<NLPMentionsEntity> getEntityMentions(String text) {
        Annotation document = createDocument(text);
       return  getEntityMentions(document);
    }
    
    /**
     * Returns an empty list when the document carries no mentions annotation. Each mention becomes
     * one entity with its type, text, normalized tag, token span and, for time mentions, a
     * TimeEntity.
     */
    private List<NLPMentionsEntity> getEntityMentions(Annotation document) {
        List<NLPMentionsEntity> coreNLPMentionsEntities = new ArrayList<NLPMentionsEntity>();
        List<CoreMap> mentions = document.get(CoreAnnotations.MentionsAnnotation.class);
        if (null != mentions){
            for (CoreMap mention : mentions) {
                String type = mention.get(CoreAnnotations.EntityTypeAnnotation.class);             
                Timex timex = mention.get(TimeAnnotations.TimexAnnotation.class);
                String entityText = mention.get(CoreAnnotations.TextAnnotation.class);
                String normalizedEntityTag = mention.get(CoreAnnotations.NormalizedNamedEntityTagAnnotation.class);
                int tokenBegin = mention.get(CoreAnnotations.TokenBeginAnnotation.class);
                int tokenEnd = mention.get(CoreAnnotations.TokenEndAnnotation.class);
                TimeEntity timeEntity = getTimeEntity(timex);
                NLPMentionsEntity entity = new NLPMentionsEntity();
                entity.setText(entityText);
                entity.setType(type);
                entity.setNormalizedEntityTag(normalizedEntityTag);
                entity.setTokenBegin(tokenBegin);
                entity.setTokenEnd(tokenEnd);
                entity.setTimeEntity(timeEntity);
                coreNLPMentionsEntities.add(entity);
                
            }
        }
        return coreNLPMentionsEntities;
        
    }
    
    /**
     * Returns null for non-time mentions. For DATE timexes with a value it tries to resolve a
     * Calendar and stores its epoch milliseconds; alt value, type and value are copied for every
     * type.
     */
    private TimeEntity getTimeEntity(Timex timex){
      
      if (timex == null){
        return null;
      }
      Date date = null;
      TimeEntity t = new TimeEntity();
      if(timex.timexType().equals(DATE_TYPE)){
          if(timex.value() != null){
              // Any failure in getDate is swallowed so the entity still carries its type and value
              // strings, just without a date.
              try{
              Calendar calendar = timex.getDate();
              if (calendar != null){
                  date = calendar.getTime();
              }
              }catch(Exception e){
              }
          }
      }
      t.setAltValue(timex.altVal());
      if (date != null){
          t.setDate(date.getTime());
      }
      t.setType(timex.timexType());
      t.setValue(timex.value());
      return t;
    }


    /**
     * Returns null when annotation yields no sentence or throws IllegalStateException, which is
     * logged. Only the first input string and its first sentence are analyzed.
     */
    public CoreNLPResults process(String text, String[] preProcessedText, boolean includeDependencies) {
        CoreNLPResults results = null;
        try {
            Annotation document = createDocument(preProcessedText[0]);
            List<CoreMap> sentences = document.get(CoreAnnotations.SentencesAnnotation.class);
            if(sentences != null && !sentences.isEmpty()){
                CoreMap sentence = sentences.get(0);
                List<CoreNLPToken> coreNLPTokens = getTokens(sentence);
                Tree tree = getParseTree(sentence);
                Tree head = getHead(tree);
                // Length is the only trigger for remapping offsets: original 10 characters against
                // processed 12 means adjustment runs; a same-length rewrite leaves offsets as
                // produced for the processed text.
                if(preProcessedText[0].length() != text.length()){
                    postProcessor.adjustTokensOffsets(text, coreNLPTokens);
                }
                // Results carry the original text, while entity mentions below come from the
                // processed document.
                results = new CoreNLPResults(text, coreNLPTokens, tree, head);
                results.setEntities(getEntityMentions(document));
            }
        } catch (IllegalStateException e) {
            LOGGER.error("There was an error processing: {}", preProcessedText[0]);
            LOGGER.error(e.getMessage());
        }
        return results;
    }

    /**
     * Groups basic dependency edges by the governor's token index, each list in edgeListSorted
     * order. For example, a verb at index 2 with a subject and an object edge maps key 2 to two
     * dependencies.
     */
    private Map<Integer, List<NLPDependency>> getDependecyMap(CoreMap s) {
        Map<Integer, List<NLPDependency>>  map = new HashMap<Integer, List<NLPDependency>>();
        SemanticGraph semanticGraph = s.get(SemanticGraphCoreAnnotations.BasicDependenciesAnnotation.class);
        List<SemanticGraphEdge> edges = semanticGraph.edgeListSorted();
        for (SemanticGraphEdge edge : edges) {
            String relationshipType = edge.getRelation().toString();
            IndexedWord source = edge.getSource();
            NLPDependencyNode governor = new NLPDependencyNode();
            governor.setText(source.word());
            governor.setIndex(source.index());
            IndexedWord target = edge.getDependent();
            NLPDependencyNode dependent = new NLPDependencyNode();
            dependent.setText(target.word());
            dependent.setIndex(target.index());
            NLPDependency dependency = new NLPDependency();
            dependency.setDependent(dependent);
            dependency.setGovernor(governor);
            dependency.setType(relationshipType);
            Integer key = new Integer(source.index());
            if(map.containsKey(key)){
                map.get(key).add(dependency);
            }else{
                List<NLPDependency> dependecies = new ArrayList<NLPDependency>();
                dependecies.add(dependency);
                map.put(key, dependecies);
            }
        }
        
        return map;
    }

    /**
     * Skips the pre-processor and passes the same string twice, so the offset adjustment in
     * process never runs.
     */
    @Override
    public CoreNLPResults tokenize(String sentence) {
        String[] sentenceStrArray = {sentence};
        return process(sentence, sentenceStrArray, false);
    }

    /**
     * Uses preProcessPhrases rather than the processPhrases call made by analyzePhrase.
     */
    @Override
    public CoreNLPResults analyzeQuestion(String question) {
        String[] questionStrArray = {question};
        String[] preProcessedQuestion = preProcessor.preProcessPhrases(questionStrArray);
        return process(question, preProcessedQuestion, true);
    }
}
