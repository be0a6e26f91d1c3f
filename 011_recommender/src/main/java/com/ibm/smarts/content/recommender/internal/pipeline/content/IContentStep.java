/*
 * Pipeline step that updates a shared ContentsContext in place; accept is re-declared from
 * Consumer.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.content.recommender.internal.context.ContentsContext;

import java.util.function.Consumer;

public interface IContentStep extends Consumer<ContentsContext> {

    @Override
    void accept(ContentsContext context);
}
