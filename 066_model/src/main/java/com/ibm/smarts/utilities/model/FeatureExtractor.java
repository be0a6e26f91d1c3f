/*
 * Turns a SmartsModule into a flat list of Feature records for indexing. The list holds one
 * feature for the module name and one for a non-blank description. Each non-null dataset then adds
 * a dataset-name feature followed by one feature per flattened column. createFeature stamps each
 * feature with the asset, module and dataset references and the tenant. extractLexicalInfo fills
 * the text-info JSON and the lemma and tokenized keys from a TextInfo label, and addConcepts
 * attaches concept names to column features. extractFeature then stamps tenant, user and one
 * shared timestamp on every feature.
 */
package com.ibm.smarts.utilities.model;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.api.ICredentials;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.schema.util.OntologyCommon;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.smartsmodule.builder.api.IFeatureExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * So here we are creating a list of "features" which are pieces of metadata that we want to put into our search index.
 * A feature corresponds to a document in our index 
 * A feature could be the name of the model, the name of the dataset, a column name or whatever.
 * The feature will eventually be mapped to a single document in a corpus which will be indexed.  
 *
 */
public class FeatureExtractor implements IFeatureExtractor {

	/**
	 * This takes a model and extracts a collection of features to be indexed 
	 */
    @Override
    public List<Feature> extractFeature(
                        RequestContext rc,
                        SmartsModule smartsModule,
                        String assetRef) 
    {

        // A missing request context is an error, whereas a null module just yields an empty list.
        if(rc == null)
            throw new IllegalArgumentException("request context is null");

        if (smartsModule == null)
            return Collections.emptyList();
        
        ICredentials creds = rc.getCredentials();
        String tenantID;
        String userID;
        // Without credentials, the literal "notenant" and "nouser" values are used for every
        // feature.
        if (creds != null)
        {
            tenantID = creds.getTenantId();
            userID = creds.getUserId();
        }
        else
        {
            tenantID = "notenant";
            userID = "nouser";
        }
	
        List<Feature> features = new ArrayList<Feature>();

        // Module-level features pass a null dataset, so createFeature leaves their dataset
        // reference unset.
        Feature smartsModuleNameFeature = createFeature(smartsModule, null, tenantID, assetRef);
        smartsModuleNameFeature.setFeatureType(FeatureType.SMARTSMODULE_NAME);
        // The key may be null, in which case the lowercased key is never set.
        smartsModuleNameFeature.setFeatureKey(smartsModule.getName());

	    if(smartsModule.getLabel() != null)
	        smartsModuleNameFeature.setFeatureTextInfo(CommonJAXBHelper.marshalToJSON(smartsModule.getLabel()));

        if (smartsModule.getName() != null)
        	smartsModuleNameFeature.setFeatureKeyLC(smartsModule.getName().toLowerCase());

        features.add(smartsModuleNameFeature);

        String description = smartsModule.getDescription();

        // isNotBlank rejects null, empty and whitespace-only descriptions, so no description
        // feature is made for them.
        if(StringUtils.isNotBlank(description))
        {

            Feature smartsModuleDescriptionFeature = createFeature(smartsModule, null, tenantID, assetRef);
            smartsModuleDescriptionFeature.setFeatureType(FeatureType.SMARTSMODULE_DESC);
            smartsModuleDescriptionFeature.setFeatureKey(description);

		    if(smartsModule.getDescriptionLabel() != null)
		    	smartsModuleDescriptionFeature.setFeatureTextInfo(CommonJAXBHelper.marshalToJSON(smartsModule.getDescriptionLabel()));

		    smartsModuleDescriptionFeature.setFeatureKeyLC(description.toLowerCase());

            features.add(smartsModuleDescriptionFeature);
        }

        List<DatasetInfo> dataSets = smartsModule.getDatasets();

        if(dataSets != null)
        {
        
        	for(DatasetInfo dataSet : dataSets)
	        {
                // Null dataset entries are skipped rather than failing the whole extraction.
                if(dataSet == null)
                   continue;

                Feature dataSetFeature = createFeature(smartsModule, dataSet, tenantID, assetRef);
                dataSetFeature.setFeatureType(FeatureType.DATASET_NAME);
                dataSetFeature.setFeatureKey(dataSet.getName());
              
                if (dataSet.getName() != null)
                    dataSetFeature.setFeatureKeyLC(dataSet.getName().toLowerCase());
                
                // With a null label, the dataset feature keeps no text info and no lemma or
                // tokenized keys.
                extractLexicalInfo(dataSetFeature, dataSet.getLabel());

                features.add(dataSetFeature);

                // Column features are appended straight after their dataset feature. The list
                // order is therefore module name, description, dataset 1, its columns, dataset 2,
                // its columns, and so on.
                List<Feature> columnFeatures = addColumnFeatures(dataSet, smartsModule, tenantID, assetRef);

                features.addAll(columnFeatures);
            }
        }
        
        // One timestamp is taken for the whole batch and replaces the fixed 123L dates that
        // createFeature wrote.
        long timeNow = System.currentTimeMillis();
        
        features.forEach(f -> {
                f.setTenantID(tenantID);
                f.setUserID(userID);
                f.setCreationDate(timeNow);
                f.setLastModifiedDate(timeNow);
            });
        
    
        return features;
    }

