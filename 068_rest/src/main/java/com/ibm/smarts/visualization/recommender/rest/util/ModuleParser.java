/*
 * Maps column IDs to filters by scanning every filter property of a module's query subjects for a
 * UI filter spec. Each spec value is parsed as JSON. Only specs that name exactly one attribute
 * unique name add an entry, and specs that fail to parse are logged at debug level and skipped.
 */
package com.ibm.smarts.visualization.recommender.rest.util;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.combinations.generator.api.FilterFactory;
import com.ibm.smarts.combinations.generator.api.IFilter;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleParser {

  private static final String UI_FILTER_SPEC_PROPERTY_NAME = "_uiFilterSpec";

  private static final String UI_FILTER_SPEC_ATTRIBUTE_UNIQUE_NAMES = "attributeUniqueNames";

  private static final Logger LOGGER = LoggerFactory.getLogger(ModuleParser.class);

  private ModuleParser() {
  }

  /**
   * A null module yields an immutable empty map; otherwise the result is a new mutable HashMap.
   */
  public static Map<String, IFilter> buildColumnFilterMap(Module module) {
    if (module == null) {
      return Collections.emptyMap();
    }

    Map<String, IFilter> columnFilterMap = new HashMap<String, IFilter>();

    module.getQuerySubject().forEach(qs -> {
      qs.getFilter().forEach(f -> {
        f.getProperty().forEach(p -> {
          if (p.getName().equals(UI_FILTER_SPEC_PROPERTY_NAME)) {
            try {
              JSONObject filterSpec = JSONObject.parse(p.getValue());
              JSONArray columnIds = (JSONArray) filterSpec.get(UI_FILTER_SPEC_ATTRIBUTE_UNIQUE_NAMES);

              // A missing list, or a list with zero or several names, cannot be tied to one
              // column: ["A"] adds key "A", but ["A","B"] adds nothing.
              if (columnIds != null && columnIds.size() == 1) {
                // The value is a fresh filter that is not built from the spec, and a later spec
                // for the same column replaces the earlier entry.
                columnFilterMap.put(columnIds.get(0).toString(), FilterFactory.createFilter());
              } else if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Unable to associate the filter with a specific column ID");
              }
            } catch (IOException e) {
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("The QuerySubject [{}] has a UI Filter Spec that could not be parsed: [{}]", qs.getIdentifier(), p.getValue());
              }
            }
          }
        });
      });
    });

    return columnFilterMap;
  }
}
