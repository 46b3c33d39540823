/*
 * Adapts a tree of property nodes to a tree-table, reading and writing each leaf's
 * ExtendedProperties. Edits arrive through setValueAt. A new key sequence first passes
 * replaceKeySequenceDuplicates, which scans every leaf depth-first, asks the user through confirm
 * dialogs owned by parentComponent, clears accepted duplicates and notifies registered
 * ExtPropListeners. Only after that check passes is the old sequence unregistered from the global
 * hotkey manager and the new one stored and saved. Function-column edits update the node and
 * notify listeners directly. The cached rootNode is the start of both the duplicate scan and
 * getPropertyValues.
 */
package com.rentazo.fa.view.properties.action;

import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.properties.node.ExtPropertyNode;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotKeyTreeTableModel extends AbstractTreeTableModel
{
    private static Logger logger = LoggerFactory.getLogger(HotKeyTreeTableModel.class);

    /**
     * Shared bundle that resolves every column title and dialog text below once, at class load;
     * the static final strings keep those values afterwards.
     */
    protected static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler( IdeaLinkBundle.class,
                                                IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
    public final static String COL_NAME = theStringBundle.getString( "HKTTM_NameColumn" );
    public final static String COL_HOTKEY = theStringBundle.getString( "HKTTM_HotkeyColumn" );
    public final static String COL_FUNCTION = theStringBundle.getString( "HKTTM_FunctionColumn" );
    /**
     * Formatted with three arguments in this order: the hotkey text, the type description and the
     * property key of the leaf that already holds the sequence.
     */
    private final static String DUPLICATE_WARNING = theStringBundle.getString( "HKTTM_DuplicateWarning" );
    private final static String CONFIRM_TITLE = theStringBundle.getString( "HKTTM_DuplicateTitle" );

    /**
     * Column indexes used by getValueAt, setValueAt, removeValueAt and isCellEditable; they also
     * index classTypes directly.
     */
    public final static int COLUMN_NAME = 0;
    public final static int COLUMN_KEYS = 1;
    public final static int COLUMN_FUNCTION = 2;

    /**
     * Only two titles are listed, so getColumnCount reports two columns (name and hotkey) and
     * getColumnName accepts indexes 0 and 1, while classTypes still has an entry for index 2.
     */
    private final static String[] columnNames =
        {
            COL_NAME,
            COL_HOTKEY,
        };

    /**
     * The tree column reports TreeTableModel as its class, the hotkey column String and the
     * function column Component, in COLUMN_ constant order.
     */
    private final static Class<?>[] classTypes =
        {
            TreeTableModel.class,
            String.class,
            Component.class,
        };

    /**
     * Filter consulted by isAllowedPlugin; a null or empty collection lets every plugin through.
     */
    private Collection<?> allowedPlugins = null;
    /**
     * Passed to NeoPluginDescription.getPlugin when the filter is active.
     */
    private Class<Object> pluginVarietyClass = null;
    private List<ExtPropListener> propertiesListenerList = new ArrayList<ExtPropListener>();
    /**
     * Owner for the confirm dialogs in replaceKeySequenceDuplicates; when it is null, JOptionPane
     * falls back to its default frame.
     */
    private Component parentComponent = null;

    /**
     * Typed copy of the superclass root, cast once so the scans can use DefaultMutableTreeNode's
     * depth-first enumeration.
     */
    protected DefaultMutableTreeNode rootNode = null;

    public HotKeyTreeTableModel(final DefaultMutableTreeNode root)
    {
        super( root );
        rootNode = (DefaultMutableTreeNode) super.getRoot();
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(final int column)
    {
        return columnNames[column];
    }

    public Class<?> getColumnClass(final int column)
    {
        return classTypes[column];
    }

    /**
     * Returns true when no filter is set. Otherwise it looks up the plugin for pluginVarietyClass
     * and tests whether its component variety class is in the allowed collection, so with an
     * active filter the description must yield a non-null plugin.
     */
    protected boolean isAllowedPlugin(final NeoPluginDescription description)
    {
        boolean allowed = true;
        if (( null != allowedPlugins ) &&
            ( allowedPlugins.size() > 0 ))
        {
            NeoPlugin neoPlugin = description.getPlugin(pluginVarietyClass);
            allowed = allowedPlugins.contains(neoPlugin.getComponentVarietyClass());
        }
        return allowed;
    }

    /**
     * Only the hotkey column is cleared, by setting the node's key sequence to null; nodes without
     * ExtendedProperties and the name and function columns are left unchanged.
     */
    public void removeValueAt(final Object node, final int column)
    {
        switch ( column )
        {
            case COLUMN_KEYS:
            {
                if (node instanceof ExtPropertyNode)
                {
                    ExtPropertyNode extNode = (ExtPropertyNode)node;
                    ExtendedProperties extProps = extNode.getExtendedProperties();
                    if ( null != extProps )
                    {
                        extProps.setKeySequence(null);
                    }
                }

            }
            break;
            case COLUMN_NAME:
            case COLUMN_FUNCTION:
                break;
        }
    }

    /**
     * Returns true if the caller may assign testSequence. Every leaf is cast to ExtPropertyNode,
     * so the tree must hold only such leaves; branches and leaves without properties are skipped.
     * A node whose current sequence already equals testSequence also counts as a duplicate.
     */
    public boolean replaceKeySequenceDuplicates(final KeySequence testSequence)
    {
        boolean removeDuplicate = true;
        boolean globalDuplicateFound = false;
        // depthFirstEnumeration visits children before parents, so leaves are met in postorder.
        Enumeration<?> enumeration = rootNode.depthFirstEnumeration();
        while ( enumeration.hasMoreElements() )
        {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
            if ( !node.isLeaf() )
            {
                continue;
            }
            ExtPropertyNode extNode = (ExtPropertyNode)node;
            ExtendedProperties eProps = extNode.getExtendedProperties();
            if (null == eProps )
            {
                continue;
            }
            KeySequence ks = eProps.getKeySequence();
            // Uses equals, so a distinct but equal KeySequence instance also counts as a match.
            if (( ks != null) &&
                ( ks.equals(testSequence) ))
            {
                globalDuplicateFound = true;
                String hotKey = ks.toString();
                String type = eProps.getTypeDescription();
                String name = eProps.getPropertyKey();
                String message = MessageFormat.format(DUPLICATE_WARNING, hotKey, type, name);
                // 0 is JOptionPane.YES_OPTION; choosing No or closing the dialog stops the scan
                // and returns false. Duplicates cleared earlier in the scan stay cleared. For
                // example, with two matching leaves, accepting the first and declining the second
                // leaves the first cleared and the sequence unassigned.
                if ( 0 != JOptionPane.showConfirmDialog(getParentComponent(),
                                                        message,
                                                        CONFIRM_TITLE, JOptionPane.YES_NO_OPTION) )
                {
                    removeDuplicate = false;
                    break;
                }
                // The sequence is cleared before notifying, so listeners receive the now-cleared
                // value from getKeySequence.
                eProps.clearKeySequence();
                notifyKeySequenceChanged( eProps, eProps.getKeySequence() );
            }
        }

        // Now check to see if duplicate key sequence is used by Custom Tickets
        if ((! globalDuplicateFound )  &&
             ( OECustomTicketUtil.isHotKeyUsedInCustomTickets( testSequence) ))
        {
            // Reached only when no leaf held the sequence. A conflict with a custom ticket gets
            // its own prompt, built here rather than from the bundle, and declining it returns
            // false.
            String hotKey = testSequence.toString();
            String msgFormat = "Hotkey \"{0}\" is configured for a Custom Order Ticket field.  \n" +
                               "However, this global hotkey binding will take precedence over  \n" +
                               "the Custom Order Ticket hotkey.  \n\n" +
                               "Did you want to continue?\n ";
            String msg = MessageFormat.format( msgFormat, hotKey );
            if ( 0 != JOptionPane.showConfirmDialog( getParentComponent(),
                                                     msg,
                                                     CONFIRM_TITLE, JOptionPane.YES_NO_OPTION) )
            {
                removeDuplicate = false;
            }
        }

        return removeDuplicate;
    }

    /**
     * Only a KeySequence for the hotkey column or a Boolean for the function column, on a leaf
     * ExtPropertyNode, is applied; any other combination is ignored without error.
     */
    public void setValueAt(final Object newValue, final Object node, final int columnIndex)
    {
        switch ( columnIndex )
        {
            case COLUMN_KEYS:
            {
                if (( newValue instanceof KeySequence ) && ( node instanceof ExtPropertyNode )
                    && ((ExtPropertyNode)node).isLeaf() )
                {
                    ExtPropertyNode extNode = (ExtPropertyNode)node;
                    KeySequence keySequence = (KeySequence)newValue;
                    // Read before the duplicate scan, which may clear this very node if it already
                    // holds keySequence.
                    KeySequence oldKeySequence = extNode.getKeySequence();

                    // Check to see if this keySequence is a duplicate of one already used
                    if (replaceKeySequenceDuplicates(keySequence))
                    {
                        // The old binding is unregistered only after the change is approved, so a
                        // declined edit keeps the existing global hotkey.
                        if ( null != oldKeySequence )
                        {
                            GlobalHotKeyManager.getGlobalHotKeyListener().unRegisterKeySequence(oldKeySequence);
                        }
                        String propertyName = extNode.getPropertyName();
                        ExtendedProperties extProps = extNode.getExtendedProperties();
                        if ( null != extProps )
                        {
                            extProps.setKeySequence(keySequence);
                        }
                        else
                        {
                            // A leaf without properties gets a fresh instance of its property
                            // class, keyed by the node's property name and attached to the node.
                            // If reflection fails, the stack trace is printed and extProps stays
                            // null, so nothing is saved.
                            try
                            {
                                extProps = (ExtendedProperties)extNode.getPropertyClass().newInstance();
                                extProps.setPropertyKey(propertyName);
                                extProps.setKeySequence(keySequence);
                                extNode.setExtendedProperties(extProps);
                            }
                            catch ( InstantiationException e )
                            {
                                e.printStackTrace();
                            }
                            catch ( IllegalAccessException e )
                            {
                                e.printStackTrace();
                            }
                        }

                        // Save key sequence change immediately.
                        if ( null != extProps )
                        {
                            // Persists at once, for both existing and newly created properties.
                            extProps.saveProperties();
                        }
                    }
                }
            }
            break;
            case COLUMN_FUNCTION:
            {
                if (( newValue instanceof Boolean ) &&
                    ( node instanceof ExtPropertyNode ) &&
                    ((ExtPropertyNode)node).isLeaf() )
                {
                    // The node stores the value first; listeners then get it together with the
                    // node's properties, which may be null.
                    ExtPropertyNode extNode = (ExtPropertyNode)node;
                    extNode.setFunctionValue( newValue );
                    notifyFunctionValueChanged(extNode.getExtendedProperties(), newValue);
                }
            }
                break;
            default:
                break;
        }
    }


    /**
     * Every non-null node must be an ExtPropertyNode or the cast fails; a null node or an unknown
     * column yields null.
     */
    public Object getValueAt(final Object node, final int columnIndex)
    {
        Object retObject = null;

        ExtPropertyNode treeNode = (ExtPropertyNode) node;
        if ( treeNode != null )
        {
            switch ( columnIndex )
            {
                case COLUMN_NAME:
                    retObject = treeNode.getPropertyName();
                    break;
                case COLUMN_KEYS:
                    retObject = treeNode.getKeySequence();
                    break;
                case COLUMN_FUNCTION:
                    retObject = treeNode.getFunctionValue();
                    break;
            }
        }
        return retObject;
    }

    /**
     * Pure delegation to the superclass, as is getChild below.
     */
    public int getChildCount(Object parent)
    {
        return super.getChildCount( parent );

    }

    public Object getChild(Object parent, int index)
    {
        return super.getChild( parent, index );
    }

    /**
     * Build and return list of ExtendedProperties (from leaf nodes).
     */
    public List<ExtendedProperties> getPropertyValues()
    {
        // Collects properties in depth-first postorder; leaves without properties are skipped, so
        // the list can be shorter than the leaf count.
        List<ExtendedProperties> propertyList = new ArrayList<ExtendedProperties>();
        Enumeration<?> enumeration = rootNode.depthFirstEnumeration();
        while ( enumeration.hasMoreElements() )
        {
            final Object nextElement = enumeration.nextElement();
            // Logs the type of any element that is not a DefaultMutableTreeNode; a null element
            // passes the cast and is skipped by the null check below.
            if ( !( nextElement instanceof DefaultMutableTreeNode ) )
            {
                logger.debug("nextElement instanceof " + ( nextElement != null ? nextElement.getClass().getName() : "null"));
            }
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) nextElement;
            if ( node != null && node.isLeaf() )
            {
                ExtPropertyNode extNode = (ExtPropertyNode)node;
                ExtendedProperties extProps = extNode.getExtendedProperties();
                if ( null != extProps )
                {
                    propertyList.add( extProps );
                }
            }
        }
        return propertyList;
    }


    /**
     * Starts from the superclass answer; only the function column of an ExtPropertyNode is
     * overridden, using the node's own isEditable flag.
     */
    public boolean isCellEditable(final Object node, final int column)
    {
        boolean isEditable = super.isCellEditable( node, column );

        if ( node instanceof ExtPropertyNode )
        {
            ExtPropertyNode extNode = (ExtPropertyNode)node;
            if ( column == COLUMN_FUNCTION )
            {
                isEditable = extNode.isEditable();
            }
        }
        return isEditable;
    }

    public void setParentComponent(final Component parent )
    {
        parentComponent = parent;
    }
    public Component getParentComponent()
    {
        return parentComponent;
    }

    public void addPropertiesListener( final ExtPropListener listener )
    {
        // ArrayList accepts the same listener twice, and it is then notified twice; remove drops
        // one occurrence per call.
        propertiesListenerList.add( listener );
    }

    public void removePropertiesListener( final ExtPropListener listener )
    {
        propertiesListenerList.remove( listener );
    }

    /**
     * Listeners are called in registration order on the calling thread, and an exception from one
     * skips the rest.
     */
    protected void notifyKeySequenceChanged(final ExtendedProperties eProps, final KeySequence keySequence )
    {
        for ( ExtPropListener listener : propertiesListenerList )
        {
            listener.keySequenceChanged( eProps, keySequence );
        }
    }
    protected void notifyFunctionValueChanged(final ExtendedProperties eProps, final Object newValue )
    {
        for ( ExtPropListener listener : propertiesListenerList )
        {
            listener.functionValueChanged( eProps, newValue );
        }
    }
}
