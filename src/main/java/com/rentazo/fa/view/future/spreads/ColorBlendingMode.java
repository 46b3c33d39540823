/*
 * Three blending modes, each tied to an integer id that can be mapped back to its mode.
 */
package com.rentazo.fa.view.future.spreads;

public enum ColorBlendingMode {
    NONE(0), DARKER(1), LIGHTER(2);

    private int layoutId;

    ColorBlendingMode(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Does a linear search over values(). Any id other than 0, 1 or 2 returns null, so callers
     * must check the result.
     */
    public static ColorBlendingMode getColorBlendingMode(int layoutId) {
        for (ColorBlendingMode mode : values())
            if (mode.getLayoutId() == layoutId)
                return mode;
        return null;
    }

}
