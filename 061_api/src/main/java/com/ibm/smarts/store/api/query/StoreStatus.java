package com.ibm.smarts.store.api.query;

import com.ibm.smarts.core.exceptions.InternalException;

import java.util.Arrays;
import java.util.List;

/**
 * A POJO to store the success state of a call to a store and possibly a {@link InternalException}.
 * Optionally also store the document URI.
 *
 */
public class StoreStatus {
    /**
     * <p>{@link Boolean} for if the call was successful.</p>
     *
     */
    private final boolean success;

    /**
     * <p>Errors that occurred due to failed call.</p>
     *
     */
    private final List<InternalException> errors;

    /**
     * URI of the document put to the backend.
     */
    private String resourceURI = null;

    /**
     * Constructs a new StoreStatus with success=true and no errors.
     */
    public StoreStatus() {
        // The cast chooses the list constructor over the single-exception one; a null list gives
        // success=true.
        this((List<InternalException>)null);
    }

    /**
     * Constructs a new StoreStatus with success=false and include supplied error.
     *
     * @param error    the error to use
     */
    public StoreStatus(InternalException error) {
        // Even a null error counts as a failure here, since the list then has one entry.
        this(Arrays.asList(error));
    }

    /**
     * Constructs a new StoreStatus including any supplied errors which may contain non-null entries.
     * <p>
     * If the errors parameter is non-null and non-empty, sets success=false.
     *
     * @param errors    the errors to use
     */
    public StoreStatus(List<InternalException> errors) {
        // Success is derived solely from whether errors is null or empty; the error entries
        // themselves are never inspected.
        this(errors == null || errors.isEmpty(), errors);
    }

    /**
     * Constructs a new StoreStatus including any supplied errors which may contain non-null entries.
     *
     * @param success   the success to use
     * @param errors    the errors to use
     */
    public StoreStatus(boolean success, List<InternalException> errors) {
        // Callers may pass a success value that contradicts the errors list; it is stored as
        // given.
        this.success = success;
        this.errors = errors;
    }

    /**
     * Constructs a new StoreStatus including any supplied errors which may contain non-null entries.
     *
     * @param success the success to use
     * @param errors the errors to use
     * @param resource the resource uri to use
     */
    public StoreStatus(boolean success, List<InternalException> errors, String resource) {
        this.success = success;
        this.errors = errors;
        this.resourceURI = resource;
    }

    /**
     * Gets the success state of this StoreStatus.
     *
     * @return {@code true} if the related call was successful {@code false} otherwise.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Gets the list of errors related.
     *
     * @return The list of errors related to the call.
     */
    public List<InternalException> getErrors() {
        return errors;
    }

    /**
     * Gets the URI for the document.
     *
     * @return The document URI for the document in the store.
     */
    public String getResourceURI() {
        return resourceURI;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[StoreStatus");
        sb.append(" success=" + success);
        // Errors are printed only when present, so a successful status prints just its success
        // flag.
        if (errors != null && !errors.isEmpty()) {
            sb.append(" errors=[");
            for (InternalException ex : errors) {
                sb.append("[" + ex + "]");
            }
            sb.append("]");
        }
        sb.append("]");
        String ret = sb.toString();
        return ret;
    }
}
