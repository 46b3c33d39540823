/*
 * Shows every company's active wheels in one scrollable grid, rebuilt from the wheel statistics
 * service each time the load button is pressed. The constructor first sets the service's base URL,
 * then builds a fixed top bar (button, total label, count) above a scrolling wrapper panel. Each
 * click replaces the grid held in currentPanel inside wrapperPanel and rewrites the total count.
 * The wrapper panel, the current grid and the count label are the state that setup and the click
 * handler share.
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

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * This panel retrieves all wheels for all companies and displays them grouped by company.
 */
class WheelToolsPanelCompanyList extends JPanel {
    /**
     * One constraints object serves every add call in this class; each use sets its cell through
     * xy or xyw just before the add.
     */
    CellConstraints cell = new CellConstraints();
    JButton loadCompanyWheelsButton;
    /**
     * Scroll pane holding the grid now shown, or null before the first load and after an empty
     * result; the handler removes it from wrapperPanel before adding another.
     */
    JComponent currentPanel;
    JPanel wrapperPanel;
    NLabel totalWheelsCount;

    public WheelToolsPanelCompanyList() {
        loadCompanyWheelsButton = new JButton("GET All Company Wheels");
        currentPanel = null;
        // Starts as four spaces so the bold count label has some width before the first load.
        totalWheelsCount = new NLabel("    ");
        wrapperPanel = null;
        // Runs before any click, so the service already has its base URL when the handler sends
        // its request.
        initWheelService();
        JComponent content = initComponents();
        setLayout(new BorderLayout());
        add(content);
        // Applies the theme font only to the components built so far; grids built later get the
        // same call in the handler.
        View.changeFontStatic(this, LAFSettings.getThemeFont());
    }

