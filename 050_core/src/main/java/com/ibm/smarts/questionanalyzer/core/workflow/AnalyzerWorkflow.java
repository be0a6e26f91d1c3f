/*
 * Loads an analysis pipeline from an XML resource and runs questions through it. The
 * package-private constructor reads the resource, and parse turns each step element into an
 * AnalysisStep whose tokenizers, annotators and arbitrators are created by reflection from class
 * attributes. process walks the steps in order. In each step, tokenizers build a basis
 * interpretation, annotators extend every board interpretation, and arbitrators reduce the
 * collected candidates. A non-empty result becomes the board's active set before the next step,
 * and every stage is timed into the context's Report.
 */
package com.ibm.smarts.questionanalyzer.core.workflow;

import com.ibm.smarts.questionanalyzer.core.annotator.IAnnotator;
import com.ibm.smarts.questionanalyzer.core.arbitrator.IArbitrator;
import com.ibm.smarts.questionanalyzer.core.interpretation.Interpretation;
import com.ibm.smarts.questionanalyzer.core.interpretation.InterpretationBoard;
import com.ibm.smarts.questionanalyzer.core.log.Report;
import com.ibm.smarts.questionanalyzer.core.tokenizer.ITokenizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyzerWorkflow {

    // xml constants
    private final static String XML_ATTR_NAME = "name";
    private final static String XML_ATTR_CLASS = "class";
    private final static String XML_ATTR_ID = "id";
    private final static String XML_ELEM_TOKENIZERS = "tokenizers";
    private final static String XML_ELEM_ARBITRATORS = "arbitrators";
    private final static String XML_ELEM_ANNOTATORS = "annotators";
    /**
     * getCollection derives child element names from these plurals, so each must be the child name
     * plus one trailing character.
     */
    private final static String XML_ELEM_STEPS = "steps";

    private List<AnalysisStep> mSteps;
    private final String name;
    private static final Logger LOGGER= LoggerFactory.getLogger(AnalyzerWorkflow.class);

    /**
     * The name doubles as the resource path, and loading is eager, so a bad path or malformed XML
     * makes construction throw a RuntimeException.
     */
    AnalyzerWorkflow(String path) {
        this.name = path;
        mSteps = new ArrayList<AnalysisStep>();
        init(getName());
    }

    private void init(String path){
        System.out.println(new File(path).getAbsolutePath());
        InputStream is = null;
        try{
            SAXReader reader = new SAXReader();
            // no external entities or DTDs are resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            is = AnalyzerWorkflow.class.getResourceAsStream(path);
            Document document = reader.read(is);
            mSteps = parse(document);
        }catch(Throwable e){
            throw new RuntimeException("Failed to load question analyzer workflow.", e);
        }finally{
            // Close errors are ignored, because by this point the document was already read or
            // loading already failed.
            if (is != null)
                try{
                    is.close();
                }catch (IOException e) {}
        }
    }

    public String getName() { return name; }
    
    /**
     * Ctor.
     * @param name the name of the workflow
     * @param steps the analysis steps in the workflow
     */
    public AnalyzerWorkflow(String name, List<AnalysisStep> steps) {
    	// The given list is kept as passed, with no XML involved, so steps built in code run
    	// exactly as supplied.
    	mSteps = steps;
        this.name = name;
	}

    /**
     * Returns the steps of this workflow.
     * @return the steps
     */
    public List<AnalysisStep> getSteps() {
        return mSteps;
    }

    /**
     * Process the contained question through all the analysis steps.
     * @param ctx the analyzer context
     * @param board the interpretation board.
     * @throws Exception
     */
    public void process(AnalyzerContext ctx, InterpretationBoard board) throws Exception{
        // Steps run in list order, and each one sees the board as the previous step left it.
        for(AnalysisStep analysisStep:mSteps){
        	// This must come before any log call of the step, because Report writes into its
        	// current step.
        	ctx.getReport().enterStep(analysisStep.getName());
            //perform the analysis
            long b4 = System.nanoTime();
            try{
                // Holds what the last tokenizer returned, null included; a tokenizer that throws
                // leaves the earlier value in place.
                Interpretation basis = null;
                for(ITokenizer tokenizer:analysisStep.getTokenizers()){
                    long tokenizerB4 = System.nanoTime();
                    try {
    					// A tokenizer failure is logged and reported but never stops the step.
    					basis = tokenizer.tokenize(ctx, board.getQuestion());
    				} catch (Throwable e) {
    					LOGGER.error(e.getLocalizedMessage(),e);
                        ctx.getReport().logErrorOutput(tokenizer.getIdentifier(), Report.ANNOTATOR,e.toString());
    				}finally{
                    	// This finally block runs after failures too, so if this tokenizer threw
                    	// while basis still holds an earlier tokenizer's result, that result is
                    	// reported again under this tokenizer's name.
                    	if(null!=basis) {
    	                    ctx.getReport().logOutput(tokenizer.getIdentifier(), Report.ANNOTATOR, basis,  System.nanoTime()-tokenizerB4);
                    	}
                    	else {
                    		LOGGER.error("Interpretation after tokenization is NULL for question [{}]",board.getQuestion());
                    	}
                    }
                }

                // Collects the step's candidates: the basis first, then every list the annotators
                // return.
                List<Interpretation> newInterpretations = new ArrayList<Interpretation>();
                if(null!=basis){
                	newInterpretations.add(basis);
                }
                
                for(IAnnotator annotator:analysisStep.getAnnotators()){
                    long annotatorB4 = System.nanoTime();
                    try{
                        //annotators work on every interpretation of the board
                    	Interpretation i;
                        for(Interpretation interpretation:board.getInterpretations()){
                            i = interpretation;

                            // A null list is skipped without any report entry for that
                            // interpretation.
                            List<Interpretation> list = annotator.annotate(ctx, i);
                            if(null != list){
                            	// Elapsed time counts from this annotator's start, so with three
                            	// board interpretations the third entry also includes the time
                            	// spent on the first two.
                            	ctx.getReport().logOutput(annotator.getIdentifier(), Report.ANNOTATOR, interpretation, list, System.nanoTime() - annotatorB4);
                            	newInterpretations.addAll(list);
                            	if(LOGGER.isDebugEnabled()){
                                	// Each debug pass prints the whole accumulated list, not just
                                	// the newly added items.
                                	newInterpretations.stream().forEach((Interpretation i1) -> {
                                		LOGGER.debug(i1.toString());
                                	});
                            	}
                            }
                        }
                    }catch(Exception e){
                    	e.printStackTrace();
                        ctx.getReport().logErrorOutput(annotator.getIdentifier(), Report.ANNOTATOR, e.toString());
                    	// A failing optional annotator is reported and the next annotator still
                    	// runs. A mandatory one aborts the remaining steps of this process call,
                    	// after the outer finally has logged the step time.
                    	if(annotator.isMandatory()){
                    		throw e;
                    	}
                    }
                }
                
                //arbitrators resolve the new interpretations, or the board's if there are none
                for(IArbitrator arbitrator:analysisStep.getAggregators()){
                	long arbitratorB4 = System.nanoTime();
                    try {
        				// Arbitrators chain, so the second one receives the first one's output
        				// rather than the original candidates.
        				newInterpretations =  arbitrator.resolve(ctx, (!newInterpretations.isEmpty())?newInterpretations:board.getInterpretations());
        			} catch (Exception e) {
        				e.printStackTrace();
                        ctx.getReport().logErrorOutput(arbitrator.getIdentifier(), Report.ARBITRATOR, e.toString());
        				throw e;
        			}finally{
                        // Because this is logged in finally, a failing arbitrator's entry shows
                        // the list it was given, since no assignment took place.
                        ctx.getReport().logOutput(arbitrator.getIdentifier(), Report.ARBITRATOR, newInterpretations, System.nanoTime() - arbitratorB4);
        			}
                }

                // An empty result leaves the board's active interpretations unchanged, so the next
                // step works on the earlier set.
                if(!newInterpretations.isEmpty()){
                	board.setActiveInterpretations(newInterpretations);
                }
            }finally{
                // The step duration is recorded even when a mandatory annotator or an arbitrator
                // throws.
                ctx.getReport().logTime(System.nanoTime() - b4);
            }
        }
    }

    //--------------------------------------------------------------------------
    //                                  Helper methods
    //--------------------------------------------------------------------------

    /**
     * Creates the analysis steps from the XML description.
     * @param doc the workflow document
     * @return the analysis steps
     */
    private static List<AnalysisStep> parse(Document doc){
        List<AnalysisStep> list = new ArrayList<AnalysisStep>();

        Element workflow = doc.getRootElement();
        // The expected shape is a root element holding steps/step. Each step holds
        // tokenizers/tokenizer, annotators/annotator and arbitrators/arbitrator elements with a
        // class attribute and an optional id attribute.
        for(Element step : getCollection(workflow, XML_ELEM_STEPS)){
            //instantiate tokenizers
            List<ITokenizer> tokenizers = new ArrayList<ITokenizer>();
            for(Element tokenizer : getCollection(step, XML_ELEM_TOKENIZERS)){
                ITokenizer anInstance = createInstance(tokenizer.attributeValue(XML_ATTR_ID), tokenizer.attributeValue(XML_ATTR_CLASS));
                // An element without a class attribute yields null and is left out of the step.
                if(anInstance != null){
                    tokenizers.add(anInstance);
                }
            }

            //instantiate annotators
            List<IAnnotator> annotators = new ArrayList<IAnnotator>();
            for(Element annotator : getCollection(step, XML_ELEM_ANNOTATORS)){
                IAnnotator anInstance = createInstance(annotator.attributeValue(XML_ATTR_ID), annotator.attributeValue(XML_ATTR_CLASS));
                if(anInstance != null){
                    annotators.add(anInstance);
                }
            }

            //instantiate arbitrators
            List<IArbitrator> arbitrators = new ArrayList<IArbitrator>();
            for(Element arbitrator : getCollection(step, XML_ELEM_ARBITRATORS)){
                IArbitrator anInstance = createInstance(arbitrator.attributeValue(XML_ATTR_ID), arbitrator.attributeValue(XML_ATTR_CLASS));
                if(anInstance != null){
                    arbitrators.add(anInstance);
                }
            }

            // If a step has no name attribute, the step name is null.
            String name = step.attributeValue(XML_ATTR_NAME);
            AnalysisStep aStep = new AnalysisStep(name,tokenizers,annotators,arbitrators);
            list.add(aStep);
        }

        return list;
    }

    /**
     * Instantiates the given class, with the id as String argument if one is given
     * @param id the ctor args
     * @param impl name of the class
     * @return the new created instance
     */
    private static <T> T createInstance(String id, String impl){
        if(impl != null){
            try{
                // The cast is unchecked, so a class of the wrong type fails at the typed
                // assignment in parse, not inside this try.
                Class<T> cls = (Class<T>) Class.forName(impl);
                // A missing or empty id selects the no-argument constructor. Otherwise the class
                // needs a public constructor taking one String, which receives the id.
                if(id == null || id.isEmpty()){
                    return cls.newInstance();
                }else{
                    return cls.getConstructor(String.class).newInstance(id);
                }
            }catch(Throwable e){
                throw new RuntimeException("Failed to create instance for class " + impl, e);
            }
        }
        return null;
    }

    private static List<Element> getCollection(Element e, String name){
        Element col = e.element(name);
        if(col != null){
            // The child element name is the collection name without its last character, so
            // "annotators" looks for "annotator" elements.
            List list = col.elements(name.substring(0, name.length() - 1));
            if(list != null){
                List<Element> result =  new ArrayList<Element>();
                for(Object obj : list){
                    result.add((Element)obj);
                }
                return result;
            }
        }

        // A missing collection element yields an empty list, so a step may leave out any of its
        // three groups.
        return Collections.emptyList();
    }
}
