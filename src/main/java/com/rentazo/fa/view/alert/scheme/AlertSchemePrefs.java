/*
 * A Swing view that lists the user's alert schemes in sorted order, with buttons to create, edit,
 * copy, delete or set a default scheme, and a preview of the selected one below the list. Each
 * button action changes the local list model, stores in selectedSchemeKey the key of the scheme
 * that should end up selected, and then sends the whole list through
 * AlertServerMessageUtil.sendModifyUserSettings. The view registers itself as a listener on the
 * AlertSchemeCollection singleton while it is built. The add, modify and remove callbacks use the
 * stored key to reselect a scheme later on the event thread. cleanup() must be called to
 * unregister, and the nested dialog does this when it is disposed.
 */
package com.rentazo.fa.view.alert.scheme;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertSchemeCollection;
import com.rentazo.fa.data.alert.AlertSchemeListener;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A View which allows users to view and edit their <code>AlertSchemes</code>.
 */
public class AlertSchemePrefs extends View implements AlertSchemeListener {

    public final static Color SELECTED_COLOR = new Color(138, 172, 254);
    public final static Color NOT_SELECTED_COLOR = new Color(220, 220, 220);

    private static final String TITLE = "Alert Schemes";
    private static final String DELETE_CONFIRM = "Delete?";
    private static final String COPIED_SUFFIX = "(copy)";
    private static final String NEW_BUTTON = "New Scheme";
    private static final String EDIT_BUTTON = "Edit Scheme";
    private static final String DELETE_BUTTON = "Delete Scheme";
    private static final String COPY_BUTTON = "Copy Scheme";
    private static final String SET_DEFAULT_BUTTON = "Set As Default";
    private static final String PREVIEW = "Preview";

    private JList<AlertScheme> schemeJList = new JList<>();
    private SchemeListModel schemeListModel = new SchemeListModel();
    /**
     * Key of the scheme to reselect when a collection callback arrives. It is null until the first
     * action sets it, and it is compared case-insensitively.
     */
    private String selectedSchemeKey = null;
    private JButton copyButton = new JButton(COPY_BUTTON);
    private JButton newButton = new JButton(NEW_BUTTON);
    private JButton editButton = new JButton(EDIT_BUTTON);
    private JButton deleteButton = new JButton(DELETE_BUTTON);
    private JButton setDefaultButton = new JButton(SET_DEFAULT_BUTTON);
    private NLabel fontBoldLabel = new NLabel();
    private AlertSchemePreviewPanel previewPanel = new AlertSchemePreviewPanel();

    /**
     * Buttons are refreshed after building the view, so with the list still empty Edit, Copy and
     * Delete start out disabled.
     */
    public AlertSchemePrefs() {
        initComponents();
        updateStateForSelectedScheme();
    }

    /**
     * A null argument keeps the current selection. Otherwise JList matches the scheme against the
     * model elements with equals and scrolls to it.
     */
    public void setSelectedAlertScheme(AlertScheme selection) {
        if (selection != null) {
            schemeJList.setSelectedValue(selection, true);
        }
    }

    @Override
    public void cleanup() {
        // Without this the singleton collection keeps a reference to the view and goes on calling
        // it after the dialog has closed.
        AlertSchemeCollection.instance().removeListener(this);
    }

    /**
     * Loads the list of alert schemes into the list model.
     */
    public void loadPrefs() {
        // setElements first clears the model, so any existing selection is lost. The buttons are
        // then refreshed to match.
        List<AlertScheme> list = AlertSchemeCollection.instance().valuesAsList();

        schemeListModel.setElements(list);
        updateStateForSelectedScheme();
    }

