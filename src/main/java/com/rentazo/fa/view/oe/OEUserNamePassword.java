package com.rentazo.fa.view.oe;

import java.awt.Container;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

/**
 * A prompter for users to logon.
 */
public class OEUserNamePassword extends OELogon {

    /**
     * Stays true unless OK is pressed, so closing the dialog any other way reports a cancel.
     */
    boolean isCancel = true;
    private AtomicBoolean disposed = new AtomicBoolean();

    public OEUserNamePassword(Container parent, String titleKey) {
        super(parent, titleKey, true, true);
    }

    /**
     * Create a OEUserNamePassword.
     * 
     * @param parent
     *            the parent Container.
     * @param titleKey
     *            the resource key for the title.
     * @param component
     *            the component to show in the dialog.
     */
    public OEUserNamePassword(Container parent, String titleKey, JComponent component) {
        super(parent, titleKey, component, true, true);
    }

    public void dispose() {
        // super.dispose runs at most once, even if dispose is called repeatedly or from several
        // threads.
        if (disposed.compareAndSet(false, true)) {
            super.dispose();
        }
    }

    /**
     * Initialize the user's interface components and hide the expand toggle
     * and the environment selection.
     * 
     * @param component
     *            the user's interface component.
     */
    public void initComponents(JComponent component) {
        super.initComponents(component);
        // These are hidden after super has built them, and pack then resizes the dialog to the
        // remaining components.
        jtbExpand.setVisible(false);
        environmentCombo.setVisible(false);
        pack();
    }

    public boolean cancelPressed() {
        return isCancel;
    }

    public void jbOKActionPerformed() {
        isCancel = false;
        close();
    }
}
