/*
 * Builds the tabbed preferences editor for the market-maker view from one MMViewOptions object,
 * seeding each tab's sub-pane from that object's current values. Which tabs appear depends on
 * isOptionsView and on two user feature flags, so tab indices are not fixed.
 * setViewOptionsToSettings copies the sub-panes' edited values back into an options object. The
 * colour-scheme editors push live previews to the parent view, which revert undoes on cancel.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.MMOptionsParentPaneBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Handles the big tabbed pane for the options screen
 */
public class MMOptionsParentPane extends JComponent
{
    protected static final ResourceHandler theStringBundle = Resource.getResource(MMOptionsParentPaneBundle.class);

    private static final String OPTIONS_STRING = theStringBundle.getString("MMOPP_Options");
    private static final String COLOR_STRING = theStringBundle.getString("MMOPP_Color");
    private static final String FONT_STRING = theStringBundle.getString("MMOPP_Font");
    private static final String SPINNER_STRING = theStringBundle.getString("MMOPP_Spinner");

    private static final String IOI_STRING = theStringBundle.getString("MMOPP_IOI");

    /**
     * Owned here and handed out through getTabbedPane so the hosting dialog can remember and
     * restore the selected tab.
     */
    private NTabbedPane tabbedPane = new NTabbedPane();
    private MMOptionsPane optionsPane;
    private MMColorOptionsPane colorOptionsPane;
    private FontOptionsTab fontOptionsTab;
    private ColorSchemeTab colorSchemeTab;
    private MMOptionsSpinnerPane optionsSpinnerPane;
    private MMIOIPane ioiPane;
    private MMActionsOptionPane  actionsOptionsPane;
    /**
     * Read later by the colour-scheme preview listeners when a scheme changes, and used once to
     * decide the actions pane's second constructor argument.
     */
    private MMViewContainer parentView;
    private boolean isOptionsView = false;

