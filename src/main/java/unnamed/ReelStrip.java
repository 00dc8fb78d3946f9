/*
 * Holds a reel's symbols sorted by ascending order value and reads them cyclically, so any
 * non-negative position wraps around the strip.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReelStrip {

    private final List<ReelSymbol> symbols;

    private Comparator<ReelSymbol> symbolOrder = new Comparator<ReelSymbol>() {

        @Override
        public int compare(ReelSymbol first, ReelSymbol second) {
           return first.getOrder() - second.getOrder();
        }
    };

    public ReelStrip(List<ReelSymbol> symbols) {
        // Sorts the caller's list in place and keeps that same list.
        Collections.sort(symbols, symbolOrder);
        this.symbols = symbols;
    }

    public ReelSymbol getSymbol(int position) {
        // Wraps by modulo, so with 10 symbols position 23 reads index 3; a negative position or an
        // empty strip throws.
        return symbols.get(position % size());
    }

    public int size() {
        return symbols.size();
    }
}
