package app.dashboard;

/**
 * A plain holder for three integer values.
 */
public class CountTriple {
    /**
     * Fields are public and mutable; the constructor copies values without checks.
     */
    public int first;
    public int second;
    public int third;

    public CountTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
