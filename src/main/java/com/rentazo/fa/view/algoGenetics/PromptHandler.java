/*
 * Shows a prompt that arrives as a server message, offers choices where the prompt calls for one,
 * and sends the chosen answer back as a new message. The constructor builds an HTML header from
 * the prompt text, filling placeholders from fields of the message. `showMe` then fills
 * `choicesArray` in one of two ways: from the tree node's children for "Prompt", or later from
 * destinations in `symbolChanged` for other list-showing types. In both cases `run` is queued on
 * the Swing event thread to install the list model and show the dialog. The button calls
 * `handleAnswer`, which builds and sends the reply, or it just closes the dialog for "Notify".
 * `showList`, `actionType` and `choicesArray` are shared state read across all these steps.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGDataContainer;
import com.rentazo.fa.data.algoGenetics.AGErrorPolicy;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.algoGenetics.PromptNodeData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.event.AGPromptReceivedListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.algoGenetics.nodes.StartNode;
import com.rentazo.fa.view.algoGenetics.nodes.StopNode;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wonderly.awt.Packer;

/**
 * this class provides a dialog for handling a prompt
 */
public class PromptHandler extends JDialog implements Runnable, ActionListener, NSymbolChangedListener {
    /**
     * All labels below are looked up once, during class initialisation, from the algo-genetics
     * language bundle.
     */
    private static final ResourceHandler theStringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
    private static final String PROMPT_STR = theStringBundle.getString("PH_Prompt");
    private static final String TITLE = AGModel.ALGO_GENETICS_DEST_NAME + PROMPT_STR;
    private static final String NO_SELECTION_TITLE =
            theStringBundle.getString("PH_NoSelectionTitle");
    private static final String NO_SELECTION_MSG =
            theStringBundle.getString("PH_NoSelectionMsg");
    private static final String SEND_LABEL = theStringBundle.getString("PH_SendLabel");
    private static final String OK_LABEL = theStringBundle.getString("OK_Str");
    private static final String CONTINUE_LABEL = theStringBundle.getString("PH_ContinueLabel");
    private static final String STOP_LABEL = theStringBundle.getString("PH_StopLabel");
    private static final String PLEASE_SELECT = theStringBundle.getString("PH_PleaseSelect");
    private static final String PROMPT1 = theStringBundle.getString("PH_Prompt1");
    private static final String PROMPT2 = theStringBundle.getString("PH_Prompt2");
    private static final String PROMPT3 = theStringBundle.getString("PH_Prompt3");
    private static final String PROMPT4 = theStringBundle.getString("PH_Prompt4");
    private static final String PROMPT5 = theStringBundle.getString("PH_Prompt5");
    private static final String ERROR_WITH_SEQUENCE = theStringBundle.getString("PH_ErrorPrompt");
    private static final String CONFIRM_CLOSE_TITLE = theStringBundle.getString("PH_CloseTitle");
    private static final String CONFIRM_CLOSE_TEXT = theStringBundle.getString("PH_CloseText");
    /**
     * Destination choices built in `symbolChanged` carry this prefix, and `handleAnswer` finds the
     * destination by splitting a choice at its first colon.
     */
    private static final String DEST_LABEL = StartNode.SUBMIT_TO_DEST_STR + ": ";
    private static final String USER_VERIFICATION_PROMPT = theStringBundle.getString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = theStringBundle.getString("USER_VERIFICATION_Response");
    private static final String YES_STR = theStringBundle.getString("Yes_Str");
    private static final String NO_STR = theStringBundle.getString("No_Str");

    static String folder = "";
    static String small = "";
    private static final Logger log = LoggerFactory.getLogger(PromptHandler.class);

