/*
 * A Swing editor for a prompt node with a prompt text area, a legend of the placeholder tokens and
 * a pair of exclusive radio buttons that choose between notifying and prompting for a choice. The
 * constructor builds the layout, but widgets are only bound to a data node when loadData runs.
 * loadData swaps the data node, rebinds and copies the stored prompt text and action type into the
 * widgets while blockListeners is set.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.PromptNodeData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.wonderly.awt.Packer;

public class PromptNode extends AGViewNode {

    private static final String PROMPT_TEXT_LABEL = stringBundle.getString("PN_PromptText");
    private static final String NOTIFY_LABEL = stringBundle.getString("PN_NotifyOnly");
    private static final String PROMPT_LABEL = stringBundle.getString("PN_PromptForChoice");
    private static final String USERNAME = stringBundle.getString("PN_Username");
    private static final String TICKER = stringBundle.getString("PN_Ticker");
    private static final String ORIGINALQTY = stringBundle.getString("PN_OriginalQty");
    private static final String LEAVESQTY = stringBundle.getString("PN_LeavesQty");
    private static final String AVGPRICE = stringBundle.getString("PN_AvgPrice");
    private static final String ORDERID = stringBundle.getString("PN_OrderID");
    private static final String TEST = stringBundle.getString("PN_Test");

    public static final String BLANK_LABEL = "   ";

    /**
     * Placeholder tokens; fields and fieldDescriptions are parallel arrays, so the token at index
     * i is described by the entry at index i, and the legend loop depends on both having the same
     * length.
     */
    public static final String USER_ID_TOKEN = "%u";
    public static final String SYMBOL_TOKEN = "%t";
    public static final String QTY_TOKEN = "%q";
    public static final String LEAVES_TOKEN = "%l";
    public static final String AVG_PRICE_TOKEN = "%a";
    public static final String ORDER_ID_TOKEN = "%o";

    public static final String[] fields = { USER_ID_TOKEN, SYMBOL_TOKEN, QTY_TOKEN, LEAVES_TOKEN, AVG_PRICE_TOKEN,
            ORDER_ID_TOKEN };
    public static final String[] fieldDescriptions = { USERNAME, TICKER, ORIGINALQTY, LEAVESQTY, AVGPRICE,
            ORDERID };

    private JTextArea txtPrompt;
    private JRadioButton cbxNotify;
    private JRadioButton cbxPrompt;

    private JButton test = new JButton(TEST);

    public PromptNode() {
        super(new PromptNodeData(), "people.png");
        initContentPanel();
        addListeners();
    }

    private void initContentPanel() {
        // The row count equals the number of tokens, six, so the text area is about as tall as the
        // legend beside it.
        txtPrompt = new JTextArea(fields.length, 30);

        cbxNotify = new JRadioButton(NOTIFY_LABEL);
        cbxPrompt = new JRadioButton(PROMPT_LABEL, true);
        // The button group keeps the two choices exclusive; prompting for a choice is selected by
        // default.
        final ButtonGroup bg1 = new ButtonGroup();
        bg1.add(cbxPrompt);
        bg1.add(cbxNotify);

        final Box b0 = new Box(BoxLayout.PAGE_AXIS);

        b0.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory
                .createEmptyBorder(10, 5, 10, 5)));
        // list each token with its description
        for (int i = 0; i < fields.length; i++) {
            final String s = fields[i] + " = " + fieldDescriptions[i];
            b0.add(new JLabel(s));
        }

        final JPanel promptPanel = new JPanel(new BorderLayout());
        promptPanel.add(new JScrollPane(txtPrompt), BorderLayout.CENTER);
        promptPanel.add(b0, BorderLayout.EAST);
        promptPanel.setBorder(BorderFactory.createTitledBorder(PROMPT_TEXT_LABEL));

        // The node itself is the layout target: the prompt panel spans three columns in row 0, a
        // blank label fills row 1, and the two radio buttons take rows 2 and 3.
        final Packer packer = new Packer(this);

        packer.pack(promptPanel).gridx(0).gridy(0).gridw(3).east();

        packer.pack(new JLabel(BLANK_LABEL)).gridx(0).gridy(1).west();
        packer.pack(cbxNotify).gridx(0).gridy(2).gridw(4).west();
        packer.pack(cbxPrompt).gridx(0).gridy(3).gridw(4).west();
    }

    /**
     * Called only from loadData, so the widgets are not bound until a data node is loaded.
     */
    private void bind() {
        addPropertyChangeListener(getDataNode());
        bind(txtPrompt, "prompt-text");
        bind(cbxNotify, "Notify");
        bind(cbxPrompt, "Prompt");
    }

    public void addListeners() {
        test.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {

            }
        });
    }

    @Override
    public String getText() {
        return getDataNode().getText();
    }

    @Override
    public void loadData(final AGDataNode dataNode) {
        final PromptNodeData data = (PromptNodeData) dataNode;
        // Listeners are blocked before the data node is swapped and rebound, so the widget updates
        // below do not react as user edits.
        blockListeners = true;
        removePropertyChangeListener(getDataNode());
        setDataNode(dataNode);
        bind();

        // A null stored prompt leaves whatever text the area already holds.
        if (data.getPromptText() != null) {
            txtPrompt.setText(data.getPromptText());
        }

        // Any action type other than "Prompt" selects the notify button.
        if (data.getActionType().equals("Prompt")) {
            cbxPrompt.setSelected(true);
        }
        else {
            cbxNotify.setSelected(true);
        }

        blockListeners = false;
    }

}
