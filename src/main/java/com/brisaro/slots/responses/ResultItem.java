/*
 * Describes one winning combination: grid indexes, whether it is a scatter win, the payline, the
 * count of equivalent symbols and the symbol.
 */
package com.brisaro.slots.responses;

public class ResultItem {
    public final int indexes[];
    public final boolean scatter;
    public final int payline;
    public final int numberOfSymbolsOfEquivalentType;
    public final int symbol;

    public ResultItem(
            int indexes[],
            boolean scatter,
            int payline,
            int numberOfSymbolsOfEquivalentType,
            int symbol) {
        // The array is kept by reference, not copied.
        this.indexes = indexes;
        this.scatter = scatter;
        this.payline = payline;
        this.numberOfSymbolsOfEquivalentType = numberOfSymbolsOfEquivalentType;
        this.symbol = symbol;
    }
}
