/*
 * Builds a tab that, on a button press, asks WheelStatisticsTestService for the company's wheels
 * and for the archived wheels proposed for deletion, then lays them out as a grid of labels. The
 * constructor first gives the service a base URL, then builds a fixed top bar and an empty
 * scrollable wrapper. Each press runs parseMaps to split the wheel lists into groups with at least
 * one active entry and groups with only archives. It then runs addWheelItems to add one row per
 * entry. The new grid replaces any earlier one, and the total count label is updated.
 */
package com.rentazo.fa.view.wheel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

class WheelToolsPanelArchiveManager extends JPanel {

    /**
     * Shared by every row; the pattern puts two spaces between the date part and the time part.
     */
    private static final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("MM-dd-yyyy  HH:mm:ss");

    CellConstraints cell = new CellConstraints();
    JButton loadCompanyWheelsButton = new JButton("GET My Company Wheels and Archives");
    /**
     * Holds the scroll pane of the last built grid, so the next press can remove it from
     * wrapperPanel before adding the new one.
     */
    JComponent currentPanel = null; //is scrollPanel
    JPanel wrapperPanel = null;
    NLabel totalWheelsCount = new NLabel("    ");

    public WheelToolsPanelArchiveManager() {
        initWheelService();
        JComponent content = initComponents();

        setLayout(new BorderLayout());
        add(content);
        View.changeFontStatic(this, LAFSettings.getThemeFont());
    }


    private JComponent initComponents() {
        loadCompanyWheelsButton.addActionListener(e -> handleGetCompanyWheelsAction());
        NLabel totalWheelsLabel = new NLabel("Total Wheels:");
        totalWheelsLabel.setFontBold();
        totalWheelsCount.setFontBold();

        // Growing columns 1 and 3 float the button between two gaps, while the label and the count
        // stay near the right edge.
        JPanel topPanel = new JPanel(new FormLayout("5dlu:grow, default, 5dlu:grow, default, 5dlu, default, 15dlu", "5dlu, default, 5dlu"));
        topPanel.add(loadCompanyWheelsButton, cell.xy(2, 2));
        topPanel.add(totalWheelsLabel, cell.xy(4, 2, "L,B"));
        topPanel.add(totalWheelsCount, cell.xy(6, 2, "L,B"));

        wrapperPanel = new JPanel(new BorderLayout());
        // The second row grows from a 170dlu floor and holds the scrollable wrapper where result
        // grids appear.
        JPanel content = new JPanel(new FormLayout("fill:default:grow", "default, fill:170dlu:grow"));
        content.add(topPanel, cell.xy(1, 1));
        content.add(new JScrollPane(wrapperPanel), cell.xy(1, 2));
        Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 6),
                BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        content.setBorder(border);

