/*
 * Value object for one reel symbol, with every field set once in the constructor. ReelStrip sorts
 * these symbols by getOrder.
 */
package unnamed;

import com.brisaro.slots.configuration.SymbolType;

import java.util.Collections;
import java.util.Map;

public class ReelSymbol {

    private final int order;
    private final SymbolType type;
    private final int count;
    private final Map<Integer, Integer> payouts;
    private final String label;
    private final ReelSymbolGroup group;
    private final String name;

    public ReelSymbol(int order, SymbolType type,  int count, Map<Integer, Integer> payouts, String label, ReelSymbolGroup group, String name) {
        this.order = order;
        this.type = type;
        this.count = count;
        // The map is kept as passed, not copied, so later changes by whoever built it show through
        // getPayouts.
        this.payouts = payouts;
        this.label = label;
        this.group = group;
        this.name = name;
    }

    public SymbolType getType() {
        return type;
    }

    public Map<Integer, Integer> getPayouts() {
        // Returns a read-only view over the same map: callers cannot change it, but it reflects
        // changes made to the original.
        return Collections.unmodifiableMap(payouts);
    }

    public int getOrder() {
        return order;
    }

    public ReelSymbolGroup getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }
}
