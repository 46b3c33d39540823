/*
 * Edits the execution-tracking auto-export entry held in the order-entry defaults. The constructor
 * picks that entry from the defaults list by its id, or makes a new one. initComponents then fills
 * the destination field from it and lays out the tab. The browse listener can swap the file and
 * filter on the same object, and saveChanges writes the field text, the chosen filter and the
 * timestamp flag into it and returns it. Every edit goes into that one settings object, so the
 * caller gets back the instance it shares with the defaults list whenever a match was found.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ExportDialog;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.filefilters.FileFilterConstants;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ExecTrackExportPrefs extends JPanel {

private static ResourceHandler theStringBundle = ResourceManager
        .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

private static final String TAB_TITLE_STRING = theStringBundle.getString("FMExport_tabName");
private static final String DEST_FILE_STRING = theStringBundle.getString("AEAccount_DestFile");
private static final String BROWSE_STRING = theStringBundle.getString("AEAccount_Browse");
private static final String TIME_STAMP_STRING = theStringBundle.getString("AEAccount_TimeStampOnFilename");

public static final String EXEC_TRACK_AUTO_EXPORT_ID = "ExecutionTracking";

private JCheckBox timeStampCB;
private NTextField fileNameField;
private JButton browseButton;
private CustomDelimiterFilter filter;
private AutoExportSettings settings;


public ExecTrackExportPrefs(OrderEntryDefaults defaults) {
    super(new BorderLayout());
    List<AutoExportSettings> list = defaults.getAutoExportSettings();
    if (list != null && list.size() > 0) {
        // There is no break, so if several entries carry the execution-tracking id, the last one
        // in the list is the one edited.
        for (AutoExportSettings aes : list) {
            if (aes != null && EXEC_TRACK_AUTO_EXPORT_ID.equals(aes.getId())) {
                this.settings = aes;
            }
        }
    }
    // With no matching entry, a fresh settings object is tagged with the id so later lookups by id
    // can find it once it is stored.
    if (this.settings == null) {
        this.settings = new AutoExportSettings();
        this.settings.setId(EXEC_TRACK_AUTO_EXPORT_ID);
    }
    initComponents();
}

private void initComponents() {
    fileNameField = new NTextField(30);
    fileNameField.setEditable(true);

    //see if the current setting for the auto export contain a valid one.
    filter = FileFilterConstants.getCustomFileFilter(settings.getFilterId());
    try {
        File file = settings.getExportFile();
        // An empty path counts as unset, so it falls through to the generated default path.
        if (file != null && !"".equals(file.getPath())) {
            fileNameField.setText(settings.getExportFile().getPath());
        } else {
            // The default is the canonical working directory plus the settings name with all
            // spaces removed and the filter's extension. For example, a name of "My Export" with
            // extension "txt" gives <cwd>/MyExport.txt. If getCanonicalPath throws, the field
            // stays empty.
            fileNameField.setText(new File(".").getCanonicalPath() + File.separator +
                    settings.getName().replaceAll(" ", "") + "."
                    + filter.getExtension());
        }
    } catch (IOException ex) {
        ex.printStackTrace();
    }

    browseButton = new JButton(BROWSE_STRING);
    browseButton.addActionListener(new BrowseButtonActionListener());

    timeStampCB = new JCheckBox(TIME_STAMP_STRING);
    timeStampCB.setSelected(settings.isAppendTimeStamp());

    CellConstraints cell = new CellConstraints();
    // Columns are a margin, a growing text field, a button at its preferred width and a margin.
    // Rows are a margin, the file row, a gap, the timestamp row and a margin.
    JPanel browsePanel = new JPanel(new FormLayout(
            "10px, fill:default:grow, default, 10px",
            "10px, fill:default, 5px, fill:default, 10px"));
    browsePanel.add(fileNameField, cell.xy(2, 2));
    browsePanel.add(browseButton, cell.xy(3, 2));
    browsePanel.add(timeStampCB, cell.xy(2, 4, "L,C"));
    browsePanel.setBorder(ViewDefaults.getTitleBorder(DEST_FILE_STRING));

    // This replaces the BorderLayout passed to the constructor, so the cell constraints below
    // apply.
    setLayout(new FormLayout("10px, fill:default:grow, 10px", "10px, default, 10px:grow"));
    add(browsePanel, cell.xy(2, 2));
    setComponentNames();
}


/**
 * The localized tab name stands in for the component name, which is what a tabbed pane that titles
 * tabs by component name will show.
 */
public String getName() {
    return TAB_TITLE_STRING;
}

/**
 * The fixed names give each control a stable identifier that does not depend on the localized
 * labels.
 */
private void setComponentNames() {
    timeStampCB.setName("auto.export.cb.time.stamp");
    fileNameField.setName("auto.export.field.file.name");
    browseButton.setName("auto.export.button.browse");
}

/**
 * The field text is stored as typed. The current filter is kept only if it accepts that path;
 * otherwise a filter is chosen from the path itself. For example, a CSV filter with "out.txt"
 * typed in falls back to the filter returned for "out.txt".
 */
public AutoExportSettings saveChanges() {
    String filePath = fileNameField.getText();
    settings.setExportFile(filePath);
    if (filter != null && filter.accept(new File(filePath))) {
        settings.setFilterId(filter.getID());
    } else {
        settings.setFilterId(FileFilterConstants.getAppropriateFilterId(filePath).getID());
    }
    settings.setAppendTimeStamp(timeStampCB.isSelected());
    return settings;
}

private class BrowseButtonActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
        // A null file from the dialog leaves the field, filter and settings unchanged. A chosen
        // file updates the settings right away, but saveChanges later overwrites the file with
        // whatever the field then holds.
        ExportDialog ed = new ExportDialog(ExecTrackExportPrefs.this, null);
        File file = ed.doFileDialog();
        if (file != null) {
            filter = ed.getFilter();
            settings.setExportFile(file);
            settings.setFilterId(filter.getID());
            try {
                fileNameField.setText(file.getCanonicalPath());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}

}
