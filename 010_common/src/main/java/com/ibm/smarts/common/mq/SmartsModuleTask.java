/*
 * Describes one pipeline step as stored in the task record, adding a scope and an apply-on-success
 * flag to the fields of MessageGroupTask. Tasks are written with JsonParserHelper.toJson and
 * rebuilt through the Jackson creator constructor; the shorter constructor sets applyOnSuccessOnly
 * to true. Two derived values, expected incoming message types and the count of outgoing messages,
 * are marked JsonIgnore so they are not treated as properties.
 */
package com.ibm.smarts.common.mq;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;

import java.util.ArrayList;
import java.util.List;

public class SmartsModuleTask extends MessageGroupTask {

  public enum Scope {
    MODULE, DATASET;
  }

  /***
   * The scope of this task indicates if the task is applied for all
   * datasets that belong to a module or just once per module.
   */
  public final Scope scope;

  /***
   * When the task is completed, should it only be allowed to apply the result
   * on success?
   */
  public final boolean applyOnSuccessOnly;

  public SmartsModuleTask(boolean hiddenTask, String id, String name, String description, Scope scope,
      List<String> incomingExchanges, String... outgoingExchanges) {

    // Tasks built through this constructor, including the start task, always get
    // applyOnSuccessOnly set to true.
    this(hiddenTask, id, name, description, scope, true, incomingExchanges, outgoingExchanges);
  }

  /**
   * Stored JSON is read back through these property names, so renaming one changes which stored
   * value reaches that parameter.
   */
  @JsonCreator
  public SmartsModuleTask(@JsonProperty("hiddenTask") boolean hiddenTask,
      @JsonProperty("id") String id,
      @JsonProperty("name") String name,
      @JsonProperty("description") String description,
      @JsonProperty("scope") Scope scope,
      @JsonProperty("applyOnSuccessOnly") boolean applyOnSuccessOnly,
      @JsonProperty("incomingExchanges") List<String> incomingExchanges,
      @JsonProperty("outgoingExchanges") String... outgoingExchanges) {

    super(hiddenTask, id, name, description, incomingExchanges, outgoingExchanges);
    this.applyOnSuccessOnly = applyOnSuccessOnly;
    this.scope = scope;
  }

  @JsonIgnore
  public List<Class<? extends SmartsModuleMessage>> getExpectedMessageTypes() {
    List<Class<? extends SmartsModuleMessage>> result = new ArrayList<>();
    // Produces one entry per incoming exchange in list order, an empty list when there are none,
    // and throws InternalException if any name is unknown to messageTypeFor.
    this.incomingExchanges.forEach(e -> result.add(SmartsModuleMessageGroup.messageTypeFor(e)));
    return result;
  }

  @JsonIgnore
  public int getOutgoingMessageCount(int datasetCount) {
    int outgoingCount = this.outgoingExchanges.length;
    int result;
    switch (this.scope) {
    case MODULE:
      result = outgoingCount;
      break;
    case DATASET:
      result = outgoingCount * datasetCount;
      break;
    // No current Scope constant reaches this branch; it only applies if a new constant is added.
    default:
      result = 0;
      break;
    }
    return result;
  }
}
