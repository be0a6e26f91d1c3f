/*
 * Parses and builds task execution strings: comma-separated task ids where a leading "-" marks an
 * exclusion, e.g. "a,-b" includes a and excludes b.
 */
package com.ibm.smarts.dds.core.function;

import com.ibm.smarts.core.util.Tuple2;

import java.util.HashSet;
import java.util.Set;

public class DdsExecutionUtil {

  public static final String EXCLUDE = "-";
  public static final String DELIMITER = ",";

  /**
   * Answers if given <code>taskId</code> is enabled to execute in the given
   * <code>execution</code>.
   *
   * If the given <code>execution</code> does not name any tasks to include,
   * all tasks that are not excluded are enabled.
   *
   * @return true if given <code>taskId</code> is enabled in the given
   * <code>execution</code>
   */
  public static boolean isEnabled(String execution, String taskId) {
    Tuple2<Set<String>, Set<String>> extracted = extractIncludesExcludes(execution);
    Set<String> includes = extracted._1;
    Set<String> excludes = extracted._2;
    // An exclusion always wins and an empty include set allows everything; e.g.
    // "-smarts.dds.predict" disables predict but enables samples, and "a,-a" disables a.
    return (includes.isEmpty() || includes.contains(taskId)) && !excludes.contains(taskId);
  }

  /**
   * Merges extra ids into the parsed sets; because HashSets are used, duplicates collapse and the
   * order in the rebuilt string is not the input order.
   */
  public static String adjustExecution(String execution, Set<String> include, Set<String> exclude) {


    Tuple2<Set<String>, Set<String>> extracted = extractIncludesExcludes(execution);
    Set<String> includes = extracted._1;
    Set<String> excludes = extracted._2;

    // A null argument leaves that side unchanged.
    if (include != null) {
      includes.addAll(include);
    }

    if (exclude != null) {
      excludes.addAll(exclude);
    }

    return buildExecution(includes, excludes);
  }

  public static String buildExecution(Set<String> include, Set<String> exclude) {

    // Both sets must be non-null here, since toArray is called on each.
    String includeString = buildExecutionToInclude(include.toArray(new String[]{}));
    String excludeString = buildExecutionToExclude(exclude.toArray(new String[]{}));

    StringBuilder result = new StringBuilder();
    // The delimiter is added only when both parts are non-empty: {a},{b} gives "a,-b", {},{b}
    // gives "-b", and two empty sets give "".
    if (includeString != null && !includeString.isEmpty()) {
      result.append(includeString);
      if (excludeString != null && !excludeString.isEmpty()) {
        result.append(DELIMITER);
      }
    }

    result.append(excludeString);
    return result.toString();
  }

  public static String buildExecutionToInclude(String... include) {
    StringBuilder execution = new StringBuilder();
    for (int i = 0; i < include.length; i++) {
      if (i > 0) {
        execution.append(DELIMITER);
      }
      execution.append(include[i]);
    }
    return execution.toString();
  }

  public static String buildExecutionToExclude(String... exclude) {
    StringBuilder execution = new StringBuilder();
    for (int i = 0; i < exclude.length; i++) {
      if (i > 0) {
        execution.append(DELIMITER);
      }
      execution.append(EXCLUDE);
      execution.append(exclude[i]);
    }
    return execution.toString();
  }

  private static Tuple2<Set<String>, Set<String>> extractIncludesExcludes(String execution) {
    Set<String> includes = new HashSet<>();
    Set<String> excludes = new HashSet<>();

    Tuple2<Set<String>, Set<String>> result = new Tuple2<>(includes, excludes);

    // Null or empty input yields two empty sets, which isEnabled treats as every task enabled.
    if (execution == null || execution.isEmpty()) {
      return result;
    }

    String[] tasks = execution.split(DELIMITER);
    for (String task : tasks) {
      // Trimming lets " -b" count as an exclusion; only one leading "-" is removed, so "--x"
      // excludes "-x".
      task = task.trim();
      boolean excluded = task.startsWith(EXCLUDE);
      if (excluded) {
        task = task.substring(EXCLUDE.length(), task.length());
        excludes.add(task);
      } else {
        includes.add(task);
      }
    }

    return result;
  }
}
