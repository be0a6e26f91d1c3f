/*
 * Jackson-readable wrapper holding one module definition as a public final field, with no other
 * data or behaviour.
 */
package com.ibm.smarts.common.mq.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.SmartsModule;

public class SmartsModuleStartMessage {

    public final SmartsModule smartsModule;

    @JsonCreator
    public SmartsModuleStartMessage(@JsonProperty("smartsModule") SmartsModule smartsModule) {
        this.smartsModule = smartsModule;
    }
}
