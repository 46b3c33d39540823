/*
 * Adds an option-chain conflict entry to a linked symbol button's popup menu and shows it only
 * when the chain reports a conflict and the model is an OCDataStateModel. setConflictMIVisible
 * stores the flag, and each buildPopupMenu call reapplies it to the one shared menu item. Choosing
 * the item asks the model to open its conflict dialog. After a layout load, a saved symbol that
 * carries an exchange code starts a FindUnderlierSDThread to look up its underlier.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class LinkedOptionSymbolPropertyButton extends LinkedSymbolPropertyButton {
    private static final String EDIT_ROOTS_CONFLICT_STRING = theStringBundle.getString("LOSPB_EditRoots");

    /**
     * One menu item is kept for the button's lifetime and is added again to whichever menu each
     * popup build receives.
     */
    private final JMenuItem conflictMI = new JMenuItem(EDIT_ROOTS_CONFLICT_STRING);
    private boolean conflictVisible = false;

    public LinkedOptionSymbolPropertyButton(ToolBar toolBar, AbstractPropertyModel model) {
        super(toolBar, model);
    }

    @Override
    protected JPopupMenu buildPopupMenu(JPopupMenu inMenu) {
        if (inMenu == null) {
            inMenu = new JPopupMenu();
        }

        // buildPopupMenu can run many times on the same item, so the listener is attached only
        // while none is registered; without this guard each rebuild would add another listener and
        // one click would open the dialog several times.
        if (conflictMI.getActionListeners().length == 0) {
            conflictMI.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (getModel() instanceof OCDataStateModel) {
                        ((OCDataStateModel)getModel()).displayOptionChainConflictDialog(null, true, true);
                    }
                }
            });
        }
        // The stored flag is reapplied on every build, so a visibility change made while no menu
        // existed still takes effect.
        conflictMI.setVisible(conflictVisible);
        inMenu.add(conflictMI);

        return super.buildPopupMenu(inMenu);
    }

    public void setConflictMIVisible(OptionChain optionChain) {
        // The item is visible only when conflict data exists, hasConflict(true) reports a conflict
        // and the model can open the dialog; a null chain or null conflict data hides it.
        if (optionChain != null && optionChain.getAllOptionConflictData() != null) {
            setConflictMIVisible(optionChain.getAllOptionConflictData().hasConflict(true) && getModel() instanceof OCDataStateModel);
        } else {
            setConflictMIVisible(false);
        }
    }

    public void setConflictMIVisible(boolean visible) {
        conflictVisible = visible;
        if (conflictMI != null) {
            conflictMI.setVisible(conflictVisible);
        }
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
		super.loadLayout(name, layout);
		// SymbolText is read after the superclass has restored the layout; a missing or empty
		// value skips the lookup.
		String subscribeSymbol = (String)getValue("SymbolText");
		if (subscribeSymbol != null && subscribeSymbol.length() > 0) {
			SymbologyInfo info = new SymbologyInfo(subscribeSymbol);
			String exch = info.getExchangeCode();
			// Only symbols with an exchange code start the lookup, which runs on its own thread
			// and is given this button.
			if (exch != null && exch.length() > 0) {
				// Get the underlier symbol in the appropriate request id format
				FindUnderlierSDThread findSDThread = new FindUnderlierSDThread(info.getSubscribedString(), this);
				findSDThread.start();
			}
		}
	}

    @Override
    public void doPostFocusGained() {
		// Selecting all text only in edit mode lets typing replace the current symbol.
		if (isEditMode) {
			selectAllInEditTextField();
		}
    }

}
