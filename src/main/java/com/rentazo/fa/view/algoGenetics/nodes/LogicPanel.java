package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataContent;
import com.rentazo.fa.data.algoGenetics.LogicData;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This represents a Logical operation {@link LogicData} of the RuleList, showing its AND/OR label.
 */
public class LogicPanel extends JPanel implements AGViewContent
{
    /**
     * 1 means AND and 2 means OR. Any other value changes neither the label nor logicData.
     */
    int conjunction;

    /**
     * The label starts as AND until setConjunction sets it.
     */
    JLabel label = new JLabel(LogicData.AND_LABEL);

    LogicData logicData;

    /**
     * Constructor that does setup
     *
     * @param logicData The logic data shown by this panel
     */
    public LogicPanel(LogicData logicData)
    {
        this.logicData = logicData;
        setConjunction(logicData.getConjunction());
        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
        setBorder(new AGViewContentBorder());
    }

    /**
     * Constructor that does setup
     * <p/>
     *
     * @param conjunction 1 for AND, 2 for OR
     */
    public LogicPanel(int conjunction)
    {
        // This constructor sets no BorderLayout and no content border, so the label sits in
        // JPanel's default FlowLayout.
        setConjunction(conjunction);
        add(label);
    }

    public void setConjunction(int conjunction)
    {
        this.conjunction = conjunction;

        if (conjunction == 2)
        {
            label.setText(LogicData.OR_LABEL);

            // logicData is created only when it is absent. On an existing panel, changing the
            // conjunction updates the label but not the stored LogicData.
            if (logicData == null)
            {
                logicData = new LogicData(2);
            }
        }
        else if (conjunction == 1)
        {
            label.setText(LogicData.AND_LABEL);

            if (logicData == null)
            {
                logicData = new LogicData(1);
            }
        }
    }

    public int getConjunction()
    {
        return conjunction;
    }

    @Override
    public LogicPanel clone()
    {
        // The clone gets a fresh LogicData with the same conjunction and does not share this
        // panel's LogicData.
        return new LogicPanel(conjunction);
    }

    @Override
    public String getText()
    {
        return label.getText();
    }

    @Override
    public AGDataContent getDataContent()
    {
        return logicData;
    }
}
