package com.rentazo.fa.view.preferences;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.common.ui.NTitledBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Base class for preference panels.
 * <p>
 * Supports panels that only change when OK or Apply clicked and panels that
 * make changes based on action in their own form.
 * <p>
 * 
 * @see PreferenceTreeNode
 */
public class PreferencePanel extends JPanel
{

    /**
     * Opaque base color. The highlight layer rebuilds it with alpha 64, so highlighted fields stay
     * readable beneath the tint.
     */
    public static final Color DEFAULT_SEARCH_HIGHLIGHT_COLOR = new Color(120, 220, 0);
    
    /**
     * Guards the one-time creation of preferenceSearchTags in initPreferenceSearchTags.
     */
    private Object          preferenceSearchTagsLock = new Object();
    private volatile PreferenceSearchTags      preferenceSearchTags = null;
    private String          currentSearchTerm = null;
    /**
     * isPageDirty reports this flag only when the subclass implements EnablePageDirty.
     */
    private boolean         pageDirty = false;

    /**
     * Tell the PreferencesManager if the panel contents have changed.
     */

    public boolean isPageDirty()
    {
        // Panels that don't implement EnablePageDirty always report dirty, so they are committed
        // on every OK or Apply.
        if(this instanceof EnablePageDirty)
        {
            return pageDirty;
        }
        else
        {
            //return true because all objects which inherit from this class, and don't enable the page dirty capability, want to save their settings
            //even if they are not modified.
            return true;
        }
    }

    /**
     * Indicates if panel contents have changed.
     * <p>
     * Is used to determine which PreferencePanel's commitChanges method will be called when the OK or Apply btn is clicked.
     * <p>
     * Should never be accessed directly. Instead use setPageDirty() and isPageDirty() in methods
     * addComponentListeners() and in postCommitChanges() and resetChanges() respectively. This is to enforce the 
     * events that cause it to be set and cleared.
     */

    public boolean isPageDirtyForNetworkManagerNotify()
    {
        // Returns the raw flag whatever the panel implements. A panel that never calls
        // setPageDirty always returns false here.
        return pageDirty;
    }
        
    /**
     * Set this to true when contents have changed and false when changes are applied or reset.
     */
    
    public void setPageDirty(boolean b)
    {
        pageDirty = b;
    }

    public void changeFont(Font font)
    {
        View.changeFontStatic(this, font);
    }

    public PreferenceSearchTags getSearchTags()
    {
        // Tags are built on first request from the components the panel holds at that moment.
        // Components added later are not indexed.
        initPreferenceSearchTags();
        return preferenceSearchTags;
    }

