/*
 * Shows warning dialogs for a multi-leg spread order and saves each spread's "Do not show again"
 * choices in the master user's settings. handleWarning asks isWarningSuppressed whether each
 * warning is already suppressed for the spread's UUID. It then builds a panel with
 * buildDisplayOmitNull, shows an OK/Cancel dialog and calls suppressWarning for each ticked box.
 * Suppressions are kept as one SettingsData per WarningType in settings collection 40, keyed by
 * spread UUID. A key being present is what counts as suppressed. An instance of the action deletes
 * a type's whole SettingsData, which re-enables that warning for every spread, while
 * handleYieldWarning is a separate acknowledgement that is never suppressed.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.Joiner;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Button action that clears every stored suppression of one warning type; warningType picks both
 * the button label and which type is cleared.
 */
public class WarningsMLSAction extends AbstractAction {

    private static final String TIME_WARNING_TITLE = "Warning: Start and End Times";
    private static final String ALGO_WARNING_TITLE = "Warning: Max Qty Not Specified";
    private static final String BOTH_WARNING_TITLE = "Multiple Warnings";

    private static final String TIME_WARNING_TEXT = "<html><b>Important:</b> Please check Start and End times are within each product's respective trading hours.</html>";
    private static final String ALGO_WARNING_TEXT = "<html><b>Important:</b> Max Qty not specified. Algo will attempt to execute legs against all displayed liquidity.</html>";
    private static final String WARNING_REMINDER = "<html><br><br><i>You may re-enable any warnings via the MLS Preferences window.</i></html>";
    private static final String YIELD_WARNING_TEXT = "I acknowledge CTD selection and yield pricing assumptions.";

    /**
     * Int codes for the constructor: CLIP_SIZE_WARNING selects the max-quantity warning, and any
     * other value is treated as the market-time warning.
     */
    public static final int CLIP_SIZE_WARNING = 0;
    public static final int MARKET_TIME_WARNING = 1;

    /**
     * Each constant's toString() is the SettingsData name its suppressions are stored under, so
     * renaming a constant detaches settings already saved.
     */
    public static enum WarningType { CLIP_SIZE, START_END_TIMES, LEGGED_OUT };

    //~ Fields

    private final MLSActionParent parent;

    private final int warningType;

    private static final String DO_NOT_SHOW_WARNING_AGAIN = "Do not show again";

    private static final String CLEAR_TIME_BUTTON_NAME = "<html><body align='center'><b>Market Time Warning</b><br>Clear \"Do not show again\"<br />Settings for All Products</body></html>";
    private static final String CLEAR_CLIP_SIZE_BUTTON_NAME = "<html><body align='center'><b>Max Quantity Warning</b><br>Clear \"Do not show again\"<br />Settings for All Products</body></html>";

    //~ Constructors

    public WarningsMLSAction(MLSActionParent parent, int warningType) {
        // The label and the type cleared in actionPerformed use the same test, so a button always
        // clears the warning its label names.
        super(warningType == CLIP_SIZE_WARNING ? CLEAR_CLIP_SIZE_BUTTON_NAME : CLEAR_TIME_BUTTON_NAME);
        this.parent = parent;
        this.warningType = warningType;
    }

    @Override public void actionPerformed(ActionEvent e) {

        WarningType type = warningType == CLIP_SIZE_WARNING ? WarningType.CLIP_SIZE : WarningType.START_END_TIMES;
        clearAllSuppressionsFor(type);

    }


