/*
 * Rewrites escaped bracket tokens such as "-LSB-" back into the literal bracket characters in each
 * token's TextAnnotation. A static table, filled once when the class loads, maps the six escape
 * strings to their brackets. Only tokens whose whole text equals an escape string are changed, and
 * only the TextAnnotation is rewritten.
 */
package com.ibm.smarts.nlp.core.corenlp.annotator;

import edu.stanford.nlp.ling.CoreAnnotation;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.Annotator;
import edu.stanford.nlp.util.ArraySet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The tokenizer behaves differently on bracket normalization than what we expect.
 * E.g. instead of getting "data [using] plots", we get "data -LSB-using-RSB- plots".
 *
 * We fix this behavior here.
 */
public class TokenOverrides implements Annotator {

  private static final String LSB = "-LSB-";

  private static final String RSB = "-RSB-";

  private static final String LRB = "-LRB-";

  private static final String RRB = "-RRB-";

  private static final String LCB = "-LCB-";

  private static final String RCB = "-RCB-";

  /**
   * Shared by all instances and only read after the static block fills it.
   */
  private static final Map<String, String> bracketOverridesMap = new HashMap<String, String>();

  static {
    bracketOverridesMap.put(LSB, "[");
    bracketOverridesMap.put(RSB, "]");
    bracketOverridesMap.put(LRB, "(");
    bracketOverridesMap.put(RRB, ")");
    bracketOverridesMap.put(LCB, "{");
    bracketOverridesMap.put(RCB, "}");
  }

  /**
   * No property or name is used.
   */
  public TokenOverrides(String name, Properties props) {}

  @Override
  public void annotate(Annotation annotation) {
    for (CoreLabel token : annotation.get(CoreAnnotations.TokensAnnotation.class)) {
      String text = token.get(CoreAnnotations.TextAnnotation.class);
      // Exact lookup: "-LSB-" gives "[", while "data" or "-lsb-" give null and the token is left
      // alone.
      String bracketOverride = bracketOverridesMap.get(text);
      // isNotBlank is false for null, so tokens that are not in the table are skipped.
      if(StringUtils.isNotBlank(bracketOverride)) {
        token.set(CoreAnnotations.TextAnnotation.class, bracketOverride);
      }
    }
  }

  @Override
  public Set<Class<? extends CoreAnnotation>> requires() {
    return Collections.unmodifiableSet(new ArraySet<Class<? extends CoreAnnotation>>(Arrays.asList(
              CoreAnnotations.TextAnnotation.class,
              CoreAnnotations.TokensAnnotation.class
      )));
  }
  /**
   * Only existing text is rewritten, so no new annotation type is declared.
   */
  @Override
  public Set<Class<? extends CoreAnnotation>> requirementsSatisfied() {
    return Collections.emptySet();
  }
}
