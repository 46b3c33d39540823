package com.rentazo.fa.data;

/**
 * Shows a disclaimer to the user, who accepts or rejects it.
 */
public interface DisclaimerViewer
{
    /**
     * Shows the disclaimer and waits for the user.
     *
     * @param title the disclaimer's name
     * @param content its text, in HTML
     * @return whether the user accepted it
     */
    boolean display(String title, String content);

    /**
     * Whether every disclaimer is shown, accepted before or not (when the user asks for them);
     * otherwise only those still to be accepted are, and rejecting one ends the application.
     */
    boolean isShowAlways();

    /**
     * Ends the application, after asking the user when prompt is true.
     */
    void quitApplet(boolean prompt);
}