    /**
     * Builds the tag collection once: scans this panel's component tree, then lets the subclass
     * add its own tags. Exceptions are printed and not rethrown.
     */
    protected void initPreferenceSearchTags()
    {
        try
        {
            // Checked again inside the lock so that a caller which waited for the lock does not
            // rebuild the collection.
            if(preferenceSearchTags == null)
            {
                synchronized(preferenceSearchTagsLock)
                {
                    if(preferenceSearchTags == null)
                    {
                        // Assigned after scanning, even if scanning throws, so a partly filled
                        // collection stays and is not rebuilt.
                        PreferenceSearchTags tags = new PreferenceSearchTags();
                        try
                        {
                            tags.initPrefSearchTags(this);
                            addCustomSearchTags(tags);
                        }
                        finally
                        {
                            preferenceSearchTags = tags;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * This method can be overridden so that custom tags can be added.
     * Note that it is called when the search tag collection lock is held,
     * so you should just use the supplied PreferenceSearchTags object to 
     * add tags don't try to get it yourself via getSearchTags().
     */
    
    protected void addCustomSearchTags(PreferenceSearchTags prefSearchTags)
    {
        //overridden method may add search tags
    }

    public void addSearchTermHighlight(String searchText)
    {
        // Terms shorter than two characters clear the highlight, matching MIN_TAG_LEN in
        // PreferenceSearchTags.
        if(searchText == null || searchText.length() < 2)
        {
            clearSearchTermHighlight();
        }
        else
        {
            // Only records the term. No repaint is triggered here; the highlight appears on the
            // layer's next paint.
            currentSearchTerm = searchText;
        }
    }

    public void clearSearchTermHighlight()
    {
        currentSearchTerm = null;
    }

    /**
     * Returns a JLayer which draws highlights over fields that match the
     * currently supplied search criteria.
     */
    
    public JComponent getSearchTermHighlightPanel()
    {
        // Each call wraps this panel in a new JLayer. A Swing component has a single parent, so
        // the panel moves into the newest layer.
        JLayer<PreferencePanel> layerPanel =  new JLayer<PreferencePanel>(this);
        SearchTermHighlighterLayerUI layerUI = new SearchTermHighlighterLayerUI();
        layerPanel.setUI(layerUI);
        return layerPanel;
    }

    /**
     * Implements the painter which draws filled rectangles over fields in the
     * panel that match the current search term.
     */
    
    private class SearchTermHighlighterLayerUI extends AbstractLayerUI<PreferencePanel>
    {

        /**
         * Applies only to the whole-component path; title-border highlights are always filled.
         */
        private static final boolean FILL                   = true;

        private Color                   color = DEFAULT_SEARCH_HIGHLIGHT_COLOR;

        private JLayer<JComponent>           layer = null;

        public SearchTermHighlighterLayerUI()
        {
            super();
        }
        
        public void installUI(JComponent c)
        {
            super.installUI(c);
    
            // Kept so paintLayer can convert screen coordinates into this layer's space.
            layer = (JLayer<JComponent>)c;
            // The layer only paints, so it listens for no input events.
            layer.setLayerEventMask(0);
            
            this.color = PreferencePanel.DEFAULT_SEARCH_HIGHLIGHT_COLOR;
            // Alpha 64 of 255 (about 25%) tints the field rather than hiding it.
            this.color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 64);
        }
    
        public void uninstallUI(JComponent c)
        {
            super.uninstallUI(c);
        }
        
        protected void paintLayer(Graphics2D g2, JLayer<? extends PreferencePanel> l)
        {
            super.paintLayer(g2, l);
            if(layer != null)
            {
                int h = layer.getHeight();
                int w = layer.getWidth();
    
                // Nothing to paint before the layer has been laid out.
                if(h == 0 || w == 0)
                {
                    return;
                }
        
                // preferenceSearchTags stays null until getSearchTags is called, so nothing is
                // highlighted before that.
                if(preferenceSearchTags != null && currentSearchTerm != null && PreferencePanel.this.isShowing())
                {
                    List<Component>  comps = new ArrayList<Component>();
                    
                    // Matches are recomputed on every paint.
                    preferenceSearchTags.getSearchTermMatchFields(currentSearchTerm, comps);
                    for(Component comp: comps)
                    {
                        // Skipping hidden components also avoids getLocationOnScreen, which throws
                        // for components that aren't showing.
                        if(comp.isShowing())
                        {
                            Point               pt;
                            boolean             wasTitleBorder = false;
                            
                            if(comp instanceof JPanel)
                            {
                                JPanel panel = (JPanel)comp;
                                Border border = panel.getBorder();
                                // Exact class match, so subclasses of NTitledBorder get the
                                // whole-component highlight. Tag collection uses the same exact
                                // check.
                                if(border != null && border.getClass().equals(NTitledBorder.class))
                                {
                                    wasTitleBorder = true;
                                    NTitledBorder tborder = (NTitledBorder)border;
                                    // For a titled panel only the title strip is highlighted, not
                                    // the whole panel.
                                    Rectangle bounds = tborder.getTitleAreaBoundsOnScreen(panel);
                                    pt = new Point(bounds.x, bounds.y);
                                    SwingUtilities.convertPointFromScreen(pt, layer);
    
                                    g2.setColor(color);
                                    // drawRect covers width+1 by height+1 pixels, so width-1 and
                                    // height-1 keep the outline inside the filled area.
                                    g2.drawRect(pt.x, pt.y, bounds.width-1, bounds.height-1);
                                    g2.fillRect(pt.x, pt.y, bounds.width  , bounds.height);
                                }
                            }
                            
                            if(!wasTitleBorder)
                            {
                                // Converted through screen coordinates because comp may be nested
                                // deep inside the panel.
                                pt = comp.getLocationOnScreen();
                                SwingUtilities.convertPointFromScreen(pt, layer);
    
                                g2.setColor(color);
                                g2.drawRect(pt.x, pt.y, comp.getWidth(), comp.getHeight());
                                
                                if(FILL)
                                {
                                    g2.fillRect(pt.x, pt.y, comp.getWidth(), comp.getHeight());
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
