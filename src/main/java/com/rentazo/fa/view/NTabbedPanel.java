/*
 * Gives the InfoNode TabbedPanel a JTabbedPane-like API: index, title and component lookups,
 * selection by index or component, placement constants and layout policy. Each tab created here is
 * a TitledTab whose properties inherit from one per-panel TitledTabProperties, which in turn
 * inherits from a shaped-gradient docking theme chosen in the constructor. The title and point
 * lookups consider only TitledTab instances; index and component lookups work on any tab. Tabs
 * added with a close button show it in the highlighted state, and clicking it removes the tab,
 * disposing OEMasterView content first.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.tabbedpanel.Tab;
import net.infonode.tabbedpanel.TabLayoutPolicy;
import net.infonode.tabbedpanel.TabbedPanel;
import net.infonode.tabbedpanel.titledtab.TitledTab;
import net.infonode.tabbedpanel.titledtab.TitledTabProperties;
import net.infonode.util.Direction;

/**
 * TabbedPanel wrapper with titled tabs and optional close buttons
 */

public class NTabbedPanel extends TabbedPanel
{

    /**
     * tab close caption
     */
    public static final String CLOSE_TAB_STR = OrderEntryStrings.resourceHandler.getString("close.tab");

    private static String folder = Util.getImageResourceFolder();
    /**
     * Loaded once when the class initialises and shared by every close button.
     */
    private static final Icon closeImage = ViewDefaults.getRedXXSmall();

    /**
     * These equal SwingConstants TOP=1, LEFT=2, BOTTOM=3 and RIGHT=4, the values setTabPlacement
     * switches on.
     */
    public static int TOP           = SwingConstants.TOP;
    public static int BOTTOM        = SwingConstants.BOTTOM;
    public static int LEFT          = SwingConstants.LEFT;
    public static int RIGHT         = SwingConstants.RIGHT;
    
    
    /**
     * Each tab built here adds this object as a super object, so changes made to it later reach
     * every tab of this panel.
     */
    private TitledTabProperties titledTabProperties;
    
    
    public NTabbedPanel()
    {
        this(true);
    }
    
    
    /**
     * rounded chooses between the theme's default constructor and one given 0f, 0f. Only the
     * theme's tab window properties are used, as parents for this panel and its tab properties.
     */
    public NTabbedPanel(boolean rounded)
    {
        titledTabProperties = TitledTabProperties.getDefaultProperties();
        NShapedGradientDockingTheme theme; 
        theme = new NShapedGradientDockingTheme();
        if(!rounded)
        {
             theme = new NShapedGradientDockingTheme(0f, 0f);
        }
        RootWindowProperties rwp = theme.getRootWindowProperties();
        this.getProperties().addSuperObject(rwp.getTabWindowProperties().getTabbedPanelProperties());
        titledTabProperties.addSuperObject(rwp.getTabWindowProperties().getTabProperties().getTitledTabProperties());
        // The focus marker is turned off, and a 3-pixel gap separates a tab's icon from its text.
        titledTabProperties.setFocusMarkerEnabled(false);
        
        titledTabProperties.getNormalProperties().setIconTextGap(3);
        
    }


    /**
     * Casting makes the call resolve to add(JComponent), so a JComponent gets a tab titled with
     * its name. Anything else is logged and not added, but is still returned.
     */
    public Component add ( Component comp )
    {
        if(comp instanceof JComponent)
        {
            JComponent comp1 = (JComponent) comp;
            this.add(comp1);
        }
        else
        {
            StringOut.stackTrace("Can add component to tab must have a JComponent");
        }
        return comp;
    }

    /**
     * The tab title is the component's name, which may be null.
     */
    public Component add ( JComponent comp )
    {
        TitledTab tab;
        tab = new TitledTab(comp.getName(),null,comp,null);
        tab.getProperties().addSuperObject(titledTabProperties);
        super.addTab(tab);
        return comp;
    }

    public Component add ( String title, Component comp )
    {
        if(comp instanceof JComponent)
        {
            JComponent comp1 = (JComponent) comp;
            this.addTab(title, comp1);
        }
        else
        {
            StringOut.stackTrace("Can add component to tab must have a JComponent");
        }
        return comp;
    }

    public void addTab ( String title, JComponent comp )
    {
        TitledTab tab;
        tab = new TitledTab(title,null,comp,null);
        tab.getProperties().addSuperObject(titledTabProperties);
        super.addTab(tab);
    }

    public void addTab ( String title, JComponent comp, BufferedImage image )
    {
        TitledTab tab;
        tab = new TitledTab(title,null,comp,null);
        tab.getProperties().addSuperObject(titledTabProperties);
        tab.setIcon(new ImageIcon(image));
        super.addTab(tab);
    }

