package app.dashboard;

/**
 * A plain holder for three integer values.
 */
public class IntTriple {
    /**
     * Fields are public and mutable; the constructor copies values without checks.
     */
    public int first;
    public int second;
    public int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
