/*
 * Shows a modal, tabbed dialog for the alert view's preferences: general, font, color scheme,
 * alert scheme and groups. The constructor builds the panes, loads the alert scheme preferences
 * and shows the dialog; because the dialog is modal, setVisible(true) blocks until it is disposed.
 * OK copies the font, the color scheme name and the high and low last settings into the shared
 * AlertOptions, persists them, saves the group changes and disposes. Cancel or closing the window
 * disposes with doingCancel still true, which reverts the previewed color scheme, and an
 * AtomicBoolean makes the cleanup in dispose run once.
 */
package com.rentazo.fa.view.alert;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertOptions;
import com.rentazo.fa.data.alert.log.AlertLogCollection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.orders.AlertContextPanel;
import com.rentazo.fa.view.alert.orders.AlertGeneralPrefsPanel;
import com.rentazo.fa.view.alert.scheme.AlertSchemePanel;
import com.rentazo.fa.view.alert.scheme.AlertSchemePrefs;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * This class allows the user to enter the preferences for the alert view
 * (general, font, color scheme, alert scheme and groups).
 */
public class AlertPreferencesDialog extends NDialog {

	/**
	 * Declared above the label constants because static initializers run in textual order and each
	 * label reads from this bundle.
	 */
	private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );	

	private static final String OK_STRING = theStringBundle.getString( "OK_Str" );

	private static final String CANCEL_STRING = theStringBundle.getString( "Cancel_Str" );
	private static final String TITLE_STRING = theStringBundle.getString( "AOD_Title" );
    private static final String FONT_TITLE_STRING = theStringBundle.getString( "CFont_Font" );

	/**
	 * CellConstraints object
	 */
	private CellConstraints cell = new CellConstraints();

    private AlertGeneralPrefsPanel generalPrefsPanel;
    private NFontPane fontOptionsPane;
    private ColorSchemePane colorSchemePane;
    private AlertSchemePrefs alertSchemePrefs;
    private AlertContextPanel alertContextPanel;

	private JButton okButton;
	private JButton cancelButton;
    /**
     * Set by the first dispose call only, so later calls, for example from DISPOSE_ON_CLOSE after
     * doOK, skip the cleanup.
     */
    private AtomicBoolean disposed = new AtomicBoolean( false );
    private AlertMainView alertMainView = null;
    /**
     * Starts true so any dispose that did not come through doOK, including the window's close
     * button, is treated as a cancel.
     */
    private boolean doingCancel = true;

	/**
	 * Constructs an AlertPreferencesDialog and shows it
	 *
     * @param frame the frame hosting the dialog
     * @param alertMainView the alertMainView to edit properties of.
	 */
    public AlertPreferencesDialog( final Container frame, final AlertMainView alertMainView ) {

		// The third argument makes the dialog modal.
		super( frame, TITLE_STRING, true );
        this.alertMainView = alertMainView;
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

        // The main view doubles as the color preview listener, so picking a scheme previews it
        // live on the view; that preview is what dispose reverts on cancel.
        initComponents( alertMainView.getTableFont(), alertMainView.getCurrentColorScheme(), alertMainView );
		// Runs after initComponents because alertSchemePrefs is created there.
		loadOptions();

		pack();
		setDefaultLocation( frame );
		setResizable( true );
		// Because the dialog is modal, this call returns only after OK, Cancel or a window close
		// has disposed the dialog.
		setVisible( true );
	}

	/**
	 * Loads the alert scheme preferences
	 */
	private void loadOptions() {        
        if( alertSchemePrefs != null ) {
            alertSchemePrefs.loadPrefs();
        }
	}

	/**
	 * Method to initialize all of the components
	 *
     * @param inFont       current application font
     * @param inColorScheme current application color scheme
     * @param colorPreviewListener listener notified of color scheme previews
	 */
    private void initComponents( final Font inFont, final ColorScheme inColorScheme, final ColorSchemePreviewListener colorPreviewListener ) {

		okButton = new JButton( OK_STRING );
		cancelButton = new JButton( CANCEL_STRING );

		final List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add( okButton );
		buttonList.add( cancelButton );
		final JPanel buttonPanel = createButtonPanel( buttonList );

		installKeyboardActions( okButton, cancelButton );

        okButton.addActionListener( ev -> doOK() );

        cancelButton.addActionListener( ev -> doCancel() );

		/*
		 * Preference panels
		 */
        generalPrefsPanel = new AlertGeneralPrefsPanel();
        fontOptionsPane = new NFontPane( inFont );
        colorSchemePane = new ColorSchemePane( inColorScheme, colorPreviewListener );
        alertSchemePrefs = new AlertSchemePrefs();
        alertContextPanel = new AlertContextPanel();

		final NTabbedPane tabbedPane = new NTabbedPane();

        tabbedPane.add( generalPrefsPanel.getTitle(), generalPrefsPanel );
        tabbedPane.add( FONT_TITLE_STRING, fontOptionsPane );
        tabbedPane.add( ColorSchemePane.getTitle(), colorSchemePane );
        tabbedPane.add( AlertSchemePanel.getTitle(), alertSchemePrefs );
        tabbedPane.add( "Groups", alertContextPanel );

		tabbedPane.setChildrenOpaque( false );
		// A single growing fill cell, so the tabbed pane takes all the space the dialog gives it.
		final JPanel mainPanel = new JPanel( new FormLayout( "fill:default:grow", "fill:default:grow" ) );
		mainPanel.add( tabbedPane, cell.xy( 1, 1 ) );
		mainPanel.setBorder( ViewDefaults.getTabbedPaneInsetsBorder() );

		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( mainPanel, BorderLayout.CENTER );
		getContentPane().add( buttonPanel, BorderLayout.SOUTH );

		// Applied last, so the dialog font reaches every pane and button added above.
		View.changeFontStatic( getContentPane(), LAFSettings.getDialogFont() );
	}

	/**
	 * Saves the options
	 */
	private void saveOptions() {
        // Save the font changes not yet committed
        final Font font = fontOptionsPane.getSelectedFont();
        AlertOptions.instance().setAlertViewFont( font );

        // Save the color scheme change
        final ColorScheme colorScheme = colorSchemePane.getSelectedColorScheme();
        // The scheme is stored by its title, not as an object.
        AlertOptions.instance().setColorSchemeName( colorScheme.getTitle() );

        AlertOptions.instance().setLastForBasicHigh( generalPrefsPanel.getHighAlertLast() );
        AlertOptions.instance().setLastForBasicLow( generalPrefsPanel.getLowAlertLast() );
		
		// Runs after every setter above, so one write persists all four changed values.
		AlertOptions.instance().saveOptions();
        
        // Group changes are saved through their own panel, not through AlertOptions.
        alertContextPanel.saveChanges();
	}

    private void doOK() {
        saveOptions();
        // The flag is cleared only after the save, so dispose keeps the chosen scheme instead of
        // reverting it.
        doingCancel = false;
        dispose();
    }

    private void doCancel() {
        doingCancel = true;
        dispose();
    }

	/**
	 * Overriden dispose() method
	 */
	@Override
	public void dispose() {

        // Sits outside the once-only guard, but after the first dispose the pane is null, so the
        // revert happens at most once.
        if( doingCancel && colorSchemePane != null ) {
            colorSchemePane.revert();
        }

        if( disposed.compareAndSet( false, true ) ) {

            if( fontOptionsPane != null ) {
                fontOptionsPane.dispose();
            }
            if( colorSchemePane != null ) {
                colorSchemePane.cleanup();
            }
            if( alertSchemePrefs != null ) {
                alertSchemePrefs.cleanup();
            }

			// Clearing the references makes the null checks above skip work on any later dispose
			// call.
			fontOptionsPane = null;
            colorSchemePane = null;
            alertSchemePrefs = null;

            alertContextPanel.cleanup();

			super.dispose();
		}
	}
    /**
     * Reports whether the given columns differ from the collection's current columns, ignoring
     * order: sizes 3 and 2 give true at once; current [B, A] against new [A, B] both sort to [A,
     * B], compare equal and give false.
     */
    public boolean isNewSet( final List<AlertField> newFields ) {
        final List<AlertField> currentFields = AlertLogCollection.instance().getColumns();

        // test for identical fields
        if( currentFields.size() != newFields.size() ) return true;

        // The elements are copied into arrays so sorting reorders only these copies, never the
        // caller's list or the collection's column list.
        final AlertField[] currentArray = new AlertField[currentFields.size()];
        final AlertField[] newArray = new AlertField[newFields.size()];

        for( int i = 0; i < currentFields.size(); i++ ) {
            final AlertField field = currentFields.get( i );
            currentArray[i] = field;
        }
        for( int i = 0; i < newFields.size(); i++ ) {
            final AlertField field = newFields.get( i );
            newArray[i] = field;
        }

        final List<AlertField> currentList = Arrays.asList( currentArray );
        final List<AlertField> newList = Arrays.asList( newArray );

        // compare ignoring column order
        Collections.sort( currentList );
        Collections.sort( newList );

        return !currentList.equals( newList );
    }

}
