/*
 * Kinds of skill; toString returns each constant's declared name.
 */
package com.ibm.smarts.conversation.nlu.skills;

public enum SkillType
{
  ModelBased,
  AnalysisPipeline;

  @Override
  public String toString() {
    return name();
  }
}
