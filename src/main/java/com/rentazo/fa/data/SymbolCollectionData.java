package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The symbols of a view, sorted by one of their fields.
 */
public class SymbolCollectionData
{
    private final List<SymbolData> symbolDatas;

    public SymbolCollectionData(List<SymbolData> inSymbolDatas)
    {
        symbolDatas = inSymbolDatas != null ? new ArrayList<>(inSymbolDatas) : new ArrayList<>();
    }

    /**
     * The symbols sorted by the value of the field, up or down; symbols without the field, and
     * empty rows, stay at the end in their order.
     */
    public List<SymbolData> sort(int inFieldID, boolean inAscending)
    {
        Comparator<SymbolAttributeData> byValue = SymbolAttributeData::compareTo;
        Comparator<SymbolAttributeData> order = inAscending ? byValue : byValue.reversed();
        List<SymbolData> sorted = new ArrayList<>(symbolDatas);
        sorted.sort((first, second) -> {
            SymbolAttributeData firstValue = first != null ? first.getAttribute(inFieldID) : null;
            SymbolAttributeData secondValue = second != null ? second.getAttribute(inFieldID) : null;
            if (firstValue == null || secondValue == null)
            {
                return (firstValue == null) ? ((secondValue == null) ? 0 : 1) : -1;
            }
            return order.compare(firstValue, secondValue);
        });
        return sorted;
    }
}
