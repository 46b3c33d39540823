package com.rentazo.fa.data.symbolList;

import java.util.List;

/**
 * A group list's symbols that come from elsewhere in the program (the monitored pairs, the user
 * defined spreads); its listeners hear when they change.
 */
public interface SymbolListSource extends GroupListSource {

    /**
     * Adds the source's current symbols to the list.
     */
    void getSymbolList(List<String> symbolList);

    void addSymbolListListener(SymbolListListener listener);

    void removeSymbolListListener(SymbolListListener listener);
}
