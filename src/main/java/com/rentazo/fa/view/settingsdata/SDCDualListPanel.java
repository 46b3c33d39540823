/*
 * Lays out a source list and a destination list of settings side by side, with buttons that copy
 * selected settings from source to destination or delete them from the destination. Each move is
 * recorded in an add list or a remove list rather than applied elsewhere, and callers read those
 * lists through getAddList, getRemoveList and wasChangeMade, then clear them with clearChangeMade
 * or reset. Each list has an info panel whose radio buttons reload that list, and a type panel
 * above both lists hands loading back to the owning tab. In client mode the move buttons and both
 * checkboxes are hidden. Moves are allowed only while sdcTabs reports a destination user.
 */
package com.rentazo.fa.view.settingsdata;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Also acts as the drag-and-drop listener for both lists, so drops go through the same move logic
 * as the buttons.
 */
public class SDCDualListPanel extends JPanel implements DNDListener {
    public static final String RENAME_CB_TOOLTIP = "RENAME a single setting before copy";
    public static final String REPLACE_CB_TOOLTIP = "REPLACE a setting that already exists.";
    public static final int LIST_VISIBLE_ROW_CT = 40;
    public static final int LIST_WIDTH = 140;
    public static final Icon MOVE_RIGHT_ICON = ViewUtil.getImageIcon("images/SVG/right-arrow.svg");
    public static final Icon MOVE_LEFT_ICON = ViewUtil.getImageIcon("images/SVG/left-arrow.svg");
    private final SSUserInfoPanel srcInfoPanel;
    private final SSUserInfoPanel destInfoPanel;
    private final JCheckBox replaceCB = new JCheckBox("Replace");
    private final JCheckBox renameCB = new JCheckBox("Rename");
    private final JButton moveRightBtn;
    private final JButton moveLeftBtn;
    private final SettingsDataDNDList srcList;
    private final SettingsDataDNDList destList;
    private final CellConstraints cell = new CellConstraints();
    private final String title;
    private final SettingsDataTypePanel typePanel;
    /**
     * Settings the user deleted from the destination; filled by moveItemsFromList and
     * setChangeMade, emptied by reset, clearLists and clearChangeMade.
     */
    private final ArrayList<HasASettingsData> removeList = new ArrayList<>();
    /**
     * Settings the user copied to the destination, kept under the same rules as removeList.
     */
    private final ArrayList<HasASettingsData> addList = new ArrayList<>();
    private final SDCTabBase parentTab;
    private final SDCTabbedPaneContainer sdcTabs;

