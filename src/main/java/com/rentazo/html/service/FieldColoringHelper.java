package com.rentazo.html.service;

import com.rentazo.connection.SymbolConstants;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.preferences.FieldColoringBehavior;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;

import java.util.HashMap;
import java.util.Map;

/**
 * Works out the coloring of a symbol's fields for the web pages, by the field coloring
 * preferences, as the quote tables color their cells. A coloring is the name of a color of the
 * color scheme (UP, DOWN, STATICF1, ...), or null for the plain color. Directional coloring
 * compares a price with the one this helper saw before.
 */
public class FieldColoringHelper {

    private static final int NET_ID = SymbolConstants.NET;
    private static final int NET_PLUS_ID = SymbolConstants.FORM_T_NET;

    private SymbolData symbolData;
    private final Map<Integer, Double> previousValues = new HashMap<Integer, Double>();
    private final Map<Integer, String> lastDirections = new HashMap<Integer, String>();

    public FieldColoringHelper(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    public synchronized String getFieldForegroundColoring(int attributeId) {
        return getColoring(attributeId, FieldColoringDefaults.getColoringBehavior(FieldColoringDefaults.getForegroundLID(attributeId)));
    }

    public synchronized String getFieldBackgroundColoring(int attributeId) {
        return getColoring(attributeId, FieldColoringDefaults.getColoringBehavior(FieldColoringDefaults.getBackgroundLID(attributeId)));
    }

    public synchronized void dispose() {
        symbolData = null;
        previousValues.clear();
        lastDirections.clear();
    }

    private String getColoring(int attributeId, FieldColoringBehavior behavior) {
        if (symbolData == null || behavior == null) {
            return null;
        }
        switch (behavior) {
            case STATICF1:
            case STATICF2:
            case STATICF3:
            case STATICF4:
            case STATICB1:
            case STATICB2:
            case STATICB3:
            case STATICB4:
                return behavior.name();
            case DIRECTIONAL:
            case DIRECTIONAL_TEMPORARY:
                return getDirection(attributeId);
            case NET_FOR_DAY:
            case NET_FOR_DAY_TEMPORARY:
                return getSignColoring(NET_ID);
            case NET_PLUS_FOR_DAY:
            case NET_PLUS_FOR_DAY_TEMPORARY:
                return symbolData.getAttribute(NET_PLUS_ID) instanceof PriceAD ? getSignColoring(NET_PLUS_ID) : getSignColoring(NET_ID);
            default:
                return null;
        }
    }

    /**
     * UP or DOWN as the price moved since the last look; an unchanged price keeps its last
     * direction.
     */
    private String getDirection(int attributeId) {
        SymbolAttributeData attribute = symbolData.getAttribute(attributeId);
        if (!(attribute instanceof PriceAD)) {
            return null;
        }
        double current = ((PriceAD) attribute).getDoubleValue();
        Double previous = previousValues.put(attributeId, current);
        if (previous != null && current != previous) {
            lastDirections.put(attributeId, current > previous ? "UP" : "DOWN");
        }
        return lastDirections.get(attributeId);
    }

    private String getSignColoring(int attributeId) {
        SymbolAttributeData attribute = symbolData.getAttribute(attributeId);
        if (!(attribute instanceof PriceAD)) {
            return null;
        }
        double value = ((PriceAD) attribute).getDoubleValue();
        return value > 0d ? "UP" : value < 0d ? "DOWN" : null;
    }
}
