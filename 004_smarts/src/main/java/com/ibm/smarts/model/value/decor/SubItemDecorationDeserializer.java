/*
 * Turns any JSON input into a new SubItemDecoration, since the decoration carries no fields to
 * read.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class SubItemDecorationDeserializer  extends StdDeserializer<SubItemDecoration>
{

	private static final long serialVersionUID = -2950295369505747307L;

    public SubItemDecorationDeserializer() 
    {
        super(SubItemDecoration.class);
    }

    protected SubItemDecorationDeserializer(Class<?> vc)  
    {
        super(vc);
    }

	@Override
	public SubItemDecoration deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException 
	{
		// No fields are needed, and the input tree is skipped.
		jp.skipChildren();
		// Because skipChildren consumes the object, the "type" field written by
		// SubItemDecorationSerializer is never checked.
		return new SubItemDecoration();
	}

}
