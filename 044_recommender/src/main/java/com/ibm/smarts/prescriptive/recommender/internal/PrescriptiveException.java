/*
 * Checked error carrying a Status built from a PrescriptiveStatus: its numeric value, constant
 * name and details, tagged with this component's label.
 */
package com.ibm.smarts.prescriptive.recommender.internal;

import com.ibm.smarts.common.Status;

public class PrescriptiveException extends Exception {

    private static final long serialVersionUID = 2405171250251807L;
    private final Status status;

    public PrescriptiveException(PrescriptiveStatus pStatus) {
        this.status = new Status(pStatus.getValue(), pStatus.name(), pStatus.getDetails(), "SMARTS-PRESCRIPTIVE-RECOMMENDER");
    }


    public Status getStatus() {
        return status;
    }
    
    @Override
    public String toString() {
        // Delegates to the status, so logs show code and details.
        return this.status.toString();
    }

    
}
