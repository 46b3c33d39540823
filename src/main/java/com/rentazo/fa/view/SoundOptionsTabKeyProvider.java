/*
 * Supplies a parent container and the key of the sound tab to open.
 */
package com.rentazo.fa.view;

import java.awt.Container;

public interface SoundOptionsTabKeyProvider {
    Container getParentContainer();

    String getSoundOptionsTabKey();
}
