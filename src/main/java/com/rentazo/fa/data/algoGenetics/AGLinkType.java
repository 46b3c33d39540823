package com.rentazo.fa.data.algoGenetics;

/**
 * The kind of link between two nodes of a sequence: NEUTRAL links are always followed, TRUE and
 * FALSE links leave a condition node when it is met and when it is not.
 */
public enum AGLinkType {
    NEUTRAL,
    TRUE,
    FALSE
}
