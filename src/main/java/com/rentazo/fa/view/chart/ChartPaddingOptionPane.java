package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.spinnerkeys.RegexFormatter;
import com.rentazo.fa.resources.lang.ChartLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.Util;

import java.awt.GridLayout;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * A view displaying the chart axis padding options.
 */
@SuppressWarnings("serial")
public class ChartPaddingOptionPane extends View {
	/**
	 * Option pane for chart padding. The X axis uses one of four modes: none, static units,
	 * percent or day buffer. The Y axis uses top and bottom percentages.
	 */
	private static ResourceBundle resource = ResourceBundle.getBundle(ChartLangBundle.class.getName());

	private static final String XAXIS_NONE = resource.getString("CPP_XAxisNone");
	private static final String XAXIS_PROMPT = resource.getString("CPP_XAxisTimeUnits");
	private static final String XPERCENT_PROMPT = resource.getString("CPP_XAxisPercentPadding");
	private static final String XAXIS_DAY_BUFFER = resource.getString("CPP_XAxisDayBuffer");
	private static final String YAXIS_TOP_PROMPT = resource.getString("CPP_YAxisTopPadding");
	private static final String YAXIS_BOTTOM_PROMPT = resource.getString("CPP_YAxisBottomPadding");
	/**
	 * Upper bound for all three spinners. SpinnerNumberModel throws IllegalArgumentException if
	 * the saved value lies outside 0 to MAX_PERCENT, so an out-of-range stored setting makes
	 * construction fail.
	 */
	private static final double MAX_PERCENT = 20;

	private JFormattedTextField xUnitsTF;
	private JSpinner xPercentTF;
	private JSpinner yTopTF;
	private JSpinner yBottomTF;
	private ButtonGroup xAxisPaddingGroup = new ButtonGroup();
	private JRadioButton xAxisPaddingNone = new JRadioButton(XAXIS_NONE);
	private JRadioButton xAxisPaddingStatic = new JRadioButton(XAXIS_PROMPT);
	private JRadioButton xAxisPaddingPercent = new JRadioButton(XPERCENT_PROMPT);
	private JRadioButton xAxisPaddingDay = new JRadioButton(XAXIS_DAY_BUFFER);
	/**
	 * Constructs the pane from the given chart options.
	 */
	public ChartPaddingOptionPane(ChartOptions chartOptions) {
		addComponents(chartOptions);
	}

	/**
	 * Lays out the components.
	 */
	public void addComponents(final ChartOptions chartOptions) {
		// The group keeps the four modes mutually exclusive.
		xAxisPaddingGroup.add(xAxisPaddingNone);
		xAxisPaddingGroup.add(xAxisPaddingStatic);
		xAxisPaddingGroup.add(xAxisPaddingPercent);
		xAxisPaddingGroup.add(xAxisPaddingDay);
		
		int xAxisPaddingSelection = chartOptions.getXAxisPaddingSelection();
		// add the horizontal spaces panel
		JPanel xPaddingPanel = new JPanel();
		xPaddingPanel.setBorder(ViewDefaults.getTitleBorder("Horizontal Axis Padding"));
		xPaddingPanel.setLayout(new MigLayout("",
											"push[][fill]push",
											"push[]push"));

		xUnitsTF = new JFormattedTextField(new RegexFormatter("\\d+"));
		xUnitsTF.setValue(chartOptions.getXAxisPadding());
		
		// add padding % spinner
		SpinnerNumberModel xPercentModel = new SpinnerNumberModel(chartOptions.getXAxisPercentPadding(), 0, MAX_PERCENT, 1);
		xPercentTF = new JSpinner(xPercentModel);

		
		xPaddingPanel.add(xAxisPaddingNone, "cell 0 0");
		xPaddingPanel.add(xAxisPaddingStatic, "cell 0 1");
		xPaddingPanel.add(xUnitsTF, "cell 1 1");
		xPaddingPanel.add(xAxisPaddingPercent, "cell 0 2");
		xPaddingPanel.add(xPercentTF, "cell 1 2");
		xPaddingPanel.add(xAxisPaddingDay, "cell 0 3");
		// selection codes: 0 none, 1 static, 2 percent, 3 day
		xAxisPaddingNone.setSelected(xAxisPaddingSelection == 0);
		xAxisPaddingStatic.setSelected(xAxisPaddingSelection == 1);
		xAxisPaddingPercent.setSelected(xAxisPaddingSelection == 2);
		xAxisPaddingDay.setSelected(xAxisPaddingSelection == 3);

		// add the vertical spaces panel

		JPanel yPaddingPanel = new JPanel(new GridLayout(0, 1, 10, 0));
		yPaddingPanel.setBorder(ViewDefaults.getTitleBorder("Vertical Axis Padding"));
		yPaddingPanel.setLayout(new MigLayout("",
											"[][]",
											"[][]"));

		SpinnerNumberModel yTopModel = new SpinnerNumberModel(chartOptions.getYAxisTopPadding(), (float) 0, MAX_PERCENT, (float) 1);
		yTopTF = new JSpinner(yTopModel);
		SpinnerNumberModel yBottomModel = new SpinnerNumberModel(chartOptions.getYAxisBottomPadding(), (float) 0, MAX_PERCENT, (float) 1);
		yBottomTF = new JSpinner(yBottomModel);
		
		yPaddingPanel.add(new JLabel(YAXIS_TOP_PROMPT), "cell 0 0");
		yPaddingPanel.add(yTopTF, "cell 1 0");
		yPaddingPanel.add(new JLabel(YAXIS_BOTTOM_PROMPT), "cell 0 1");
		yPaddingPanel.add(yBottomTF, "cell 1 1");

		// lay out the option pane
		setLayout(new MigLayout("",
								"push[]push",
								"push[][]push"));
		// The shared size group "panel" gives both panels the same width.
		add(xPaddingPanel, "cell 0 0, sgx panel");
		add(yPaddingPanel, "cell 0 1, sgx panel");
	}