        return content;
    }


    private void handleGetCompanyWheelsAction() {
        int totalWheels = 0;
        // Without a service instance the press does nothing, and any earlier grid and total stay
        // in place.
        if (WheelStatisticsTestService.getInstance() == null) {
            return;
        }
        WheelStatisticsTestService.CompanyWheelsByOrigUuid company =
                WheelStatisticsTestService.getInstance().sendGetAllCompanyWheelsByOrigUuidRequest();
        // May be null; addWheelItems then flags no rows for deletion.
        List<WheelStatisticsTestService.WheelItem> proposedDeleteItems = WheelStatisticsTestService.getInstance().sendGetCompanyArchivedWheelsToDelete();

        //clear old items
        if (company == null) {
            // A missing company result clears the earlier grid but leaves the total label
            // unchanged.
            if (currentPanel != null) {
                wrapperPanel.remove(currentPanel);
                currentPanel = null;
                wrapperPanel.revalidate();
                wrapperPanel.repaint();
            }

            return;
        }

        Map<String, List<WheelStatisticsTestService.WheelItem>> noActive = new HashMap<>();
        Map<String, List<WheelStatisticsTestService.WheelItem>> hasActive = new HashMap<>();
        // parseMaps fills both maps and returns the wheel keys sorted, and that order sets the row
        // order of both sections below.
        List<String> wheelKeysSorted = parseMaps(company.wheelMap, noActive, hasActive);

        //create new panel to build control in, apply to scroll
        FormLayout layout = new FormLayout("" +
                // 1    2     3     4     5     6     7     8     9     10   11    12    13    14    15    16    17    18
                "5dlu, 20dlu, 10dlu, default, 5dlu, default, 10dlu, default, 10dlu, default, 10dlu, default, 10dlu, default, 10dlu, default, default:grow, 5dlu",
                "2dlu");
        // Column 2 holds the wheel number, column 3 the delete mark, and the even columns 4 to 16
        // the data fields. Column 17 takes spare width. The layout starts with one 2dlu spacer
        // row, and rows are appended as content is placed.
        JPanel panel = new JPanel(layout);

        //apply header row
        int row = 0;
        layout.appendRow(RowSpec.decode("default"));
        // Each block appends a row and then reads getRowCount, which is the 1-based index of that
        // new row. Here the header lands on row 2, after the spacer.
        row = layout.getRowCount();
        JLabel wheelNameHeader = getHeaderLabel("Wheel Name");
        JLabel wheelOrigUuidHeader = getHeaderLabel("Orig Uuid    ");
        JLabel wheelUuidHeader = getHeaderLabel("Wheel Uuid");
        JLabel wheelTypeHeader = getHeaderLabel("Wheel Type");
        JLabel lastUpdatedByHeader = getHeaderLabel("Last Updated By");
        JLabel lastUpdatedDateHeader = getHeaderLabel("Last Updated");
        JLabel archivedDateHeader = getHeaderLabel("Status");

        panel.add(wheelNameHeader, cell.xy(4, row));
        panel.add(wheelOrigUuidHeader, cell.xy(6, row));
        panel.add(wheelUuidHeader, cell.xy(8, row));
        panel.add(wheelTypeHeader, cell.xy(10, row));
        panel.add(lastUpdatedByHeader, cell.xy(12, row));
        panel.add(lastUpdatedDateHeader, cell.xy(14, row));
        panel.add(archivedDateHeader, cell.xy(16, row));

        //apply  company Label data
        layout.appendRow(RowSpec.decode("default"));
        row = layout.getRowCount();
        NLabel companyLabel = new NLabel("   " + company.companyName + "  (" + company.companyId + ")");
        companyLabel.setFontBold();
        NLabel companyWheelCount = new NLabel("Wheels:   " + company.wheelMap.size());
        companyWheelCount.setFontBold();
        // Only one company is loaded, so the total is its number of wheelMap entries, that is
        // groups rather than individual versions.
        totalWheels += company.wheelMap.size();

        JPanel companyHeaderPanel = new JPanel(new FormLayout("left:default:grow, right:default:grow, 10dlu", "default"));
        companyHeaderPanel.setBorder(
                BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, LAFSettings.getWindowBorderColor()),
                        BorderFactory.createEmptyBorder(0, 0, 1, 0)));
        companyHeaderPanel.add(companyLabel, cell.xy(1, 1));
        companyHeaderPanel.add(companyWheelCount, cell.xy(2, 1));
        // Spans all 18 columns, so the matte top and bottom lines run across the full grid.
        panel.add(companyHeaderPanel, cell.xyw(1, row, layout.getColumnCount()));

        //active wheels
        layout.appendRow(RowSpec.decode("5dlu"));


        //create a label for the active wheels
        NLabel activeLabel = new NLabel("Active Wheels  (" + hasActive.size() + ")");
        activeLabel.setFontStylePct(Font.BOLD, 1.2);
        layout.appendRow(RowSpec.decode("default"));
        row = layout.getRowCount();
        // Starts at column 2 and spans 16 columns, covering 2 to 17 and leaving the two outer 5dlu
        // margins empty.
        panel.add(activeLabel, cell.xyw(2, row, layout.getColumnCount() - 2));

        layout.appendRow(RowSpec.decode("5dlu"));
        // Numbers count groups, not rows: every entry in a group shares one number, and each
        // section restarts at 1.
        int number = 1;

        for (String wheelKey : wheelKeysSorted) {
            // Keys without an entry in this map belong to the other section and are skipped.
            if (!hasActive.containsKey(wheelKey)) {
                continue;
            }

            List<WheelStatisticsTestService.WheelItem> wheelList = hasActive.get(wheelKey);
            addWheelItems(wheelList, layout, panel, dateTimeFormatter, number, proposedDeleteItems);
            number++;
        }

        layout.appendRow(RowSpec.decode("5dlu"));

        //inactive wheels
        //create a label for the wheels with only archives
        NLabel noActiveLabel = new NLabel("Wheels with Only Archives  (" + noActive.size() + ")");
        noActiveLabel.setFontStylePct(Font.BOLD, 1.2);
        layout.appendRow(RowSpec.decode("default"));
        row = layout.getRowCount();
        panel.add(noActiveLabel, cell.xyw(2, row, layout.getColumnCount() - 2));

        layout.appendRow(RowSpec.decode("5dlu"));
        number = 1;

        for (String wheelKey : wheelKeysSorted) {
            if (!noActive.containsKey(wheelKey)) {
                continue;
            }

            List<WheelStatisticsTestService.WheelItem> wheelList = noActive.get(wheelKey);
            addWheelItems(wheelList, layout, panel, dateTimeFormatter, number, proposedDeleteItems);
            number++;
        }

        layout.appendRow(RowSpec.decode("5dlu"));

        // Without this removal, the old pane would stay a child of wrapperPanel after BorderLayout
        // switched its centre to the new one.
        if (currentPanel != null) {
            wrapperPanel.remove(currentPanel);
            currentPanel = null;
        }

        View.changeFontStatic(panel, LAFSettings.getThemeFont());
        currentPanel = new JScrollPane(panel);
        wrapperPanel.add(currentPanel, BorderLayout.CENTER);

        totalWheelsCount.setText(Integer.toString(totalWheels));
        totalWheelsCount.invalidate();
        // Revalidating lays out the new scroll pane and the possibly wider count text.
        invalidate();
        validate();
        repaint();
    }


    /**
     * Appends one grid row per item in wheelList, all with the same wheelItemNumber. The first
     * item shows its plain name, and later ones get a " - " prefix on the name and the orig uuid,
     * so they read as a sub-list.
     */
    private void addWheelItems(List<WheelStatisticsTestService.WheelItem> wheelList, FormLayout layout, JPanel panel,
                               SimpleDateFormat formatter, int wheelItemNumber, List<WheelStatisticsTestService.WheelItem> proposedDeleteItems) {
        boolean isFirst = true;

        for (WheelStatisticsTestService.WheelItem item : wheelList) {
            layout.appendRow(RowSpec.decode("default"));
            int row = layout.getRowCount();
            NLabel wheelNumber = new NLabel(Integer.toString(wheelItemNumber) + ".");
            NLabel wheelName = new NLabel(item.wheelName);
            NLabel wheelType = new NLabel(getWheelTypeStr(item.wheelType));
            String origUuidShort = item.originalUuid;

            if (origUuidShort == null) {
                origUuidShort = "";
            }

            // Keeps only the last 6 characters, so a value ending in 9f8e7d6c shows as 8e7d6c;
            // shorter values show whole.
            if ((origUuidShort != null) && (origUuidShort.length() > 6)) {
                origUuidShort = origUuidShort.substring(origUuidShort.length() - 6);
            }

            String wheelUuidShort = item.wheelUuid;

            if (wheelUuidShort == null) {
                wheelUuidShort = "";
            }

            if ((wheelUuidShort != null) && (wheelUuidShort.length() > 6)) {
                wheelUuidShort = wheelUuidShort.substring(wheelUuidShort.length() - 6);
            }

            NLabel wheelOrigUuid = new NLabel(origUuidShort);
            NLabel wheelUuid = new NLabel(wheelUuidShort);
            NLabel lastUpdatedBy = new NLabel();
            NLabel lastUpdatedDate = new NLabel();

            if (item.lastUpdatedBy != null) {
                lastUpdatedBy.setText(item.lastUpdatedBy);
            }

            // Zero or negative means no timestamp and leaves the label empty; positive values are
            // taken as epoch milliseconds.
            if (item.lastUpdatedTimestamp > 0) {
                Date date = new Date();
                date.setTime(item.lastUpdatedTimestamp);
                String str = formatter.format(date);
                lastUpdatedDate.setText(str);
            }

            boolean isArchived = (item.archivedTimestamp > 0);
            NLabel archivedField = new NLabel();

            // For archived items the Last Updated column is overwritten with the archive time, and
            // the status reads (archived) instead of ACTIVE.
            if (isArchived) {
                Date date = new Date();
                date.setTime(item.archivedTimestamp);
                String str = formatter.format(date);
                lastUpdatedDate.setText(str);
                archivedField.setText("(archived)");
            }
            else {
                archivedField.setText("ACTIVE");
            }

            //check if item is proposedDelete
            boolean deleteFlagged = false;

            // A linear scan that compares wheelUuid case-insensitively; a null list flags nothing.
            if (null != proposedDeleteItems) {
                for (WheelStatisticsTestService.WheelItem deleteItem : proposedDeleteItems) {
                    if (deleteItem.wheelUuid.equalsIgnoreCase(item.wheelUuid)) {
                        deleteFlagged = true;
                        break;
                    }
                }
            }

            String name;

            if (isFirst) {
                name = item.wheelName;
            }
            else {
                name = " - " + item.wheelName;
                String str = " - " + wheelOrigUuid.getText();
                wheelOrigUuid.setText(str);
            }

            wheelName.setText(name);

            // Archived rows are dimmed. Flagged ones take the disabled label colour, and the
            // others a 50/50 blend of disabled and normal, so delete candidates are the faintest.
            // Active rows keep the default colour.
            if (isArchived) {
                Color fg = LAFSettings.getLabelFgColorDisabled();

                if (!deleteFlagged) {
                    fg = LAFTheme.blendColor(fg, LAFSettings.getLabelFgColor(), 0.5, 0.5);
                }

                wheelNumber.setForeground(fg);
                wheelName.setForeground(fg);
                wheelType.setForeground(fg);
                wheelOrigUuid.setForeground(fg);
                wheelUuid.setForeground(fg);
                lastUpdatedBy.setForeground(fg);
                lastUpdatedDate.setForeground(fg);
                archivedField.setForeground(fg);
            }

            panel.add(wheelNumber, cell.xy(2, row));

            // The red X goes in column 3 whether the row is archived or active.
            if (deleteFlagged) {
                NLabel deleteLabel = new NLabel("X");
                deleteLabel.setFontStylePct(Font.BOLD, 0.8);
                deleteLabel.setForeground(Color.RED);
                panel.add(deleteLabel, cell.xy(3, row));
            }

            panel.add(wheelName, cell.xy(4, row));
            panel.add(wheelOrigUuid, cell.xy(6, row));
            panel.add(wheelUuid, cell.xy(8, row));
            panel.add(wheelType, cell.xy(10, row));
            panel.add(lastUpdatedBy, cell.xy(12, row));
            panel.add(lastUpdatedDate, cell.xy(14, row));
            panel.add(archivedField, cell.xy(16, row));
            isFirst = false;
        }
    }


    /**
     * Walks each list in all and adds every item's name|originalUuid key, for example Alpha|u1, to
     * a set. It files the list under the last item's key: into hasActive if any item has
     * archivedTimestamp 0, otherwise into noActive. An empty list leaves the key null and lands in
     * noActive. The returned keys are the whole set sorted with StringComparator.
     */
    private List<String> parseMaps(Map<String, List<WheelStatisticsTestService.WheelItem>> all, Map<String, List<WheelStatisticsTestService.WheelItem>> noActive,
                                   Map<String, List<WheelStatisticsTestService.WheelItem>> hasActive) {
        HashSet<String> wheelKeysSet = new HashSet<>();

        for (String originalUuid : all.keySet()) {
            List<WheelStatisticsTestService.WheelItem> wheelList = all.get(originalUuid);
            boolean foundActive = false;
            String wheelKey = null;

            for (WheelStatisticsTestService.WheelItem item : wheelList) {
                wheelKey = item.wheelName + "|" + item.originalUuid;

                if (!wheelKeysSet.contains(wheelKey)) {
                    wheelKeysSet.add(wheelKey);
                }

                if (item.archivedTimestamp == 0) {
                    foundActive = true;
                }
            }

            if (foundActive) {
                hasActive.put(wheelKey, wheelList);
            }
            else {
                noActive.put(wheelKey, wheelList);
            }
        }

        List<String> wheelKeys = new ArrayList<>(wheelKeysSet);
        Collections.sort(wheelKeys, new StringComparator());
        return wheelKeys;
    }


    /**
     * Maps type codes 0 to 3 to display names; any other code gives an empty string, which leaves
     * the Wheel Type cell blank.
     */
    private String getWheelTypeStr(int wheelType) {
        String str = "";

        switch (wheelType) {
            case 0:
                str = "Orders";
                break;
            case 1:
                str = "Shares";
                break;
            case 2:
                str = "Notional";
                break;
            case 3:
                str = "Round Robin";
                break;
            default:
                break;
        }

        return str;
    }


    private JLabel getHeaderLabel(String text) {
        NLabel header = new NLabel(text);
        header.setFontBold();
        return header;
    }


    /**
     * Returns false and sets nothing when the service has no instance. Otherwise it builds the
     * service URL from the service name, "443" and the master user, and passes it to initBaseURL.
     */
    private boolean initWheelService() {
        if (WheelStatisticsTestService.getInstance() == null) {
            return false;
        }

        final String SERVICE = "algo-wheel-service";
        final String defaultHost = "algo-wheel-service.example";
        String serviceUrl = null;

        HtmlUrlGenerator generator = new com.rentazo.fa.view.HtmlUrlGenerator(SERVICE, "443", false, UserData.getMasterUser());
        serviceUrl = generator.getURLString(defaultHost, SERVICE, 0);

        WheelStatisticsTestService.initBaseURL(serviceUrl);
        return true;
    }
}