    public MMOptionsParentPane(MMViewOptions options, boolean isOptionsView, MMView mmView)
    {
        parentView = mmView.getParentView();
        // Must be assigned before FontOptionsTab is built below, because that inner class reads
        // isOptionsView in its constructor to decide between one font pane and three.
        this.isOptionsView = isOptionsView;
        setLayout(new BorderLayout());

        optionsPane = new MMOptionsPane(this, options);
        colorOptionsPane = new MMColorOptionsPane(options, mmView);
        fontOptionsTab = new FontOptionsTab(options);

        // In the options view colorSchemeTab stays null; saveTo and revert rely on that null or on
        // the same flag.
        if (!isOptionsView) {
        	colorSchemeTab = new ColorSchemeTab(options);
        }

        optionsSpinnerPane = new MMOptionsSpinnerPane(options.getSpinnerOptions(), options.getSpinnerKeyFontSize());
        // The IOI and actions panes are always constructed and always saved in
        // setViewOptionsToSettings, even when feature flags below keep their tabs hidden.
        ioiPane = new MMIOIPane(options.getIOIOptions(), mmView);
        actionsOptionsPane = new MMActionsOptionPane(options, (parentView instanceof OEMMParentView));

        // add the scroll pane for the top pane first
        JScrollPane scrollPane = new JScrollPane(optionsPane);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        // Tab order sets the indices used by setSelectedTab: without the options view and with
        // both flags on, Options is 0, Font 1, Color 2, scheme 3, Spinner 4, IOI 5, actions 6; in
        // the options view Spinner drops to 3 and IOI to 4.
        tabbedPane.add(OPTIONS_STRING, scrollPane);

        scrollPane = new JScrollPane(fontOptionsTab);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPane.add(FONT_STRING, scrollPane);

        // add the scroll pane for color
        scrollPane = new JScrollPane(colorOptionsPane);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPane.add(COLOR_STRING, scrollPane);

        if (!isOptionsView)
        {
	        // add the unified color-scheme editor component
	        scrollPane = new JScrollPane(colorSchemeTab);
	        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
	        tabbedPane.add(ColorSchemePane.getTitle(), scrollPane);
        }

        // add the scroll pane for spinner settings
        scrollPane = new JScrollPane(optionsSpinnerPane);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPane.add(SPINNER_STRING, scrollPane);

        if (UserData.getMasterUser().isFeatureEnabled(51))
        {
	        // add the scroll pane for IOI settings
	        scrollPane = new JScrollPane(ioiPane);
	        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
	        tabbedPane.add(IOI_STRING, scrollPane);
        }

        // the actions tab is not shown in the options view
        if ( (!isOptionsView) &&
             UserData.getMasterUser().isFeatureEnabled(18))
        {
	        scrollPane = new JScrollPane(actionsOptionsPane);
	        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
	        tabbedPane.add(actionsOptionsPane.getTitle(), scrollPane);
        }

        
        tabbedPane.setChildrenOpaque(false);
        this.add(tabbedPane, BorderLayout.CENTER);

        // Runs last so that every tab added above is already a child of this component when the
        // dialog font is applied.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    /**
     * The index is positional, so a value saved while one set of tabs was shown can select a
     * different tab when the flags or view mode differ.
     */
    public void setSelectedTab(int selectedTab)
    {
        tabbedPane.setSelectedIndex(selectedTab);
    }

    /**
     * this method is here so that OptionsDialog can check whether the
     * atBest changed.
     *
     * @return whether the options pane's atBest setting changed
     */
    public boolean getAtBestChanged()
    {
        return optionsPane.getAtBestChanged();
    }

    /**
     * this causes the MMViewOptions object to pull the currently displayed
     * settings out of all the components of this panel and attach them to the
     * given MMViewOptions object.
     *
     * @param viewOptions a MMViewOptions object
     */
    public void setViewOptionsToSettings(MMViewOptions viewOptions)
    {
    	// pull all the values out of each of the visible components that comprise
        // this panel.
        optionsPane.setViewOptionsToSettings(viewOptions);
        colorOptionsPane.saveTo(viewOptions);
        fontOptionsTab.saveTo(viewOptions);
        // Null in the options view, where the scheme tab was never created, so the colour schemes
        // in viewOptions are left as they were.
        if (colorSchemeTab != null) {
        	colorSchemeTab.saveTo(viewOptions);
        }
        actionsOptionsPane.saveTo(viewOptions);

        // push spinner settings to the given options object
        optionsSpinnerPane.setViewOptionsToSettings(viewOptions.getSpinnerOptions());
        // The spinner key font size lives on viewOptions itself rather than in the spinner options
        // object, so it is copied separately.
        viewOptions.setSpinnerKeyFontSize(optionsSpinnerPane.getFontSize());

        ioiPane.setViewOptionsToSettings(viewOptions.getIOIOptions());
    }

    private class ColorSchemeTab extends JPanel {
    	private ColorSchemePane colorSchemePaneQQ;
    	private ColorSchemePane colorSchemePaneTicker;

    	/**
    	 * Color-scheme editors for the quick quote and the ticker; changes are previewed
    	 * on the parent view as they are made.
    	 */
        public ColorSchemeTab(MMViewOptions options) {
        	// Three columns and three rows with 5px margins; the content goes in the centre cell
        	// "2,2".
        	super(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px" ));

    		colorSchemePaneQQ = new ColorSchemePane(options.getColorSchemeQQ(), new ColorSchemePreviewListener() {
				public void colorSchemeChanged(ColorScheme scheme) {
					// Previews only reach a parent that is an MMParentView; for other containers
					// edits take effect only when saveTo is called after OK.
					if (parentView instanceof MMParentView) {
						((MMParentView)parentView).setCurrentColorSchemeQQ(scheme);
					}
				}
    		});
        	colorSchemePaneTicker = new ColorSchemePane(options.getColorSchemeTicker(), new ColorSchemePreviewListener() {
				public void colorSchemeChanged(ColorScheme scheme) {
					if (parentView instanceof MMParentView) {
						((MMParentView)parentView).setCurrentColorSchemeTicker(scheme);
					}
				}
    		});

            NTabbedPane tabPane = new NTabbedPane();
            tabPane.add("Quick Quote", colorSchemePaneQQ);
            tabPane.add("Ticker", colorSchemePaneTicker);
            add(tabPane, "2,2");
        }


        public void saveTo(MMViewOptions options) {
        	options.setColorSchemeQQ(colorSchemePaneQQ.getSelectedColorScheme());
        	options.setColorSchemeTicker(colorSchemePaneTicker.getSelectedColorScheme());
        }

        /**
         * Each pane is reverted and then cleaned up, so a cancelled dialog leaves the parent view
         * showing its original schemes again.
         */
        public void revert() {
            colorSchemePaneQQ.revert();
            colorSchemePaneQQ.cleanup();

            colorSchemePaneTicker.revert();
            colorSchemePaneTicker.cleanup();
        }
    }


    private class FontOptionsTab extends JPanel {
        private NFontPane fontOptionsPaneMontage = null;
        private NFontPane fontOptionsPaneQQ = null;
    	private NFontPane fontOptionsPaneTicker = null;

        public FontOptionsTab(MMViewOptions options) {
        	super(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px" ));

            fontOptionsPaneMontage = new NFontPane(options.getViewFontMontage());

        	if (!isOptionsView)
        	{
	            fontOptionsPaneQQ = new NFontPane(options.getViewFontQQ());
	            fontOptionsPaneTicker = new NFontPane(options.getViewFontTicker());

	            NTabbedPane tabPane = new NTabbedPane();
	            tabPane.add("Level II", fontOptionsPaneMontage);
	            tabPane.add("Quick Quote", fontOptionsPaneQQ);
	            tabPane.add("Ticker", fontOptionsPaneTicker);
	            add(tabPane, "2,2");
        	}
        	else
        	{
        		// The options view replaces the margin layout with a single cell and shows the
        		// montage font pane directly, without inner tabs.
        		setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
        		add(fontOptionsPaneMontage, "1,1");
        	}
        }


        public void saveTo(MMViewOptions options) {
            // The QQ and ticker panes are null in the options view, so those fonts keep their
            // existing values there.
            if (fontOptionsPaneMontage != null) {
            	options.setViewFontMontage(fontOptionsPaneMontage.getSelectedFont());
            }

            if (fontOptionsPaneQQ != null) {
            	options.setViewFontQQ(fontOptionsPaneQQ.getSelectedFont());
            }

            if (fontOptionsPaneTicker != null) {
            	options.setViewFontTicker(fontOptionsPaneTicker.getSelectedFont());
            }
        }
    }

    /**
    *
    * @return the tabbedPane
    */
   public NTabbedPane getTabbedPane()
   {
       return tabbedPane;
   }
   

    public void revert()
    {
    	// Uses the same flag that controlled creation of colorSchemeTab, so the call never reaches
    	// a null tab.
    	if (!isOptionsView) {
    		colorSchemeTab.revert();
    	}
    }

}