    private JComponent initComponents() {
        loadCompanyWheelsButton.addActionListener(e -> handleGetCompanyWheelsAction());
        NLabel totalWheelsLabel = new NLabel("Total Wheels:");
        totalWheelsLabel.setFontBold();
        totalWheelsCount.setFontBold();

        // The two growing gap columns place the button between them, and the label and count sit
        // in columns 4 and 6, aligned left and bottom.
        JPanel topPanel = new JPanel(new FormLayout("5dlu:grow, default, 5dlu:grow, default, 5dlu, default, 15dlu",
                "5dlu, default, 5dlu"));
        topPanel.add(loadCompanyWheelsButton, cell.xy(2, 2));
        topPanel.add(totalWheelsLabel, cell.xy(4, 2, "L,B"));
        topPanel.add(totalWheelsCount, cell.xy(6, 2, "L,B"));

        wrapperPanel = new JPanel(new BorderLayout());
        // The second row starts at 170dlu and takes any extra height, so the scrolling grid area
        // fills the panel.
        JPanel content = new JPanel(new FormLayout("fill:default:grow", "default, fill:170dlu:grow"));
        content.add(topPanel, cell.xy(1, 1));
        content.add(new JScrollPane(wrapperPanel), cell.xy(1, 2));
        Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 6),
                BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        content.setBorder(border);
        return content;
    }

    /**
     * Rebuilds the whole grid on each click. It adds one header row, then for each company a
     * spanning title row, one row per wheel and a blank spacer row. A null or empty result
     * removes the previous grid and shows a zero total.
     */
    private void handleGetCompanyWheelsAction() {
        int totalWheels = 0;
        WheelStatisticsTestService wheelService = WheelStatisticsTestService.getInstance();
        // With no service instance the click does nothing, leaving the previous grid and total in
        // place.
        if (wheelService == null) {
            return;
        }
        List<WheelStatisticsTestService.CompanyWheels> list = wheelService.sendGetActiveWheelsByCompanyRequest();
        if ((list == null) || (list.isEmpty())) {
            if (currentPanel != null) {
                wrapperPanel.remove(currentPanel);
                currentPanel = null;
            }
            // totalWheels is still 0 on this path.
            totalWheelsCount.setText(Integer.toString(totalWheels));
            // Without this layout and repaint pass after the removal, the old grid could stay on
            // screen.
            invalidate();
            validate();
            repaint();
            return;
        }

        // Column 2 is a 20dlu indent, the wheel fields go in columns 4, 6, 8, 10 and 12, and
        // column 13 grows to absorb spare width; the layout has 14 columns in all and starts with
        // one 2dlu top margin row.
        FormLayout layout = new FormLayout(
                "5dlu, 20dlu, 5dlu, default, 5dlu, default, 5dlu, default, 10dlu, default, 10dlu, default, default:grow, 5dlu",
                "2dlu");
        JPanel panel = new JPanel(layout);
        int row = 0;
        // Uses the default pattern and locale, and one formatter serves every timestamp in this
        // pass.
        SimpleDateFormat formatter = new SimpleDateFormat();

        // Each row number is read back from getRowCount after the append. Example: the header is
        // row 2, a company with two wheels takes title row 3, wheel rows 4 and 5 and spacer row 6,
        // and the next company's title goes in row 7.
        layout.appendRow(RowSpec.decode("default"));
        row = layout.getRowCount();

        JLabel wheelNameHeader = getHeaderLabel("Wheel Name");
        JLabel wheelTypeHeader = getHeaderLabel("Wheel Type");
        JLabel wheelUuidHeader = getHeaderLabel("Wheel Uuid");
        JLabel lastUpdatedByHeader = getHeaderLabel("Last Updated By");
        JLabel lastUpdatedDateHeader = getHeaderLabel("Last Updated");
        panel.add(wheelNameHeader, cell.xy(4, row));
        panel.add(wheelTypeHeader, cell.xy(6, row));
        panel.add(wheelUuidHeader, cell.xy(8, row));
        panel.add(lastUpdatedByHeader, cell.xy(10, row));
        panel.add(lastUpdatedDateHeader, cell.xy(12, row));

        for (WheelStatisticsTestService.CompanyWheels company : list) {
            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();

            NLabel companyLabel = new NLabel("   " + company.companyName + "  (" + company.companyId + ")");
            companyLabel.setFontBold();
            NLabel companyWheelCount = new NLabel("Wheels:   " + company.wheelList.size());
            companyWheelCount.setFontBold();
            // Running sum over companies; for example, companies with 3 and 2 wheels give a total
            // of 5.
            totalWheels += company.wheelList.size();
            JPanel companyHeaderPanel = new JPanel(new FormLayout("left:default:grow, right:default:grow, 10dlu",
                    "default"));
            companyHeaderPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(1, 0, 1, 0, LAFSettings.getWindowBorderColor()),
                    BorderFactory.createEmptyBorder(0, 0, 1, 0)));
            companyHeaderPanel.add(companyLabel, cell.xy(1, 1));
            companyHeaderPanel.add(companyWheelCount, cell.xy(2, 1));

            // Spans from column 1 across every layout column, so the company bar runs the full
            // width of the grid.
            panel.add(companyHeaderPanel, cell.xyw(1, row, layout.getColumnCount()));

            for (WheelStatisticsTestService.WheelItem item : company.wheelList) {
                layout.appendRow(RowSpec.decode("default"));
                row = layout.getRowCount();
                JLabel wheelName = new JLabel(item.wheelName);
                JLabel wheelType = new JLabel(getWheelTypeStr(item.wheelType));
                JLabel wheelUuid = new JLabel(item.wheelUuid);
                JLabel lastUpdatedBy = new JLabel();
                JLabel lastUpdatedDate = new JLabel();
                if (item.lastUpdatedBy != null) {
                    lastUpdatedBy.setText(item.lastUpdatedBy);
                }
                // Only positive timestamps are shown, read as milliseconds since the epoch; zero
                // or a negative value leaves the cell blank.
                if (item.lastUpdatedTimestamp > 0) {
                    Date date = new Date();
                    date.setTime(item.lastUpdatedTimestamp);
                    String str = formatter.format(date);
                    lastUpdatedDate.setText(str);
                }
                panel.add(wheelName, cell.xy(4, row));
                panel.add(wheelType, cell.xy(6, row));
                panel.add(wheelUuid, cell.xy(8, row));
                panel.add(lastUpdatedBy, cell.xy(10, row));
                panel.add(lastUpdatedDate, cell.xy(12, row));
            }
            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();
            // The blank label gives the spacer row the height of one text line, which separates
            // companies.
            panel.add(new JLabel(" "), cell.xy(4, row));
        }
        // The old grid is removed only after the new one is fully built, so an exception while
        // building leaves the previous grid on screen.
        if (currentPanel != null) {
            wrapperPanel.remove(currentPanel);
            currentPanel = null;
        }

        // The new grid did not exist when the constructor applied the theme font, so the font is
        // applied here.
        View.changeFontStatic(panel, LAFSettings.getThemeFont());
        currentPanel = new JScrollPane(panel);
        wrapperPanel.add(currentPanel, BorderLayout.CENTER);
        totalWheelsCount.setText(Integer.toString(totalWheels));
        totalWheelsCount.invalidate();

        invalidate();
        validate();
        repaint();
    }

    /**
     * Maps codes 0 to 3 to names; any other code yields an empty string, which leaves the type
     * cell blank.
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
     * Returns false without setting a URL when the service has no instance; the constructor
     * ignores the result.
     */
    private boolean initWheelService() {
        if (WheelStatisticsTestService.getInstance() == null) {
            return false;
        }
        String SERVICE = "algo-wheel-service";
        String defaultHost = "algo-wheel-service.ut.dev.example";
        String serviceUrl = null;
        // The service name, port 443 and the master user go into the generator, and the URL it
        // builds for the default host becomes the service's base URL.
        HtmlUrlGenerator generator = new HtmlUrlGenerator(SERVICE, "443", false, UserData.getMasterUser());
        serviceUrl = generator.getURLString(defaultHost, SERVICE, 0);
        WheelStatisticsTestService.initBaseURL(serviceUrl);
        return true;
    }
}
