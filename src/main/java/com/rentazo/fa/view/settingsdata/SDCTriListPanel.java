/*
 * Presents a three-column copy editor: source settings on the left, the items queued for copying
 * in the middle, and the destination users on the right, with copy and delete buttons and purge,
 * rename and replace options between source and queue. Moving items records them in addList or
 * removeList, and these together with the user list's own change flag decide wasChangeMade. The
 * multi-destination parent supplies the type and user-info panels and receives source radio-button
 * selections, while the tabbed container supplies the source and current destination users. Moves
 * need a source user and at least one destination user, and an exchanges parent blocks them
 * whenever a destination user is on a production server.
 */
package com.rentazo.fa.view.settingsdata;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

public class SDCTriListPanel extends SDAdminTabPanel implements DNDListener
{
    private final JButton moveRightBtn, moveLeftBtn;
    private final JButton removeUserBtn;
    private final SettingsDataDNDList srcList;
    private final SettingsDataDNDList destList;
    private final SettingsDataContainerDNDList destUserSDCList;
    private final CellConstraints cell = new CellConstraints();
    /**
     * Items recorded for deletion from the destinations; addToList keeps each item once here, but
     * setChangeMade appends without that check.
     */
    private final ArrayList<HasASettingsData> removeList = new ArrayList<HasASettingsData>();
    /**
     * Items recorded for copying, including duplicates accepted while replace is on.
     */
    private final ArrayList<HasASettingsData> addList = new ArrayList<HasASettingsData>();
    private final JCheckBox renameCB = new JCheckBox("Rename");
    private final JCheckBox replaceCB = new JCheckBox("Replace");
    /**
     * HTML line breaks stack the label on three lines inside the button column.
     */
    private final JCheckBox purgeCB = new JCheckBox("<html>Purge<br>before<br>copy</html>");
    /**
     * Either an exchanges or a features multi-destination tab; its concrete type chooses the
     * placeholder label and turns on the production-server check in setEnabled.
     */
    private final SDAdminTabMultiDest multiDestParent;
    /**
     * When false, rename and replace are shown as blank labels and every duplicate move is treated
     * as a replace.
     */
    private final boolean showRenameCheckBox;

