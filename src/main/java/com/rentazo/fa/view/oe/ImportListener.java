/*
 * Callback that receives import progress as text messages and integer progress values.
 */
package com.rentazo.fa.view.oe;

public interface ImportListener {
    public void addMessage(String s);

    public void updateProgress(int value);
}
