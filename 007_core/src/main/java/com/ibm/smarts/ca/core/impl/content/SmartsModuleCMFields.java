/*
 * Holds a set of boolean flags that choose which content-object fields to request for a module.
 * The constructor is private, so instances come only from the nested builder. getEnabled turns the
 * flags into field-name strings. build() copies the builder's flags as they are. build(options)
 * instead takes the embedding and bivariate flags from SmartsModuleOptions and forces the
 * timestamps and smartsData on. Either build sets defaultName.
 */
package com.ibm.smarts.ca.core.impl.content;

import com.ibm.smarts.model.builder.SmartsModuleOptions;

import java.util.ArrayList;
import java.util.List;

public class SmartsModuleCMFields {
    /**
     * A preset that requests only defaultName and status: status is added, smartsData is turned
     * off, and build() always sets defaultName.
     */
    public static final SmartsModuleCMFields STATUS_ONLY_FIELDS
            = new ContentObjectFieldsBuilder()
            .addStatus()
            .skipSmartsData()
            .build();

    private boolean biVariates;
    private boolean columnEmbedding;
    private boolean smartsData;
    private boolean defaultName;
    private boolean creationTime;
    private boolean modificationTime;
    private boolean status;

    private SmartsModuleCMFields() {
    }

    public boolean includeBiVariates() {
        return biVariates;
    }

    public boolean includeColumnEmbedding() {
        return columnEmbedding;
    }

    public boolean includeSmartsData() {
        return smartsData;
    }

    public boolean includeCreationTime() {
        return creationTime;
    }

    public boolean includeModificationTime() {
        return modificationTime;
    }

    public boolean includeDefaultName() {
        return defaultName;
    }

    public boolean includeStatus() {
        return status;
    }

    /**
     * The order of names follows the checks below, not the order of builder calls. For example,
     * STATUS_ONLY_FIELDS yields {"defaultName", "status"}, and a builder with nothing added yields
     * {"defaultName", "smartsData"}.
     */
    public String[] getEnabled() {
        List<String> fields = new ArrayList<>();
        if (includeBiVariates()) { fields.add("biVariates"); }
        if (includeColumnEmbedding()) { fields.add("columnEmbedding"); }
        if (includeCreationTime()) { fields.add("creationTime"); }
        if (includeDefaultName()) { fields.add("defaultName"); }
        if (includeModificationTime()) { fields.add("modificationTime"); }
        if (includeSmartsData()) { fields.add("smartsData"); }
        if (includeStatus()) { fields.add("status"); }

        return fields.toArray(new String[0]);
    }

    public static class ContentObjectFieldsBuilder {
        private boolean biVariates;
        private boolean columnEmbedding;
        /**
         * smartsData starts true, so it is requested unless skipSmartsData is called; the other
         * builder flags start false.
         */
        private boolean smartsData = true;
        private boolean creationTime;
        private boolean modificationTime;
        private boolean status;

        public ContentObjectFieldsBuilder addBiVariates() {
            biVariates = true;
            return this;
        }

        public ContentObjectFieldsBuilder addColumnEmbedding() {
            columnEmbedding = true;
            return this;
        }

        public ContentObjectFieldsBuilder skipSmartsData() {
            smartsData = false;
            return this;
        }

        public ContentObjectFieldsBuilder addCreationTime() {
            creationTime = true;
            return this;
        }

        public ContentObjectFieldsBuilder addModificationTime() {
            modificationTime = true;
            return this;
        }

        public ContentObjectFieldsBuilder addStatus() {
            status = true;
            return this;
        }

        public SmartsModuleCMFields build() {
            SmartsModuleCMFields smartsModuleCMFields = new SmartsModuleCMFields();
            // defaultName has no builder setter, so every built instance requests it.
            smartsModuleCMFields.defaultName = true;
            smartsModuleCMFields.biVariates = biVariates;
            smartsModuleCMFields.columnEmbedding = columnEmbedding;
            smartsModuleCMFields.smartsData = smartsData;
            smartsModuleCMFields.creationTime = creationTime;
            smartsModuleCMFields.modificationTime = modificationTime;
            smartsModuleCMFields.status = status;
            return smartsModuleCMFields;
        }
        /**
         * When options is present, the builder's biVariates, columnEmbedding, smartsData,
         * creationTime and modificationTime choices are ignored, and only status carries over from
         * the builder. A null options falls back to build().
         */
        public SmartsModuleCMFields build(SmartsModuleOptions options) {
            if (options == null) {
                return build();
            }

            SmartsModuleCMFields smartsModuleCMFields = new SmartsModuleCMFields();
            smartsModuleCMFields.defaultName = true;
            smartsModuleCMFields.columnEmbedding = options.isIncludeColumnEmbedding();
            smartsModuleCMFields.biVariates = options.isIncludeBivariates();
            smartsModuleCMFields.creationTime = true;
            smartsModuleCMFields.modificationTime = true;


            // smartsData is forced true here even if skipSmartsData was called on this builder.
            smartsModuleCMFields.smartsData = true;
            smartsModuleCMFields.status = status;

            return smartsModuleCMFields;
        }

    }
}
