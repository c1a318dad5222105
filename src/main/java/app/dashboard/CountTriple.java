/*
 * Groups the three progress numbers of a scan into one object that can be passed around or updated
 * as a unit.
 */
package app.dashboard;

/**
 * A scan's progress: its state, its total and the count processed so far.
 */
public class CountTriple {
    /**
     * Fields are public and mutable; the constructor copies values without checks.
     */
    public int state;
    public int total;
    public int processed;

    public CountTriple(int state, int total, int processed) {
        this.state = state;
        this.total = total;
        this.processed = processed;
    }
}