    private static List<Feature> addColumnFeatures(
                                    DatasetInfo dataSet, 
                                    SmartsModule smartsModule, 
                                    String tenantID,
                                    String assetRef)
    {  
        List<Feature> features = new ArrayList<Feature>();	

        // Columns come from a flattened view of the dataset, and a null result gives this dataset
        // no column features.
        List<ColumnInfo> columns = SmartsModuleUtil.getFlattenedColumns(dataSet);

        if(columns == null)
            return features; 

        for(ColumnInfo column : columns)
        {
            if(column == null)
                continue;
	  
            Feature columnFeature = createFeature(smartsModule, dataSet, tenantID, assetRef);
            columnFeature.setFeatureType(FeatureType.COLUMN_NAME);
            columnFeature.setFeatureKey(column.getName());

            if (column.getName() != null)
        	    columnFeature.setFeatureKeyLC(column.getName().toLowerCase());

            // The column id and expression id are copied so an index hit can be traced back to the
            // column.
            columnFeature.setColumnInfoRef(column.getId());
            columnFeature.setIdForExpression(column.getIdForExpression());

            extractLexicalInfo(columnFeature, column.getLabel());

	        SemanticInfo semanticInfo = column.getSemanticInfo();
		 
	        if(semanticInfo != null)	 
	        {
                List<ConceptInfo> concepts = semanticInfo.getConcepts();
	        
                if (concepts != null)
	            {
					// Concept IDs are looked up in the shared ConceptsRegistry, and the resolved
					// Concept objects go to addConcepts. An empty ID list adds nothing.
					addConcepts(ConceptsRegistry.instance().getConcepts(concepts.stream().map(ConceptInfo::getConceptID).collect(Collectors.toList())), columnFeature);
					
	            }
            }

	        // These clear the lists on the column object itself before it is marshalled, so the
	        // stored JSON carries no sample values. The caller's ColumnInfo also loses them.
	        column.getSamples().clear();
	        column.getSampleDistinctValues().clear();
	        column.getSampleDistinctValueCounts().clear();

            columnFeature.setColumnInfo(CommonJAXBHelper.marshalToJSON(column));

            features.add(columnFeature);
        }

        return features;
    }

    private static void extractLexicalInfo(Feature featureToIndex, TextInfo label) 
    {  

        if(label != null)
        {

	       // The whole label is stored as JSON even when it has no usable phrases.
	       featureToIndex.setFeatureTextInfo(CommonJAXBHelper.marshalToJSON(label));

           List<PhraseInfo> phrases = label.getPhrases();
		 
	       if(phrases != null)
	       {	   

                // Each non-null phrase with tokens overwrites the lemma and tokenized keys. With
                // phrases "red cars" and "blue vans", only "blue vans" is left.
                for(PhraseInfo phrase : phrases)
		        {
                    if(phrase == null)
                        continue;

                    List<TokenInfo> tokens = phrase.getTokens();

                    if(tokens != null && !tokens.isEmpty())
	                {
                        StringBuilder lemmaBuf = new StringBuilder();
                        StringBuilder tokenizedBuf = new StringBuilder();
                       
                        // The loop runs to size - 1 so the last token is appended below without a
                        // trailing space; a null token in the middle is skipped, and a null last
                        // token adds nothing. For tokens "red","cars" the text key
                        // is "red cars".
                        for(int i = 0; i < (tokens.size() - 1); i++)
	                    {
                            TokenInfo token = tokens.get(i);

                            if (token == null)
		                        continue;

                            lemmaBuf.append(token.getLemma() + " ");
                            tokenizedBuf.append(token.getText() + " ");
                        }
                        
				        //So that I don't have a space after the last token in the lemma
                        TokenInfo lastToken = tokens.get(tokens.size() - 1);
                        if (lastToken != null)
                        {
                            lemmaBuf.append(lastToken.getLemma());
                            tokenizedBuf.append(lastToken.getText());
                        }
		    	  
                        featureToIndex.setFeatureKeyLemma(lemmaBuf.toString());
				        featureToIndex.setFeatureKeyTokenized(tokenizedBuf.toString());
		            }
		        }
            }
	    }
    }
  
    /**
     * A null module or dataset leaves the matching reference unset. The 123L dates are fixed
     * values that extractFeature later overwrites with the current time.
     */
    private static Feature createFeature(SmartsModule smartsModule, DatasetInfo dataSet, String tenantID, String assetRef) 
    {
        Feature feature = new Feature();
	  
        feature.setAssetRef(assetRef);

        if(smartsModule != null)
	    feature.setSmartsModuleRef(smartsModule.getId());
	  
        if(dataSet != null)
	        feature.setDatasetRef(dataSet.getId());

        long dateLong = 123L;

        feature.setCreationDate(dateLong);
        feature.setLastModifiedDate(dateLong);

	    feature.setTenantID(tenantID);

	    return feature;
    }
    
	private static void addConcepts(List<Concept> concepts, Feature columnFeature) {

		// Gathers every ancestor of every resolved concept into a set, then adds the concepts
		// themselves so shared ancestors appear once. Only entries whose IRI contains "/common#"
		// are kept and mapped to names. Names in the unsearchable list, or already on the feature,
		// are then dropped. Example: concept A whose ancestor is B, both common, on a feature that
		// already lists B, adds only A.
		final Set<Concept> conceptsAndAncestors = concepts.stream().flatMap(c -> c.getAncestors().stream())
				.collect(Collectors.toSet());

		conceptsAndAncestors.addAll(concepts);
		List<String> filteredConcepts =
				conceptsAndAncestors.stream()
				.filter(concept -> concept.getIRI().contains("/common#"))
				.map(Concept::getName)
				.filter(cName -> 
				!OntologyCommon.getUnsearcableConceptShortNames().contains(cName) &&
				!columnFeature.getSearchableConcepts().contains(cName))
				.collect(Collectors.toList());

		// Appends to the list returned by getSearchableConcepts, so the update relies on that
		// getter returning the feature's own list.
		columnFeature.getSearchableConcepts().addAll(filteredConcepts);
	}
}
