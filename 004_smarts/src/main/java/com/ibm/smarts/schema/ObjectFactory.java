package com.ibm.smarts.schema;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.ibm.smarts.schema package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Text_QNAME = new QName("http://com.ibm.smarts.schema", "text");
    private final static QName _TextTokenized_QNAME = new QName("http://com.ibm.smarts.schema", "textTokenized");
    private final static QName _TextLemma_QNAME = new QName("http://com.ibm.smarts.schema", "textLemma");
    private final static QName _Language_QNAME = new QName("http://com.ibm.smarts.schema", "language");
    private final static QName _OntologyID_QNAME = new QName("http://com.ibm.smarts.schema", "ontologyID");
    private final static QName _UserID_QNAME = new QName("http://com.ibm.smarts.schema", "userID");
    private final static QName _TenantID_QNAME = new QName("http://com.ibm.smarts.schema", "tenantID");
    
    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ibm.smarts.schema.
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Dimension }
     */
    public Dimension createDimension() {
        // The create methods for complex types only call the no-arg constructor, so a new object
        // starts with every field null and every list still unallocated.
        return new Dimension();
    }

    /**
     * Create an instance of {@link Hierarchy }
     */
    public Hierarchy createHierarchy() {
        return new Hierarchy();
    }

    /**
     * Create an instance of {@link LogicalGroup }
     */
    public LogicalGroup createLogicalGroup() {
        return new LogicalGroup();
    }

    /**
     * Create an instance of {@link OverwriteModeller }
     */
    public OverwriteModeller createOverwriteModeller() {
        return new OverwriteModeller();
    }

    /**
     * Create an instance of {@link ItemType }
     */
    public ItemType createItemType() {
        return new ItemType();
    }

    /**
     * Create an instance of {@link Health }
     */
    public Health createHealth() {
        return new Health();
    }

    /**
     * Create an instance of {@link HealthCheckItems }
     */
    public HealthCheckItems createHealthCheckItems() {
        return new HealthCheckItems();
    }

    /**
     * Create an instance of {@link Status }
     */
    public Status createStatus() {
        return new Status();
    }

    /**
     * Create an instance of {@link ExploreAnnotationU }
     */
    public ExploreAnnotationU createExploreAnnotationU() {
        return new ExploreAnnotationU();
    }

    /**
     * Create an instance of {@link ExploreAnnotationItemClass }
     */
    public ExploreAnnotationItemClass createExploreAnnotationItemClass() {
        return new ExploreAnnotationItemClass();
    }

    /**
     * Create an instance of {@link ExploreAnnotationItem }
     */
    public ExploreAnnotationItem createExploreAnnotationItem() {
        return new ExploreAnnotationItem();
    }

    /**
     * Create an instance of {@link ExploreAnnotationDataItem }
     */
    public ExploreAnnotationDataItem createExploreAnnotationDataItem() {
        return new ExploreAnnotationDataItem();
    }

    /**
     * Create an instance of {@link ExploreAnnotationDataset }
     */
    public ExploreAnnotationDataset createExploreAnnotationDataset() {
        return new ExploreAnnotationDataset();
    }

    /**
     * Create an instance of {@link ExploreAnnotationRequest }
     */
    public ExploreAnnotationRequest createExploreAnnotationRequest() {
        return new ExploreAnnotationRequest();
    }

    /**
     * Create an instance of {@link DatasetValue }
     */
    public DatasetValue createDatasetValue() {
        return new DatasetValue();
    }

    /**
     * Create an instance of {@link Feature }
     */
    public Feature createFeature() {
        return new Feature();
    }

    /**
     * Create an instance of {@link MatchedFeature }
     */
    public MatchedFeature createMatchedFeature() {
        return new MatchedFeature();
    }

    /**
     * Create an instance of {@link MatchedEntity }
     */
    public MatchedEntity createMatchedEntity() {
        return new MatchedEntity();
    }

    /**
     * Create an instance of {@link SemanticSearchResult }
     */
    public SemanticSearchResult createSemanticSearchResult() {
        return new SemanticSearchResult();
    }

    /**
     * Create an instance of {@link SemanticSearchRequest }
     */
    public SemanticSearchRequest createSemanticSearchRequest() {
        return new SemanticSearchRequest();
    }

    /**
     * Create an instance of {@link HealthCheckItem }
     */
    public HealthCheckItem createHealthCheckItem() {
        return new HealthCheckItem();
    }

    /**
     * Create an instance of {@link InScopeTable }
     */
    public InScopeTable createInScopeTable() {
        return new InScopeTable();
    }

    /**
     * Create an instance of {@link AnalysisScope }
     */
    public AnalysisScope createAnalysisScope() {
        return new AnalysisScope();
    }

    /**
     * Create an instance of {@link FieldsRequest }
     */
    public FieldsRequest createFieldsRequest() {
        return new FieldsRequest();
    }

    /**
     * Create an instance of {@link InfluencerTuningParams }
     */
    public InfluencerTuningParams createInfluencerTuningParams() {
        return new InfluencerTuningParams();
    }

    /**
     * Create an instance of {@link InfluencersRequest }
     */
    public InfluencersRequest createInfluencersRequest() {
        return new InfluencersRequest();
    }

    /**
     * Create an instance of {@link FieldRecommendationRecord }
     */
    public FieldRecommendationRecord createFieldRecommendationRecord() {
        return new FieldRecommendationRecord();
    }

    /**
     * Create an instance of {@link FieldsRecommendation }
     */
    public FieldsRecommendation createFieldsRecommendation() {
        return new FieldsRecommendation();
    }

    /**
     * Create an instance of {@link FieldsRecommendationResponse }
     */
    public FieldsRecommendationResponse createFieldsRecommendationResponse() {
        return new FieldsRecommendationResponse();
    }

    /**
     * Create an instance of {@link WeightedKeyword }
     */
    public WeightedKeyword createWeightedKeyword() {
        return new WeightedKeyword();
    }

    /**
     * Create an instance of {@link WeightedKeywordsResponse }
     */
    public WeightedKeywordsResponse createWeightedKeywordsResponse() {
        return new WeightedKeywordsResponse();
    }

    /**
     * Create an instance of {@link LoadOptions }
     */
    public LoadOptions createLoadOptions() {
        return new LoadOptions();
    }

    /**
     * Create an instance of {@link LoadOptionsRequest }
     */
    public LoadOptionsRequest createLoadOptionsRequest() {
        return new LoadOptionsRequest();
    }

    /**
     * Create an instance of {@link Clue }
     */
    public Clue createClue() {
        return new Clue();
    }

    /**
     * Create an instance of {@link ClueHit }
     */
    public ClueHit createClueHit() {
        return new ClueHit();
    }

    /**
     * Create an instance of {@link DataClue }
     */
    public DataClue createDataClue() {
        return new DataClue();
    }

    /**
     * Create an instance of {@link OntoVersion }
     */
    public OntoVersion createOntoVersion() {
        return new OntoVersion();
    }

    /**
     * Create an instance of {@link TextInfo }
     */
    public TextInfo createTextInfo() {
        return new TextInfo();
    }

    /**
     * Create an instance of {@link PhraseInfo }
     */
    public PhraseInfo createPhraseInfo() {
        return new PhraseInfo();
    }

    /**
     * Create an instance of {@link TokenInfo }
     */
    public TokenInfo createTokenInfo() {
        return new TokenInfo();
    }

    /**
     * Create an instance of {@link ConceptInfo }
     */
    public ConceptInfo createConceptInfo() {
        return new ConceptInfo();
    }

    /**
     * Create an instance of {@link NLPDependencyNode }
     */
    public NLPDependencyNode createNLPDependencyNode() {
        return new NLPDependencyNode();
    }

    /**
     * Create an instance of {@link NLPDependency }
     */
    public NLPDependency createNLPDependency() {
        return new NLPDependency();
    }

    /**
     * Create an instance of {@link TimeEntity }
     */
    public TimeEntity createTimeEntity() {
        return new TimeEntity();
    }

    /**
     * Create an instance of {@link NLPMentionsEntity }
     */
    public NLPMentionsEntity createNLPMentionsEntity() {
        return new NLPMentionsEntity();
    }

    /**
     * Create an instance of {@link SenseInfo }
     */
    public SenseInfo createSenseInfo() {
        return new SenseInfo();
    }

    /**
     * Create an instance of {@link SenseHyp }
     */
    public SenseHyp createSenseHyp() {
        return new SenseHyp();
    }

    /**
     * Create an instance of {@link ParseTreeNode }
     */
    public ParseTreeNode createParseTreeNode() {
        return new ParseTreeNode();
    }

    /**
     * Create an instance of {@link SmartsModule }
     */
    public SmartsModule createSmartsModule() {
        return new SmartsModule();
    }

    /**
     * Create an instance of {@link PropertyType }
     */
    public PropertyType createPropertyType() {
        return new PropertyType();
    }

    /**
     * Create an instance of {@link DatasetInfo }
     */
    public DatasetInfo createDatasetInfo() {
        return new DatasetInfo();
    }

    /**
     * Create an instance of {@link ColumnInfo }
     */
    public ColumnInfo createColumnInfo() {
        return new ColumnInfo();
    }

    /**
     * Create an instance of {@link Statistic }
     */
    public Statistic createStatistic() {
        return new Statistic();
    }

    /**
     * Create an instance of {@link Relation }
     */
    public Relation createRelation() {
        return new Relation();
    }

    /**
     * Create an instance of {@link SemanticInfo }
     */
    public SemanticInfo createSemanticInfo() {
        return new SemanticInfo();
    }

    /**
     * Create an instance of {@link BivariateStatistics }
     */
    public BivariateStatistics createBivariateStatistics() {
        return new BivariateStatistics();
    }

    /**
     * Create an instance of {@link AnalysisPhase }
     */
    public AnalysisPhase createAnalysisPhase() {
        return new AnalysisPhase();
    }

    /**
     * Create an instance of {@link AnalysisTask }
     */
    public AnalysisTask createAnalysisTask() {
        return new AnalysisTask();
    }

    /**
     * Create an instance of {@link AnalysisTaskStatus }
     */
    public AnalysisTaskStatus createAnalysisTaskStatus() {
        return new AnalysisTaskStatus();
    }

    /**
     * Create an instance of {@link LearnableUserAction }
     */
    public LearnableUserAction createLearnableUserAction() {
        return new LearnableUserAction();
    }

    /**
     * Create an instance of {@link Dimension.Hierarchy }
     */
    public Dimension.Hierarchy createDimensionHierarchy() {
        // Nested classes need their own factory methods because JAXB finds the types it can build
        // through this registry's create methods.
        return new Dimension.Hierarchy();
    }

    /**
     * Create an instance of {@link Hierarchy.Level }
     */
    public Hierarchy.Level createHierarchyLevel() {
        return new Hierarchy.Level();
    }

    /**
     * Create an instance of {@link LogicalGroup.Member }
     */
    public LogicalGroup.Member createLogicalGroupMember() {
        return new LogicalGroup.Member();
    }

    /**
     * Create an instance of {@link OverwriteModeller.Entry }
     */
    public OverwriteModeller.Entry createOverwriteModellerEntry() {
        return new OverwriteModeller.Entry();
    }

    /**
     * Create an instance of {@link ItemType.Folder }
     */
    public ItemType.Folder createItemTypeFolder() {
        return new ItemType.Folder();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://com.ibm.smarts.schema", name = "text")
    public JAXBElement<String> createText(String value) {
        // Passing null as the scope declares "text" as a global element. A null value gives an
        // element with no content rather than an exception.
        return new JAXBElement<String>(_Text_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://com.ibm.smarts.schema", name = "textTokenized")
    public JAXBElement<String> createTextTokenized(String value) {
        // Same pattern as createText: a global element with null scope, and the name comes from
        // its QName constant.
        return new JAXBElement<String>(_TextTokenized_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://com.ibm.smarts.schema", name = "textLemma")
    public JAXBElement<String> createTextLemma(String value) {
        return new JAXBElement<String>(_TextLemma_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://com.ibm.smarts.schema", name = "language")
    public JAXBElement<String> createLanguage(String value) {
        return new JAXBElement<String>(_Language_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://com.ibm.smarts.schema", name = "ontologyID")
    public JAXBElement<String> createOntologyID(String value) {
        return new JAXBElement<String>(_OntologyID_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://com.ibm.smarts.schema", name = "userID")
    public JAXBElement<String> createUserID(String value) {
        return new JAXBElement<String>(_UserID_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://com.ibm.smarts.schema", name = "tenantID")
    public JAXBElement<String> createTenantID(String value) {
        // If a new global String element is added to the schema, it needs a QName constant, an
        // @XmlElementDecl with matching names, and a method shaped like this one.
        return new JAXBElement<String>(_TenantID_QNAME, String.class, null, value);
    }
}
