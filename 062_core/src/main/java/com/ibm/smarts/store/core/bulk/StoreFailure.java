/*
 * Immutable record of one failed store command: whether it may be retried, the command source, the
 * affected id and table, a message and the cause. Fields are set once and only read back.
 */
package com.ibm.smarts.store.core.bulk;

/**
 * Plain Failure Object
 *
 */
public class StoreFailure {
    private final boolean retry;
    private final String id;
    private final String table;
    private final String message;
    private final String commandSource;
    private final Throwable error;

    /**
     * Parameter order differs from field order: commandSource comes before id and table.
     */
    public StoreFailure( boolean retry, String commandSource, String id, String table, String message, Throwable error ) {
        this.retry = retry;
        this.id = id;
        this.table = table;
        this.message = message;
        this.commandSource = commandSource;
        this.error = error;
    }

    public boolean isRetry() { return retry; }

    public String getId() { return this.id; }

    public String getCommandSource() {return commandSource; }

    public String getTable() { return this.table; }

    public String getMessage() { return this.message; }

    public Throwable getError() { return this.error; }

}
