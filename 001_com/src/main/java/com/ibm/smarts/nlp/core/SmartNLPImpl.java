/*
 * Turns text into linguistic TextInfo descriptions. The two describeText overloads and
 * describeQuestion resolve a locale, falling back to Locale.US, and build a fresh CoreNLP-backed
 * SmartAnalyzerImpl for each call. describeText cleans each input string first, while
 * describeQuestion passes the question on unchanged. initialize reads the UIMA settings from the
 * supplied Properties, creates the UIMA service instance and loads the CoreNLP pipeline and
 * settings. When a message queueing system is supplied, the constructor also registers module
 * tasks that are handed this instance.
 */
package com.ibm.smarts.nlp.core;

import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.nlp.api.utility.DomainObjectAssembler;
import com.ibm.smarts.nlp.core.analyzer.NLPAnalyzer;
import com.ibm.smarts.nlp.core.analyzer.SmartAnalyzer;
import com.ibm.smarts.nlp.core.analyzer.SmartAnalyzerImpl;
import com.ibm.smarts.nlp.core.config.NLPProps;
import com.ibm.smarts.nlp.core.corenlp.analyzer.CoreNLPAnalyzer;
import com.ibm.smarts.nlp.core.corenlp.analyzer.CoreNLPResourceManager;
import com.ibm.smarts.nlp.core.corenlp.domain.CoreNLPAssembler;
import com.ibm.smarts.nlp.core.corenlp.domain.CoreNLPResults;
import com.ibm.smarts.nlp.core.function.NlpSmartsModuleTasks;
import com.ibm.smarts.nlp.core.uima.UIMAServiceProvider;
import com.ibm.smarts.nlp.core.utility.CharsUtils;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The NLP Component implementation
 */
public class SmartNLPImpl implements SmartNLP, IComponentLifecycle, IManagedLifecycle {

    private static final Logger LOGGER = LoggerFactory.getLogger(SmartNLPImpl.class);

    /**
     * Read only by initialize (the UIMA keys) and by toString; NLPProps.getDefaultConfig can
     * supply a populated instance.
     */
    private final Properties configuration;

    private final IStoreProvider storeProvider;

    private final MessageQueueingSystem messageSystem;

    private final LifecycleManager lifecycleManager;

    /**
     * Passes a null message system, so no module tasks are configured by this constructor.
     */
    public SmartNLPImpl(Properties configuration, IStoreProvider storeProvider) {
        this(configuration, storeProvider, null);
    }

    public SmartNLPImpl(Properties configuration, IStoreProvider storeProvider, MessageQueueingSystem messageSystem) {
        this.configuration = configuration;
        this.storeProvider = storeProvider;
        this.messageSystem = messageSystem;
        // ensure the smartsmodule tasks are configured if the messageQueueingSystem is linked
        if (messageSystem != null) {
            // This runs before lifecycleManager is assigned, so getLifecycleManager returns null
            // if the tasks call it during configure.
            configureSmartsModuleTasks(storeProvider, messageSystem);
        }
        // Built with an empty operations array, so the manager is given no extra lifecycle
        // operations beyond this component.
        this.lifecycleManager = new LifecycleManager(this, new IComponentLifecycleOperations[0]);
    }

    @Override
    public String toString() {
        // The hash is shown in hex; the configuration Properties are printed in full.
        return String.format("[SmartNLPImpl @ %s config=%s storeProvider=%s messaging=%s]",
                Integer.toHexString(hashCode()), this.configuration, this.storeProvider, this.messageSystem);
    }

    public ILifecycleManager getLifecycleManager() {
        return lifecycleManager;
    }

    /**
     * getProperty returns null for a missing key, and that null is passed on to createInstance as
     * is.
     */
    public void initialize(RequestContext rc) {
        String uimaDatapath = this.configuration.getProperty(NLPProps.KEY_NLP_UIMA_DATAPATH);
        String uimaDescriptor = this.configuration.getProperty(NLPProps.KEY_NLP_UIMA_DESCRIPTOR);
        UIMAServiceProvider.createInstance(uimaDatapath, uimaDescriptor);

        // Load NLP service
        CoreNLPResourceManager.loadPipelineAndSettings();
        LOGGER.info("<TCL> Component initialize NLP");
    }

    /**
     * Only logs; nothing loaded in initialize is released here.
     */
    public void shutDown(RequestContext rc) {
        LOGGER.info("<TCL> Component shutdown NLP");
    }

    @Override
    public List<TextInfo> describeText(RequestContext requestContext, String[] text){
        // A null or empty array returns an immutable empty list, and no analyzer is built.
        if (text == null || text.length == 0)
            return Collections.emptyList();

        Locale locale = this.getLocale(requestContext);
        return describe(locale, text);
    }

    /**
     * Parse out special chars from text, build required objects and run NLP pipeline
     */
    private List<TextInfo> describe(Locale locale, String[] text) {
        String[] questionNoSpecialChar = new String[text.length];
        int i = 0;
        for (String question : text) {
            questionNoSpecialChar[i++] = CharsUtils.preProcessString(question);
        }
        SmartAnalyzer smartAnalyzer = getSmartAnalyzer(locale);
        return smartAnalyzer.analyzeColumnNames(locale, questionNoSpecialChar);
    }

    /**
     * Only the locale is defaulted here. An empty array gives an empty list through the loop in
     * describe, while a null array fails at text.length.
     */
    public List<TextInfo> describeText(Locale locale, String[] text) {
        if (null == locale) {
            locale = Locale.US;
        }
        return describe(locale, text);
    }

    /**
     * Nothing is cached: each call creates a new analyzer, assembler and SmartAnalyzerImpl bound
     * to the given locale.
     */
    private SmartAnalyzer getSmartAnalyzer(Locale locale) {
        NLPAnalyzer<CoreNLPResults> nlpAnalyzer = new CoreNLPAnalyzer(locale);
        DomainObjectAssembler<CoreNLPResults> assembler = new CoreNLPAssembler(locale);
        return new SmartAnalyzerImpl<>(nlpAnalyzer, assembler, locale);
    }

    /**
     * A null context and a context without a locale both resolve to Locale.US.
     */
    private Locale getLocale(RequestContext requestContext) {
        Locale locale;
        if (requestContext != null && requestContext.locale != null) {
            locale = requestContext.locale;
        } else {
            locale = Locale.US;
        }
        return locale;
    }

    /**
     * Unlike describeText, the question is not run through CharsUtils.preProcessString and is not
     * checked for null or blank.
     */
    public TextInfo describeQuestion(RequestContext requestContext, String question) {
        Locale locale = getLocale(requestContext);
        SmartAnalyzer smartAnalyzer = getSmartAnalyzer(locale);
        return smartAnalyzer.analyzeQuestionForTextInfo(locale, question);
    }

    /**
     * Package-private and called only from the constructor, before the lifecycle manager exists.
     */
    void configureSmartsModuleTasks(IStoreProvider storeProvider, MessageQueueingSystem messageSystem) {
        (new NlpSmartsModuleTasks(storeProvider, messageSystem, this)).configure();
    }
}
