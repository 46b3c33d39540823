package com.rentazo.fa.data.fields;

import javax.swing.SwingConstants;

/**
 * How a field's value is aligned in its cell. The id is what layouts store (0 to 5).
 */
public enum AlignmentHint {
    LEFT(0, SwingConstants.LEFT),
    CENTER(1, SwingConstants.CENTER),
    RIGHT(2, SwingConstants.RIGHT),
    /** numbers lined up on their decimal point, right aligned */
    DECIMAL(3, SwingConstants.RIGHT),
    /** the renderer keeps its own alignment */
    IGNORE(4, SwingConstants.LEADING),
    /** the renderer's own default (an image renderer centres) */
    DEFAULT(5, SwingConstants.CENTER);

    private final int id;
    private final int swingID;

    AlignmentHint(int id, int swingID) {
        this.id = id;
        this.swingID = swingID;
    }

    public int getID() {
        return id;
    }

    /**
     * @return the SwingConstants alignment
     */
    public int getSwingID() {
        return swingID;
    }

    /**
     * @return the hint of a stored id; LEFT for an unknown id
     */
    public static AlignmentHint getAlignmentFromID(int id) {
        for (AlignmentHint hint : values()) {
            if (hint.id == id) {
                return hint;
            }
        }
        return LEFT;
    }

    /**
     * @return the SwingConstants alignment of a stored id
     */
    public static int getAlignmentFromHintId(int id) {
        return getAlignmentFromID(id).getSwingID();
    }
}