	/**
	 * Gets the number of extra units on the X axis.
	 * 
	 * @return the number of extra units
	 */
	public int getXExtraUnits() {
		int xUnits = 0;

		try {
			// If the text cannot be parsed, the stack trace is printed and 0 is returned.
			xUnits = Util.parseInt(xUnitsTF.getText());
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return xUnits;
	}

	public int getXPaddingPercent() {
	    int ySpace = 0;

	    try {
	        try {
	            // commitEdit moves typed but uncommitted text into the model first, so the value
	            // read is what the user sees. On a ParseException the model keeps its previous
	            // value.
	            xPercentTF.commitEdit();
	        } catch (ParseException exception) {
	            // Edited value is not committed due to an invalid format.
	        }
	        // intValue truncates, so 2.7 becomes 2.
	        ySpace = ((SpinnerNumberModel) xPercentTF.getModel()).getNumber().intValue();
	    }
	    catch (NumberFormatException e) {
	        e.printStackTrace();
        }
	    return ySpace;
	}
	
	/**
	 * Gets the minimum amount of space to put between the top of the chart and the top of the data on the Y axis.
	 * 
	 * @return the Y top space
	 */
	public int getYTopSpace() {
		int ySpace = 0;

		try {
		    try {
		        yTopTF.commitEdit();
		    } catch (ParseException exception) {
		        // Edited value is not committed due to an invalid format.
		    }
		    ySpace = ((SpinnerNumberModel) yTopTF.getModel()).getNumber().intValue();
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return ySpace;
	}

	/**
	 * Gets the minimum amount of space to put between the bottom of the chart and the bottom of the data on the Y axis.
	 * 
	 * @return the Y bottom space
	 */
	public int getYBottomSpace() {
		int ySpace = 0;

		try {
		    try {
		        yBottomTF.commitEdit();
		    } catch (ParseException exception) {
		        // Edited value is not committed due to an invalid format.
		    }
		    ySpace = ((SpinnerNumberModel) yBottomTF.getModel()).getNumber().intValue();
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return ySpace;
	}

	/**
	 * Gets the type of X axis padding that is selected.
	 * 
	 * @return the selected X axis padding type
	 */
	public int getXAxisPadding() {
	    // The returned codes must match the selection codes used in addComponents. With no button
	    // selected, the result is 0.
	    if(this.xAxisPaddingNone.isSelected())
	        return 0;
	    else if(this.xAxisPaddingStatic.isSelected())
	        return 1;
	    else if(this.xAxisPaddingPercent.isSelected())
	        return 2;
	    else if(this.xAxisPaddingDay.isSelected())
	    	return 3;
	    
	    return 0;
	}
	
}
