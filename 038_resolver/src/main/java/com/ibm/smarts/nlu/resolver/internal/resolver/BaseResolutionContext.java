/*
 * Holds the sentence being resolved, its locale and the join graph, all fixed at construction, and
 * gives value semantics over those three: equals and hashCode both compare sentence, locale and
 * join graph through the null-tolerant Objects helpers, so two contexts built from equal inputs
 * compare equal and hash alike.
 */
package com.ibm.smarts.nlu.resolver.internal.resolver;

import com.ibm.bi.platform.moser.common.utils.JoinGraph;

import java.util.Locale;
import java.util.Objects;

public class BaseResolutionContext {

    protected final String sentence;
    protected final Locale locale;
    protected final JoinGraph joinGraph;

    /**
     * The argument order is locale then sentence, unlike the field order; any of the three may be
     * null, and two nulls compare as equal.
     */
    public BaseResolutionContext(Locale locale, String sentence, JoinGraph joinGraph) {
        this.locale = locale;
        this.sentence = sentence;
        this.joinGraph = joinGraph;
    }

    public String getSentence() {
        return sentence;
    }

    public JoinGraph getJoinGraph() {
        return joinGraph;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BaseResolutionContext))
            return false;
        BaseResolutionContext that = (BaseResolutionContext) o;
        return Objects.equals(getSentence(), that.getSentence()) &&
                Objects.equals(getLocale(), that.getLocale()) &&
                Objects.equals(getJoinGraph(), that.getJoinGraph());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSentence(), getLocale(), getJoinGraph());
    }

    @Override
    public String toString() {
        return "BaseResolutionContext{" +
                "sentence='" + sentence + '\'' +
                ", locale=" + locale +
                ", joinGraph=" + joinGraph +
                '}';
    }
}