    public SDCTriListPanel(final SDCTabbedPaneContainer sdcTabs, SDAdminTabMultiDest multiDestParent /* SDCTabExchangesMulti Or SDCTabFeaturesMulti*/,
            String panelTitle, boolean showRenameCheckBox)
    {
        super(sdcTabs, panelTitle, panelTitle);
        this.multiDestParent = multiDestParent;
        this.showRenameCheckBox = showRenameCheckBox;
        SettingsAdminParent saParent = sdcTabs.getSAParent();
        this.moveRightBtn = new JButton(SDCDualListPanel.MOVE_RIGHT_ICON);
        this.moveLeftBtn = new JButton(SDCDualListPanel.MOVE_LEFT_ICON);
        // The button belongs to the settings-admin parent, so hiding it or adding a listener to it
        // changes that shared instance.
        this.removeUserBtn = saParent.getRemoveUserButton();
        this.srcList = new SettingsDataDNDList(sdcTabs, true, this);
        this.destList = new SettingsDataDNDList(sdcTabs, true, this);
        this.destUserSDCList = new SettingsDataContainerDNDList(true, this);
        View.changeFontStaticSS(this.destUserSDCList);
        boolean inClientMode = saParent.getInClientMode();

        // Client mode hides every copy, delete and option control, leaving only the lists.
        if (inClientMode)
        {
            this.moveRightBtn.setVisible(false);
            this.moveLeftBtn.setVisible(false);
            this.removeUserBtn.setVisible(false);
            this.renameCB.setVisible(false);
            this.replaceCB.setVisible(false);
            this.purgeCB.setVisible(false);
        }
        else if (!showRenameCheckBox)
        {
            // Outside client mode the purge box stays visible even when rename and replace are
            // hidden.
            this.renameCB.setVisible(false);
            this.replaceCB.setVisible(false);
        }
        // Each change in the source selection re-evaluates whether rename may be used.
        this.srcList.addListSelectionListener(ev -> jlistSelectionMade(ev));
        // getDualListPanel runs multiDestParent.init(this) before the lists are laid out and
        // before setNames gives the components their names.
        JPanel panel2 = getDualListPanel();
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(5, 10, 10, 10));
        mainPanel.add(panel2, BorderLayout.NORTH);
        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
        this.setNames();
    }

    private void setNames()
    {
        this.moveRightBtn.setName("sdcm.button.move.right");
        this.moveLeftBtn.setName("sdcm.button.move.left");
        this.srcList.setName("sdcm.list.src.multi");
        this.destList.setName("sdcm.list.dest");
        this.destUserSDCList.setName("sdcm.list.users");
    }

    private void jlistSelectionMade(ListSelectionEvent ev)
    {
        // Rename is allowed only when replace is enabled and exactly one source item is selected;
        // for example, selecting two items disables and unchecks rename. The event is never read,
        // so setEnabled calls this with null just to refresh the state.
        if (this.renameCB != null)
        {
            List<HasASettingsData> selectedValuesList = this.srcList.getSelectedValuesList();
            int count = selectedValuesList.size();
            boolean enabled = this.replaceCB.isEnabled() && count == 1;
            LogFile2.println("renameEnable value=" + enabled);
            this.renameCB.setEnabled(enabled);

            if (!enabled)
            {
                this.renameCB.setSelected(false);
            }
        }
    }

    private boolean getEnabledValue()
    {
        // Moves are possible only with a source user in the tabbed container and at least one
        // listed destination user.
        return this.sdcTabs.hasSrcUser() && !this.destUserSDCList.isEmpty();
    }

    public List<SettingsDataContainer> getAllValues()
    {
        return this.destUserSDCList.getAllValues();
    }

    public List<SettingsDataContainer> getSettingsDataContainerList()
    {
        return this.destUserSDCList.getAllValues();
    }

    /**
     * Enable or disable all of the move buttons
     */
    public void enableMoveButtons()
    {
        LogFile2.println("toggle button image");
        // Recomputes the state and routes it through the overridden setEnabled, so the production
        // check and the rename refresh apply too.
        boolean enabled = getEnabledValue();

        this.setEnabled(enabled);
    }

    /**
     * Switches the move buttons and all three lists together; the superclass setEnabled is not
     * called, so the panel itself keeps its state. For an exchanges parent, one production
     * destination user among any number forces false. Replace is set first, because
     * jlistSelectionMade derives rename from it.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if (enabled && multiDestParent instanceof SDCTabExchangesMulti && anyDestUserIsProd())
        {
            enabled = false;
        }

        if (this.replaceCB != null)
        {
            this.replaceCB.setEnabled(enabled);
            jlistSelectionMade(null);
        }
        this.moveRightBtn.setEnabled(enabled);
        this.moveLeftBtn.setEnabled(enabled);
        this.srcList.setEnabled(enabled);
        this.destList.setEnabled(enabled);
        this.destUserSDCList.setEnabled(enabled);
    }

    private boolean anyDestUserIsProd()
    {
        // Stops at the first destination user whose auth server name isProdServer accepts; an
        // empty user list yields false.
        if (this.destUserSDCList == null)
        {
            return false;
        }
        boolean retval = false;
        List<SettingsDataContainer> destUserList = this.destUserSDCList.getAllValues();

        for (SettingsDataContainer destUser : destUserList)
        {
            boolean isProd = SettingsDataUtil.isProdServer(destUser.getAuthServerName());

            if (isProd)
            {
                retval = true;
                break;
            }
        }
        return retval;
    }

    private JPanel getDualListPanel()
    {
        // Wraps the main grid in a titled border, with the parent's type panel above it when one
        // is supplied. init must come before createMainPanel, which asks the parent for its
        // user-info panel.
        JPanel retval = new JPanel(new BorderLayout());
        retval.setBorder(ViewUtil.getTitleBorder(this.panelTitle));
        this.multiDestParent.init(this);
        SettingsDataTypePanel typePanel = this.multiDestParent.getSettingsDataTypePanel();

        if (typePanel != null)
        {
            retval.add(typePanel, BorderLayout.NORTH);
        }
        retval.add(createMainPanel(), BorderLayout.CENTER);
        return retval;
    }

    public static NLabel getLabel(String text)
    {
        // Bold label whose component name comes from its text; for example "Users" becomes
        // "sdc.label.Users".
        NLabel retval = new NLabel(text);
        retval.setFontBold();
        retval.setName("sdc.label." + text);
        return retval;
    }

    private JPanel createMainPanel()
    {
        // Builds the grid of source list, button column, queue and user list, and connects the
        // buttons and each list's double-click button to the move and user-removal actions.
        NLabel destLabel = getLabel("Items to be copied");
        NLabel userLabel = getLabel("Users");
        // 40 rows fixes each list's preferred height; the widths are overridden below.
        this.srcList.setVisibleRowCount(40);
        this.destList.setVisibleRowCount(40);
        this.destUserSDCList.setVisibleRowCount(40);
        JScrollPane srcSP = new JScrollPane(this.srcList);
        srcSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        Dimension dim = srcSP.getPreferredSize();
        // Only the width is forced to 140 pixels; the height keeps the 40-row preferred size.
        dim.width = 140;
        srcSP.setPreferredSize(dim);
        JScrollPane destSP = new JScrollPane(this.destList);
        destSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        dim = destSP.getPreferredSize();
        dim.width = 140;
        destSP.setPreferredSize(dim);
        JScrollPane userSP = new JScrollPane(this.destUserSDCList);
        userSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        dim = userSP.getPreferredSize();
        dim.width = 140;
        userSP.setPreferredSize(dim);
        this.moveLeftBtn.setToolTipText("Delete");
        this.moveRightBtn.setToolTipText("Copy");
        this.replaceCB.setToolTipText("REPLACE a setting that already exists.");
        this.renameCB.setToolTipText("RENAME a single setting before copy");
        this.purgeCB.setToolTipText("Purge ALL the settings of ALL the dest users before copying new settings.");
        JComponent replaceComp = this.replaceCB;
        JComponent renameComp = this.renameCB;
        JComponent typePanel = this.multiDestParent.getSSUserInfoPanel();

        // Blank labels keep the rename and replace slots in the button column, so the copy and
        // delete buttons stay in the same rows.
        if (!this.showRenameCheckBox)
        {
            replaceComp = new JLabel("");
            renameComp = new JLabel("");
            // Any parent that is not SDCTabFeaturesMulti is labelled "Exchanges".
            String labelText = this.multiDestParent instanceof SDCTabFeaturesMulti ? "Features" : "Exchanges";
            typePanel = getLabel(labelText);
        }
        // The destination argument is ignored by addItemsToDestination, so null is passed.
        this.moveRightBtn.addActionListener(ev -> addItemsToDestination(null));
        this.moveLeftBtn.addActionListener(ev -> removeItemsFromSource());
        this.removeUserBtn.addActionListener(ev -> removeSelectedUsersFromList());
        JPanel buttonPanel = new JPanel(
                new FormLayout("fill:default", "default:grow, default, 10px, default, 5px, default, 5px, default, 5px, default, default:grow"));
        // col actually counts rows: 2, 4, 6, 8 and 10 hold purge, rename, replace, copy and
        // delete. Rows 1 and 11 both grow, so the stack stays centred vertically. Row 3 puts 10px
        // below purge, and rows 5, 7 and 9 add 5px gaps.
        int col = 2;
        buttonPanel.add(this.purgeCB, this.cell.xy(1, col));
        col += 2;
        buttonPanel.add(renameComp, this.cell.xy(1, col));
        col += 2;
        buttonPanel.add(replaceComp, this.cell.xy(1, col));
        col += 2;
        buttonPanel.add(this.moveRightBtn, this.cell.xy(1, col));
        col += 2;
        buttonPanel.add(this.moveLeftBtn, this.cell.xy(1, col));

        // Columns 1, 5 and 7 hold the source, queue and user lists, at least 140, 140 and 100
        // pixels wide, and each grows. Column 3 holds the buttons, with 7dlu gaps between columns.
        // Row 1 holds the headers, row 3 the lists.
        JPanel listPanel = new JPanel(new FormLayout(
                "fill:[140px,default]:grow, 7dlu, " + "default, 7dlu, fill:[140px,default]:grow, 7dlu, fill:[100px,default]:grow",
                "default, 2px, fill:default:grow"));

        listPanel.add(typePanel, this.cell.xy(1, 1));
        listPanel.add(srcSP, this.cell.xy(1, 3));
        // Spanning rows 1 to 3 centres the buttons against both the header and the list.
        listPanel.add(buttonPanel, this.cell.xywh(3, 1, 1, 3));
        listPanel.add(destLabel, this.cell.xy(5, 1));
        listPanel.add(destSP, this.cell.xy(5, 3));
        listPanel.add(buttonPanel, this.cell.xywh(3, 1, 1, 3));

        listPanel.add(userLabel, this.cell.xy(7, 1));
        listPanel.add(userSP, this.cell.xy(7, 3));
        // Each list is paired with the button for its own direction: source with copy, queue with
        // delete, users with remove.
        this.srcList.setDoubleClickButton(this.moveRightBtn);
        this.destList.setDoubleClickButton(this.moveLeftBtn);
        this.destUserSDCList.setDoubleClickButton(this.removeUserBtn);
        this.srcList.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                SDCTriListPanel.this.srcList.setValueIsAdjusting(true); // try to prevent the initial key event from getting
                                                                        // lost
            }
        });
        // 5px margins on each side; the 5dlu gap row and the last row stay empty.
        JPanel retval = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "fill:default:grow, 5dlu, default"));
        retval.add(listPanel, this.cell.xy(2, 1));
        return retval;
    }

    private static void updateTemplates(List<TemplateLayout> list, SettingsDataDNDList dndList)
    {
        // A null list leaves the current contents untouched, while an empty list clears them.
        if (list == null)
        {
            return;
        }
        dndList.clear();
        ArrayList<HasASettingsData> retval = new ArrayList<HasASettingsData>();

        for (TemplateLayout item : list)
        {
            retval.add(item);
        }
        dndList.addElements(retval);
    }

    void updateSrcTemplates(List<TemplateLayout> list)
    {
        updateTemplates(list, this.srcList);
    }

    void updateDestTemplates(List<TemplateLayout> list)
    {
        updateTemplates(list, this.destList);
    }

    void updateSrcLayouts(List<SettingsData> sdList, SettingsDataContainer srcSDC)
    {
        updateLayoutValues(sdList, this.srcList, srcSDC);
    }

    void updateDestLayouts(List<SettingsData> sdList, SettingsDataContainer srcSDC)
    {
        updateLayoutValues(sdList, this.destList, srcSDC);
    }

    @Override
    public void addItemsToDestination(JComponent destComp)
    {
        // Copies the selected source items into the queue, and only when moves are currently
        // possible.
        boolean enabled = getEnabledValue();

        if (!enabled)
        {
            LogFile2.println("There are no users selected, so return.");
            return;
        }
        moveItemsFromList(this.srcList, this.destList);
    }

    @Override
    public void removeItemsFromSource()
    {
        // Takes the selected items out of the queue; nothing is added to the source list, only
        // removeList records them.
        boolean enabled = getEnabledValue();

        if (!enabled)
        {
            return;
        }
        moveItemsFromList(this.destList, this.srcList);
    }

    private void removeSelectedUsersFromList()
    {
        List<SettingsDataContainer> selectedValues = this.destUserSDCList.getSelectedValuesList();

        // Does nothing when no user is selected.
        if ((selectedValues == null) || selectedValues.isEmpty())
        {
            return;
        }
        removeSelectedUsersFromList2(this.sdcTabs, selectedValues, this.destUserSDCList);
    }

    public static void removeSelectedUsersFromList2(SDCTabbedPaneContainer sdcTabs, List<SettingsDataContainer> selectedValues,
            SettingsDataContainerDNDList destUserSDCList)
    {
        // Removes every selected user. If none remain, the tab info is reset with no user; if the
        // current destination user was among those removed, the tabs switch to the next valid
        // user.
        boolean destUserRemoved = false;
        SettingsDataContainer currentDestUser = sdcTabs.getDestData();

        for (SettingsDataContainer sdc : selectedValues)
        {
            destUserSDCList.removeElement(sdc);

            if (SettingsDataUtil.isSame(sdc, currentDestUser))
            {
                destUserRemoved = true;
            }
        }

        if (destUserSDCList.isEmpty())
        {
            sdcTabs.resetInfo(null, false);
        }
        else if (destUserRemoved) // We cannot stay in a tab with a dest user that has been deleted.
        {
            SettingsDataContainer nextUser = destUserSDCList.getNextValidUser();
            sdcTabs.resetInfo(nextUser, false);
        }
    }

    /**
     *
     * @param fromList
     *            Either the srcList if we're adding or a destList if we're removing.
     */
    private void moveItemsFromList(final SettingsDataDNDList fromList, SettingsDataDNDList toList)
    {
        // Walks the selection in order. An item whose sort name already exists in the target is
        // never added again: with replace on it is still recorded in addList when copying or
        // removeList when deleting, and with replace off it is skipped. Other items may be renamed
        // first, are recorded the same way, and are appended only when the target is the queue.
        List<HasASettingsData> selectedValues = fromList.getSelectedValuesList();

        if ((selectedValues == null) || selectedValues.isEmpty())
        {
            return;
        }
        int fromIndex = fromList.getSelectedIndex();
        toList.clearSelection();
        // With the checkboxes hidden, replace is always on.
        boolean replace = !this.showRenameCheckBox || this.replaceCB.isSelected();
        List<HasASettingsData> toValues = toList.getAllValues();

        for (HasASettingsData hsd : selectedValues)
        {
            if (SDCDualListPanel.listContainsSortName(toValues, hsd.getSettingSortName()))
            {
                if (replace)
                {
                    if (toList == this.destList)
                    {
                        addToList(this.addList, hsd);
                    }
                    else
                    {
                        addToList(this.removeList, hsd);
                    }
                }
                continue; // Don't want to put duplicates in
            }

            // Rename needs the visible option both enabled and checked, and enabling requires a
            // single source selection.
            if (this.showRenameCheckBox && this.renameCB.isEnabled() && this.renameCB.isSelected())
            {
                hsd = SDCDualListPanel.doRename(this, hsd);
            }

            if (toList == this.destList)
            {
                addToList(this.addList, hsd);
            }
            else
            {
                addToList(this.removeList, hsd);
            }

            if (toList == this.destList) // The destination has Copy/Rename, the source just acts as a list of selectable items
            {
                toList.addElement(hsd);
            }
        } // end for loop

        // Selects and scrolls to the first originally selected item in the target.
        toList.setSelectedValue(selectedValues.get(0), true);

        if (fromList == this.destList) // If TRUE we only do this to the destination, not the source.
        {
            selectedValues.forEach(hsd -> fromList.removeElement(hsd));
        }

        // Try to keep pushing the index up the list
        int selectedIndex = fromIndex + 1;

        // Example: deleting from index 2 of a five-item queue leaves four items, and 3 < 4 selects
        // index 3. Deleting at index 4 gives 5 ≥ 4, so index 3 is used. Copying leaves the source
        // unchanged, so the selection moves one row down and stays on the last row at the end.
        if (selectedIndex >= fromList.elementCount())
        {
            selectedIndex = fromList.elementCount() - 1;
        }
        fromList.setSelectedIndex(selectedIndex);
    }

    private void addToList(ArrayList<HasASettingsData> list, HasASettingsData hsd)
    {
        if (!list.contains(hsd))
        {
            list.add(hsd);
        }
    }

    public List<HasASettingsData> getDestList()
    {
        return this.destList.getAllValues();
    }

    private void updateLayoutValues(List<SettingsData> sdList, SettingsDataDNDList dndList, SettingsDataContainer srcSDC)
    {
        // A null list keeps the current contents.
        if (sdList == null)
        {
            return;
        }
        dndList.clear();

        for (SettingsData sd : sdList)
        {
            // Skips settings the list already holds, so repeated entries in sdList appear once.
            if (!dndList.contains(sd))
            {
                dndList.addElement(sd);
            }
        }
        // The parent selects srcSDC's radio button even when the destination list is the one
        // refreshed.
        this.multiDestParent.selectSrcRadioButton(srcSDC);
    }

    public void reset()
    {
        this.resetDest();
        this.srcList.reset();
    }

    public void resetDest()
    {
        this.addList.clear();
        this.removeList.clear();
        this.destList.reset();
        this.addList.clear();
        this.removeList.clear();
    }

    /**
     *
     * @param list
     *            If null the list will be cleared.
     */
    public void setChangeMade(List<HasASettingsData> list, boolean isAddList)
    {
        if (list == null)
        {
            this.addList.clear();
            this.removeList.clear();
            return;
        }

        // Appends without a duplicate check, unlike addToList.
        if (isAddList)
        {
            this.addList.addAll(list);
        }
        else
        {
            this.removeList.addAll(list);
        }
    }

    public boolean wasChangeMade()
    {
        // Needs both a queued copy or deletion and a change in the user list; for example, two
        // queued copies with an unchanged user list report false.
        return (!this.addList.isEmpty() || !this.removeList.isEmpty()) && this.destUserSDCList.wasChangeMade();
    }

    public void clearChangeMade()
    {
        this.addList.clear();
        this.removeList.clear();
        this.destUserSDCList.clearChangeMade();
    }

    public List<HasASettingsData> getAddList()
    {
        // Returns the field itself, so callers see later moves, and any change they make alters
        // this panel's state.
        return this.addList;
    }

    public List<HasASettingsData> getRemoveList()
    {
        return this.removeList;
    }

    @Override
    public String toString()
    {
        return "srcList=" + this.srcList + "\n" + "destList=" + this.destList + "\n" + "userList=" + this.destUserSDCList + "\n";
    }

    /**
     * @return whether the purge checkbox is selected
     */
    public boolean isPurgeAllBeforeCopy()
    {
        return this.purgeCB.isSelected();
    }

    @Override
    public void adminTabSave()
    {
        LogFile2.println("Do nothing here.");
    }

    @Override
    public void resetInfo(SettingsDataContainer srcData, SettingsDataContainer destData, SDAdminTab.RESET_VALUE resetValue)
    {
        // A null source clears queued changes and both item lists. Otherwise the parent selects
        // the source radio button, unless only the destination is being reset.
        if (srcData == null)
        {
            this.addList.clear();
            this.removeList.clear();
            this.srcList.clear();
            this.destList.clear();
        }
        else if (resetValue != SDAdminTab.RESET_VALUE.DEST)
        {
            this.multiDestParent.selectSrcRadioButton(srcData);
        }

        // A null destination clears all three lists. A new destination user is appended at most
        // once, so repeated resets build up the set of destination users.
        if (destData == null)
        {
            this.destUserSDCList.clear();
            this.srcList.clear();
            this.destList.clear();
        }
        else if (this.destUserSDCList.contains(destData))
        {
            LogFile2.println("Already in user list: " + destData.getUser());
        }
        else
        {
            this.destUserSDCList.addElement(destData);
        }
    }

    public void resetSrcList(SSUserInfoPanel.CopyType copyType, int scType, boolean purgeSource)
    {
        this.srcList.reset(copyType, scType, purgeSource);
    }

    public void updateSrcValuesFromStringList(List<String> list)
    {
        // Clears first, so a null list leaves the source empty.
        this.srcList.clear();

        if (list != null)
        {
            this.srcList.updateValuesFromStringList(list);
        }
    }

    public void updateDestValuesFromStringList(List<String> list)
    {
        this.destList.clear();

        if (list != null)
        {
            this.destList.updateValuesFromStringList(list);
        }
    }
}
