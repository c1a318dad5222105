/*
 * One row from RequestStatusCountCallable: a count and the status it belongs to.
 */
package app.common.base.core.db;

/**
 * How many requests are in one status.
 */
public class StatusCount {
    public int count;

    public int status;
}
