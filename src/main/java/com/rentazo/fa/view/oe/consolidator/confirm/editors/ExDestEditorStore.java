package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Registry of shared cell editors, renderers and popups keyed by destination extra info entry
 * type. A type with no entry gets null from the matching getter.
 */
public class ExDestEditorStore {
    /**
     * Built during class initialization, so the maps are full before getInstance returns. The
     * constructor is public, and each extra instance builds its own set of components.
     */
    private static final ExDestEditorStore INSTANCE = new ExDestEditorStore();
    public static final String CHOOSE_DATE = "Select Date";
    public static final String CHOOSE_TIME = "Select Time";
    private Map<Object,TableCellEditor> editors;
    private Map<Object,TableCellRenderer> renderers;
    private Map<Object,JPopupMenu> popups;
    /**
     * Instance field initializers run before the constructor body, so this array is set before
     * loadEditors and loadPopups read it. The type 8 editor and popup share it and offer the same
     * choices in the same order.
     */
    String[] boolValues = new String[] { "True","False" };

    /**
     * Retrieve the singleton instance of ExDestEditorStore.
     *
     * @return The singleton instance.
     */
    public static final ExDestEditorStore getInstance() {
        return INSTANCE;
    }

    /**
     * Create a new ExDestEditorStore object.
     */
    public ExDestEditorStore() {
        editors = new HashMap<Object,TableCellEditor>();
        renderers = new HashMap<Object,TableCellRenderer>();
        popups = new HashMap<Object,JPopupMenu>();

        // The maps must exist before these run. The three loads fill separate maps, so their order
        // does not matter.
        loadEditors();
        loadRenderers();
        loadPopups();
    }

    private TableCellEditor lookupEditor(Object key) {
        return editors.get(key);
    }

    private TableCellRenderer lookupRenderer(Object key) {
        return renderers.get(key);
    }

    private JPopupMenu lookupPopup(Object key) {
        return popups.get(key);
    }

    private void loadEditor(Object key,TableCellEditor editor) {
        editors.put(key,editor);
    }

    private void loadRenderer(Object key,TableCellRenderer renderer) {
        renderers.put(key,renderer);
    }

    private void loadPopup(Object key,JPopupMenu popup) {
        popups.put(key,popup);
    }

    // keys are destination extra info entry types
    private void loadEditors() {
        // A type's editor pattern should match its renderer pattern. For example, type 11 is
        // edited and shown as "HH:mm:ss", and type 5 uses the default constructor for both.
        loadEditor(2, new TimeCellEditor("yyyyMMdd-HH:mm:ss"));
        loadEditor(5, new TimeCellEditor());
        loadEditor(11, new TimeCellEditor("HH:mm:ss"));
        loadEditor(8,new JComboxCellEditor(new JComboBox(boolValues)));
    }


    private void loadRenderers() {
        loadRenderer(5, new TimeCellRenderer());
        loadRenderer(11, new TimeCellRenderer("HH:mm:ss"));
        loadRenderer(2, new TimeCellRenderer("yyyyMMdd-HH:mm:ss"));
        // Type 26 has only a renderer. Type 8 has an editor and a popup but no renderer.
        loadRenderer(26, new SideRenderer());
    }

    private void loadPopups() {
        // Each popup is keyed by the same type it receives as its second argument.
        loadPopup(2, new TimeEditorPopup(CHOOSE_DATE, 2, 2));
        loadPopup(5, new TimeEditorPopup(CHOOSE_TIME, 5, 2));
        loadPopup(11, new TimeEditorPopup(CHOOSE_TIME, 11, 2));
        loadPopup(8, new MenuEditorPopup(boolValues));
    }

    /**
     * Gets the appropriate editor for a given destination info entry type.
     *
     * @param entry the destination info entry for which to return the editor.
     *
     * @return The editor for the given entry.
     */
    public TableCellEditor getEditor(OEDestinationExtraInfoEntry entry) {
        // entry must be non-null. Keys were stored as boxed Integers, so a lookup matches only
        // when getType boxes to an Integer of the same value.
        return lookupEditor(entry.getType());
    }

    /**
     * Gets the appropriate renderer for a given destination info entry type.
     *
     * @param entry the destination info entry for which to return the renderer.
     *
     * @return The renderer for the given entry.
     */
    public TableCellRenderer getRenderer(OEDestinationExtraInfoEntry entry) {
        return lookupRenderer(entry.getType());
    }

    /**
     * Gets the appropriate popup for a given destination info entry type.
     *
     * @param entry the destination info entry for which to return the popup.
     *
     * @return The popup for the given entry.
     */
    public JPopupMenu getPopup(OEDestinationExtraInfoEntry entry) {
        return lookupPopup(entry.getType());
    }
}
