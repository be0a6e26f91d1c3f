/*
 * Outcome record for a module message: a success flag plus optional lists of errors, warnings and
 * data-source exception texts, built by Jackson or directly and merged by
 * SmartsModuleMultiMessage.
 */
package com.ibm.smarts.common.mq.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SmartsModuleStatus {

    private final boolean success;
    private final List<String> errors;
    private final List<String> warnings;
    private final List<String> dataSourceException;

    /**
     * Lists are kept as given, so null is allowed and callers of the getters must handle it.
     */
    @JsonCreator
    public SmartsModuleStatus(@JsonProperty("success") boolean success, @JsonProperty("errors") List<String> errors,
                              @JsonProperty("warnings") List<String> warnings,
                              @JsonProperty("dataSourceException") List<String> dataSourceException) {
        this.success = success;
        this.errors = errors;
        this.warnings = warnings;
        this.dataSourceException = dataSourceException;
    }

    /**
     * All three lists are null here rather than empty.
     */
    public static SmartsModuleStatus success() {
        return new SmartsModuleStatus(true, null, null, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public List<String> getDataSourceException() {
        return dataSourceException;
    }

    @Override
    public String toString() {

        // Each non-empty list is printed with every entry in brackets, and null or empty lists are
        // left out; success=false with errors [x, y] prints "[StoreStatus sucess=false
        // errors=[[x][y]]]".
        StringBuilder sb = new StringBuilder();
        sb.append("[StoreStatus");
        sb.append(" sucess=" + success);
        if (null != errors && !errors.isEmpty()) {
            sb.append(" errors=[");
            for (String s : errors)
                sb.append("[" + s + "]");
            sb.append("]");
        }
        if (null != warnings && !warnings.isEmpty()) {
            sb.append(" warnings=[");
            for (String s : warnings)
                sb.append("[" + s + "]");
            sb.append("]");
        }
        if (null != dataSourceException && !dataSourceException.isEmpty()) {
            sb.append(" dataSourceExceptions=[");
            for (String s : dataSourceException)
                sb.append("[" + s + "]");
            sb.append("]");
        }

        sb.append("]");
        return sb.toString();
    }
}
