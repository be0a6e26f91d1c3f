/*
 * Holds a text template and its parameter specs as read from JSON by Jackson, and resolves each
 * spec against a map of named value lists. Each spec string becomes a ChartNlgParam.
 * Comma-separated names merge all their values, pipe-separated names take the first name that has
 * values, and a single name falls back to itself when it is absent.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class ChartNLGProp {

    /**
     * Keeps the raw spec, its split names and the separator that decides how getParameters
     * resolves it.
     */
    private static class ChartNlgParam {
        String param;
        List<String> parsedParams;
        String separator;
        ChartNlgParam(String param, String[] parsedParams, String separator) {
            this.param = param;
            this.parsedParams = Arrays.asList(parsedParams);
            this.separator = separator;
        }

        List<String> getParameters(Map<String, List<String>> values) {
          // For example, with values {a:[x], b:[y,z]}, "a,b" gives [x, y, z], "b|a" gives [y, z],
          // and "c" gives [c].
          switch (separator) {
            case ",":
              // all values of every listed parameter
              return parsedParams.stream()
                  .map(parsedParam -> values.get(parsedParam)).filter(Objects::nonNull)
                  .flatMap(l -> l.stream()).collect(Collectors.toList());
            case "|":
              // values of the first listed parameter that has any
              return parsedParams.stream()
                  .map(parsedParam -> values.get(parsedParam)).filter(Objects::nonNull)
                  .findFirst().orElse(Collections.emptyList());
            default:
              List<String> value = values.get(param);
              if(value != null) return value;
              return Arrays.asList(param);
          }
        }
    }

    private String text;

    private List<ChartNlgParam> parameters;

    @JsonCreator
    public ChartNLGProp(@JsonProperty("text") String code_text,
                        @JsonProperty("parameters") List<String> params) {
        text = code_text;
        // Commas are tested first, so a spec holding both signs is split only on commas. The field
        // stays null when the JSON has no parameters list.
        if(params != null) parameters = params.stream().map(p -> {
            if(p.indexOf(",") >= 0) return new ChartNlgParam(p, p.split(","),",");
            // The pipe is escaped because String.split takes a regular expression, where a bare |
            // means alternation.
            if(p.indexOf("|") >= 0) return new ChartNlgParam(p, p.split("\\|"),"|");
            return new ChartNlgParam(p, new String[] {p},"");
        }).collect(Collectors.toList());
    }

    public String getText() {
        return text;
    }

    public List<String> getParameters() {
        // Returns the raw spec strings in input order.
        return parameters.stream().map(p -> p.param).collect(Collectors.toList());
    }

    public List<List<String>> getParameters(Map<String, List<String>> values) {
        // Produces one resolved list per spec, in input order.
        return parameters.stream().map(p -> p.getParameters(values)).collect(Collectors.toList());
    }


}
