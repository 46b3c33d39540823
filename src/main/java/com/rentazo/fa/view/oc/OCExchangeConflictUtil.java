/*
 * Decides whether an exchange-conflict dialog must be shown for a set of option chains, shows or
 * reuses it, and writes the chosen conflict data back to each chain. All overloads funnel into the
 * seven-argument method. That method first scans the chains, then looks up the per-underlier
 * OptionConflictResult that holds the dialog and any earlier answer, and then shows at most one
 * new dialog. The static map, shared by all callers, records which parent currently has a dialog
 * open, so a second conflict for that parent closes the open dialog instead of stacking another.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionConflictData;
import com.rentazo.fa.data.oc.OptionConflictResult;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.view.OptionConflictResolutionDialog;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEView;

import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

public class OCExchangeConflictUtil {

    /**
     * Maps each parent object to the dialog it is showing; an entry is added just before the
     * dialog is shown and removed after setVisibleOrBlock returns.
     */
    private static final HashMap<Object, OptionConflictResolutionDialog> parentDialogMap = new HashMap<Object, OptionConflictResolutionDialog>();

    private static OptionConflictResolutionDialog getMapDialog(Object parent) {
        synchronized (parentDialogMap) {
            return parentDialogMap.get(parent);
        }
    }

    private static void addMapDialog(Object parent, OptionConflictResolutionDialog dialog) {
        synchronized (parentDialogMap) {
            if (!parentDialogMap.containsKey(parent)) {
                parentDialogMap.put(parent, dialog);
            }
        }
    }

    private static void removeMapDialog(Object parent) {
        synchronized (parentDialogMap) {
            parentDialogMap.remove(parent);
        }
    }

    private OCExchangeConflictUtil() {
    }

    public static boolean ocHandleConflictReceived(Object parent, int errorCode, OptionChain optionChain, SymbolData underlierSymbolData) {
        return ocHandleConflictReceived(parent, errorCode, optionChain, underlierSymbolData, null);
    }

    public static boolean ocHandleConflictReceived(Object parent, int errorCode, OptionChain optionChain, SymbolData underlierSymbolData, OptionData cycledOptionData) {
        // Wraps the one chain in a list and uses that chain's own aggregate conflict data as the
        // data to resolve.
        ArrayList<OptionChain> optionChains = new ArrayList<OptionChain>();
        optionChains.add(optionChain);
        OptionConflictData conflictData = optionChain.getAllOptionConflictData();
        return ocHandleConflictReceived(parent, errorCode, optionChains, conflictData, underlierSymbolData, cycledOptionData);
    }

    public static boolean ocHandleConflictReceived(Object parent, int errorCode, List<OptionChain> optionChains, OptionConflictData conflictData, SymbolData underlierSymbolData, OptionData cycledOptionData) {
        return ocHandleConflictReceived(parent, errorCode, optionChains, conflictData, underlierSymbolData, cycledOptionData, false);
    }

    /**
     * Returns true only when the user confirmed the dialog or an answer already held for the
     * underlier was reused; in both cases that answer is copied to every chain in the list.
     */
    public static boolean ocHandleConflictReceived(Object parent, int errorCode, List<OptionChain> optionChains, OptionConflictData conflictData, SymbolData underlierSymbolData, OptionData cycledOptionData, boolean forceDisplay) {
        // retval first means a dialog is needed; a forced call always needs one.
        boolean retval = forceDisplay;
        OptionChain firstFailedChain = null;
        boolean userClickedOk = false;

        if (!forceDisplay) {
            // Figure out if we need to show the dialog
            for (OptionChain optionChain : optionChains) {
                // A chain that has option info but no user choice yet triggers the dialog.
                if (optionChain.getHaveOptionInfo() && optionChain.getUserSelectedConflictData() == null) {
                    retval = true;
                    firstFailedChain = optionChain;
                    break;
                } else if (cycledOptionData != null && optionChain.getHaveOptionInfo()) {
                    // See if we need to update the exchange information based upon this arriving option data
                    OptionConflictData chainConflictData = optionChain.getUserSelectedConflictData();
                    // Reaching here with option info means the chain already has a user choice, so
                    // chainConflictData is non-null; the dialog is needed only if that choice does
                    // not accept the newly cycled option. A chain whose choice is valid sets
                    // retval back to false and the loop moves on.
                    retval = !chainConflictData.isValid(cycledOptionData);
                    if (retval) {
                        firstFailedChain = optionChain;
                        break;
                    }
                }
            }
        } else {
            // Forced display skips the checks and only picks the first chain with option info to
            // seed a new dialog.
            for (OptionChain optionChain : optionChains) {
                if (optionChain.getHaveOptionInfo()) {
                    firstFailedChain = optionChain;
                    break;
                }
            }
        }

        // Nothing is shown when no dialog is needed or the data has no conflict; the chains are
        // still marked closed below.
        if (retval && conflictData.hasConflict()) {
            Container parentComp = parent instanceof Container ? (Container) parent : null;
            // An order-entry view is positioned against its master view.
            if (parentComp instanceof OEView) {
                parentComp = ((OEView) parentComp).getMasterView();
            }
            // Find out if we need to display a dialog
            boolean returnFocus = false;
            // The result is looked up per underlier, so calls for chains that share an underlier
            // share one dialog and one stored answer.
            OptionConflictResult result = OptionConflictResult.getResult(underlierSymbolData);
            OptionConflictResolutionDialog optionConflictDialog;
            Object dialog = result.getDialog();
            if (dialog instanceof OptionConflictResolutionDialog) {
                // A dialog already attached to this underlier absorbs the new conflict data; if an
                // answer is already stored and display is not forced, retval becomes false and
                // that answer is reused below.
                if (!forceDisplay && result.getResult() != null) {
                    retval = false;
                }
                optionConflictDialog = (OptionConflictResolutionDialog) dialog;
                optionConflictDialog.addToOptionConflictData(conflictData);
                // Only a hidden dialog is repositioned, and focus goes back to the parent at the
                // end.
                if (parentComp != null && !optionConflictDialog.isVisible()) {
                    optionConflictDialog.setDefaultLocation(parentComp);
                    returnFocus = true;
                }
            } else {
                if (parentComp instanceof OEMasterView) {
                    OEView oeView = ((OEMasterView) parentComp).getCurrentView();
                    // A locked order-entry panel does not become the dialog's parent.
                    if (oeView.isLockPanel()) {
                        parentComp = null;
                    }
                }
                // An expired future doesn't pop up the dialog when auto roll of expired futures is on
                if (UserData.isAutoRollExpiredFutures() && underlierSymbolData.isFuture() && underlierSymbolData.isExpired()) {
                    optionConflictDialog = null;
                } else {
                    optionConflictDialog = new OptionConflictResolutionDialog(parentComp, underlierSymbolData, firstFailedChain, conflictData, cycledOptionData);
                    // Attaching the new dialog to the result lets later calls for the same
                    // underlier join it instead of building another.
                    result.setDialog(optionConflictDialog);
                }
            }
            if (optionConflictDialog != null && cycledOptionData != null) {
                optionConflictDialog.setCycledOptionData(cycledOptionData);
            }

            OptionConflictData optionConflictData = null;
            if (retval) {
                OptionConflictResolutionDialog existingDialog;
                // The outer lock makes lookup and insert one step, so two calls for the same
                // parent cannot both register a dialog; the helpers lock again, which Java's
                // reentrant monitors allow.
                synchronized (parentDialogMap) {
                    existingDialog = getMapDialog(parent);
                    if (existingDialog == null && optionConflictDialog != null) {
                        addMapDialog(parent, optionConflictDialog);
                    }
                }
                // A conflict for a parent that already shows a dialog closes that dialog on the
                // event thread, and this call shows nothing.
                if (existingDialog != null) {
                    final OptionConflictResolutionDialog finalExistingDialog = existingDialog;
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            finalExistingDialog.dispose();
                        }
                    });
                } else if (optionConflictDialog != null) {

                    // A dialog built without a parent, such as for a locked panel, is still placed
                    // relative to the caller's component.
                    if (parentComp == null) {
                        parentComp = parent instanceof Container ? (Container) parent : null;
                        if (parentComp instanceof OEView) {
                            parentComp = ((OEView) parentComp).getMasterView();
                        }
                        optionConflictDialog.setDefaultLocation(parentComp);
                    }

                    // The selection is read after setVisibleOrBlock returns, and only then is the
                    // parent's map entry freed.
                    optionConflictDialog.setVisibleOrBlock();
                    optionConflictData = optionConflictDialog.getSelectedConflictData();
                    removeMapDialog(parent);
                }
            } else {
                // No dialog was shown here, so the answer already stored for the underlier is
                // used.
                optionConflictData = result.getResult();
            }
            // When retval was cleared because the underlier's dialog already holds an answer, that
            // answer is stored and applied without checking the OK button.
            if (optionConflictDialog != null && (optionConflictDialog.okButtonClicked() || !retval)) {
                userClickedOk = true;
                result.setResult(optionConflictData);
                for (OptionChain optionChain : optionChains) {
                    optionChain.setUserSelectedConflictData(optionConflictData);
                }
            }

            // The dialog is detached from the result once this call is done with it.
            result.setDialog(null);
            if (returnFocus && parentComp != null) {
                parentComp.requestFocus();
            }
        }

        // Every chain is marked closed whatever happened above, including when no dialog was
        // needed.
        for (OptionChain optionChain : optionChains) {
            optionChain.setConflictClosed(true);
        }

        return userClickedOk;
    }
}
