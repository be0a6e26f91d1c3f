/*
 * Immutable holder for a generated chart label, title and description, together with the locale
 * they were produced in.
 */
package com.ibm.smarts.visualization.recommender.internal;

import java.util.Locale;

public class ChartDescription {

    private final String label;
    private final String title;
    private final String description;
    private final Locale locale;

    public ChartDescription(String naturalLanguageLabel,
            String naturalLanguageTitle,
            String naturalLanguageDescription,
            Locale loc) {
        this.label       = naturalLanguageLabel;
        this.title       = naturalLanguageTitle;
        this.description = naturalLanguageDescription;
        this.locale      = loc;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Locale getLocale() {
        return locale;
    }

    
    
    @Override
    public String toString() {
        // Joins label, title and description with newlines and leaves out the locale; a null part
        // prints as "null".
        return label+"\n"+title+"\n"+description;
    }
}
