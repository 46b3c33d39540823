/*
 * Declares an empty marker interface; implementing types gain no methods from it.
 */
package com.rentazo.fa.view.preferences;

public interface EnablePageDirty {
}
