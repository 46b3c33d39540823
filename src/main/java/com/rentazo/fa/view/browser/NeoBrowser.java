/*
 * Interface that declares no methods; it only serves as a type.
 */
package com.rentazo.fa.view.browser;

public interface NeoBrowser {
}