    private void initComponents() {
        previewPanel.setBorder(ViewDefaults.getTitleBorder(PREVIEW));

        final CellConstraints cell = new CellConstraints();

        fontBoldLabel.setFontBold();

        JPanel headerPanel = new JPanel(new FormLayout("fill:default:grow", "pref"));

        schemeJList.setModel(schemeListModel);
        schemeJList.setCellRenderer(new AlertSchemeListCellRenderer());
        // With single selection, getSelectedValue and getSelectedIndex always name the one scheme
        // that the actions work on.
        schemeJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        schemeJList.setVisibleRowCount(12);
        schemeJList.setFont(LAFSettings.getDialogFont());

        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyAction();
            }
        });

        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newAction();
            }
        });

        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editAction();
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteAction();
            }
        });

        setDefaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDefaultAction();
            }
        });

        schemeJList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final selection is handled, not the intermediate events fired while the
                // user drags the mouse.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                listSelectionChanged();
            }
        });

        // The buttons sit in even rows 2 to 10 of the single middle column, with spacer rows
        // between them.
        JPanel buttonPanel = new JPanel(new FormLayout("4dlu, fill:default, 4dlu",
                "6dlu, default, 4dlu, default, 4dlu, default, 4dlu, default, 6dlu, default, 6dlu"));

        buttonPanel.add(newButton, cell.xy(2, 2));
        buttonPanel.add(editButton, cell.xy(2, 4));
        buttonPanel.add(copyButton, cell.xy(2, 6));
        buttonPanel.add(deleteButton, cell.xy(2, 8));
        buttonPanel.add(setDefaultButton, cell.xy(2, 10));
        buttonPanel.setBorder(ViewDefaults.getTitleBorder(""));

        // The list column is bounded between 300 and 400 px wide, and the button column keeps its
        // default width.
        JPanel panel = new JPanel(new FormLayout("fill:[300px, default, 400px]:grow, 5dlu, fill:default",
                "default, 5dlu, fill:default:grow, 1dlu, pref"));

        panel.add(headerPanel, cell.xyw(1, 1, 3));
        panel.add(new JScrollPane(schemeJList), cell.xy(1, 3));
        panel.add(buttonPanel, cell.xy(3, 3));
        panel.add(previewPanel, cell.xy(1, 5));

        setLayout(new FormLayout("4dlu, fill:[400px, default]:grow, 4dlu",
                "2dlu, fill:default:grow, 4dlu"));

        add(panel, cell.xy(2, 2));

        // This registration is paired with cleanup(), and nothing else removes it.
        AlertSchemeCollection.instance().addListener(this);

        setComponentNames();
    }

    /**
     * Only four of the five buttons get names; setDefaultButton stays unnamed.
     */
    private void setComponentNames() {
        newButton.setName("button.new.scheme");
        editButton.setName("button.edit.scheme");
        copyButton.setName("button.copy.scheme");
        deleteButton.setName("button.delete.scheme");
    }

    private AlertScheme getSelectedScheme() {
        return schemeJList.getSelectedValue();
    }

    /**
     * The clone is marked non-system so that Delete stays enabled for it, and initKey(true) gives
     * it a key of its own. The key is stored before add so that a later collection callback can
     * reselect the copy.
     */
    private void copyAction() {
        AlertScheme scheme = getSelectedScheme();
        if (scheme == null) {
            return;
        }
        AlertScheme copy = scheme.clone();
        copy.setSystem(false);
        copy.initKey(true);
        // For example, a scheme named "Default" produces a copy named "Default (copy)".
        copy.setName(scheme.getName() + " " + COPIED_SUFFIX);
        copy.initTimestamp();
        selectedSchemeKey = copy.getKey();
        schemeListModel.add(copy);
        // getAll returns the model's live list, so the full current set of schemes is sent,
        // including the new copy.
        AlertServerMessageUtil.sendModifyUserSettings(null, schemeListModel.getAll());
    }

    /**
     * The wizard gets null as its scheme. Its OK result is read right after construction, and a
     * null scheme from the wizard is ignored.
     */
    private void newAction() {
        AlertSchemeWizard wizard = new AlertSchemeWizard(SwingUtilities.windowForComponent(newButton), null);
        if (wizard.getOkButtonClicked()) {
            AlertScheme newScheme = wizard.getAlertScheme();
            if (newScheme != null) {
                newScheme.initKey(true);
                newScheme.initTimestamp();
                // add reports the whole list as inserted at index 0, which would shift an existing
                // selection onto a different row. Clearing first avoids this.
                schemeJList.clearSelection();
                selectedSchemeKey = newScheme.getKey();
                schemeListModel.add(newScheme);
                AlertServerMessageUtil.sendModifyUserSettings(null, schemeListModel.getAll());
            }
        }
    }

    /**
     * Because initKey is not called on the clone, the edited scheme keeps its key.
     * selectedSchemeKey therefore still points to the same scheme after the swap.
     */
    private void editAction() {
        AlertScheme scheme = getSelectedScheme();
        if (scheme == null) {
            return;
        }
        AlertScheme copy = scheme.clone();  //create a copy so that cancel will not alter the old one
        AlertSchemeWizard wizard = new AlertSchemeWizard(SwingUtilities.windowForComponent(editButton), copy);

        if (wizard.getOkButtonClicked()) {
            copy.initTimestamp();
            schemeJList.clearSelection();
            // remove finds the original by equals, and add then inserts the edited clone in sorted
            // position.
            schemeListModel.remove(scheme);
            schemeListModel.add(copy);
            selectedSchemeKey = copy.getKey();
            AlertServerMessageUtil.sendModifyUserSettings(null, schemeListModel.getAll());
        }
    }

    private void deleteAction() {
        final AlertScheme scheme = getSelectedScheme();
        // System schemes are refused here as well as by the disabled Delete button.
        if (scheme == null || scheme.isSystem()) {
            return;
        }
        String prompt = "<html>Are you sure you want to delete<br><b>" + scheme.getName() + "</b>?</html>";
        int selection = JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(deleteButton),
                prompt, DELETE_CONFIRM, JOptionPane.YES_NO_OPTION);
        if (selection != JOptionPane.YES_OPTION) {
            return;
        }
        // The row must be read before clearSelection, because clearing turns getSelectedIndex into
        // -1.
        int row = schemeJList.getSelectedIndex();
        schemeJList.clearSelection();
        schemeListModel.removeAt(row);
        // The next selection is the scheme that moved into the deleted row, or the new last row.
        // For example, with 3 schemes, deleting row 2 leaves a size of 2, so row becomes 1.
        if (row >= schemeListModel.getSize()) {
            row = schemeListModel.getSize() - 1;
        }
        // If the list is now empty, row is -1 and getElementAt returns null, so selectedSchemeKey
        // is left unchanged.
        AlertScheme selectedScheme = schemeListModel.getElementAt(row);
        if (selectedScheme != null) {
            selectedSchemeKey = selectedScheme.getKey();
        }
        AlertServerMessageUtil.sendModifyUserSettings(null, schemeListModel.getAll());
    }

    private void setDefaultAction() {
        AlertScheme scheme = getSelectedScheme();
        if (scheme == null) {
            return;
        }
        // The default is changed directly on the collection, and then the list is sent like the
        // other actions.
        AlertSchemeCollection.instance().setDefaultAlertScheme(scheme.getKey());
        selectedSchemeKey = scheme.getKey();
        AlertServerMessageUtil.sendModifyUserSettings(null, schemeListModel.getAll());
    }

    private void listSelectionChanged() {
        updateStateForSelectedScheme();
    }

    /**
     * Every button is first enabled, then disabled as the selection requires; New is never
     * disabled. With no selection the preview keeps showing the last scheme it was given.
     */
    private void updateStateForSelectedScheme() {
        copyButton.setEnabled(true);
        editButton.setEnabled(true);
        newButton.setEnabled(true);
        deleteButton.setEnabled(true);

        AlertScheme scheme = getSelectedScheme();

        if (scheme == null) {
            deleteButton.setEnabled(false);
            editButton.setEnabled(false);
            copyButton.setEnabled(false);
            return;
        }

        // system schemes cannot be deleted
        if (scheme.isSystem()) {
            deleteButton.setEnabled(false);
        }

        previewPanel.setAlertScheme(scheme);
    }

    /**
     * List model kept in natural sort order through AlertScheme.compareTo, with a key-to-scheme
     * table kept in step with it. Hashtable rejects null keys, so every scheme added must have a
     * key.
     */
    private class SchemeListModel extends AbstractListModel<AlertScheme> {
        Hashtable<String, AlertScheme> schemes = new Hashtable<String, AlertScheme>();
        List<AlertScheme> data = new ArrayList<AlertScheme>();

        /**
         * The index must be valid, because ArrayList.remove throws on an index out of range.
         * deleteAction passes the selected row.
         */
        public void removeAt(int index) {
            AlertScheme scheme = data.remove(index);
            schemes.remove(scheme.getKey());
            fireIntervalRemoved(this, index, index);
        }

        /**
         * Returns -1 when the scheme is not in the list, and in that case no event is fired. The
         * key entry is still removed.
         */
        public int remove(AlertScheme scheme) {
            int index = data.indexOf(scheme);
            data.remove(scheme);
            schemes.remove(scheme.getKey());

            if (index >= 0) {
                fireIntervalRemoved(this, index, index);
            }
            return index;
        }

        /**
         * Any existing element that compares equal is replaced. The loop breaks after removing it,
         * because going on iterating after a removal would throw ConcurrentModificationException.
         * Listeners hear about the whole list as re-inserted rather than about a single row.
         */
        public void add(AlertScheme scheme) {
            for (AlertScheme aScheme : data) {
                if (aScheme.compareTo(scheme) == 0) {
                    data.remove(aScheme);
                    break;
                }
            }
            data.add(scheme);
            schemes.put(scheme.getKey(), scheme);
            Collections.sort(data);
            fireIntervalAdded(this, 0, data.size() - 1);
        }

        /**
         * clear fires the removal event first. An empty list adds nothing and fires no add event.
         * With duplicate keys the table keeps the last scheme, while data keeps both.
         */
        public void setElements(List<AlertScheme> list) {
            clear();
            if (list.size() > 0) {
                for (AlertScheme scheme : list) {
                    schemes.put(scheme.getKey(), scheme);
                }
                data.addAll(list);
                Collections.sort(data);
                fireIntervalAdded(this, 0, data.size() - 1);
            }
        }

        /**
         * Returns the backing list itself, not a copy.
         */
        public List<AlertScheme> getAll() {
            return data;
        }

        public int indexOf(AlertScheme scheme) {
            return data.indexOf(scheme);
        }

        public int getSize() {
            return data.size();
        }

        /**
         * An index out of range gives null instead of an exception, which deleteAction relies on
         * when the list becomes empty.
         */
        public AlertScheme getElementAt(int index) {
            return (index >= 0 && index < data.size()) ? data.get(index) : null;
        }

        public void clear() {
            schemes.clear();
            // The last index is captured before clearing so that the removal event covers the old
            // range. An already empty model fires nothing.
            int index = data.size() - 1;
            data.clear();

            if (index >= 0) {
                fireIntervalRemoved(this, 0, index);
            }
        }
    }

    /**
     * Builds the dialog and shows it. The initial selection is applied after the list is loaded.
     */
    public static void invokeAlertSchemePrefsDialog(Container frame, AlertScheme initialSelection) {
        AlertSchemePrefsDialog dialog = new AlertSchemePrefsDialog(frame, initialSelection);
        dialog.setVisible(true);
    }

    /**
     * this is passed as both listeners for the OK and Cancel buttons, and actionPerformed ignores
     * the event source. Because every change has already been sent by its action, both buttons
     * only close the dialog.
     */
    private static class AlertSchemePrefsDialog extends NDialog implements ActionListener {
        AlertSchemePrefs prefs = new AlertSchemePrefs();

        public AlertSchemePrefsDialog(Container frame, AlertScheme initialSelection) {
            super(frame, TITLE, true);
            initComponents();
            pack();
            setResizable(false);
            setDefaultLocation(frame);
            // Loading happens after pack, and selection comes after loading, because
            // setSelectedValue can only match schemes that are already in the model.
            prefs.loadPrefs();
            if (initialSelection != null) {
                prefs.setSelectedAlertScheme(initialSelection);
            }
        }

        public void initComponents() {
            JPanel buttonPanel = createOkCancelButtonPanel(this, this);
            nOKButton.setOpaque(false);
            nCancelButton.setOpaque(false);

            CellConstraints cell = new CellConstraints();
            FormLayout layout = new FormLayout("4dlu, fill:default:grow, 4dlu", "fill:default:grow, default");

            final Container mainPanel = getContentPane();
            mainPanel.setLayout(layout);
            mainPanel.add(prefs, cell.xy(2, 1));
            mainPanel.add(buttonPanel, cell.xyw(1, 2, 3));
        }

        @Override
        public void dispose() {
            super.dispose();
            // Unregisters the embedded view from the collection when the dialog goes away.
            prefs.cleanup();
        }

        public void actionPerformed(ActionEvent e) {
            setVisible(false);
            dispose();
        }
    }

    /**
     * The scheme is inserted into the model, replacing any element that compares equal. If it
     * carries the tracked key, it is selected later on the event thread.
     */
    public void schemeAdded(final AlertScheme scheme) {
        schemeListModel.add(scheme);
        if (selectedSchemeKey != null && scheme.getKey().equalsIgnoreCase(selectedSchemeKey)) {
            SwingUtilities.invokeLater(() -> schemeJList.setSelectedValue(scheme, true));
        }
        updateStateForSelectedScheme();
    }

    /**
     * The model is not changed here; only the reselection by key and the button refresh happen.
     */
    public void schemeModified(final AlertScheme scheme) {
        if (selectedSchemeKey != null && scheme.getKey().equalsIgnoreCase(selectedSchemeKey)) {
            SwingUtilities.invokeLater(() -> schemeJList.setSelectedValue(scheme, true));
        }
        updateStateForSelectedScheme();
    }

    public void schemeRemoved(final AlertScheme scheme) {
        if (selectedSchemeKey != null && scheme.getKey().equalsIgnoreCase(selectedSchemeKey)) {
            // Whatever the collection now holds under the tracked key is selected. A null result
            // clears the selection.
            final AlertScheme selectedScheme = AlertSchemeCollection.instance().get(selectedSchemeKey);
            SwingUtilities.invokeLater(() -> schemeJList.setSelectedValue(selectedScheme, true));
        }
        updateStateForSelectedScheme();
    }

    public void schemesCleared() {
        schemeListModel.clear();
    }
}
