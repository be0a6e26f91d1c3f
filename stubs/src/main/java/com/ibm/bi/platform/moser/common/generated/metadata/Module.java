// Stand-in for the host platform's module metadata model (JAXB-annotated bean): a module with its
// query subjects, relationships, calculations, named sets and use specs.
//
// JSON and XML form of a module (the names of the bean fields; Jackson with the JAXB annotations
// module, Module.fromJSON/toJSON and JAXB XML all use these names; enum values in brackets):
//
//   module:        identifier, label, comment, description, expressionLocale, container,
//                  dataRetrievalMode, use [string], useSpec [useSpec], querySubject [querySubject],
//                  relationship [relationship], calculation [calculation], namedSet [namedSet],
//                  metadataTreeView [folderType], metadataTreeViewFocus {intent}
//   useSpec:       identifier, storeID, type (package | lwOlap), imports ("*" = everything)
//   querySubject:  identifier, idForExpression, label, comment, description, hidden (boolean),
//                  sourceCategory (see below), ref [string] (the query subjects it is based on,
//                  "<useSpec identifier>.<query subject identifier>"), queryItem [queryItem], item [item],
//                  filter [{property [property]}],
//                  itemNormalization {itemNormalizationGroup [{key {itemRef}}]}
//   queryItem, calculation, namedSet:
//                  identifier, idForExpression, label, comment, description, hidden, expression,
//                  datatype, nullable (boolean), usage (attribute | fact | identifier | automatic),
//                  regularAggregate (average | automatic | calculated | count | countDistinct |
//                  maximum | minimum | none | total), sourceCategory, taxonomy [taxonomy],
//                  item [item]
//   item:          one of queryItem {...}, namedSet {...}, folder {identifier, idForExpression,
//                  label, comment, description, hidden, item [item]}
//   relationship:  identifier, label, comment, description, left {ref, mincard, maxcard},
//                  right {ref, mincard, maxcard} (cards: zero | one | many),
//                  link [{leftRef, rightRef}], property [property]
//   property:      name, value
//   taxonomy:      domain, class, family
//   folderType:    identifier, hidden, folderItem [{ref, folder {folderType}, defLink {ref}}]
//
// sourceCategory is one of: calculation, column, dimension/measure, dimension/regular, folder,
// hierarchy/level, hierarchy/parent-child, level, measure, namedSet, property, table, variable.
// Unknown fields are ignored when reading. Parent pointers are not part of the form: they are set
// after every read (fromJSON, Jackson with the JAXB annotations module, JAXB XML) and in clone().
//
// Example: {"identifier":"m","useSpec":[{"identifier":"src","storeID":"i1","type":"package","imports":"*"}],
//   "querySubject":[{"identifier":"Sales","idForExpression":"Sales","label":"Sales",
//     "item":[{"queryItem":{"identifier":"Amount","idForExpression":"Sales.Amount","datatype":"DECIMAL(10,2)",
//       "usage":"fact","regularAggregate":"total"}}]}],
//   "relationship":[{"identifier":"Sales_Store","left":{"ref":"Sales","mincard":"one","maxcard":"many"},
//     "right":{"ref":"Store","mincard":"one","maxcard":"one"},"link":[{"leftRef":"StoreId","rightRef":"Id"}]}]}
package com.ibm.bi.platform.moser.common.generated.metadata;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.util.StdConverter;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "module")
@XmlAccessorType(XmlAccessType.FIELD)
@JsonDeserialize(converter = Module.LinkParents.class)
public class Module {

    /** Writes the JSON form above, leaving out empty values as the other writers of modules do. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JaxbAnnotationModule())
            .setSerializationInclusion(JsonInclude.Include.NON_EMPTY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /** Like MAPPER, but keeps empty values: for reading JSONObjects and for copies. */
    static final ObjectMapper EXACT_MAPPER = MAPPER.copy().setSerializationInclusion(JsonInclude.Include.NON_NULL);

