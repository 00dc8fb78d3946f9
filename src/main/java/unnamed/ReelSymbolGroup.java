/*
 * Groups weighted symbols under a name that is set after construction and stays null until setName
 * is called.
 */
package unnamed;

import java.util.List;

public class ReelSymbolGroup {

    private final List<WeightedSymbol> symbols;

    public ReelSymbolGroup(List<WeightedSymbol> symbols) {
        this.symbols = symbols;
    }

    private String name;

    public List<WeightedSymbol> getSymbols() {
        // Returns the stored list itself, so callers share it and can modify it.
        return symbols;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


}
