/*
 * Subclasses TransferHandler without overriding anything, so all transfer behaviour is inherited.
 */
package com.rentazo.fa.view.future.spreads;

import javax.swing.TransferHandler;

public class FutureSpreadsFrameDropHandler extends TransferHandler {
}
