/*
 * Bordered panel titled Activation Rule that shows a pairs activation formula, its evaluated
 * calculations, a numeric result and an in-the-money verdict with a green or red icon. The
 * constructor picks either a field-based grid with a separate label for each part, or an
 * HTML-based layout that places only the formula and the verdict; setters for the other labels
 * still run but nothing of theirs is shown. setFormulaText with a mode decides whether a negative
 * or a positive result counts as in the money, which setResult(Double) then uses to pick the icon,
 * so the formula should be set before results.
 */
package com.rentazo.fa.view.oe.pairs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.Util;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ActivationRulePanel extends JPanel {


    /**
     * Operators callers may pass to setComparisonOperator; EQUALS is the default shown beside
     * calculations.
     */
    public static final String EQUALS = "=";
    public static final String GE = ">=";
    public static final String LE = "<=";
    /**
     * Shown for any result that rounds to zero, whatever resultDecimals is.
     */
    private static final String ZERO = "0.00";
    private static final String EMPTY = "";
    private static final String HTML_START = "<html><body>";
    private static final String HTML_END = "</body></html>";
    private static final String IN_THE_MONEY = "In the Money";
    private static final String OUT_OF_THE_MONEY = "Out of the Money";

    private Icon greenIcon = null;
    private Icon redIcon = null;

    private NLabel headerLabel = new EmphaticLabel(EMPTY);
    private JLabel formulaLabel = new EmphaticLabel(EMPTY);
    private EmphaticLabel conditionLabel = new EmphaticLabel(EMPTY);
    private EmphaticLabel calculationLabel = new EmphaticLabel(EMPTY);
    private EmphaticLabel equalsLabel = new EmphaticLabel(EMPTY);
    private EmphaticLabel calculationLabel2 = new EmphaticLabel(EMPTY);
    private EmphaticLabel equalsLabel2 = new EmphaticLabel(EMPTY);
    private EmphaticLabel resultLabel = new EmphaticLabel(EMPTY);
    private EmphaticLabel inTheMoneyOperator = new EmphaticLabel(EMPTY);
    private EmphaticLabel inTheMoneySpreadLimit = new EmphaticLabel(EMPTY);
    private EmphaticLabel inTheMoneyLabel = new EmphaticLabel(EMPTY);
    /**
     * Verdict text colour, computed once on first use by the three-argument setInTheMoney and
     * reused afterwards.
     */
    private Color inTheMoneyColor=null;
    /**
     * True for SETUP and NONE modes, false for others; set by setFormulaText with a mode and read
     * by setResult(Double).
     */
    boolean negativeIsInTheMoney = true;
    /**
     * When false, setResult(Double) leaves the verdict icon as it was.
     */
    boolean showIcon=true;

    /**
     * Copied into the equals labels only when a calculation text is set, so changing it has no
     * visible effect until the next such call.
     */
    private String comparisonOperator = EQUALS;


    public enum Layout {FIELD_BASED, HTML_BASED}

    Layout layout = Layout.FIELD_BASED;
    private int resultDecimals = 2;

    public ActivationRulePanel() {
        this(Layout.FIELD_BASED);
    }

    public ActivationRulePanel(Layout layout) {
        this.layout = layout;
        greenIcon = ViewDefaults.getGreenCheck();
        redIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(14, Color.red));

        if (layout.equals(Layout.FIELD_BASED)) {
            CellConstraints cc = new CellConstraints();
            setLayout(new FormLayout("15dlu, pref, 3dlu, default, 15dlu, default, 7dlu, default, 7dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu:grow",
                    "1dlu, default, 2dlu, default, 2dlu, default, 3dlu:grow"));

            // Header spans 12 columns, from column 6 through the growing last column 17. Row 4
            // holds formula, condition, first calculation and its operator; row 6 puts the second
            // calculation under the first and adds result, spread operator, spread limit and
            // verdict.
            add(headerLabel, cc.xyw(6, 2, 12));

            add(formulaLabel, cc.xy(2, 4, "L,T"));
            add(conditionLabel, cc.xy(4, 4));
            add(calculationLabel, cc.xy(6, 4));
            add(equalsLabel, cc.xy(8, 4));

            add(calculationLabel2, cc.xy(6, 6));
            add(equalsLabel2, cc.xy(8, 6));
            add(resultLabel, cc.xy(10, 6));
            add(inTheMoneyOperator, cc.xy(12,6));
            add(inTheMoneySpreadLimit, cc.xy(14,6));
            add(inTheMoneyLabel, cc.xy(16, 6));

        } else {
            CellConstraints cc = new CellConstraints();
            // Only the formula and the verdict are added here; the header and the other labels
            // exist but are never placed in this layout.
            setLayout(new FormLayout("2dlu:grow, fill:default, 4dlu, default, 2dlu:grow", "2dlu, default, 2dlu"));
            add(formulaLabel, cc.xy(2, 2, CellConstraints.CENTER, CellConstraints.BOTTOM));
            add(inTheMoneyLabel, cc.xy(4, 2, CellConstraints.LEFT, CellConstraints.BOTTOM));
        }


        setBorder(ViewDefaults.getTitleBorder("Activation Rule"));

        setComponentNames();
    }

    /**
     * Every label except the header gets a fixed component name.
     */
    private void setComponentNames() {
        formulaLabel.setName("activation.rule.formula");
        conditionLabel.setName("activation.rule.condition");
        calculationLabel.setName("activation.rule.calculation.1");
        equalsLabel.setName("activation.rule.equals.1");
        calculationLabel2.setName("activation.rule.calculation.2");
        equalsLabel2.setName("activation.rule.equals.2");
        resultLabel.setName("activation.rule.result");
        inTheMoneyLabel.setName("activation.rule.gonogo");
        inTheMoneyOperator.setName("activation.rule.inTheMoneyOperator");
        inTheMoneySpreadLimit.setName("activation.rule.inTheMoneySpreadLimit");
    }

    /**
     * Wraps the text in html body tags so Swing renders it as HTML, and shows ? in the condition
     * label. A null mode throws, since equals is called on it.
     */
    public void setFormulaText(String text, AbstractMultiLegStrategy.Mode mode) {
        formulaLabel.setText(HTML_START + text + HTML_END);
        conditionLabel.setText("?");
        if (mode.equals(AbstractMultiLegStrategy.Mode.SETUP) || mode.equals(AbstractMultiLegStrategy.Mode.NONE))
            negativeIsInTheMoney = true;
        else
            negativeIsInTheMoney = false;
    }

    public NLabel setHeaderText(String text) {
        headerLabel.setText(text);
        return headerLabel;
    }

    public void setFormulaText(String text) {
        formulaLabel.setText(text);
    }

    public void setCalculation1Text(String text) {
        setCalculationText(text);
    }

    /**
     * Skips the update when the wrapped text equals the current text, so the operator label is
     * refreshed only on a real change; after clear() empties the label, the next call always
     * updates.
     */
    public void setCalculationText(String text) {

        String oldText = calculationLabel.getText();
        String newText = HTML_START + text + HTML_END;
        if (oldText.compareTo(newText) != 0) {
            equalsLabel.setText(comparisonOperator);
            calculationLabel.setText(newText);
        }
    }

    /**
     * Unlike the first calculation, always rewrites both labels.
     */
    public void setCalculation2Text(String text) {
        equalsLabel2.setText(comparisonOperator);
        calculationLabel2.setText(HTML_START + text + HTML_END);
    }

    public String getCalculation2Text() {
        return calculationLabel2.getText();
    }

    /**
     * Returns true only when the value rounds to zero at resultDecimals places; a null value
     * throws. Example: with negativeIsInTheMoney true, -1.25 is shown with 2 decimals and gets the
     * green icon while 1.25 gets red; after setFormulaText with another mode the icons swap.
     */
    public boolean setResult(Double d)
    {
        // NaN clears only the result text; the verdict keeps its previous state.
        if (d.isNaN()) {
            resultLabel.setText(EMPTY);
            return false;
        }

        // A zero result is treated as neither in nor out of the money, so the verdict icon and
        // text are cleared.
        if(Util.round(d, resultDecimals)==0.0)
        {
            resultLabel.setText(ZERO);
            inTheMoneyLabel.setIcon(null);
            inTheMoneyLabel.setText(EMPTY);
            return true;
        }


        resultLabel.setText(StrictRoundDecimalFormat.format(d,resultDecimals));

        if(showIcon)
        {
            if ((negativeIsInTheMoney == false && d > 0) ||
                    (negativeIsInTheMoney == true && d < 0))
                inTheMoneyLabel.setIcon(greenIcon);
            else
                inTheMoneyLabel.setIcon(redIcon);
        }
        return false;
    }

    /**
     * Shows the text as given and leaves the verdict untouched.
     */
    public boolean setResult(String s)
    {
        resultLabel.setText(s);
        return false;
    }



    /**
     * True or false sets only the icon, keeping the verdict text and colour; null clears both icon
     * and text.
     */
    public void setInTheMoney(Boolean b)
    {
        if(b == null)
        {
            inTheMoneyLabel.setIcon(null);
            inTheMoneyLabel.setText(EMPTY);
        }
        else if(b)
        {
            inTheMoneyLabel.setIcon(greenIcon);
        }
        else
        {
            inTheMoneyLabel.setIcon(redIcon);
        }
    }

    public void setInTheMoney(Boolean inTheMoney, String inTheMoneyOperator, String inTheMoneySpreadLimit )
    {
        // Dark label text (luminosity below 128) gets a 0.6/0.4 blend with green, lighter text a
        // 0.5/0.5 blend. Because the colour is cached, a later look-and-feel change does not
        // recompute it.
        if(inTheMoneyColor==null)
        {
            Color textFg=LAFSettings.getLabelFgColor();
            int fgLum= ImageUtil.getLuminosity(textFg);

            if(fgLum<128)
                inTheMoneyColor=LAFTheme.blendColor(Color.GREEN, LAFSettings.getLabelFgColor(), 0.6, 0.4);
            else
                inTheMoneyColor=LAFTheme.blendColor(Color.GREEN, LAFSettings.getLabelFgColor(), 0.5, 0.5);

        }

        // A null operator or limit shows as empty text.
        if(inTheMoneyOperator == null) {
            this.inTheMoneyOperator.setText(EMPTY);
        }
        else {
            this.inTheMoneyOperator.setText(inTheMoneyOperator);
        }

        if(inTheMoneySpreadLimit == null) {
            this.inTheMoneySpreadLimit.setText(EMPTY);
        }
        else {
            this.inTheMoneySpreadLimit.setText(inTheMoneySpreadLimit);
        }

        // Null resets the verdict to the plain label colour; false shows the out-of-the-money text
        // in the disabled label colour.
        if(inTheMoney == null)
        {
            inTheMoneyLabel.setIcon(null);
            inTheMoneyLabel.setText(EMPTY);
            inTheMoneyLabel.setForeground(LAFSettings.getLabelFgColor());
        }
        else if(inTheMoney)
        {
            inTheMoneyLabel.setIcon(greenIcon);
            inTheMoneyLabel.setText(IN_THE_MONEY);
            inTheMoneyLabel.setForeground(inTheMoneyColor);
        }
        else
        {
            inTheMoneyLabel.setIcon(redIcon);
            inTheMoneyLabel.setText(OUT_OF_THE_MONEY);
            inTheMoneyLabel.setForeground(LAFSettings.getLabelFgColorDisabled());
        }
    }

    /**
     * Resets calculations, operators, result and verdict; header, formula and condition text are
     * kept.
     */
    public void clear() {
        calculationLabel.setText(EMPTY);
        equalsLabel.setText(EMPTY);

        calculationLabel2.setText(EMPTY);
        equalsLabel2.setText(EMPTY);

        resultLabel.setText(EMPTY);

        inTheMoneyLabel.setIcon(null);
        inTheMoneyLabel.setText(EMPTY);
        inTheMoneyOperator.setText(EMPTY);
        inTheMoneySpreadLimit.setText(EMPTY);
    }

    /**
     * Bold NLabel, used for every label in the panel.
     */
    class EmphaticLabel extends NLabel {
        public EmphaticLabel(String text) {
            super(text);
            setFontBold();
        }
    }

    public String getComparisonOperator() {
        return comparisonOperator;
    }

    public void setComparisonOperator(String comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
    }

    public int getResultDecimals() {
        return resultDecimals;
    }

    /**
     * Controls both the zero test and the number format in setResult(Double); the ZERO text stays
     * at two decimals regardless.
     */
    public void setResultDecimals(int resultDecimals) {
        this.resultDecimals = resultDecimals;
    }


    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }
}
