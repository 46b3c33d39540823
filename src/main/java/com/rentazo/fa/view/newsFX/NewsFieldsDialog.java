/*
 * Swing panel, shown inside a SettingsDialog, for choosing and ordering the news table's columns.
 * The left list holds the main frame's default columns, with those already selected disabled. The
 * right list holds the current selection in order. Moving right or left, by button or
 * double-click, adds items to the selection and disables them on the left, or removes them and
 * enables them again. Up and down reorder the selection. The dialog's OK and Cancel callbacks set
 * a flag the caller reads, and its one custom action resets the selection to factory defaults.
 */
package com.rentazo.fa.view.newsFX;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.NewsBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.ioi.preferences.DisableListModel;
import com.rentazo.fa.view.ioi.preferences.DisableSelectList;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NewsFieldsDialog extends SettingsPanel {

    private static final ResourceHandler resourceBundle = Resource.getResource(NewsBundle.class);
    private static final ResourceHandler IMAGES = Resource.getResource(ImageBundle.class);
    private final Icon moveUpIcon = ViewDefaults.getMoveUpImageIcon();
    private final Icon moveDownIcon = ViewDefaults.getMoveDownImageIcon();
    private final Icon moveLeftIcon = ViewDefaults.getMoveLeftImageIcon();
    private final Icon moveRightIcon = ViewDefaults.getMoveRightImageIcon();

    private static final String FIELDS_TITLE =
            resourceBundle.getResourceString("NEWS_Fields_Title");
    private static final String AVAILABLE_TITLE =
            resourceBundle.getResourceString("NEWS_Fields_Available");
    private static final String SELECTED_TITLE =
            resourceBundle.getResourceString("NEWS_Fields_Selected");
    /**
     * Serves both as the custom action label and as the command matched in doActionClicked, so
     * both uses always see the same string.
     */
    private static final String FACTORY_DEFAULT_STRING =
            OrderEntryStrings.resourceHandler.getString("menu.label.factory.defaults");

    /**
     * The panel's minimum size in pixels, applied at the end of initComponents.
     */
    private static final int MIN_WIDTH = 360;
    private static final int MIN_HEIGHT = 240;

// components
    private NewsViewFX newsView;
    private NewsMainFrameFX newsMainFrame;

    private DisableListModel<NewsFieldHeader> availableFieldListModel;
    private DisableSelectList availableFieldList;
    private DisableListModel<NewsFieldHeader> selectedFieldListModel;
    private DisableSelectList selectedFieldList;

    /**
     * Stays false until doOkClicked runs, so closing the dialog any other way reads as not
     * confirmed.
     */
    private boolean okButtonClicked = false;

    /**
     * newsMainFrame must be assigned before initComponents, which reads both column lists from it.
     */
    public NewsFieldsDialog(NewsViewFX newsView, NewsMainFrameFX newsMainFrame) {
        this.newsView = newsView;
        this.newsMainFrame = newsMainFrame;

        initComponents();
        setTitle(FIELDS_TITLE);
    }

    /**
     * Intentionally empty: this panel holds no resources to release.
     */
    @Override
    public void dispose() {
    }

    private void initComponents() {
// labels
        NewsFieldHeader[] defaultColumnList = newsMainFrame.getDefaultColumnList();
        NewsFieldHeader[] selectedColumnList = newsMainFrame.getSelectedColumnList();

        JLabel availableLabel = new JLabel(AVAILABLE_TITLE);

// lists
        availableFieldListModel = new DisableListModel<NewsFieldHeader>(defaultColumnList);
        // Columns that are already selected are passed as the disabled list, so the left list
        // still holds every default entry.
        availableFieldListModel.setDisabledList(Arrays.asList(selectedColumnList));
        availableFieldList = new DisableSelectList(availableFieldListModel);
        // Both lists show 15 rows before scrolling.
        availableFieldList.setVisibleRowCount(15);
        availableFieldList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click only selects; two or more clicks move the selected entries to the
                // right list.
                if (e.getClickCount() > 1) {
                    moveRightAction();
                }
            }
        });
        JScrollPane availableScrollPane = new JScrollPane(availableFieldList);

        JLabel selectedLabel = new JLabel(SELECTED_TITLE);
        selectedFieldListModel = new DisableListModel<NewsFieldHeader>(selectedColumnList);
        selectedFieldList = new DisableSelectList(selectedFieldListModel);
        selectedFieldList.setVisibleRowCount(15);
        selectedFieldList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1) {
                    moveLeftAction();
                }
            }
        });
        JScrollPane selectedScrollPane = new JScrollPane(selectedFieldList);

// buttons
        JButton moveRight = new JButton(moveRightIcon);
        JButton moveLeft = new JButton(moveLeftIcon);

        moveRight.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveRightAction();
            }
        });
        moveLeft.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveLeftAction();
            }
        });

        JButton moveUp = new JButton(moveUpIcon);
        moveUp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveUpAction();
            }
        });
        JButton moveDown = new JButton(moveDownIcon);
        moveDown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveDownAction();
            }
        });

