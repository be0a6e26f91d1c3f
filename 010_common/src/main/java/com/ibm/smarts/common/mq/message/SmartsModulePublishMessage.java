/*
 * Jackson-built module message that adds nothing to its parent; it carries module, dataset and
 * resource URI, with a null status until one is set.
 */
package com.ibm.smarts.common.mq.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartsModulePublishMessage extends SmartsModuleMessage {

    @JsonCreator
    public SmartsModulePublishMessage(@JsonProperty("smartsModuleId") String smartsModuleId,
                                 @JsonProperty("datasetId") String datasetId,
                                 @JsonProperty("resourceURI") String resourceURI) {
        super(smartsModuleId, datasetId, resourceURI);
    }
}
