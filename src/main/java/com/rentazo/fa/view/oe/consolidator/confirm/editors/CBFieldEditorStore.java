package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.tm.table.resource.editor.DestinationEditor;
import com.rentazo.fa.view.tm.table.resource.editor.OrderExpireEditor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

//=========================================================================
/**
 * Store of table cell editors, renderers and popups keyed by field id.
 */
//=========================================================================
public class CBFieldEditorStore
{
    /**
     * Created eagerly when the class loads. The constructor is public, so other instances with
     * their own editors can also be made.
     */
    private static final CBFieldEditorStore INSTANCE = new CBFieldEditorStore();

    /**
     * Keys are stored as Integer, so lookups must use an Integer. A key of another numeric type
     * such as Long never matches.
     */
    private Map<Object, TableCellEditor> editors;

    private Map<Object, TableCellRenderer> renderers;

    private Map<Object, NPopupMenu> popups;

    //========================================================================
    /**
     * Get the singleton instance of the store.
     *
     * @return the store
     */
    //========================================================================
    public static final CBFieldEditorStore getInstance()
    {
        return INSTANCE;
    }

    //========================================================================
    /**
     * Constructor.
     */
    //========================================================================
    public CBFieldEditorStore()
    {
        this.editors = new HashMap<>();
        this.renderers = new HashMap<>();
        this.popups = new HashMap<>();

        // The clearing broker array is a field initializer, so it is already set when these load
        // methods run. The clearing editor and popup share that same array.
        loadEditors();
        loadRenderers();
        loadPopups();
    }

    private TableCellEditor lookupEditor(Integer fieldId)
    {
        return this.editors.get(fieldId);
    }

    private TableCellRenderer lookupRenderer(Integer fieldId)
    {
        return this.renderers.get(fieldId);
    }

    private NPopupMenu lookupPopup(Integer fieldId)
    {
        return this.popups.get(fieldId);
    }

    private void loadRenderer(Object key, TableCellRenderer renderer)
    {
        this.renderers.put(key, renderer);
    }

    private void loadEditor(Object key, TableCellEditor editor)
    {
        this.editors.put(key, editor);
    }

    private void loadPopup(Object key, NPopupMenu popup)
    {
        this.popups.put(key, popup);
    }

    //========================================================================
    /**
     * The clearing broker choices for the clearing editor and popup.
     */
    //========================================================================
    String[] clearingBrokersArray = { "None" };

    //========================================================================
    /*
     * Load the table cell editors, each as its own new instance.
     */
    //========================================================================
    private void loadEditors()
    {
        // "Qty"
        loadEditor(Integer.valueOf(22),
                new SizeCellEditor(22));
        // "Price"
        loadEditor(Integer.valueOf(61),
                new PriceCellEditor(61));
        // Clearing
        loadEditor(Integer.valueOf(826),
                new ClearingComboBoxCellEditor(new JComboBox<String>(this.clearingBrokersArray)));
        // Destination
        loadEditor(Integer.valueOf(42), new DestinationEditor());
        // algo strategy
        loadEditor(Integer.valueOf(106), new ConfirmBrokerStrategyEditor( new AutoCompleteComboBox()));
        // TIF
        loadEditor(Integer.valueOf(61767), new OrderExpireEditor(new OETermComboBox(null)));
        // memo
        loadEditor(Integer.valueOf(1320), new MemoConfirmEditor(new JTextField()));
        //broker instructions
        loadEditor(Integer.valueOf(1321),new BrkrInstConfirmEditor(new JTextField()));
        //ref Id
        loadEditor(Integer.valueOf(104), new RefIdConfirmEditor(new JTextField()));
        
    }

    //========================================================================
    /**
     * Load the table cell renderers.
     */
    //========================================================================
    private void loadRenderers()
    {
        // "Side"
        loadRenderer(Integer.valueOf(26), new SideRenderer());
        // "Price"
        loadRenderer(Integer.valueOf(61), new DoubleAttributeCellRenderer());
        // quantity fields
        loadRenderer(Integer.valueOf(36871), new SizeRenderer());
        // Field 22 uses SizeCellEditor for editing and SizeRenderer for display.
        loadRenderer(Integer.valueOf(22), new SizeRenderer());
        loadRenderer(Integer.valueOf(36873), new SizeRenderer());
    }

    //========================================================================
    /**
     * Load the popup menus.
     */
    //========================================================================
    private void loadPopups()
    {
        // The clearing popup exists only for this brand. Otherwise getPopup returns null for it.
        if (CompanyBrand.isSAC())
        {
            loadPopup(Integer.valueOf(826), new ClearingMenuPopup(this.clearingBrokersArray));
        }
    }

    /**
     * Gets the editor for the referenced field.
     * @param fieldId Integer field Id
     * @return {@link TableCellEditor} editor, or null if unspecified.
     */
    public TableCellEditor getEditor(Integer fieldId)
    {
        // Each field has one editor instance, shared by every table that asks this store.
        return lookupEditor(fieldId);
    }

    /**
     * Gets the renderer for the referenced field.
     * @param fieldId Integer field Id
     * @return {@link TableCellRenderer}
     */
    public TableCellRenderer getRenderer(Integer fieldId)
    {
        return lookupRenderer(fieldId);
    }

    /**
     * Gets the popup editor for the referenced field.
     * @param fieldId {@link Integer} field Id
     * @return {@link NPopupMenu} an editor for the field's popup items.
     */
    public NPopupMenu getPopup(Integer fieldId)
    {
        return lookupPopup(fieldId);
    }

}