// layout
        CellConstraints cell = new CellConstraints();
        // Grow-only gaps above and below the two buttons center them vertically beside the lists.
        JPanel leftRightButtonPanel = new JPanel(new FormLayout(
                "fill:[50px,default]:grow",

                "10px:grow, default, 10px, default, 10px:grow"));
        leftRightButtonPanel.add(moveRight, cell.xy(1, 2));
        leftRightButtonPanel.add(moveLeft, cell.xy(1, 4));

        // Grow-only gaps on both sides center the up and down buttons under the selected list.
        JPanel upDownButtonPanel = new JPanel(new FormLayout(
                "10px:grow, fill:[50px,default], 10px, fill:[50px,default], 10px:grow",
                "default"));
        upDownButtonPanel.add(moveUp, cell.xy(2, 1));
        upDownButtonPanel.add(moveDown, cell.xy(4, 1));

        // Columns 2 and 6 hold the two lists and column 4 the arrow buttons; row 4 is the only row
        // that grows, so resizing enlarges the lists.
        FormLayout mainLayout = new FormLayout(
                "10px, fill:[150px,default], 10px, default, 10px, fill:[150px,default], 10px",

                "10px, default, 5px, fill:default:grow, 10px, default, 10px");

        // keeps both list columns the same width
        mainLayout.addGroupedColumn(2);
        mainLayout.addGroupedColumn(6);

        JPanel mainPanel = new JPanel(mainLayout);
        mainPanel.add(availableLabel, cell.xy(2, 2));
        mainPanel.add(availableScrollPane, cell.xy(2, 4));
        mainPanel.add(leftRightButtonPanel, cell.xy(4, 4));
        mainPanel.add(selectedLabel, cell.xy(6, 2));
        mainPanel.add(selectedScrollPane, cell.xy(6, 4));
        mainPanel.add(upDownButtonPanel, cell.xy(6, 6));

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
    }

    /**
     * The local selectedFieldList shadows the field of the same name and holds the moved headers,
     * not the right-hand list component.
     */
    private void moveRightAction() {
        int[] selectedIndices = availableFieldList.getSelectedIndices();
        List<NewsFieldHeader> selectedFieldList = availableFieldListModel.getSelectionList(selectedIndices);
        selectedFieldListModel.addList(selectedFieldList);
        availableFieldListModel.setDisabledList(selectedFieldList);
    }

    /**
     * Uses this.selectedFieldList for the list component, because the local declared next takes
     * that name for the picked headers.
     */
    private void moveLeftAction() {
        // remove selected items and enable them again in availableFieldListModel
        int[] selectedIndices = this.selectedFieldList.getSelectedIndices();
        List<NewsFieldHeader> selectedFieldList = selectedFieldListModel.getSelectionList(selectedIndices);
        availableFieldListModel.removeDisabledList(selectedFieldList);
        selectedFieldListModel.removeAll(selectedFieldList);
    }

    private void moveUpAction() {
        int[] selectedIndices = selectedFieldList.getSelectedIndices();
        // The indices returned by shiftUp become the new selection, so repeated clicks keep acting
        // on the same entries.
        int[] newSelectedIndices = selectedFieldListModel.shiftUp(selectedIndices);
        selectedFieldList.setSelectedIndices(newSelectedIndices);
    }

    private void moveDownAction() {
        int[] selectedIndices = selectedFieldList.getSelectedIndices();
        int[] newSelectedIndices = selectedFieldListModel.shiftDown(selectedIndices);
        selectedFieldList.setSelectedIndices(newSelectedIndices);
    }

    /**
     * Builds headers from the FieldID list in its original order. It replaces the whole selection
     * with them and disables them in the available list.
     */
    private void setFactoryDefaultFields() {
        ArrayList<NewsFieldHeader> fieldList = new ArrayList<NewsFieldHeader>();
        for (FieldID fieldID : FieldIDList.getOriginalOrderList(10)) {
            NewsFieldHeader fieldHeader = new NewsFieldHeader(fieldID);
            fieldList.add(fieldHeader);
        }
        selectedFieldListModel.replaceAll(fieldList);
        availableFieldListModel.setDisabledList(fieldList);
    }

    /**
     * Returns the right list in its displayed order, which is the column order the caller applies.
     */
    public NewsFieldHeader[] getSelectedColumns() {
        List<NewsFieldHeader> columnList = selectedFieldListModel.getDataList();
        return columnList.toArray(new NewsFieldHeader[columnList.size()]);
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

//*****************************************************************
// methods implementing SettingsPanel
//*****************************************************************
    @Override
    public void doOkClicked() {
        // Only records the choice; NewsFieldsAction reads it after the dialog returns.
        okButtonClicked = true;
    }

    @Override
    public void doCancelClicked() {
        okButtonClicked = false;
    }

    @Override
    public void doActionClicked(String command) {
        // Calling equals on the constant makes a null command simply do nothing.
        if (FACTORY_DEFAULT_STRING.equals(command)) {
            setFactoryDefaultFields();
        }
    }

    @Override
    public String[] getCustomActions() {
        // The factory-defaults reset is the only custom action offered.
        return new String[]{
                    FACTORY_DEFAULT_STRING
                };
    }

}
