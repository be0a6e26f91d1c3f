package com.ibm.smarts.visualization.recommender.exceptions;

/**
 * This exception can be raised when some column related information cannot be loaded automatically. For example
 * column name in the given locale.
 */
public class InvalidColumnInfoException extends Exception {
    private static final long serialVersionUID = 29496713923848799L;

    /**
     * The message should name the column that failed.
     */
    public InvalidColumnInfoException(String msg) {
        super(msg);
    }
}
