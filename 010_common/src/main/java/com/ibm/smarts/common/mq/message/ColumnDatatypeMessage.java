/*
 * Carries a data type for each named column of one module and dataset as a Jackson-built message,
 * on top of the identifiers and resource URI held by the parent message.
 */
package com.ibm.smarts.common.mq.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.core.util.ToString;
import com.ibm.smarts.model.datatype.DataType;

import java.util.Map;

public class ColumnDatatypeMessage extends SmartsModuleMessage {

    public final Map<String, DataType> columnDatatypes;

    /**
     * No status is read here, so status stays null until setStatus is called; the map is stored
     * exactly as given.
     */
    @JsonCreator
    public ColumnDatatypeMessage(@JsonProperty("smartsModuleId") String smartsModuleId,
                                 @JsonProperty("datasetId") String datasetId,
                                 @JsonProperty("columnDatatypes") Map<String, DataType> columnDatatypes,
                                 @JsonProperty("resourceURI") String resourceURI) {
        super(smartsModuleId, datasetId, resourceURI);
        this.columnDatatypes = columnDatatypes;
    }

    @Override
    public String toString() {
        return ToString.with(super.toString())
                .field("columnDatatypes", columnDatatypes)
                .get();
    }
}
