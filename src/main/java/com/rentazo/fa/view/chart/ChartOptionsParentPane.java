/*
 * Builds the tabbed body of the chart options dialog: six tabs, each wrapping a settings panel in
 * a scroll pane, all seeded from one ChartOptions object. The panels are kept in fields so that
 * the dialog, and the action that opened it, can read the user's choices back through the getters
 * once the dialog closes. The color scheme tab is given the preview listener passed to the
 * constructor, and dispose releases the time-frame panel.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.resources.lang.ChartLangBundle;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 *  This is the preferences panel that contains the individual preference panels.
 *
 */
public class ChartOptionsParentPane extends JComponent {
	
    /**
     * Tab positions follow the order in which the constructor adds tabs: time 0, studies 1, grid
     * 2, padding 3, color scheme 4, general 5. No constant exists for 3 or 5, and adding or
     * reordering tabs shifts these positions.
     */
    public final static int TIME_INDEX = 0;
    public final static int STUDY_INDEX = 1;
    public final static int GRID_INDEX = 2;
    public final static int COLOR_INDEX = 4;
    
    /**
     * Looked up once, at class load; a missing key throws at that point, before any pane is built.
     */
    protected static final ResourceBundle resource = ResourceBundle.getBundle(ChartLangBundle.class.getName());
    protected static final String GRID_TITLE = resource.getString("COPP_Grid");
    protected static final String TIME_TITLE = resource.getString("COPP_Time");
    protected static final String STUDY_TITLE = resource.getString("COPP_Studies");
    protected static final String PADDING_TITLE = resource.getString("CPP_Title");
    
    protected NTabbedPane tabbedPane = new NTabbedPane();
    protected ChartTimeFrame timeFramePanel;
    protected StudiesSetupPanel studiesSetupPanel;
    protected GridOptionsView gridOptionsView;
    protected ColorSchemePane colorSchemePane;
    protected ChartPaddingOptionPane chartPaddingOptionPane;
    protected GeneralChartOptionsPanel generalPanel;

    /**
     * Every panel is built before any tab is added. The grid panel receives its eleven starting
     * values as separate arguments, in the order shown.
     */
    public ChartOptionsParentPane(ChartOptions options, ColorSchemePreviewListener listener) {
        setLayout(new BorderLayout());
        timeFramePanel = new ChartTimeFrame(options);
        gridOptionsView = new GridOptionsView(options.isMajorGridOn(), options.isMajorTimeGridOn(),
                options.isMinorGridOn(), options.isHorizontalGridOn(),
                options.isIntradayTimeLabelsOn(),options.getLastLineColor(),options.getInfoLayerBackgroundColor(),
                options.getInfoLayerColor(),options.getInfoLayerFontColor(),options.getInfoLayerAlpha(),
                options.getInfoLayerFont());
        
        studiesSetupPanel = new StudiesSetupPanel(options);
        colorSchemePane = new ColorSchemePane(options.getColorScheme(), listener);
        chartPaddingOptionPane = new ChartPaddingOptionPane(options);
        generalPanel = new GeneralChartOptionsPanel(options);
        
        // Each tab wraps its panel in a scroll pane with the panel background color on the
        // viewport, so content larger than the dialog can scroll.
        JScrollPane scrollPane = new JScrollPane(timeFramePanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPane.add(TIME_TITLE, scrollPane);

        scrollPane = new JScrollPane(studiesSetupPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        // The studies tab title comes from StudiesSetupPanel, not from this class's bundle.
        tabbedPane.add(StudiesSetupPanel.TITLE, scrollPane);

        scrollPane = new JScrollPane(gridOptionsView);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPane.add(GRID_TITLE, scrollPane);

        scrollPane = new JScrollPane(chartPaddingOptionPane);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPane.add(PADDING_TITLE, scrollPane);

        scrollPane = new JScrollPane(colorSchemePane);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPane.add(ColorSchemePane.getTitle(), scrollPane);
        
        scrollPane = new JScrollPane(generalPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        // The General tab title is a literal, not a bundle string.
        tabbedPane.add("General", scrollPane);
        
        tabbedPane.setChildrenOpaque(false);
        
        add(tabbedPane, BorderLayout.CENTER);
    }

	/**
	 * Passed straight to the tabbed pane; valid values are 0 to 5, as listed with the index
	 * constants.
	 */
	public void setSelectedIndex(int selectedIndex) {

		tabbedPane.setSelectedIndex(selectedIndex);
	}
	public ColorSchemePane getColorSchemePane() {
        return colorSchemePane;
    }

    public GridOptionsView getGridOptionsView() {
        return gridOptionsView;
    }

    public ChartTimeFrame getTimeFramePanel() {
        return timeFramePanel;
    }

    public ChartPaddingOptionPane getChartPaddingOptionPane() {
        return chartPaddingOptionPane;
    }

    public StudiesSetupPanel getStudiesSetupPanel() {
        return studiesSetupPanel;
    }
    
    public GeneralChartOptionsPanel getGeneralOptionsPanel() {
        return generalPanel;
    }

    /**
     * Only the time-frame panel is disposed here.
     */
    public void dispose() {
        timeFramePanel.dispose();
    }
}
