package com.ibm.smarts.content.recommender.api;

import com.ibm.smarts.content.recommender.internal.SmartsStatus;

/**
 * Unchecked exception whose only payload is a SmartsStatus; it sets no message or cause.
 */
public class ContentException extends RuntimeException {
    
	private SmartsStatus smartsStatus;

    public ContentException(SmartsStatus smartsStatus) {
        this.smartsStatus = smartsStatus;
    }

    /**
     * method to get type of exception
     *
     * @return smart status of exception
     */
    public SmartsStatus getSmartsStatus() {
        return smartsStatus;
    }

}
