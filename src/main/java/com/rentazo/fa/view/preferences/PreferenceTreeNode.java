/*
 * Tree node for the preferences dialog that pairs a title with the component shown when the node
 * is selected. Nodes built from a title alone may have children and get a generated placeholder
 * panel; nodes built with a component do not allow children and may wrap that component in a
 * scroll pane. Each node's visibility flag lets the filter-aware getChildAt and getChildCount
 * overloads present only visible children, while the inherited methods still see all of them.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Data model used to display nodes in the JTree used by the preferences dialog.
 * <p>
 * Right now just inherits from DefaultMutableTreeNode.
 */
public class PreferenceTreeNode extends DefaultMutableTreeNode
{
    /**
     * When this is a PreferencePanel, getPreferencePanel returns it and search highlighting wraps
     * it.
     */
    private JComponent      prefPanel = null;
    private String          displayText = null;
    private boolean         isVisible = true;
    private boolean         boldGroup = true;
    private JScrollPane     scrollPane = null;

    public PreferenceTreeNode(String title)
    {
        this(title, true);
    }

    public PreferenceTreeNode(String title, boolean boldGroup)
    {
        super(title, true);
        this.setAllowsChildren(true);
        this.setBoldGroup(boldGroup);
        
        displayText = title;
        prefPanel = null;
        prefPanel = new JPanel();
        // The label column is centred between 5px margins; the two outer rows split spare height
        // 25:75, so the labels sit above the vertical centre.
        prefPanel.setLayout(new FormLayout("5px, center:default:grow, 5px", "5px:grow(25), default, 10dlu, default, 5px:grow(75)"));
    
        NLabel label1 = new NLabel(displayText);
        label1.setFontStyle(Font.BOLD,4);
        NLabel label2 = new NLabel("[ click sub-sections for preference settings ]  ");
        label2.setFontStyle(Font.BOLD,1);
        
        Icon moveIcon = ViewDefaults.getMoveLeftImageIcon();
        if(moveIcon != null)
            label2.setIcon(moveIcon);
            

        prefPanel.add(label1, "2,2");
        prefPanel.add(label2, "2,4");
    }

    public PreferenceTreeNode(String title, JComponent comp)
    {
        super(title, true);
        // Adding a child to this node makes DefaultMutableTreeNode throw IllegalStateException.
        this.setAllowsChildren(false);
        
        displayText = title;
        prefPanel = comp;
    }

    public PreferenceTreeNode(String title, JComponent comp, boolean enableScrollPane)
    {
        super(title, true);
        this.setAllowsChildren(false);
        
        displayText = title;
        prefPanel = comp;
        if(enableScrollPane)
        {
            // Created once and reused; its viewport view is reset on every panel request.
            scrollPane = new JScrollPane(prefPanel);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        }
    }

    public PreferencePanel getPreferencePanel()
    {
        if(prefPanel instanceof PreferencePanel)
        {
            return (PreferencePanel)prefPanel;
        }
        return null;
    }
    
    public JComponent getNodePanel()
    {
        JComponent comp = prefPanel;
        
        if(comp == null)
        {
            comp = new JPanel();
        }
        if(scrollPane != null)
        {
            // The viewport shows whichever of the plain panel or the highlight layer was requested
            // last.
            scrollPane.setViewportView(comp);
            comp = scrollPane;
        }
        
        return comp;
    }

    public JComponent getSearchTermHighlightPanel()
    {
        JComponent comp = prefPanel;

        if(prefPanel instanceof PreferencePanel)
        {
            // Each call builds a new JLayer around the panel; adding the panel to it removes the
            // panel from any previous parent.
            comp = ((PreferencePanel)prefPanel).getSearchTermHighlightPanel();
        }

        if(comp == null)
        {
            comp = new JPanel();
        }
        if(scrollPane != null)
        {
            scrollPane.setViewportView(comp);
            comp = scrollPane;
        }
        return comp;
    }

    public String getDisplayText()
    {
        return displayText;
    }

    public boolean isVisible()
    {
        return isVisible;
    }

    public void setVisible(boolean visible)
    {
        isVisible = visible;
    }

    public TreeNode getChildAt(int index, boolean filterIsActive)
    {
        if(!filterIsActive)
        {
            return super.getChildAt(index);
        }

        // With the filter active, index counts only visible children. For children [A visible, B
        // hidden, C visible], index 1 passes A (visible 0), B (still 0) and returns C at real
        // index 2.
        if(children == null)
        {
            throw new ArrayIndexOutOfBoundsException("node has no children");
        }

        int realIndex = -1;
        int visibleIndex = -1;
        Enumeration e = children.elements();
        
        while(e.hasMoreElements())
        {
            // Every child is cast, so a child of another type throws ClassCastException.
            PreferenceTreeNode node = (PreferenceTreeNode)e.nextElement();
            if(node.isVisible())
            {
                visibleIndex++;
            }
            realIndex++;
            if(visibleIndex == index)
            {
                return children.elementAt(realIndex);
            }
        }
        
        // Reached when index is at or beyond the number of visible children.
        throw new ArrayIndexOutOfBoundsException("index unmatched");
    }

    public int getChildCount(boolean filterIsActive)
    {
        if(!filterIsActive)
        {
            return super.getChildCount();
        }

        if(children == null)
        {
            // Unlike getChildAt, no children means a count of zero rather than an exception.
            return 0;
        }

        int count = 0;
        Enumeration e = children.elements();
        
        while(e.hasMoreElements())
        {
            PreferenceTreeNode node = (PreferenceTreeNode)e.nextElement();
            if(node.isVisible())
            {
                count++;
            }
        }
        return count;
    }

    public boolean isGroup()
    {
        // isLeaf is true whenever there are no children, so a title-only node with no children
        // reports false here.
        return !isLeaf();
    }

    public boolean isBoldGroup()
    {
        return boldGroup;
    }

    public void setBoldGroup(boolean boldGroup)
    {
        this.boldGroup = boldGroup;
    }

    public String toString()
    {
        // JTree renders nodes through toString by default, so this text appears in the tree.
        return this.getDisplayText();
    }
}
