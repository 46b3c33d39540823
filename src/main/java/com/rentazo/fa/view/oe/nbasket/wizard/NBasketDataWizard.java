/*
 * Wizard dialog for creating or editing a basket, holding the basket data and the edit mode shared
 * by its panels. Every step runs the same order: validate the current panel (checkValid when
 * moving forward or finishing, checkValidPrevPage when going back), save it into basketData,
 * change page, then push basketData and the mode into the new page and load it. finish validates
 * and saves without moving, so the caller reads the result from getBasketData. Only one panel,
 * NBasketWizardPanelDetails, is added.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;

public class NBasketDataWizard extends WizardDialog {
    private static final String TITLE = "Basket Wizard";

    public static enum Mode {
        NEW, COPIED_NEW, EDIT
    }

    private final NBasketFrame parentFrame;
    private NBasketData basketData = null;
    private Mode editMode;
    /**
     * Guards dispose so the superclass dispose runs once, even when both cleanup and the window
     * close call it.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    public NBasketDataWizard(NBasketFrame parentFrame, NBasketData inData, Mode editMode) {
        super(parentFrame.getContentPane(), TITLE);
        this.parentFrame = parentFrame;
        // A null inData forces NEW mode with an empty basket, ignoring the mode passed in.
        if (inData == null) {
            this.editMode = Mode.NEW;
            this.basketData = new NBasketData();
        } else {
            this.editMode = editMode;
            this.basketData = inData;
        }
        super.initDontSetVisible();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setDefaultLocation(parent);
        setResizable(true);
    }

    public NBasketData getBasketData() {
        return basketData;
    }

    public void cleanup() {
        dispose();
    }

    public void dispose() {
        if (disposed.compareAndSet(false, true)) {
            super.dispose();
        }
    }

    protected void resize() {
        pack();
    }

    protected void addPanels() {
        addPanel(new NBasketWizardPanelDetails(parentFrame, this, basketData,
                editMode));
        loadCurrentPanelFromData();
    }

    protected void showNextPane() {
        // An invalid panel leaves the wizard on the same page with nothing saved.
        if (!isCurrentPanelValid(true)) {
            return;
        }
        saveCurrentPanelToData();
        super.showNextPane();
        loadCurrentPanelFromData();
    }

    public void showPreviousPane() {
        // Going back checks checkValidPrevPage instead of checkValid.
        if (!isCurrentPanelValid(false)) {
            return;
        }
        saveCurrentPanelToData();
        super.showPreviousPane();
        loadCurrentPanelFromData();
    }

    protected boolean finish() {
        // Returns false for an invalid panel without saving; otherwise the edits are saved into
        // basketData first.
        if (!isCurrentPanelValid(true)) {
            return false;
        }
        saveCurrentPanelToData(); // so changes to this will be returned to the caller
        return true;
    }

    private boolean isCurrentPanelValid(boolean forward) {
        boolean valid = true;
        JPanel panel = getCurrentPanel();

        // Panels of another type pass validation unchecked.
        if (panel instanceof NBasketWizardPanelBase) {
            if (forward) {
                valid = ((NBasketWizardPanelBase) panel).checkValid();
            } else {
                valid = ((NBasketWizardPanelBase) panel).checkValidPrevPage();
            }
        }

        return valid;
    }

    private void saveCurrentPanelToData() {
        // The cast requires every page to be an NBasketWizardPanelBase.
        NBasketWizardPanelBase wpanel = (NBasketWizardPanelBase) getCurrentPanel();
        NBasketData nbd = wpanel.save();
        // A null from save keeps the previous basketData; otherwise the panel's object replaces
        // it.
        if (nbd != null) {
            basketData = nbd;
        }
    }

    private void loadCurrentPanelFromData() {
        NBasketWizardPanelBase wpanel = (NBasketWizardPanelBase) getCurrentPanel();
        // Data and mode are set before load so the panel loads from the current basket.
        wpanel.setDataAndMode(basketData, editMode);
        wpanel.load();
    }

}
