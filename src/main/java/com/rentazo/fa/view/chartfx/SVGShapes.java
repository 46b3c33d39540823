package com.rentazo.fa.view.chartfx;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.scene.shape.SVGPath;

/**
 * The shapes order markers can take on a chart, by id, as SVG path data on a 10 by 10 grid.
 * Pending orders are drawn as a ring (7) and completed ones as a disc (8) unless the user picks
 * another shape.
 */
public final class SVGShapes
{
    private static final String[] SHAPES = {
        "M5,0 L10,10 L0,10 Z",                                                   // 0 triangle up
        "M0,0 L10,0 L5,10 Z",                                                    // 1 triangle down
        "M0,0 L10,5 L0,10 Z",                                                    // 2 triangle right
        "M10,0 L0,5 L10,10 Z",                                                   // 3 triangle left
        "M0,0 L10,0 L10,10 L0,10 Z",                                             // 4 square
        "M5,0 L10,5 L5,10 L0,5 Z",                                               // 5 diamond
        "M5,0 L6.2,3.8 L10,3.8 L7,6.2 L8.1,10 L5,7.6 L1.9,10 L3,6.2 L0,3.8 L3.8,3.8 Z", // 6 star
        "M0,5 A5,5 0 1,1 10,5 A5,5 0 1,1 0,5 Z M2.5,5 A2.5,2.5 0 1,0 7.5,5 A2.5,2.5 0 1,0 2.5,5 Z", // 7 ring
        "M0,5 A5,5 0 1,1 10,5 A5,5 0 1,1 0,5 Z",                                 // 8 disc
        "M3.5,0 L6.5,0 L6.5,3.5 L10,3.5 L10,6.5 L6.5,6.5 L6.5,10 L3.5,10 L3.5,6.5 L0,6.5 L0,3.5 L3.5,3.5 Z", // 9 plus
        "M0,0 L10,0 L10,10 L0,10 Z M2.5,2.5 L2.5,7.5 L7.5,7.5 L7.5,2.5 Z",       // 10 hollow square
        "M5,0 L10,5 L5,10 L0,5 Z M5,2.5 L2.5,5 L5,7.5 L7.5,5 Z",                 // 11 hollow diamond
        "M0,3 L6,3 L6,0 L10,5 L6,10 L6,7 L0,7 Z",                                // 12 arrow right
        "M10,3 L4,3 L4,0 L0,5 L4,10 L4,7 L10,7 Z"                                // 13 arrow left
    };

    /**
     * The ids of every shape, in the order they are offered.
     */
    public static final List<Integer> ORDER_SHAPES;

    static
    {
        Integer[] ids = new Integer[SHAPES.length];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = i;
        }
        ORDER_SHAPES = Collections.unmodifiableList(Arrays.asList(ids));
    }

    private SVGShapes()
    {
    }

    /**
     * The path data of the shape; an unknown id gives the disc.
     */
    public static String getShapeById(int id)
    {
        return id >= 0 && id < SHAPES.length ? SHAPES[id] : SHAPES[8];
    }

    public static SVGPath getSVGPathById(int id)
    {
        SVGPath path = new SVGPath();
        path.setContent(getShapeById(id));
        return path;
    }
}