    /**
     * The foreground applies to the normal state only; the highlighted state gets the
     * look-and-feel selection colours.
     */
    public void addTab ( String title, JComponent comp, Color foregroundColor )
    {
        TitledTab tab;
        tab = new TitledTab(title,null,comp,null);
        tab.getProperties().addSuperObject(titledTabProperties);
        tab.getProperties().getNormalProperties().getComponentProperties().setForegroundColor(foregroundColor);
        initDefaultSelectedTabColors(tab);
        super.addTab(tab);
    }

    public void addTab ( String title, JComponent comp, Color foregroundColor, BufferedImage image )
    {
        TitledTab tab;
        tab = new TitledTab(title,null,comp,null);
        tab.getProperties().addSuperObject(titledTabProperties);
        tab.getProperties().getNormalProperties().getComponentProperties().setForegroundColor(foregroundColor);
        initDefaultSelectedTabColors(tab);
        tab.setIcon(new ImageIcon(image));
        super.addTab(tab);
    }


    /**
     * Sets the normal-state colours and resets the highlighted state to the look-and-feel
     * selection colours, overwriting any earlier highlight colours.
     */
    public void setTabColors(TitledTab tab, Color fgColor, Color bgColor)
    {
        tab.getProperties().getNormalProperties().getComponentProperties().setForegroundColor(fgColor);
        tab.getProperties().getNormalProperties().getComponentProperties().setBackgroundColor(bgColor);
        initDefaultSelectedTabColors(tab);
    }

    private void initDefaultSelectedTabColors(TitledTab tab)
    {
        tab.getProperties().getHighlightedProperties().
            getComponentProperties().setForegroundColor(LAFSettings.getSelectedTextFgColor());
        tab.getProperties().getHighlightedProperties().
            getComponentProperties().setBackgroundColor(LAFSettings.getSelectedTextBgColor());
    }

    /**
     * A negative index appends the tab; otherwise the tab is inserted at that position. The close
     * button is the tab's title component only in the highlighted state.
     */
    public void addTabWithCloseButton(String title, JComponent comp, int index)
    {
        TitledTab tab;
        tab = new TitledTab(title,null,comp,null);
        CloseButton closeButton = new CloseButton(this,tab);
        tab.setHighlightedStateTitleComponent(closeButton);
        tab.getProperties().addSuperObject(titledTabProperties);
        if(index < 0){
            super.addTab(tab);
       }
       else{
           super.insertTab(tab,index);
       }
   }


    /**
     * Returns the selected tab's content, or null if no tab is selected.
     */
    public Component getSelectedComponent()
    {
        JComponent comp = null;
        Tab tab = this.getSelectedTab();
        if (tab != null)
        {
            comp = tab.getContentComponent();
        }
        return comp;
    }


    /**
     * Returns -1 when no tab is selected.
     */
    public int getSelectedIndex()
    {
        int index = -1;
        Tab tab = super.getSelectedTab();
        if(tab != null)
        {
            index = super.getTabIndex(tab);
        }
        return index;
    }


    /**
     * A null tab leaves the selection unchanged.
     */
    public void setSelectedIndex(int index)
    {
        Tab tab = super.getTabAt(index);
        if(tab != null)
        {
            super.setSelectedTab(tab);
        }
    }

    /**
     * Uses the SwingConstants numbers: for example, BOTTOM (3) puts the tab area at
     * Direction.DOWN. Any value outside 1 to 4 is ignored.
     */
    public void setTabPlacement(int position)
    {
        switch(position)
        {
            case 1:{
                this.getProperties().setTabAreaOrientation(Direction.UP);
                break;
            }
            case 2:{
               this.getProperties().setTabAreaOrientation(Direction.LEFT);
               break;
            }
            case 3:{
                this.getProperties().setTabAreaOrientation(Direction.DOWN);
                break;
            }
            case 4:{
                this.getProperties().setTabAreaOrientation(Direction.RIGHT);
                break;
            }
            default:{
                break;
            }
        }
    }


    /**
     * The match is exact and case-sensitive, and the first matching TitledTab wins. Returns -1 if
     * none matches.
     */
    public int indexOfTab ( String title )
    {
        int index = -1;
        for (int z = 0; z < this.getTabCount(); z++)
        {
            Tab tab = this.getTabAt(z);
            if(tab instanceof TitledTab)
            {
                TitledTab ttab = (TitledTab) tab;
                String text = ttab.getText();
                if(text != null && text.equals(title))
                {
                    index = z;
                    break;
                }
            }
        }
        return index;
    }


    /**
     * Tabs that are not TitledTab are left unchanged, and getTitleAt returns null for them.
     */
    public void setTitleAt ( int index, String title )
    {
        Tab tab = super.getTabAt(index);
        if(tab instanceof TitledTab)
        {
            TitledTab ttab = (TitledTab) tab;
            ttab.setText(title);
        }

    }


    public String getTitleAt ( int index )
    {
        String title = null;
        Tab tab = super.getTabAt(index);
        if(tab instanceof TitledTab)
        {
            TitledTab ttab = (TitledTab) tab;
            title = ttab.getText();
        }
        return title;
    }