    protected String identifier;
    protected String label;
    protected String comment;
    protected String description;
    protected String expressionLocale;
    protected String container;
    protected String dataRetrievalMode;
    protected List<String> use;
    protected List<UseSpec> useSpec;
    protected List<QuerySubject> querySubject;
    protected List<Relationship> relationship;
    protected List<Calculation> calculation;
    protected List<NamedSet> namedSet;
    protected List<FolderType> metadataTreeView;
    protected MetadataTreeViewFocus metadataTreeViewFocus;

    /**
     * Reads a module from its JSON form. The beans are made by their own constructors, so the
     * factory is not needed. Parents of query items and items are set.
     */
    public static Module fromJSON(JSONObject json, ObjectFactory factory) {
        return EXACT_MAPPER.convertValue(json, Module.class);
    }

    /** The JSON form of this module; empty values are left out. */
    public JSONObject toJSON() {
        try {
            return JSONObject.parse(MAPPER.writeValueAsString(this));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets the parent pointers below this module; lists that are not there stay so. */
    void link() {
        if (querySubject != null) {
            querySubject.forEach(QuerySubject::link);
        }
        BaseQueryItemType.linkAll(calculation, this);
        BaseQueryItemType.linkAll(namedSet, this);
    }

    @SuppressWarnings("unused")
    private void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        link();
    }

    /** Sets the parents after Jackson has read a module. */
    public static class LinkParents extends StdConverter<Module, Module> {
        @Override
        public Module convert(Module module) {
            module.link();
            return module;
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String value) {
        identifier = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

    public String getComment() {
        return comment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getExpressionLocale() {
        return expressionLocale;
    }

    public void setExpressionLocale(String value) {
        expressionLocale = value;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String value) {
        container = value;
    }

    public String getDataRetrievalMode() {
        return dataRetrievalMode;
    }

    public void setDataRetrievalMode(String value) {
        dataRetrievalMode = value;
    }

    public List<String> getUse() {
        if (use == null) {
            use = new ArrayList<>();
        }
        return use;
    }

    public List<UseSpec> getUseSpec() {
        if (useSpec == null) {
            useSpec = new ArrayList<>();
        }
        return useSpec;
    }

    public List<QuerySubject> getQuerySubject() {
        if (querySubject == null) {
            querySubject = new ArrayList<>();
        }
        return querySubject;
    }

    public List<Relationship> getRelationship() {
        if (relationship == null) {
            relationship = new ArrayList<>();
        }
        return relationship;
    }

    public List<Relationship> basicGetRelationship() {
        return relationship;
    }

    public List<Calculation> getCalculation() {
        if (calculation == null) {
            calculation = new ArrayList<>();
        }
        return calculation;
    }

    public List<Calculation> basicGetCalculation() {
        return calculation;
    }

    public List<NamedSet> getNamedSet() {
        if (namedSet == null) {
            namedSet = new ArrayList<>();
        }
        return namedSet;
    }

    public List<NamedSet> basicGetNamedSet() {
        return namedSet;
    }

    public List<FolderType> getMetadataTreeView() {
        if (metadataTreeView == null) {
            metadataTreeView = new ArrayList<>();
        }
        return metadataTreeView;
    }

    public MetadataTreeViewFocus getMetadataTreeViewFocus() {
        return metadataTreeViewFocus;
    }

    /** A module that this module uses: its alias (identifier), its store id and what it imports. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "useSpec")
    public static class UseSpec {
        protected String identifier;
        protected String storeID;
        protected UseSpecType type;
        protected String imports;

        public String getIdentifier() {
            return identifier;
        }

        public String getStoreID() {
            return storeID;
        }

        public UseSpecType getType() {
            return type;
        }

        public String getImports() {
            return imports;
        }
    }

    /** What the metadata tree view shows first. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "metadataTreeViewFocus")
    public static class MetadataTreeViewFocus {
        protected String intent;

        public String getIntent() {
            return intent;
        }

        public void setIntent(String value) {
            intent = value;
        }
    }
}