    private final DefaultMutableTreeNode node;
    private final OEMessage oeMessage;
    /**
     * The model is installed in `run` from `choicesArray`, and the selected index is read back in
     * `handleAnswer`.
     */
    private final JList choiceList = new JList();
    private final JButton choiceButton = new JButton(SEND_LABEL);
    private final Component parent;
    /**
     * Set true for every action type except "Notify". It decides whether a list is shown, how
     * choices are built, and whether the button sends an answer or just closes the dialog.
     */
    private boolean showList = false;
    /**
     * Read from the prompt message at construction. It is used for the %t placeholder, in the
     * header, and as the symbology key when waiting for symbol data in `showMe`.
     */
    private String symbol;

    /**
     * the key for the prompt, remove from local storage
     */
    final String key;

    /**
     * Compared against "Notify", "Prompt", "Error", "StalledNodeCancel" and "StalledUserCancel" to
     * pick the header suffix, the button text, how choices are built and how an answer is encoded.
     */
    final String actionType;

    /**
     * the choices shown in the list
     */
    Object[] choicesArray;

    /**
     * constructor
     *
     * @param key        the key associated with the prompt
     * @param node       the node from which the prompt was sent
     * @param promptData the prompt data associated with the prompt
     */
    public PromptHandler(Component parent, String key, DefaultMutableTreeNode node, PromptNodeData promptData, OEMessage oeMessage) {
        this.parent = parent;
        this.key = key;         // remove this from local storage when the prompt handler is closed
        this.node = node;       // its children are offered as choices
        this.oeMessage = oeMessage;    // the prompt message

        setTitle(TITLE);
        // Closing is left to the window listener added in `run`, so a prompt that needs an answer
        // is only marked closed after the user confirms.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        choiceButton.addActionListener(this);

        log.debug("Prompt created for key: " + key);

        JPanel mainPanel = new JPanel();

        int row = 0;
        Packer packer = new Packer(mainPanel);
        symbol = OEUtil.getFieldDisplayString(oeMessage, 19);
        String promptText = promptData.getPromptText();
        actionType = promptData.getActionType();
        // For "Error" the text from the prompt data is replaced by the fixed error text, which
        // still goes through the placeholder substitution below.
        if ("Error".equals(actionType))
            promptText = ERROR_WITH_SEQUENCE;
        // The label renders HTML, so newlines become breaks. Placeholders are replaced from
        // message fields: %u user, %t symbol, %o order id, %q original quantity, %l leaves
        // quantity, %a average price. For example, "Order %o for %t" with order id A1 and symbol
        // XYZ becomes "Order A1 for XYZ".
        if (promptText != null && promptText.trim().length() > 0) {
            promptText = promptText.replace("\n", "<br />");
            String userName = OEUtil.getFieldDisplayString(oeMessage, 699);
            promptText = promptText.replace("%u", userName);
            promptText = promptText.replace("%t", symbol);
            String orderID = OEUtil.getFieldDisplayString(oeMessage, 17);
            promptText = promptText.replace("%o", orderID);
            String originalQuantity = OEUtil.getFieldDisplayString(oeMessage, 22);
            promptText = promptText.replace("%q", originalQuantity);
            String leavesQuantity = OEUtil.getFieldDisplayString(oeMessage, 37);
            promptText = promptText.replace("%l", leavesQuantity);
            // When the message has no average price field, %a becomes "0.0". When the field is
            // present, it is cast to a double field for its display string.
            String averagePrice = "0.0";
            OEFieldDouble averagePriceField = (OEFieldDouble) oeMessage.findField(68);
            if (averagePriceField != null) {
                averagePrice = averagePriceField.getDisplayString();
            }
            promptText = promptText.replace("%a", averagePrice);
        }
        StringBuilder header = new StringBuilder("<html><body align=\"center\">");
        String suffix = "<p><br />";
        // Only these three action types end with the "please select" line. "Error" still shows a
        // list, but keeps the plain suffix.
        if ("Prompt".equals(actionType) || "StalledNodeCancel".equals(actionType) || "StalledUserCancel".equals(actionType))
            suffix = "<p align=\"left\"><br />" + PLEASE_SELECT + "<br />";
        // The second phrase depends on the action type: "Notify" uses PROMPT3 and all other types
        // use PROMPT4.
        header.append(PROMPT1 + AGModel.ALGO_GENETICS_DEST_NAME + PROMPT2 + " <b>" + oeMessage.findField(106) + "</b><br />"
                + ("Notify".equals(actionType) ? PROMPT3 : PROMPT4) + " <b>" + symbol + "</b><br />");
        String currentOeUsername = OEServerConnectionImpl.getOEUserID();
        String oeUserIdOfSender = OEUtil.getFieldDisplayString(oeMessage, 699);
        // if this prompt appears as a result of another user sending a sequence order
        // add marker for the recipient
        if (!currentOeUsername.equals(oeUserIdOfSender))
            header.append(PROMPT5 + oeUserIdOfSender);
        if (promptText != null && promptText.trim().length() > 0)
            header.append("<p align=\"left\"><br /><b>" + promptText + "</b>");
        header.append(suffix + "</body></html>");
        // The whole header, including sender marker and prompt text, is a single centered HTML
        // label on the first packer row.
        JLabel mainTextLabel = new JLabel(header.toString(), SwingConstants.CENTER);
        packer.add(mainTextLabel).gridx(0).gridy(row++).fillx();


        // A notification only needs acknowledging, so it gets an OK button and no list. Every
        // other type gets the scrolled choice list.
        if ("Notify".equals(actionType)) {
            choiceButton.setText(OK_LABEL);
        } else {
            showList = true;
            JScrollPane scrollPane = new JScrollPane(choiceList);
            packer.add(scrollPane).gridx(0).gridy(row++).fillx();
        }

        // add send prompt button
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(choiceButton);

        packer.add(buttonPanel).gridx(0).gridy(row++).fillx();

        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 25, 15, 25));
    }

    /**
     * `showMe` must follow construction; nothing becomes visible until `run` executes. For
     * "Notify", `run` is queued straight away. For "Prompt", choices come synchronously from the
     * node's children. For other list types, `run` waits until `symbolChanged` has built the
     * destination choices.
     */
    public void showMe() {
        boolean delay = false;
        if (showList) {
            List<Object> choices = new ArrayList<>();
            if ("Prompt".equals(actionType)) {
                // A fresh StopNode is created only so its text can be compared, which keeps stop
                // children out of the list.
                StopNode stopNode = new StopNode();
                if (node != null) {
                    for (int i = 0; i < node.getChildCount(); i++) {
                        DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                        // Every child's user object is cast to AGDataContainer, and matching is
                        // done on its text rather than its type.
                        String choice = ((AGDataContainer) child.getUserObject()).toString();
                        if (!choice.equals(stopNode.toString())) {
                            choices.add(child.getUserObject());
                        }
                    }
                }
                // The plain stop string is always last. Because it is not an AGDataContainer,
                // choosing it leaves `handleAnswer` on the cancel response.
                choices.add(STOP_LABEL);
                choicesArray = choices.toArray(new Object[choices.size()]);
            } else {
                // the destination choices are built once the symbol data arrives
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), this);
                delay = true;
            }
        }
        // The dialog is built and shown on the Swing event thread through `run`.
        if (!delay)
            SwingUtilities.invokeLater(this);

    }

    @Override
    public void run() {
        // The model reads `choicesArray` on every call, so the array must be filled before this
        // runs. `showMe` and `symbolChanged` ensure that by queuing `run` only afterwards.
        if (showList) {
            choiceList.setModel(new AbstractListModel() {
                @Override
                public int getSize() {
                    return choicesArray.length;
                }

                @Override
                public Object getElementAt(int i) {
                    Object choice = choicesArray[i];
                    if (choice instanceof AGDataContainer) {
                        // Node choices are numbered from 1 and cut to 70 characters plus "...".
                        // Other choices are the number followed by their own text; destination
                        // entries begin with ". ", so index 0 shows as "1. " and then the label.
                        String item = String.valueOf(i + 1) + CONTINUE_LABEL + choice.toString();
                        if (item.length() > 70)
                            return item.substring(0, 70) + "...";
                        else
                            return item;
                    } else
                        return String.valueOf(i + 1) + choice.toString();
                }
            });

            choiceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The first entry is preselected, so the button normally finds a selection.
            choiceList.setSelectedIndex(0);
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                // A notification closes directly. Otherwise the user must confirm; the question
                // and answer are logged through `StringOut`. Only a yes (option 0) marks the
                // prompt's key as closed and disposes the dialog.
                if (actionType.equals("Notify")) {
                    dispose();
                } else {
                    int answer = JOptionPane.showConfirmDialog(PromptHandler.this, CONFIRM_CLOSE_TEXT, CONFIRM_CLOSE_TITLE, JOptionPane.YES_NO_OPTION);
                    StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_CLOSE_TEXT);
                    StringOut.println(USER_VERIFICATION_RESPONSE + (answer == 0 ? YES_STR : NO_STR));
                    if (answer == 0) {
                        AGPromptReceivedListener.markPromptClosed(key);
                        PromptHandler.this.dispose();
                    }
                }
            }
        });
        // Packing first gives the dialog its size, which centering against the parent needs.
        pack();
        ViewUtil.centerOnScreen(parent, this);
        setVisible(true);
    }

    /**
     * The reply copies the order id field and two other fields from the prompt, adds the current
     * user id, and encodes the choice. It returns false without sending when nothing is selected
     * or the algo dialog is cancelled. Otherwise it returns true after sending.
     */
    private boolean handleAnswer() {
        OEMessage answerMessage = OEMessageFactory.createOEMessage(23);
        answerMessage.addField(new OEFieldLong(681, 68));
        answerMessage.addField(new OEFieldLong(198, 2));
        answerMessage.addField(new OEFieldString(321, AGModel.ALGO_GENETICS_DEST_NAME));
        answerMessage.addField(oeMessage.findField(17));
        answerMessage.addField(oeMessage.findField(60));
        answerMessage.addField(oeMessage.findField(49));
        answerMessage.addField(new OEFieldLong(25, 16));
        answerMessage.addField(new OEFieldString(699, OEServerConnectionImpl.getUserData().getUserID()));
        answerMessage.setStrategy();
        // Stays the cancel response unless the branches below replace it.
        String nodeID = AGModel.PROMPT_RESPONSE_CANCEL;
        int index = choiceList.getSelectedIndex();
        // This check runs after the reply is assembled, but the reply is discarded: nothing is
        // sent.
        if (index == -1) {
            JOptionPane.showMessageDialog(this, NO_SELECTION_MSG, NO_SELECTION_TITLE, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // An error choice is parsed back from its display text. A choice ending in the cancel
        // string selects the cancel policy. Otherwise the text after the first colon is "dest" or
        // "dest, exDest"; for example, " ABC, XYZ" gives destination ABC and ex-destination XYZ.
        if ("Error".equals(actionType)) {
            nodeID = choicesArray[index].toString();
            if (nodeID.endsWith(StartNode.CANCEL_ORDER_STR))
                answerMessage.addField(new OEFieldString(697, AGErrorPolicy.CANCEL_ORDER.name()));
            else {
                int idx = nodeID.indexOf(":");
                if (idx >= 0) {
                    nodeID = nodeID.substring(idx + 1);
                    String dest = nodeID.trim();
                    idx = nodeID.indexOf(",");
                    if (idx > -1) {
                        dest = nodeID.substring(0, idx).trim();
                        String exDest = nodeID.substring(idx + 1).trim();
                        answerMessage.addField(new OEFieldString(106, exDest));
                        // handle algo parameters if necessary
                        AlgoStrategyView algoStrategyView = null;
                        AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(
                                dest, exDest);
                        // A parameter dialog appears only when a strategy exists for this
                        // destination pair and it has parameters.
                        if ((algoStrategy != null) && algoStrategy.hasAlgoParameters()) {
                            algoStrategyView = AlgoStrategyView.getAlgoStrategyView(algoStrategy);
                        }

                        if (algoStrategyView != null) {
                            AGConfigDestinationDialog dialog = new AGConfigDestinationDialog(this, algoStrategyView);
                            // On cancel, the dialog, view and strategy are disposed and false is
                            // returned, so the button stays enabled and the user can choose again.
                            if (!dialog.getResult()) {
                                dialog.dispose();
                                algoStrategyView.dispose();
                                algoStrategy.dispose();
                                return false;
                            }
                            OrderAttributes orderAttributes = new OrderAttributes();
                            algoStrategyView.saveTo(orderAttributes);
                            // Each saved attribute key is cast to an Integer field tag, and its
                            // value is sent as a string.
                            for (Object key : orderAttributes.keySet()) {
                                // add in the attributes
                                answerMessage.addField(new OEFieldString((Integer) key, orderAttributes.get(key).toString()));
                            }
                            dialog.dispose();
                            algoStrategyView.dispose();
                            algoStrategy.dispose();

                        }
                    }
                    // Once a colon is found, the destination and the submit policy are added
                    // whether or not an ex-destination was given.
                    answerMessage.addField(new OEFieldString(42, dest));
                    answerMessage.addField(new OEFieldString(697, AGErrorPolicy.SUBMIT_TO_DESTINATION.name()));
                } else {
                    log.error("unexpected choice: " + nodeID + ", can't parse destination");
                }
            }
        } else if (index <= (choicesArray.length - 1)) {
            // non-node choices keep the default cancel response
            if (choicesArray[index] instanceof AGDataContainer) {
                // Node choices answer with their uuid. The trailing stop string keeps the cancel
                // constant.
                nodeID = ((AGDataContainer) choicesArray[index]).getUuid();
            }
            answerMessage.addField(new OEFieldString(697, nodeID));
        }

        // send prompt response

        OEServerConnection.sendMessage(answerMessage);
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The button is re-enabled only when `handleAnswer` returns false. After a response is
        // sent the dialog stays open until the user closes it through the window listener.
        if (showList) {
            // disable button so user will only send one response!
            boolean responseSent = handleAnswer();
            choiceButton.setEnabled(!responseSent);
        } else
            dispose();
    }

    @Override
    public int getChangeTypeMask() {
        // Returns an int with every bit set.
        return -1;
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        // A nonzero error is only logged: no choices are built and `run` is not queued from this
        // call.
        if (event.getError() != 0) {
            log.error("Error with symbol changed event: " + event.getError());
        } else {
            // Only type 1 events build choices. The listener is removed first, so later symbol
            // events do not rebuild the list.
            if (event.getType() == 1) {
                SymbolData symbolData = event.getSymbolData();
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
                List<Object> choices = new ArrayList<>();
                // Cancel is always the first entry. Each active destination then gets an entry,
                // followed by one "dest, exDest" entry per ex-destination, which is the format
                // `handleAnswer` parses.
                choices.add(". " + StartNode.CANCEL_ORDER_STR);
                OEDestinations destinations = OEServerConnection.getDestinations();
                Vector<OEFieldDestination> activeDestinations = OEServerConnection.getActiveDestinations(symbolData.getSubscribedSymbolString());
                // Without a destinations table, only the cancel entry is offered.
                if (destinations != null) {
                    for (OEFieldDestination dest : activeDestinations) {
                        String destName = dest.getDisplayString();
                        choices.add(". " + DEST_LABEL + destName);
                        List<String> exDestinations = destinations.findExDestinations(dest.getDisplayString());
                        // The list returned for this destination is sorted in place before its
                        // entries are added.
                        Collections.sort(exDestinations, new OEFieldComparator());
                        for (String exDest : exDestinations)
                            choices.add(". " + DEST_LABEL + destName + ", " + exDest);
                    }
                }
                choicesArray = new Object[choices.size()];
                choices.toArray(choicesArray);
                // With the array filled, the dialog is built and shown on the event thread.
                SwingUtilities.invokeLater(this);
            }
        }
    }

    /**
     * return the key associated with this prompt handler
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }
}
