// Stand-in for the host platform's query-engine error catalogue: the data source sign-on errors.
package com.ibm.bi.common.exceptions.cqe.catalogs;

/**
 * Data source errors the host reports in {@code errors[0].code} of a 403 response body. The code
 * is the constant's name.
 */
public enum CQEError {
    DS_AmbiguousConnection,
    DS_AmbiguousSignon,
    DS_DataSourceLogonFailure;

    public String getErrorCode() {
        return name();
    }
}
