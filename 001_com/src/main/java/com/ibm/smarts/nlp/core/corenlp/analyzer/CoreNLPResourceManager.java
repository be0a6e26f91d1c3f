/*
 * Loads and caches per-language CoreNLP resources from classpath properties files named prefix
 * plus language code plus ".properties". Pipelines come from the pipeline file and live in a map
 * held by PipelineInstance, guarded by locking on PipelineInstance.class; processing settings come
 * from the processingSettings file and sit in a static concurrent map. Processing components are
 * class names in those settings, instantiated reflectively on every request. A language without
 * its own resources falls back to whatever is cached for US English, which loadPipelineAndSettings
 * preloads.
 */
package com.ibm.smarts.nlp.core.corenlp.analyzer;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.nlp.core.corenlp.annotator.LemmaAnnotatorLW;
import com.ibm.smarts.nlp.core.corenlp.annotator.TokenOverrides;
import com.ibm.smarts.nlp.core.corenlp.fastload.FastLoadHelper;
import com.ibm.smarts.nlp.core.corenlp.fastload.StanfordCoreNLPFastLoad;
import com.ibm.smarts.nlp.core.corenlp.posmapping.POSMapper;
import com.ibm.smarts.nlp.pipeline.IAnnotatorFactory;
import com.ibm.smarts.nlp.pipeline.PipelineInstance;

