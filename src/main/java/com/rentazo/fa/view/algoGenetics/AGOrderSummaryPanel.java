/*
 * Shows a titled, read-only summary of one order message. The constructor builds a single row of
 * three label/field pairs and fills them from the message straight away. Later,
 * displayInputParameterValues can join a run of consecutive message fields into one string. It
 * then adds that string once, as an extra row at the bottom, through the Swing event thread. The
 * isInputParametersDisplayed flag is shared between that method and PanelUpdater, and it stops any
 * further rows being added once the first one has run.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AGOrderSummaryPanel extends JPanel
{
    /**
     * All label texts are resolved from the language bundle once, when the class is first loaded,
     * so every panel instance shares them.
     */
    protected static final ResourceHandler theStringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
    protected static final String TITLE = theStringBundle.getString("AGOSP_Title");
    protected static final String PARAM_TITLE = theStringBundle.getString("AGOSP_ParamTitle");
    protected static final String ORDERID_LABEL = theStringBundle.getString("AGOSP_OrderIdLabel");
    protected static final String STRATEGY_NAME_LABEL = theStringBundle.getString("AGOSP_StrategyNameLabel");
    protected static final String SYMBOL_LABEL = theStringBundle.getString("AGOSP_SymbolLabel");
    protected static final String TRADE_TYPE_LABEL = theStringBundle.getString("AGOSP_TradeTypeLabel");
    protected static final String ORDER_TYPE_LABEL = theStringBundle.getString("AGOSP_OrderTypeLabel");
    protected static final String STATUS_LABEL = theStringBundle.getString("AGOSP_StatusLabel");
    protected static final String QTY_LABEL = theStringBundle.getString("AGOSP_SharesLabel");
    protected static final String FILLED_LABEL = theStringBundle.getString("AGOSP_FilledLabel");

    protected static final String BLANK = " ";

    public static final String EVENT_REGISTRY_KEY = "OEMessageReceivedEvent";
    public static final Logger log = LoggerFactory.getLogger(AGOrderSummaryPanel.class);

    private final JTextField txtOrderId;
    private final JTextField txtStrategyName;
    private final JTextField txtSymbol;

    private boolean isInputParametersDisplayed = false;


    /**
     * Constructor for the AGOrderSummary panel
     */
    public AGOrderSummaryPanel(AGEditor editor, OEMessage oeMessage)
    {
        // GridLayout gives the row count priority over the column count, so the six components
        // added below (three labels, three fields) end up as one row of six cells.
        JPanel fieldPanel = new JPanel(new GridLayout(1, 3));
        int i = 0;

        txtOrderId = new JTextField(5);
        txtStrategyName = new JTextField(5);
        txtSymbol = new JTextField(5);

        String labels[] = {ORDERID_LABEL, STRATEGY_NAME_LABEL, SYMBOL_LABEL};
        JComponent fields[] = {txtOrderId, txtStrategyName, txtSymbol};

        // Labels and fields are added in pairs, so each label sits directly to the left of its
        // field; the two arrays must stay the same length and in the same order.
        for (i = 0; i < labels.length; i++)
        {
            JLabel label = new JLabel(labels[i], JLabel.RIGHT);
            fieldPanel.add(label);
            fieldPanel.add(fields[i]);
            if (fields[i] instanceof JTextField)
            {
                ((JTextField) fields[i]).setEditable(false);
            }
            // The font comes from the editor's diagram panel, so the editor passed in must already
            // have one.
            label.setFont(editor.getDiagramPanel().getPropertiesFont());
            fields[i].setFont(editor.getDiagramPanel().getPropertiesFont());
        }

        setBorder(BorderFactory.createTitledBorder(TITLE));
        setLayout(new BorderLayout());
        add(fieldPanel, BorderLayout.CENTER);

        // Runs only after the three fields exist, because it writes straight into them.
        initOrderFields(oeMessage);

    }

    /**
     * init field for the panel
     */
    private void initOrderFields(OEMessage oeMessage)
    {
        // If reading any field throws, the error is only logged; fields set before the failure
        // keep their text and the rest stay empty, e.g. a failure on field 106 leaves the order id
        // filled and the strategy and symbol blank.
        try
        {
            txtOrderId.setText(OEUtil.getFieldDisplayString(oeMessage, 17));
            txtStrategyName.setText(OEUtil.getFieldDisplayString(oeMessage, 106));
            txtSymbol.setText(OEUtil.getFieldDisplayString(oeMessage, 19));
        }
        catch (Exception ex)
        {
            log.error("Exception ", ex);
        }
    }

    /**
     * Display Input Parameters from oeMessage to JTextField
     */
    public void displayInputParameterValues(OEMessage oeMessage)
    {
        // Once PanelUpdater has run, any later call returns at once, so the parameter row is added
        // at most once per panel.
        if (isInputParametersDisplayed)
            return;

        StringBuffer sbuf = new StringBuffer();
        // Reads fields 731 through 755 in order and stops at the first null, e.g. 731="a",
        // 732="b", 733=null gives "a, b"; if 731 is null nothing is collected.
        for (int i = 731; i < 756; i++)
        {
            String field = oeMessage.getString(i);
            if (field == null)
                break;
            if (sbuf.length() > 0)
                sbuf.append(", ");

            sbuf.append(field);
        }
        // Nothing is added when no field was found, and in that case the flag stays false.
        if (sbuf.length() > 0)
            SwingUtilities.invokeLater(new PanelUpdater(sbuf));
    }

    /*
    * Use invokeLater with this object to allow asynchronous update of panel.
    *
    * */
    class PanelUpdater implements Runnable
    {
        /**
         * Holds the joined parameter text built by displayInputParameterValues; run only reads it.
         */
        private final StringBuffer sbuf;

        public PanelUpdater(StringBuffer sbuf)
        {
            this.sbuf = sbuf;
        }

        public void run()
        {
            // The flag is set here on the event thread, not when the update is queued.
            isInputParametersDisplayed = true;
            JPanel paramPanel = new JPanel(new GridLayout(1, 1));
            paramPanel.setBorder(BorderFactory.createTitledBorder(PARAM_TITLE));

            JTextField txtParam = new JTextField(sbuf.toString());
            txtParam.setEditable(false);
            txtParam.setEnabled(true);
            paramPanel.add(txtParam);
            // Goes into the outer panel's SOUTH region, below the fixed field row that the
            // constructor placed in CENTER.
            add(paramPanel, BorderLayout.SOUTH);
            // The panel may already be on screen, so the layout has to be redone for the new row
            // to appear.
            revalidate();
        }
    }

    public boolean isInputParametersDisplayed()
    {
        return isInputParametersDisplayed;
    }
}
