/*
 * Builds a preferences dialog with options, font and color tabs, seeded from a HazyView. The
 * constructor builds the tabs, copies the view's current settings into them, restores the last
 * selected tab and shows the dialog. Pressing a button records whether it was OK, saves the
 * selected tab and disposes the dialog. Callers then read the chosen values through the getters,
 * which query the panes.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.HazyLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class HazyOptionsDialog extends NDialog
        implements ActionListener
{
    private static ResourceHandler mainStringBundle;

    /**
     * Hazy text bundle, used for the tab names and title in the static block.
     */
    protected static final ResourceHandler theStringBundle = Resource.getResource(HazyLangBundle.class);

    private static final String OK_STRING;

    private static final String FONT_STRING;

    private static final String PREFS_TAB_STRING;
    private static final String DIALOG_TITLE;
    private static final String COLOR_TAB_STRING;


    private NTabbedPane tabbedPane =  new NTabbedPane ();

    /**
     * Static, so the last tab chosen in any instance is selected when the next dialog opens.
     */
    private static int selectedTab = 0;

    /**
     * Stays false unless the OK command arrives, so closing without a button also reads as cancel.
     */
    private boolean okButtonClicked = false;

    private NFontPane fontOptionsPane;
    private HazyColorOptionsView colorOptionsPane;
    private HazyOptionsPane optionsPane;

    final private HazyView parentView;
    private HazyColorProperties  colorProperties;

    /**
     * Loads the labels once when the class is first used; OK_STRING is also the command that
     * actionPerformed treats as OK.
     */
    static
    {   mainStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
        OK_STRING =  mainStringBundle.getString("OK_Str");
        FONT_STRING = mainStringBundle.getString("CFont_Font");
        PREFS_TAB_STRING=theStringBundle.getString("HazyPrefsTabString");
        DIALOG_TITLE=theStringBundle.getString("HazyPrefsTitle");
        COLOR_TAB_STRING=theStringBundle.getString("HazyColorTabString");
    }


    public HazyOptionsDialog(Container parent, HazyView parentView)
    {

        // The title comes from the static block, which has run before any instance is built.
        super(parent, DIALOG_TITLE, true);

        this.parentView = parentView;
        // Panes are created here, so it must run before initDefaultValues fills them and before
        // the tab is selected.
        initComponents();
        initDefaultValues();
        tabbedPane.setSelectedIndex(selectedTab);
        // Showing the dialog is the last step, after all panes are built and filled.
        setVisible(true);
    }

    public void initComponents()
    {
        loadDefaults();

        optionsPane = new HazyOptionsPane();
        tabbedPane.add(PREFS_TAB_STRING, optionsPane);

        // Font Pane
        fontOptionsPane = new NFontPane( parentView.getFont());
        tabbedPane.add(FONT_STRING, fontOptionsPane);

        // The view's color properties go to the color tab; getColorProperties later reads the
        // edited values back from that tab.
        colorProperties =parentView.getColorProperties();
        colorOptionsPane = new HazyColorOptionsView(this,colorProperties);
        tabbedPane.add(COLOR_TAB_STRING, colorOptionsPane);

        JPanel infoPanel = new JPanel(new BorderLayout());
        infoPanel.add(tabbedPane, BorderLayout.CENTER);
        infoPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        JPanel buttonPanel = createOkCancelButtonPanel(this, this );

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(infoPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setResizable(false);
        pack();
        // Adds 40 pixels to each packed dimension; for example a packed 400 by 300 dialog becomes
        // 440 by 340.
        Dimension dim=getSize();
        dim.width+=40;
        dim.height+=40;
        setSize(dim.width,dim.height);
        setDefaultLocation( parentView );
        tabbedPane.setChildrenOpaque( false );
    }

    private void initDefaultValues()
    {
        optionsPane.setShowTradeable( parentView.getShowTradeableData() );
        optionsPane.setTradeableType( parentView.getSourceType() );
        optionsPane.setShowHazy( parentView.getShowHazyData() );
        optionsPane.setMaxAccounts( parentView.getMaxRows() );
    }


    /**
     * Returns a cloned set of defaults, or null if loading throws an Exception, fails class
     * initialization or a class is missing; the last case prints nothing.
     */
    protected OrderEntryDefaults loadDefaults()
    {
        OrderEntryDefaults defaults = null;
        try
        {
            defaults = OESettingsData.getClonedDefaults();
        }
        catch (Exception e)
        {
            StringOut.println( "services null, defaults null");
        }
        catch (ExceptionInInitializerError eiie)
        {
            StringOut.println( "services null, defaults null");
        }
        catch (NoClassDefFoundError ncdfe)
        {
        }
        return defaults;
    }

    public  HazyColorProperties getColorProperties()
    {
        return colorOptionsPane.getColorProperties();
    }
  

    /**
     * ActionListener implementation
     */
    public void actionPerformed(ActionEvent ae)
    {
          String command = ae.getActionCommand();
          // Any command other than OK_STRING, such as cancel, counts as not OK.
          if (OK_STRING.equals(command))
          {
              okButtonClicked = true;
          }
          else
          {
              okButtonClicked = false;
          }
          // Saved whether OK or cancel was pressed.
          selectedTab = tabbedPane.getSelectedIndex();
          dispose();
    } // actionPerformed


    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

    /**
     * Reads the font pane, so the result reflects the user's selection whether or not OK was
     * pressed.
     */
    public Font getFont()
    {
        return fontOptionsPane.getSelectedFont();
    }

    public boolean getShowHazyData()
    {
        return optionsPane.getShowHazy();
    }

    public boolean getShowTradeableData()
    {
        return optionsPane.getShowTradeable();
    }

    public int getTradeableType()
    {
        return optionsPane.getTradeableType();
    }

    public int getMaxAccounts()
    {
        return optionsPane.getMaxAccounts();
    }
}
