/*
 * Rebuilds a ThousandsSeparatorDecoration from a JSON object by reading it as a tree and taking
 * the first character of its "separator" field. Other fields, including "type", are not read.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class ThousandsSeparatorDecorationDeserializer
    extends
      StdDeserializer<ThousandsSeparatorDecoration> {

  private static final long serialVersionUID = 9097450342863559773L;

  public ThousandsSeparatorDecorationDeserializer() {
    super(ThousandsSeparatorDecoration.class);
  }

  protected ThousandsSeparatorDecorationDeserializer(Class<?> vc) {
    super(vc);
  }

  @Override
  public ThousandsSeparatorDecoration deserialize(JsonParser jp, DeserializationContext ctxt)
      throws IOException {

    JsonNode node = jp.getCodec().readTree(jp);

    String separatorSymbolStr = node.get("separator").asText();
    // Only the first character is kept, so "ab" gives 'a'. An empty string makes charAt throw
    // StringIndexOutOfBoundsException.
    char separatorSymbol = separatorSymbolStr.charAt(0);
    return new ThousandsSeparatorDecoration(separatorSymbol);

  }
}
