/*
 * Builds and shows a tabbed options dialog with general options, Greek options, font and colour
 * scheme panes, each seeded from a constructor argument. The constructor does all the layout and
 * ends by making the dialog visible, so with modal set the caller resumes only after OK or Cancel
 * has disposed it. actionPerformed records which button closed the dialog, and on cancel tells the
 * colour scheme pane to revert. The getters then read the current values from the panes, so
 * callers should check getOkButtonClicked before using them.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.fa.data.oc.OCGreekOptions;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class OCOptionsDialog extends NDialog implements ActionListener {
	
	/**
	 * Localised strings come from this bundle, and the constants below are looked up once, when
	 * the class loads.
	 */
	protected static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", 
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String OK_STRING = mainStringBundle.getString( "OK_Str" );
    protected static final String CANCEL_STRING = mainStringBundle.getString( "Cancel_Str" );
    protected static final String TITLE = mainStringBundle.getString("CFont_Title");
    private static final String FONT_STRING = mainStringBundle.getString("CFont_Font");
    private static final String OPTIONS_STRING = mainStringBundle.getString("OCOOptionsString");
    private static final String OPTIONS_TAB_STRING = mainStringBundle.getString("OCOOptionsTabString");
    private static final String GREEK_TAB_STRING = mainStringBundle.getString("OCOOptionsGreekString");
    
    /**
     * Stays false unless the OK button's action sets it.
     */
    protected boolean okButtonClicked = false;

    protected NFontPane fontOptionsPane;
    protected ColorSchemePane colorSchemePane;
    protected OCOptionsPane optionsPane;
    protected OCGreekOptionsPane greekOptionsPane;

    public OCOptionsDialog( Container frame, boolean modal, Font inFont,
    						ColorScheme inColorScheme, ColorSchemePreviewListener inColorSchemePreviewListener, 
    						GeneralOptionPreferences generalOptionPreferences, OCGreekOptions greekOptions) {

        super( frame, OPTIONS_STRING, modal );
        this.getContentPane().setLayout(new BorderLayout());
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());
        
        JButton okButton = new JButton( OK_STRING );
        JButton cancelButton = new JButton( CANCEL_STRING );

        okButton.addActionListener( this );
        cancelButton.addActionListener( this );

        // The names give the buttons a fixed identifier, unlike their localised labels.
        okButton.setName("button.ok");
        cancelButton.setName("button.cancel");
        
        List<JButton> buttonList = new ArrayList<>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        optionsPane = new OCOptionsPane(generalOptionPreferences);
        greekOptionsPane = new OCGreekOptionsPane(greekOptions);
        fontOptionsPane = new NFontPane( inFont );

        colorSchemePane = new ColorSchemePane( inColorScheme, inColorSchemePreviewListener );
        
        // The preferred size is the widest and tallest tab content plus padding of 20 wide and 40
        // high passed through ScaleUtil.deriveSize, used only where it exceeds the default. With
        // tabs of 300x200 and 250x350 and padding left at 20 and 40, the maximum is 300x350 and
        // the padded size is 320x390; against a default of 330x380 the result is 330x390.
        NTabbedPane tabbedPane = new NTabbedPane()
        {
            @Override
            public Dimension getPreferredSize() 
            {
                Dimension pref = super.getPreferredSize();
                int maxWidth = 0;
                int maxHeight = 0;
                for (int i = 0; i < getTabCount(); ++i) {
                    Component comp = getComponentAt(i);
                    Dimension compPref = comp.getPreferredSize();
                    if (compPref.width > maxWidth) {
                        maxWidth = compPref.width;
                    }
                    if (compPref.height > maxHeight) {
                        maxHeight = compPref.height;
                    }
                }
                maxWidth += ScaleUtil.deriveSize(20);
                maxHeight += ScaleUtil.deriveSize(40);
                if (maxWidth > pref.width) { 
                    pref.width = maxWidth;
                }
                if (maxHeight > pref.height) { 
                    pref.height = maxHeight;
                }
                
           	return pref;
            }
        };
        // The first two tabs are wrapped in scroll panes, so getComponentAt measures the scroll
        // pane rather than the inner pane; the font and colour panes are added directly.
        tabbedPane.add(OPTIONS_TAB_STRING, new JScrollPane(optionsPane));
        tabbedPane.add(GREEK_TAB_STRING, new JScrollPane(greekOptionsPane));
        tabbedPane.add(FONT_STRING, fontOptionsPane);
        tabbedPane.add(ColorSchemePane.getTitle(), colorSchemePane);
        
        infoPanel.add(tabbedPane, BorderLayout.CENTER);     
        infoPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
        
        this.getContentPane().add(infoPanel, BorderLayout.CENTER);
        // The dialog font is applied to the whole panel before pack, so the sizes pack computes
        // reflect that font.
        View.changeFontStatic(infoPanel,LAFSettings.getDialogFont());
        pack(); 
        // Visibility comes last, after packing, positioning and key bindings, because for a modal
        // dialog setVisible blocks until the dialog closes.
        setDefaultLocation( frame );
        setResizable( true );
        installKeyboardActions( okButton, cancelButton );
        setVisible( true );
    }


    /** Check the name of the action - if OK then okClicked, otherwise revert the color scheme; dispose the dialog in either case*/
    @Override
    public void actionPerformed( java.awt.event.ActionEvent ae ) {

        String command = ae.getActionCommand();

        // A JButton without an explicit action command reports its label, so the OK button fires
        // OK_STRING; any other command is treated as cancel.
        if ( OK_STRING.equals( command ) ) {
            okButtonClicked = true;
        }
        else {
            // cancel command
            colorSchemePane.revert();
            okButtonClicked = false;
        }
        // Disposing in both branches ends the blocking setVisible call in the constructor and
        // returns control to the caller.
        dispose();
    }

    /**
     * Returns true if the Ok button was clicked to cause dispose, false if
     * Cancel was clicked.
     */
    public boolean getOkButtonClicked() {
        // Reflects only the last button pressed; it is false if the dialog closed without the OK
        // action running.
        return okButtonClicked;
    }

    /** return the font determined by the fontChooser*/
    public java.awt.Font getSelectedFont() {
        return fontOptionsPane.getSelectedFont();
    }

    /**
     * Returns the ColorScheme selected.
     */
    public com.rentazo.fa.view.ColorScheme getColorScheme() {
        return colorSchemePane.getSelectedColorScheme();
    }

    /**
     * Returns the pane's current values whether or not OK was clicked.
     */
    public OCGreekOptions getGreekOptions() {
    	return greekOptionsPane.getPanelOptions();
    }
    
    public GeneralOptionPreferences getGeneralOptionPreferences() {
    	return optionsPane.getGeneralOptionPreferences();
    }
    
}
