/*
 * Creates a classifier by reflection through its no-argument constructor and injects the clue and
 * resource managers. It then returns it, cast unchecked, to the caller's type.
 */
package com.ibm.smarts.ontology.classifier;

import com.ibm.smarts.internal.ontology.api.ClueManager;
import com.ibm.smarts.ontology.exceptions.InitializationException;
import com.ibm.smarts.ontology.ontologymanager.OntologyResourceManager;

import javax.annotation.Nonnull;

public class ConceptClassifierFactory
{
    private ConceptClassifierFactory()
    { }

    public static <T> T make(@Nonnull OntologyResourceManager resourceManager,
                             @Nonnull ClueManager<?> clueManager, @Nonnull Class<? extends BaseConceptClassifier> clazz)
    {
        try
        {
            // An abstract class, or one without an accessible no-argument constructor, fails here
            // and is rethrown as InitializationException.
            BaseConceptClassifier<?, ?> classifier = clazz.newInstance();
            classifier.setClueManager(clueManager);
            classifier.setResourceManager(resourceManager);

            // Unchecked cast: a wrong T surfaces as ClassCastException where the caller uses the
            // result.
            return (T)classifier;
        }
        catch (IllegalAccessException | InstantiationException ex)
        {
            throw new InitializationException("Unable to make a classifier!", ex);
        }
    }
}
