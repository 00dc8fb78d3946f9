/*
 * Immutable value of three ints with value-based equality, usable as a hash map or set key.
 */
package unnamed;

public class IntTriple {
    private final int first;
    private final int second;
    private final int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + first;
        result = prime * result + second;
        result = prime * result + third;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain IntTriple
        // even with the same fields, which keeps equals symmetric.
        if (this.getClass() != obj.getClass())
            return false;
        IntTriple other = (IntTriple) obj;
        if (first != other.first)
            return false;
        if (second != other.second)
            return false;
        if (third != other.third)
            return false;
        return true;
    }
}
