/*
 * Loads the question templates once, when the class initializes, into a single shared list reached
 * through instance().get(). If loading throws an IOException or URISyntaxException, the failure is
 * only logged at debug level and the registry stays empty for the life of the process.
 */
package com.ibm.smarts.question.generator.internal.templates;

import com.ibm.smarts.question.generator.util.QuestionGeneratorUtility;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionTemplateRegistry {

  private static final Logger LOGGER = LoggerFactory.getLogger(QuestionTemplateRegistry.class);

  private static final QuestionTemplateRegistry instance = new QuestionTemplateRegistry();

  private final List<QuestionTemplate> registry;

  private QuestionTemplateRegistry() {
    registry = new ArrayList<>();
    try {
      registry.addAll(QuestionGeneratorUtility.loadTemplates());
    } catch (IOException | URISyntaxException ex) {
      LOGGER.debug("Problem creating templates registry");
    }
  }

  public static QuestionTemplateRegistry instance() {
    return instance;
  }

  /**
   * Returns the internal list itself rather than a copy, so a change made by one caller is seen by
   * every other caller.
   */
  public List<QuestionTemplate> get() {
    return registry;
  }
}
