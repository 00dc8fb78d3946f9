/*
 * Pairs a symbol position with a float weight, both set once in the constructor.
 */
package unnamed;

public class WeightedSymbol {

    private float weight;
    private int position;

    public WeightedSymbol(float weight, int position) {
        this.weight = weight;
        this.position = position;
    }

    public float getWeight() {
        return weight;
    }
}