    /**
     * Compares with equals. The second clause lets a null argument match a tab whose content is
     * null. Returns the first match, or -1.
     */
    public int indexOfComponent ( Component component )
    {
       for (int i=0, n=getTabCount(); i<n; i++)
       {
           Component c = getComponentAt(i);
           if ((c != null && c.equals(component)) ||
               (c == null && c == component))
           {
               return i;
           }
       }
       return -1;
    }


    public Component getComponentAt ( int index )
    {
        JComponent comp = null;
        Tab tab = this.getTabAt(index);
        if (tab != null)
        {
            comp = tab.getContentComponent();
        }
        return comp;
    }


    public void setEnabledAt ( int index, boolean enabled )
    {
        Tab tab = this.getTabAt(index);
        if(tab != null)
        {
            tab.setEnabled(enabled);
        }
    }


    /**
     * Like JTabbedPane, this throws IllegalArgumentException when the component is not the content
     * of any tab.
     */
    public void setSelectedComponent ( Component c )
    {
        int index = indexOfComponent(c);
        if(index != -1)
        {
           Tab tab = this.getTabAt(index);
           if(tab != null)
           {
               this.setSelectedTab(tab);
           }
           return;
        }
        throw new IllegalArgumentException("component not found in tabbed pane");
    }

    public void insertTab ( String title, Icon icon, JComponent component, String tip, int index )
    {
        TitledTab tab = new TitledTab(title, icon, component, null);
        tab.setToolTipText(tip);
        tab.getProperties().addSuperObject(titledTabProperties);
        super.insertTab(tab,index);
    }

    /**
     * WRAP_TAB_LAYOUT and SCROLL_TAB_LAYOUT both map to SCROLLING; any other value gets
     * COMPRESSION.
     */
    public void setTabLayoutPolicy ( int policy )
    {
        switch (policy)
        {
            case JTabbedPane.WRAP_TAB_LAYOUT:
               setTabLayoutPolicy(TabLayoutPolicy.SCROLLING);
            break;

            case JTabbedPane.SCROLL_TAB_LAYOUT:
                setTabLayoutPolicy(TabLayoutPolicy.SCROLLING);
            break;

            default:
               setTabLayoutPolicy(TabLayoutPolicy.COMPRESSION);
            break;
        }
    }
    /**
     * @param policy the tab layout policy
     */
    public void setTabLayoutPolicy(TabLayoutPolicy policy)
    {
        super.getProperties().setTabLayoutPolicy(policy);
    }


    /**
     * Returns the index of the first TitledTab whose contains accepts p, or -1.
     */
    public int getTabAtPoint( Point p )
    {
        int tabIndex = -1;
        for (int i = 0, n = getTabCount(); i < n; i++)
        {
            Tab tab = this.getTabAt(i);
            if (tab instanceof TitledTab)
            {
                if (((TitledTab) tab).contains(p.x, p.y))
                {
                    tabIndex = i;
                    break;
                }
            }
        }
        return tabIndex;
    }


    /**
     * A null or unknown title leaves the selection unchanged.
     */
    public void selectPanel(String panelTitle)
    {
        if(panelTitle != null)
        {
            int i = this.indexOfTab(panelTitle);
            if(i != -1)
            {
                this.setSelectedIndex(i);
            }
        }
    }


    /**
     * Tab content removes its whole tab. Otherwise the component is looked up among the panel's
     * direct children and removed by its child index. Anything not found in either place is
     * ignored.
     */
    public void remove(Component component)
    {

        int index = indexOfComponent(component);
        if(index == -1)
        {
            Component[] c = this.getComponents();
            for (int i = 0; i < c.length; i++)
            {
                Component cc = c[i];
                if(component == cc)
                {
                    super.remove(i);
                    break;
                }
            }
        }
        else
        {
            Tab tab = getTabAt(index);
            removeTab(tab);
        }
    }

    /*---- Inner Classes ----*/

    /**
     *  Tab close button with fixed image
     */
    public class CloseButton extends JButton implements ActionListener {
        private static final long serialVersionUID = 4136899466453007843L;
        private TabbedPanel tabbedPanel;
        private TitledTab tab;

		/**
		 * The panel passed in is the one the tab is removed from, which may differ from the
		 * enclosing instance. The button is icon-only, with no border, fill or background.
		 */
		public CloseButton(TabbedPanel tabbedPanel, TitledTab tab) {
			this.tabbedPanel = tabbedPanel;
			this.tab = tab;
			setIcon(closeImage);
			setBorderPainted(false);
			setBorder(null);
			setContentAreaFilled(false);
			setOpaque(false);

			setToolTipText(CLOSE_TAB_STR);

			addActionListener(this);
		}
        
        public void actionPerformed(ActionEvent e)
        {
            // OEMasterView content is disposed before its tab goes away; other content is only
            // removed.
            if(tab.getContentComponent() instanceof OEMasterView)
            {
                ((OEMasterView) tab.getContentComponent()).dispose();
            }
            tabbedPanel.removeTab(tab);
        }
    }



}