    public SDCDualListPanel(SDCTabbedPaneContainer sdcTabs, SDCTabBase parent, String title, boolean showRenameCheckBox) {
        this.sdcTabs = sdcTabs;
        this.title = title;
        parentTab = parent;
        moveLeftBtn = new JButton(MOVE_LEFT_ICON);
        moveRightBtn = new JButton(MOVE_RIGHT_ICON);

        final boolean inClientMode = sdcTabs.getSAParent().getInClientMode();

        // Features, exchanges and template tabs get no visible type panel and no radio buttons.
        boolean noShowTab =
                (parent instanceof SDCTabFeatures) || (parent instanceof SDCTabExchanges) || (parent instanceof SDCTabTemplate);
        boolean showRadioBtns = noShowTab ? false : !inClientMode;


        // Replace starts checked, so by default copying a name that already exists in the target
        // is still recorded as a change.
        replaceCB.setSelected(true);
        if (inClientMode) {
            moveLeftBtn.setVisible(false);
            moveRightBtn.setVisible(false);
            replaceCB.setVisible(false);
            renameCB.setVisible(false);
        } else {
            if (!showRenameCheckBox) {
                replaceCB.setVisible(false);
                renameCB.setVisible(false);
            }
        }

        // Both lists must exist before typePanel, the info panels and getDualListPanel, because
        // those steps build on them.
        srcList = new SettingsDataDNDList(sdcTabs, true, this);
        destList = new SettingsDataDNDList(sdcTabs, true, this);
        View.changeFontStaticSS(srcList);
        View.changeFontStaticSS(destList);

        // Only source selections change whether Rename can be used, since renaming applies only to
        // copies.
        srcList.addListSelectionListener(ev -> jlistSelectionMade());

        typePanel =
                noShowTab ? new MySettingsDataTypePanel(parent, false, noShowTab) :
                        new MySettingsDataTypePanel(parent, true, noShowTab);


        // The info panels get typePanel, so it has to be built first.
        srcInfoPanel = new SrcSSUserInfoPanel(showRadioBtns, parent.uses2017Tables, typePanel);
        destInfoPanel = new DestSSUserInfoPanel(showRadioBtns, parent.uses2017Tables, typePanel);

        JPanel panel2 = getDualListPanel();

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(5, 10, 10, 10));
        mainPanel.add(panel2, BorderLayout.NORTH);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        setNames();
    }

    private void setNames() {
        replaceCB.setName("sdc.cb.replace");
        renameCB.setName("sdc.cb.rename");
        moveRightBtn.setName("sdc.button.move.right");
        moveLeftBtn.setName("sdc.button.move.left");
        srcList.setName("sdc.list.src");
        destList.setName("sdc.list.dest");
        srcInfoPanel.setName("sdc.userInfo.src");
        destInfoPanel.setName("sdc.userInfo.dest");
    }

    /**
     * Rename stays unchecked whenever it is disabled, so a leftover check cannot rename anything.
     * For example, with 2 source items selected count is 2, so Rename is disabled and cleared.
     */
    private void jlistSelectionMade() {
        // only enable renameCB if 1 and only 1 new value selected AND
        // replaceCB is enabled
        List<HasASettingsData> selectedValuesList = srcList.getSelectedValuesList();
        int count = selectedValuesList.size();
        boolean enabled = replaceCB.isEnabled() && (count == 1);
        LogFile2.println("renameEnable value=" + enabled);
        renameCB.setEnabled(enabled);
        if (!enabled) renameCB.setSelected(false);
    }

    /**
     * Moves need a destination user. When canHaveProdDest is false they also need the parent tab's
     * destination not to be production. The move methods pass true, so for them only the
     * destination user counts.
     */
    private boolean getEnabledValue(boolean canHaveProdDest) {
        boolean enabled = sdcTabs.hasDestUser();
        if (enabled && !canHaveProdDest) enabled = !parentTab.isProdDest();
        return enabled;
    }

    public void enableMoveButtons(boolean canHaveProdDest) {
        LogFile2.println("toggle button image");

        boolean enabled = getEnabledValue(canHaveProdDest);
        setEnabled(enabled);
    }


    /**
     * Turns every control on or off together. Rename is re-enabled here whatever is selected;
     * jlistSelectionMade narrows it again on the next source selection.
     */
    @Override
    public void setEnabled(boolean enabled) {
        replaceCB.setEnabled(enabled);
        renameCB.setEnabled(enabled);
        moveRightBtn.setEnabled(enabled);
        moveLeftBtn.setEnabled(enabled);
        srcList.setEnabled(enabled);
        destList.setEnabled(enabled);
    }

    private JPanel getDualListPanel() {
        JPanel retval = new JPanel(new BorderLayout());

        retval.setBorder(ViewUtil.getTitleBorder(title));

        retval.add(typePanel, BorderLayout.NORTH);
        retval.add(createMainPanel(), BorderLayout.CENTER);
        return retval;
    }

    private JPanel createMainPanel() {
        // LIST_VISIBLE_ROW_CT sets the preferred height; the width is then overridden to
        // LIST_WIDTH on each scroll pane.
        srcList.setVisibleRowCount(LIST_VISIBLE_ROW_CT);
        destList.setVisibleRowCount(LIST_VISIBLE_ROW_CT);

        JScrollPane srcSP = new JScrollPane(srcList);
        srcSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        Dimension dim = srcSP.getPreferredSize();
        dim.width = LIST_WIDTH;
        srcSP.setPreferredSize(dim);

        JScrollPane destSP = new JScrollPane(destList);
        destSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        dim = destSP.getPreferredSize();
        dim.width = LIST_WIDTH;
        destSP.setPreferredSize(dim);

        moveLeftBtn.setToolTipText("Delete");
        moveRightBtn.setToolTipText("Copy");
        replaceCB.setToolTipText(REPLACE_CB_TOOLTIP);
        renameCB.setToolTipText(RENAME_CB_TOOLTIP);

        moveRightBtn.addActionListener(ev -> addItemsToDestination(null));
        moveLeftBtn.addActionListener(ev -> removeItemsFromSource());

        // The grow rows at both ends centre the controls vertically. The controls sit in rows 2,
        // 4, 6 and 8, with 5px rows between them; the col variable steps through these rows.
        JPanel buttonPanel = new JPanel(new FormLayout(
                "fill:default", "default:grow, default, 5px, default, 5px, default, 5px, default, default:grow"));
        int col = 2;

        buttonPanel.add(renameCB, cell.xy(1, col));
        col += 2;
        buttonPanel.add(replaceCB, cell.xy(1, col));
        col += 2;
        buttonPanel.add(moveRightBtn, cell.xy(1, col));
        col += 2;
        buttonPanel.add(moveLeftBtn, cell.xy(1, col));

        // Three columns: source, buttons, destination. Each list column is at least LIST_WIDTH
        // pixels wide and shares any extra width. Row 1 holds the info panels and row 3 the scroll
        // panes, with a 2px gap row between them.
        JPanel listPanel = new JPanel(new FormLayout(
                "fill:[" + LIST_WIDTH + "px,default]:grow, 5dlu, default, 5dlu, fill:[" + LIST_WIDTH + "px,default]:grow",
                "default, 2px, fill:default:grow"));

        listPanel.add(srcInfoPanel, cell.xy(1, 1));
        listPanel.add(srcSP, cell.xy(1, 3));

        // The button column spans all three rows, so the buttons are centred against the info
        // panels and lists together.
        listPanel.add(buttonPanel, cell.xywh(3, 1, 1, 3));

        listPanel.add(destInfoPanel, cell.xy(5, 1));
        listPanel.add(destSP, cell.xy(5, 3));

        // Double-clicking a destination item deletes it and double-clicking a source item copies
        // it, through the same buttons.
        destList.setDoubleClickButton(moveLeftBtn);
        srcList.setDoubleClickButton(moveRightBtn);

        // Each key press marks the source selection as still adjusting.
        srcList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                srcList.setValueIsAdjusting(true);
            }
        });

        // Adds 5px side margins; the last row is left empty.
        JPanel retval = new JPanel(
                new FormLayout("5px, fill:default:grow, 5px", "fill:default:grow, 5dlu, default"));

        // create main panel
        retval.add(listPanel, cell.xy(2, 1));
        return retval;
    }


    /**
     * Clears the list first, so a null input leaves it empty. The templates are copied into a
     * HasASettingsData list so addElements can take them.
     */
    private static void updateTemplates(List<TemplateLayout> list, SettingsDataDNDList dndList) {
        dndList.clear();
        if (list == null) return;
        ArrayList<HasASettingsData> retval = new ArrayList<>();
        for (TemplateLayout item : list) {
            retval.add(item);
        }
        dndList.addElements(retval);
    }

    void updateSrcTemplates(List<TemplateLayout> list) {
        updateTemplates(list, srcList);
    }

    void updateDestTemplates(List<TemplateLayout> list) {
        updateTemplates(list, destList);
    }

    void updateSrcLayouts(List<SettingsData> sdList) {
        updateLayoutValues(sdList, srcList);
    }

    void updateDestLayouts(List<SettingsData> sdList) {
        updateLayoutValues(sdList, destList);
    }

    void enable2017RadioButtonsSrc(boolean value) {
        srcInfoPanel.enable2017RadioButtons(value);
    }

    void enable2017RadioButtonsDest(boolean value) {
        destInfoPanel.enable2017RadioButtons(value);
    }

    /**
     * Drag-and-drop entry point as well as the Copy button action; destComp is ignored, and the
     * move always goes from source to destination.
     */
    @Override
    public void addItemsToDestination(JComponent destComp) {
        boolean enabled = getEnabledValue(true);
        if (!enabled) return;
        moveItemsFromList(srcList, destList);
    }

    /**
     * Delete path: items leave the destination list and are recorded in removeList. The source
     * list is not changed.
     */
    @Override
    public void removeItemsFromSource() {
        boolean enabled = getEnabledValue(true);
        if (!enabled) return;
        moveItemsFromList(destList, srcList);
    }

    /**
     * Moves the selection of fromList into toList. Forbidden setting types are skipped and
     * reported in one dialog. Rename is applied when Rename is enabled and checked, which only
     * happens with a single selection. An item whose sort name already exists in the target is not
     * added again; it is recorded only when Replace is checked. Other items are recorded, and when
     * copying they are also added to the destination. Every item that is not skipped counts as
     * moved, even if nothing was recorded for it.
     */
    private void moveItemsFromList(SettingsDataDNDList fromList, SettingsDataDNDList toList) {
        ArrayList<HasASettingsData> skipList = new ArrayList<>();
        List<HasASettingsData> selectedValues = fromList.getSelectedValuesList();
        ArrayList<HasASettingsData> movedValues = new ArrayList<>();

        int fromIndex;
        if (selectedValues == null || selectedValues.isEmpty()) return;
        // Remembered before any change, so a nearby item can be reselected after a delete.
        fromIndex = fromList.getSelectedIndex();
        toList.clearSelection();
        // A snapshot taken before the loop: names are compared against the target's contents as
        // they were before this move.
        List<HasASettingsData> toValues = toList.getAllValues();

        for (HasASettingsData hsd : selectedValues) {
            int settingsType = hsd.getSettingsData().getType();
            if (SettingsData.isForbidden(settingsType)) {
                addToList(skipList, hsd);
                continue;
            }
            if (renameCB.isEnabled() && renameCB.isSelected()) {
                hsd = doRename(this, hsd);
            }

            addToList(movedValues, hsd);

            // Compared by sort name, not by object, so a renamed copy with a new name is treated
            // as a new entry.
            if (listContainsSortName(toValues, hsd.getSettingSortName())) {
                if (replaceCB.isSelected()) {
                    if (toList == destList) addToList(addList, hsd);
                    else addToList(removeList, hsd);
                }
                continue; // not allowing duplicates in dest list
            }
            if (toList == destList) addToList(addList, hsd);
            else addToList(removeList, hsd);

            // Only the copy direction changes the target list; deleting from the destination does
            // not add the item back to the source list.
            if (toList == destList) toList.addElement(hsd);

        }

        if (!skipList.isEmpty()) {
            String skipListStr = SettingsDataUtils.getStringFromList2(skipList);
            String msg = "<html>Skipping these values that cannot be copied or deleted:" + skipListStr + "</html>";
            JOptionPane.showMessageDialog(this, msg);
        }
        // Nothing to select when every selected item was skipped.
        if (movedValues.isEmpty()) return;
        toList.setSelectedValue(movedValues.get(0), true);

        // Copying keeps the items in the source list; only a delete takes them out of the
        // destination.
        if (fromList == destList) movedValues.forEach(item -> fromList.removeElement(item));

        // Selects the row after the first one that was selected, limited to the last row. For
        // example, with fromIndex 3 and 4 rows left after a delete, 4 is not below 4, so row 3 is
        // selected.
        int selectedIndex = fromIndex + 1;
        if (selectedIndex >= fromList.elementCount()) selectedIndex = fromList.elementCount() - 1;
        fromList.setSelectedIndex(selectedIndex);
    }

    /**
     * Matches by equals, so repeating a move on the same item does not record it twice.
     */
    private void addToList(ArrayList<HasASettingsData> list, HasASettingsData hsd) {
        if (!list.contains(hsd)) list.add(hsd);
    }

    /**
     * Shows a modal dialog with the current name, read-only, and a field for the new one. The
     * given item is never changed. Cancel, a blank name or an unchanged name returns it as it is.
     * Otherwise a new SettingsData of the same type is returned, with copied properties, the Name
     * property replaced and the whole thing wrapped in HasASettingsDataImpl.
     */
    public static HasASettingsData doRename(Component parentComponent, HasASettingsData hsd) {
        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        JPanel westPanel = new JPanel(new GridLayout(0, 1, 2, 2));
        westPanel.add(new JLabel("Old Name:", SwingConstants.RIGHT));
        westPanel.add(new JLabel("New Name:", SwingConstants.RIGHT));

        mainPanel.add(westPanel, BorderLayout.WEST);

        SettingsData sd = hsd.getSettingsData();
        JPanel centerPanel = new JPanel(new GridLayout(0, 1, 2, 2));
        JTextField oldTF = new JTextField(20);
        oldTF.setText(sd.getSettingsName());
        oldTF.setEnabled(false);
        centerPanel.add(oldTF);
        JTextField newTF = new JTextField(20);
        centerPanel.add(newTF);
        mainPanel.add(centerPanel, BorderLayout.CENTER);

        View.changeFontStaticSS(mainPanel);

        HasASettingsData retval = hsd;

        int option = JOptionPane.showOptionDialog(
                parentComponent,
                mainPanel,
                "Rename Setting Name",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null, null, null);

        // With an OK/Cancel dialog, OK returns the same constant as YES_OPTION.
        if (option == JOptionPane.YES_OPTION) {
            // Trimmed, so input of only spaces counts as empty.
            String newName = newTF.getText().trim();
            if (newName.isEmpty()) {
                JOptionPane
                        .showMessageDialog(parentComponent, "Rename did not happen since you cannot have an empty name.");
            } else {
                String oldName = oldTF.getText();
                if (!oldName.equals(newName)) {
                    Properties props = new Properties();
                    // Copies the properties, so the original setting keeps its old Name.
                    props.putAll(sd.getProperties());
                    props.setProperty("Name", newName);
                    final SettingsData newSD = new SettingsData(sd.getType(), newName, false);
                    newSD.setProperties(props);

                    retval = new HasASettingsDataImpl(newSD);
                }
            }
        }
        return retval;
    }

    /**
     * Returns true on the first element whose sort name equals searchName exactly; an empty list
     * gives false. searchName must not be null, since it is the receiver of equals.
     */
    public static boolean listContainsSortName(List<HasASettingsData> list2, String searchName) {
        boolean retval = false;
        for (HasASettingsData otherHsd : list2) {
            String otherName = otherHsd.getSettingSortName();
            if (searchName.equals(otherName)) {
                retval = true;
                break;
            }
        }
        return retval;
    }

    public List<HasASettingsData> getDestList() {
        return destList.getAllValues();
    }

    /**
     * Clears the list first and skips entries it already holds, so duplicates in sdList appear
     * only once.
     */
    private static void updateLayoutValues(List<SettingsData> sdList, SettingsDataDNDList dndList) {
        dndList.clear();
        if (sdList == null) return;

        for (SettingsData sd : sdList) {
            if (!dndList.contains(sd)) dndList.addElement(sd);
        }
    }

    /**
     * Empties both lists and forgets every recorded add and remove before the radio buttons are
     * set to the new sources.
     */
    public void reset(SettingsDataSource srcData, SettingsDataSource destData) {
        srcList.reset();
        destList.reset();
        addList.clear();
        removeList.clear();
        srcInfoPanel.setSelectedRB(srcData);
        destInfoPanel.setSelectedRB(destData);
    }

    public void clearLists() {
        addList.clear();
        removeList.clear();
    }

    /**
     * A null list clears both the add and remove lists whatever isAddList says. Otherwise entries
     * are appended with no duplicate check, unlike addToList.
     */
    public void setChangeMade(List<HasASettingsData> list, boolean isAddList) {
        if (list == null) {
            clearLists();
            return;
        }
        if (isAddList)
            addList.addAll(list);
        else
            removeList.addAll(list);
    }

    /**
     * True once any copy or delete has been recorded since the last clear.
     */
    public boolean wasChangeMade() {
        return !addList.isEmpty() || !removeList.isEmpty();
    }

    public void clearChangeMade() {
        addList.clear();
        removeList.clear();
    }

    /**
     * Returns the live list, so changes made by callers change what this panel has recorded.
     */
    public List<HasASettingsData> getAddList() {
        return addList;
    }

    public List<HasASettingsData> getRemoveList() {
        return removeList;
    }

    public SettingsDataTypePanel getSettingsDataTypePanel() {
        return typePanel;
    }

    public void selectSrcRadioButton(SettingsDataSource data) {
        srcInfoPanel.setSelectedRB(data);
    }

    public void selectDestRadioButton(SettingsDataSource data) {
        destInfoPanel.setSelectedRB(data);
    }

    public SSUserInfoPanel.CopyType getCopyTypeBasedOnRadioButtonSelected() {
        return destInfoPanel.getCopyTypeBasedOnRadioButtonSelected();
    }

    /**
     * Type panel that hands loading back to the owning tab. For tabs without a type panel it is
     * built with addAll false and hidden.
     */
    private class MySettingsDataTypePanel extends SettingsDataTypePanel {
        private final SDCTabBase parent;

        public MySettingsDataTypePanel(SDCTabBase parent, boolean addAll, boolean noShowTab) {
            super(addAll, true);
            this.parent = parent;
            if (noShowTab) {
                setVisible(false);
            }

        }

        @Override
        public void doLoad(SDAdminTab.RESET_VALUE resetValue) {
            parent.load(resetValue);
        }
    }

    public void resetDestRadioButtons(SettingsDataSource destData) {
        destInfoPanel.setSelectedRB(destData);
    }

    public void updateSrcValuesFromStringList(List<String> list) {
        srcList.clear();
        if (list != null) {
            srcList.updateValuesFromStringList(list);
        }
    }

    public void updateDestValuesFromStringList(List<String> list) {
        destList.clear();
        if (list != null) {
            destList.updateValuesFromStringList(list);
        }
    }

    public void setDestSelectedRadioButtonBasedOnCopyType(SSUserInfoPanel.CopyType copyType) {
        destInfoPanel.setSelectedRadioButtonBasedOnCopyType(copyType);
    }

    @Override
    public String toString() {
        return "srcList=" + srcList + "\n dest=" + destList + "\n";
    }

    /**
     * Reloads the source list with the copy type and type chosen in its radio buttons; the last
     * argument is true for the source side.
     */
    private class SrcSSUserInfoPanel extends SSUserInfoPanel {
        public SrcSSUserInfoPanel(boolean showRadioBtns, boolean select2017Btn, SettingsDataTypePanel typePanel) {
            super(showRadioBtns, select2017Btn, typePanel);
        }

        @Override
        public void radioButtonChanged(CopyType copyType, int scType) {
            srcList.reset(copyType, scType, true);
        }
    }

    /**
     * Same as the source side, but reloads the destination list, with false as the last argument.
     */
    private class DestSSUserInfoPanel extends SSUserInfoPanel {
        public DestSSUserInfoPanel(boolean showRadioBtns, boolean select2017Btn, SettingsDataTypePanel typePanel) {
            super(showRadioBtns, select2017Btn, typePanel);
        }

        @Override
        public void radioButtonChanged(CopyType copyType, int scType) {
            destList.reset(copyType, scType, false);
        }
    }

}
