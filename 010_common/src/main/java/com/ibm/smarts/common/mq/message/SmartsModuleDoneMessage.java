/*
 * Jackson-readable notice that a whole module has finished, carrying its id and the progress of
 * all its tasks; the progress consumer builds it once every task is done.
 */
package com.ibm.smarts.common.mq.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.mq.progress.SmartsModuleProgress;

public class SmartsModuleDoneMessage {

    public final String smartsModuleId;
    public final SmartsModuleProgress status;

    @JsonCreator
    public SmartsModuleDoneMessage(@JsonProperty("smartsModuleId") String smartsModuleId,
                                   @JsonProperty("status") SmartsModuleProgress status) {
        this.smartsModuleId = smartsModuleId;
        this.status = status;
    }
}