import edu.stanford.nlp.pipeline.Annotator;
import edu.stanford.nlp.pipeline.StanfordCoreNLP;
import edu.stanford.nlp.trees.HeadFinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreNLPResourceManager{
    
    private static final Logger log = LoggerFactory.getLogger(CoreNLPResourceManager.class);
    private static final String PIPELINE_NAME = "pipeline_";
    private static final Locale DEFAULT_LOCALE = Locale.US;
    private static final String DOT_PROPERTIES = ".properties";
    private static final String PROCESSING_SETTINGS_NAME = "processingSettings_";
    private static final String HEAD_FINDER = "corenlp.headfinder";
    private static final String POS_MAPPER = "corenlp.posmapper";
    private static final String PRE_PROCESSOR = "preprocessor";
    private static final String POST_PROCESSOR = "postprocessor";
    
    /**
     * Language code to settings; an empty Properties is stored when the file is missing, so the
     * lookup is not retried and the default-language fallback applies.
     */
    private static Map<String, Properties> processingSettings = new ConcurrentHashMap<>();

    /**
     * Lets PipelineInstance build the custom lemma and token-override annotators from a name and
     * properties when it constructs pipelines.
     */
    private static IAnnotatorFactory factory = new IAnnotatorFactory() {
    	public Annotator createLemmaAnnotatorLW(String name, Properties props) {
    		return new LemmaAnnotatorLW(name, props); 
    	}

		public Annotator createTokenOverrides(String name, Properties props) {
			return new TokenOverrides(name, props);
		}
    };
    
    
    public synchronized static void loadPipelineAndSettings(){    	
        loadPipeline(DEFAULT_LOCALE);
        loadProcessingSettings(DEFAULT_LOCALE);
    }

    /**
     * Checks and fills the cache under the same lock getPipeline holds, so one pipeline per
     * language is built even under concurrent calls.
     */
    private static void loadPipeline(Locale locale) {
        synchronized (PipelineInstance.class) {
            PipelineInstance pipeline = PipelineInstance.getInstance(factory);
            if (!pipeline.getMap().containsKey(locale.getLanguage())) {
                String pipelineFile = buildPropertyFileName(PIPELINE_NAME, locale);
                InputStream resource = CoreNLPResourceManager.class.getResourceAsStream(pipelineFile);
                StanfordCoreNLP instance = null;
            
                // A missing file caches nothing, so later calls retry the load and getPipeline
                // falls back to the default language.
                if (resource == null){
                    return;
                }
                try {
                    Properties props = new Properties();
                    props.load(resource);
                    
                    // Properties choose the annotators; FastLoadHelper decides between the
                    // fast-loading subclass and the standard constructor.
                    instance = FastLoadHelper.useFastLoader() ? new StanfordCoreNLPFastLoad(props) : new StanfordCoreNLP(props);
                    
                    log.info("corenlp pipeline loaded for: {} ", locale.getLanguage());
                    System.out.println("Loaded CoreNLP pipeline for " + locale.getLanguage());
                } catch (IOException e) {
                    log.error("Failed to load pipeline for language " + locale.getLanguage(), e);
                    throw new InternalException(e, "can't load corenlp pipeline with properties '" + pipelineFile + "' for language " + locale.getLanguage());
                }
                pipeline.getMap().put(locale.getLanguage(), instance);
            }
        }
    }

    /**
     * Only the language is used, so ("pipeline_", Locale.FRANCE) gives "pipeline_fr.properties";
     * with no leading slash the resource resolves relative to this class's package.
     */
    private static String buildPropertyFileName(String fileName, Locale locale) {
        StringBuilder resourceName = new StringBuilder();
        resourceName.append(fileName);
        resourceName.append(locale.getLanguage());
        resourceName.append(DOT_PROPERTIES);
        return resourceName.toString();
    }

    /**
     * Returns the cached pipeline for the language, loading it on first request; if no file exists
     * it returns the default language's pipeline, or null if that was never loaded.
     */
    public static StanfordCoreNLP getPipeline(Locale locale) {
        synchronized (PipelineInstance.class) {
            PipelineInstance pipeline = PipelineInstance.getInstance(factory);
            if (!pipeline.getMap().containsKey(locale.getLanguage())) {
                loadPipeline(locale);
            }
            if (pipeline.getMap().containsKey(locale.getLanguage())) {
                return pipeline.getMap().get(locale.getLanguage());
            } else {
                return pipeline.getMap().get(DEFAULT_LOCALE.getLanguage());
            }
        }
    }

    /**
     * Not synchronized: two callers may load the same file concurrently, and the later put
     * replaces the earlier equal settings.
     */
    private static void loadProcessingSettings(Locale locale) {
        Properties props = new Properties();
        InputStream resource = CoreNLPResourceManager.class.getResourceAsStream(buildPropertyFileName(PROCESSING_SETTINGS_NAME, locale));
        
        if(resource == null){
            processingSettings.put(locale.getLanguage(), props);
            return;
        }
        
        try {
            props.load(resource);
        } catch (IOException e) {
            // An unreadable file fails the caller instead of caching empty settings.
            throw new RuntimeException("Failed to load processingSettings properties file for language " + locale.getLanguage(), e);
        }
        processingSettings.put(locale.getLanguage(), props);
    }
    
    /**
     * The configured class must implement HeadFinder, or the cast throws ClassCastException; the
     * same holds for the three getters below.
     */
    public static HeadFinder getHeadFinder(Locale locale) {
       return (HeadFinder) getProcessingInstance(locale, HEAD_FINDER);
        
    }
    
    public static POSMapper getPOSMapper(Locale locale) {
       return (POSMapper) getProcessingInstance(locale, POS_MAPPER);        
    }
    
    public static PreProcessor getPreProcessor(Locale locale) {
       return (PreProcessor) getProcessingInstance(locale, PRE_PROCESSOR);
    }
    
    public static PostProcessor getPostProcessor(Locale locale){
        return (PostProcessor) getProcessingInstance(locale, POST_PROCESSOR);
    }
    
    /**
     * Creates a fresh instance through the no-argument constructor on each call, so callers never
     * share component objects. Returns null when neither the language's nor the cached default
     * settings name the key.
     */
    public static Object getProcessingInstance(Locale locale, String name) {
        if (!processingSettings.containsKey(locale.getLanguage())) {
            loadProcessingSettings(locale);
        }
        Properties props = processingSettings.get(locale.getLanguage());

        // fall back to the default locale's settings when none exist for this language
        if (props == null || props.isEmpty()) {
            // Reads only what is already cached for the default language; if those settings were
            // never loaded, props stays null and the method returns null.
            props = processingSettings.get(DEFAULT_LOCALE.getLanguage());
        }
        if (props != null && props.containsKey(name)) {
            String hfName = props.getProperty(name);
            try {
                Class<?> implClass = Class.forName(hfName);             
                // Reflection failures are rethrown as unchecked exceptions naming the configured
                // class.
                Object hf = (Object) implClass.newInstance();
                return hf;
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Failed to find class " + hfName, e);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Failed to instantiate " + hfName, e);
            }
        }

        return null;
      
    }
}
