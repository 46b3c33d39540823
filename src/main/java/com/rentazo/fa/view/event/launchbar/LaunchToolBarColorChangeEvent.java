package com.rentazo.fa.view.event.launchbar;

import com.rentazo.fa.view.launchbar.ColorActionListener;

import java.awt.Color;
import java.util.EventObject;

/**
 * Message event sent to indicate that a Launch Toolbar Color property of the Toolbar has changed so the color themes
 * can be changed
 */
public class LaunchToolBarColorChangeEvent extends EventObject {
    private static final long serialVersionUID = -7523713161011728029L;

    /**
     * Fixed name string for this event type, kept next to the class.
     */
    public static final String EVENT_STRING = "LaunchToolBarColorChangeEvent";

    private final Color color;
    private final ColorActionListener.ColorLayer layer;

    /**
     * @param source
     *            the object sending the event
     * @param color
     *            color of the Toolbar
     * @param layer
     *            the layer of the Toolbar for the Color change
     */
    public LaunchToolBarColorChangeEvent(Object source, Color color, ColorActionListener.ColorLayer layer) {
        // EventObject throws IllegalArgumentException on a null source, so a sender must always be
        // given.
        super(source);
        this.color = color;
        this.layer = layer;
    }

    /**
     * Returns the color as passed in; the constructor checks neither color nor layer for null.
     */
    public Color getColor() {
        return color;
    }

    /**
     * @return the layer for the Color change
     */
    public ColorActionListener.ColorLayer getColorLayer() {
        return layer;
    }
}
