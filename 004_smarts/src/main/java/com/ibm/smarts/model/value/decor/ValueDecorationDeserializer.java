/*
 * Reads any decoration JSON object into a tree and takes its "type" field. It then hands the same
 * tree to the codec's ObjectMapper, which binds it to the matching concrete class. Type names that
 * match no case yield null rather than an error.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class ValueDecorationDeserializer extends StdDeserializer<ValueDecoration> {

  private static final long serialVersionUID = -3632948464791408451L;

  public ValueDecorationDeserializer() {
    super(ValueDecoration.class);
  }

  protected ValueDecorationDeserializer(Class<?> vc) {
    super(vc);
  }

  @Override
  public ValueDecoration deserialize(JsonParser jp, DeserializationContext ctxt)
      throws IOException {
    
    JsonNode node = jp.getCodec().readTree(jp);
    String type = node.get("type").asText();
    // treeToValue is only available on ObjectMapper, so the parser's codec has to be one for this
    // cast to succeed.
    ObjectMapper mapper = (ObjectMapper)jp.getCodec();
    
    // Matching ignores case, so "thousands_separator" also selects ThousandsSeparatorDecoration.
    // The sub-item name is "SUBITEM", without an underscore.
    switch (type.toUpperCase()) {
      case "PERCENT":               
        return mapper.treeToValue(node, PercentDecoration.class);
        
      case "CURRENCY":
        return mapper.treeToValue(node, CurrencyDecoration.class);
        
      case "THOUSANDS_SEPARATOR":
        return mapper.treeToValue(node, ThousandsSeparatorDecoration.class);
        
      case "ORDERED":
        return mapper.treeToValue(node, OrderedDecoration.class);
        
      case "SUBITEM":
        return mapper.treeToValue(node, SubItemDecoration.class);
        
      default:
        // unrecognized decoration, ignore 
        return null;
    }
  }
}