    /**
     * Returns true when the order may go ahead. If no warning applies, it returns true without
     * showing a dialog: either both warnings are suppressed, or the time warning is suppressed and
     * the clip size is filled in.
     */
    public static boolean handleWarning(JComponent parent, int mgrViewId,
            boolean isClipSizeBlank, MultiLegSpread spread) {

    	boolean timeWarningSuppressed = isWarningSuppressed(WarningType.START_END_TIMES, spread.getUuid());
    	boolean algoWarningSuppressed = isWarningSuppressed(WarningType.CLIP_SIZE, spread.getUuid());

    	// A checkbox doubles as the flag for whether its warning is shown: null means that warning
    	// is left out of the dialog.
    	JCheckBox timeWarningBox = timeWarningSuppressed ? null : new JCheckBox(DO_NOT_SHOW_WARNING_AGAIN);
    	// The max-quantity warning appears only when the clip size is blank and this spread has
    	// not suppressed it; e.g. with a filled clip size only the time warning can show.
    	JCheckBox algoWarningBox = algoWarningSuppressed ? null :
    		(isClipSizeBlank ? new JCheckBox(DO_NOT_SHOW_WARNING_AGAIN) : null);

        if (timeWarningBox == null && algoWarningBox == null) return true;

        JPanel display = buildDisplayOmitNull(timeWarningBox, algoWarningBox, spread);

        String title;

        // The title follows from which boxes exist; the case where both are null has already
        // returned, so the else branch means both are shown.
        if (timeWarningBox == null && algoWarningBox != null) {
        	title = ALGO_WARNING_TITLE;
        } else if (timeWarningBox != null && algoWarningBox == null) {
        	title = TIME_WARNING_TITLE;
        } else {
        	title = BOTH_WARNING_TITLE;
        }


        // Modal dialog; closing the window returns CLOSED_OPTION, which the final comparison
        // treats the same as Cancel.
        int response = JOptionPane.showConfirmDialog(parent, display,
                title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

        boolean throwEvent = false;

        // Ticked boxes are saved whatever the response, so cancelling with "Do not show again"
        // ticked still suppresses the warning next time.
        if (algoWarningBox != null) {
            if (algoWarningBox.isSelected())
                suppressWarning(WarningType.CLIP_SIZE, spread.getUuid());
        }

        if (timeWarningBox != null) {
            if (timeWarningBox.isSelected())
                suppressWarning(WarningType.START_END_TIMES, spread.getUuid());
        }


        return response == JOptionPane.OK_OPTION; //true iff the user clicked OK
    }


     /**
      * Plain acknowledgement dialog with no suppression check, so it appears on every call.
      */
     public static boolean handleYieldWarning(JComponent parent) {


        int response = JOptionPane.showConfirmDialog(parent, YIELD_WARNING_TEXT, "MLS Order",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

        return response == JOptionPane.OK_OPTION; //true iff they clicked ok
    }

    /**
     * Builds the warning panel for whichever boxes are non-null. The form alternates gap and
     * content rows, so content sits in even rows 2, 4, 6 and so on of column 2.
     */
    private static final JPanel buildDisplayOmitNull(JCheckBox timeWarningBox, JCheckBox algoWarningBox, MultiLegSpread spread) {

    	// handleWarning returns before calling this when both boxes are null, so this empty panel
    	// is only reached by other callers.
    	if (timeWarningBox == null && algoWarningBox == null) return new JPanel(); //empty panel

    	boolean isTwoWarnings = (timeWarningBox != null && algoWarningBox != null) ? true : false;

    	// Column 1 is a gap and column 2 holds all content. Two warnings need twelve rows
    	// (heading, two text/box pairs, reminder), while the single-warning form has ten rows and
    	// uses only content rows 2 to 8.
    	FormLayout layout = isTwoWarnings ?

				new FormLayout(
						new ColumnSpec[] {FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC},
						new RowSpec[] { FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC}) :

				new FormLayout(
						new ColumnSpec[] { FormFactory.RELATED_GAP_COLSPEC,FormFactory.DEFAULT_COLSPEC
						}, new RowSpec[] { FormFactory.RELATED_GAP_ROWSPEC,	FormFactory.DEFAULT_ROWSPEC,
                                                    FormFactory.RELATED_GAP_ROWSPEC,FormFactory.DEFAULT_ROWSPEC,
                                                    FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                                                    FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                                                    FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                                                                     })

        	;

        CellConstraints cc = new CellConstraints();

        JPanel display = new JPanel(layout);
        // Heading in row 2; e.g. a spread named ABC gives "Warning for ABC: " in h3.
        String label = Joiner.on("").join("<html><h3>Warning for ", spread.getName(), ": </h3></html>");
        display.add(new JLabel(label), cc.xy(2, 2));

        if (!isTwoWarnings) {

        	// Exactly one box is non-null here; its text label is chosen by the same null test, so
        	// text and box match.
        	JCheckBox checkBox = (timeWarningBox == null) ? algoWarningBox : timeWarningBox;

        	 JLabel warning = (timeWarningBox == null)
        			 ? new JLabel(ALGO_WARNING_TEXT)
				: new JLabel(TIME_WARNING_TEXT);

        	 display.add(warning, cc.xy(2,4));
        	 display.add(checkBox, cc.xy(2, 6));
        	 display.add(new JLabel(WARNING_REMINDER), cc.xy(2, 8));

        } else {
        	// With both warnings, time text and box come first in rows 4 and 6, then max-quantity
        	// text and box in rows 8 and 10, then the reminder in row 12.
        	display.add(new JLabel(TIME_WARNING_TEXT), cc.xy(2, 4));
        	display.add(timeWarningBox, cc.xy(2, 6));
        	display.add(new JLabel(ALGO_WARNING_TEXT), cc.xy(2, 8));
        	display.add(algoWarningBox, cc.xy(2,10));
        	display.add(new JLabel(WARNING_REMINDER), cc.xy(2,12));
        }



        return display;
    }


    /**
     * Looks up the SettingsData for the type, creating it if absent, and stores the current time
     * in milliseconds under id. It then saves through the master user. isWarningSuppressed checks
     * only that the key is present, not the timestamp.
     */
    public static void suppressWarning(WarningType type, String id) {

    	Log.put(null, 4L, "supressing " + type + " warning for: " + id);

    	DataSource userData = UserData.getMasterUser();

    	SettingsCollection sc = userData.getSettingsCollection(40);

    	SettingsData sd = sc.get(type.toString());

    	// The first suppression of a type creates its SettingsData in collection 40.
    	if (sd == null) sd = new SettingsData(40, type.toString());

    	//store the current time under this id
    	sd.putLong(id, System.currentTimeMillis());

    	UserData.getMasterUser().saveSetting(sd);
    }

    /**
     * True only when the type's SettingsData exists and holds any value under id; a type never
     * suppressed gives false.
     */
    public static boolean isWarningSuppressed(WarningType type, String id) {

    	DataSource userData = UserData.getMasterUser();

        SettingsCollection sc = userData.getSettingsCollection(40);

    	SettingsData sd = sc.get(type.toString());

    	if (sd == null) return false;

    	Properties properties = sd.getProperties();

    	// Properties.get returns the raw stored object, so any non-null value means the key is
    	// present.
    	Object value = properties.get(id);

    	return value != null;
    }

    /**
     * Deletes the whole SettingsData for the type instead of single keys, re-enabling the warning
     * for every spread at once; it does nothing when none is stored.
     */
    private static void clearAllSuppressionsFor(WarningType type) {

    	Log.put(null, 4L, "Clearing all warning supressions for " + type);

    	DataSource userData = UserData.getMasterUser();

    	SettingsCollection sc = userData.getSettingsCollection(40);

    	SettingsData sd = sc.get(type.toString());

    	if (sd != null)
    		UserData.getMasterUser().deleteSetting(sd);

    }



   }
