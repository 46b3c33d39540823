/*
 * Shows one AutoExportPanel for each auto export settings entry in the order entry defaults, with
 * a combo box choosing which panel is visible. The panels are built once in initComponents and
 * stacked in a CardLayout under each settings id. They are also kept in panelMap under the same
 * id, so callers can reach every panel, not only the visible one.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

public class AutoExportPrefsView extends View implements ItemListener
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String TAB_TITLE_STRING = theStringBundle.getString("AEAccount_AutoExportTabTitle");

    protected NJComboBox tabComboBox;
    protected JPanel cardPanel;
    protected OrderEntryDefaults defaults;
    /**
     * Keyed by settings id; if an id repeats, only the last panel built for it stays in the map.
     */
    protected HashMap<String, AutoExportPanel> panelMap;

    public AutoExportPrefsView( OrderEntryDefaults defaults )
    {
        super();
        this.defaults = defaults;
        panelMap = new HashMap<String, AutoExportPanel>();
        initComponents();
    }

    public void initComponents()
    {
        AutoExportSettings setting;
        List<AutoExportSettings> list = defaults.getAutoExportSettings();
        // The combo holds the settings objects themselves, so the default renderer shows each
        // one's toString text.
        tabComboBox = new NJComboBox<>( new Vector( list ) );
        tabComboBox.addItemListener( this );
        cardPanel = new JPanel();
        CardLayout layout = new CardLayout();
        cardPanel.setLayout( layout );

        // One card per settings entry, keyed by the settings id
        Iterator i = list.iterator();
        AutoExportPanel accountAutoExportPanel;
        String id;
        while( i.hasNext() )
        {
            setting = (AutoExportSettings) i.next();
            accountAutoExportPanel = new AutoExportPanel(setting);
            id = setting.getId();
            // CardLayout first shows the first card added.
            cardPanel.add( accountAutoExportPanel, id );
            panelMap.put( id, accountAutoExportPanel );
        }

        CellConstraints cell = new CellConstraints();
        setLayout( new FormLayout("5dlu, fill:default:grow, 5dlu", "10dlu, default, 10dlu, fill:default:grow, 5dlu") );

        add( tabComboBox, cell.xy( 2, 2, "C,C" ) );
        add( cardPanel, cell.xy( 2, 4 ) );

        View.changeFontStatic(this, LAFSettings.getDialogFont());
        
        setComponentNames();
    }
    
    
    private void setComponentNames()
    {
        tabComboBox.setName("auto.export.prefs.combo.tab");
    }
    

    /**
     * Returns the localized tab title instead of the component name.
     */
    @Override
    public String getName()
    {
        return ( TAB_TITLE_STRING );
    }

    /**
     * A combo change fires DESELECTED for the old item and SELECTED for the new one. Both events
     * call show, and the later one leaves the new item's card visible. The item is cast directly,
     * so the combo must hold only AutoExportSettings.
     */
    @Override
    public void itemStateChanged( ItemEvent e )
    {
        AutoExportSettings autoExportSettings;

        autoExportSettings = (com.rentazo.fa.data.oe.settings.AutoExportSettings) e.getItem();

        CardLayout cl = (CardLayout) (cardPanel.getLayout() );
        cl.show( cardPanel, autoExportSettings.getId() );
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, AutoExportPanel> getPanelMap()
    {
        return panelMap;
    }
}
