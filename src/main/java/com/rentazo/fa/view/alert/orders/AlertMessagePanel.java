/*
 * Edits an alert's message text in a text area, with a searchable tree of alert fields beside it.
 * Fields enter the message as bracketed tokens such as [id]. They arrive either through
 * setSelectedString from the field tree or when an alert field is dropped or pasted, and both
 * routes go through insertText. getMessageText returns a normalised copy of the text,
 * isCriteriaValid rejects a blank message, and alertOnTypeChanged narrows the field tree to the
 * groups the alert type allows. A popup menu and Meta-key bindings supply cut, copy, paste and
 * select all.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertFieldCollection;
import com.rentazo.fa.data.alert.AlertGroupableItem;
import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class AlertMessagePanel extends JPanel implements AlertValidation, StringTreePanelListener, AlertOnTypeListener {

    private NLabel alertMessageLabel = new NLabel("The message defined here will be used for both popups and e-mails.");
    private JTextArea alertMessageArea = new JTextArea();
    private SearchableStringTreePanel<AlertField> fieldPanel = null;
    private JPopupMenu editPopupMenu = null;
    /**
     * Matches the text between a '[' and the nearest following ']', without the brackets; the lazy
     * quantifier makes "[a] and [b]" two matches, "a" and "b", not one.
     */
    private static final String VAR_PATTERN = "(?<=\\[).*?(?=\\])";

    public AlertMessagePanel(Alert alert) {
        init(alert);
    }

    private void init(Alert alert) {
        // The text area column grows while the field tree takes a quarter of the width; the second
        // row grows so both fill the height.
        JPanel panel = new JPanel(new MigLayout("insets 2 2 2 2", "[grow,fill][fill,25%]", "[][grow,fill]"));
        panel.setBorder(ViewDefaults.getTitleBorder(""));

        editPopupMenu = getEditPopupMenu();
        alertMessageArea.addMouseListener(new AlertMessagePanel.PopupListener());
        alertMessageArea.setLineWrap(true);
        alertMessageArea.setWrapStyleWord(true);
        alertMessageArea.setTransferHandler(new AlertMessagePanel.AlertMessageFieldTransferHandler());
        alertMessageArea.setDropMode(DropMode.INSERT);
        // Binds Meta-key shortcuts to the text area's own cut, copy, paste and select-all actions,
        // in addition to its default bindings.
        alertMessageArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK), "paste-from-clipboard");
        alertMessageArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK), "cut-to-clipboard");
        alertMessageArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK), "copy-to-clipboard");
        alertMessageArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.META_DOWN_MASK), "select-all");

        fieldPanel = new SearchableStringTreePanel<AlertField>(this, AlertFieldCollection.instance().getMessagableFelds());
        if (alert != null) {
            // The saved message is loaded only when the alert holds this field as a string field;
            // otherwise the area starts empty.
            OEField messageField = alert.getField(49197);
            if (messageField != null && messageField instanceof OEFieldString) {
                OEFieldString message = (OEFieldString) messageField;
                alertMessageArea.setText(message.getString());
            }
            // Limits the field tree to the groups the alert's type allows; without a type the tree
            // is left as built.
            if (alert.getAlertOnType() != null) {
                fieldPanel.setAllowedTopLevelGroups(alert.getAlertOnType().getAllowedGroups());
            }
        }
        panel.add(alertMessageLabel, "cell 0 0");
        panel.add(new JScrollPane(alertMessageArea), "cell 0 1, grow");
        panel.add(fieldPanel, "cell 1 1, grow");
        setLayout(new MigLayout("", "[fill,grow]", "[fill,grow]"));
        add(panel, "cell 0 0");

        addComponentNames();
    }

    private void addComponentNames() {
        alertMessageArea.setName("field.message");
    }

    /**
     * Normalises the message: trims it, puts a space before each newline without doubling a single
     * existing one, and trims spaces inside every bracketed token. Example: "Hi [ price ]\nBye "
     * becomes "Hi [price] \nBye".
     */
    public String getMessageText() {
        String text = alertMessageArea.getText();
        if (text == null) {
            text = "";
        } else {
            text = text.trim();
            // Run in this order, an existing " \n" is first reduced to "\n" and then restored,
            // instead of becoming "  \n".
            text = text.replaceAll(" \n", "\n");
            text = text.replaceAll("\n", " \n");
            Pattern pattern = Pattern.compile(VAR_PATTERN);
            Matcher matcher = pattern.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String variable = matcher.group();
                variable = variable.trim();
                // quoteReplacement keeps a '$' or '\' in a token from being read as a group
                // reference; only the inner text is replaced, so the brackets stay.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(variable));
            }
            matcher.appendTail(sb);
            text = sb.toString();

        }
        return text;
    }

    @Override
    public boolean isCriteriaValid(java.util.List<String> errorMessages, boolean isTemplate) {
        String message = alertMessageArea.getText();
        if (message == null || message.trim().isEmpty()) {
            errorMessages.add("Message for the alert is empty");
            return false;
        }
        return true;
    }

    /**
     * With pos zero or more the text goes in at pos and the selection is ignored; with a negative
     * pos it replaces the selection or goes in at the caret. Spaces just before the insertion
     * point shrink to one, or all go if the text starts with a space. Example: in "ab   " with the
     * caret at 5, inserting "[x]" moves the start back to 2, then on to 3, removes two characters
     * and gives "ab [x]".
     */
    public void insertText(String text, int pos) {
        int caretPosition = alertMessageArea.getCaretPosition();
        int selStart = alertMessageArea.getSelectionStart();
        int selEnd = alertMessageArea.getSelectionEnd();
        if (pos >= 0) {
            caretPosition = pos;
            selStart = pos;
            selEnd = pos;
        }
        String expTest = alertMessageArea.getText().replaceAll("\r", "");
        if (selStart > 0) {
            int saveStart = selStart;
            // The length check stops the scan from reading past the text when pos lies beyond it.
            while (selStart > 0 && selStart - 1 < expTest.length() && expTest.charAt(selStart - 1) == ' ') {
                selStart--; // move back over the preceding spaces
            }
            if (saveStart != selStart) {
                if (text.length() > 0 && text.charAt(0) != ' ') {
                    selStart++; // keep one space before the inserted text
                }
            }
        }

        try {
            // Any range, whether a selection or collapsed spaces, is removed first, and the insert
            // then goes at its start.
            if (selStart != selEnd) {
                caretPosition = selStart;
                alertMessageArea.getDocument().remove(selStart, selEnd - selStart);
            }
            alertMessageArea.getDocument().insertString(caretPosition, text, null);
        } catch (BadLocationException e) {
            StringOut.printException(e);
        }

    }

    @Override
    public void setSelectedString(String text) {
        // Called by the field tree panel; the chosen string becomes a bracketed token at the
        // caret, replacing any selection.
        insertText("[" + text + "]", -1);
    }

    private JPopupMenu getEditPopupMenu() {
        JPopupMenu editMenu = new JPopupMenu();
        JMenuItem cutMenuItem = new JMenuItem(new AlertMessagePanel.CutMenuAction());
        JMenuItem copyMenuItem = new JMenuItem(new AlertMessagePanel.CopyMenuAction());
        JMenuItem pasteMenuItem = new JMenuItem(new AlertMessagePanel.PasteMenuAction());
        JMenuItem selectAllMenuItem = new JMenuItem(new AlertMessagePanel.SelectAllAction());
        // The popup items show the platform's menu shortcut modifier, while init binds the Meta
        // key directly.
        int menuKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, menuKeyMask));
        copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, menuKeyMask));
        pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, menuKeyMask));
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, menuKeyMask));
        editMenu.add(cutMenuItem);
        editMenu.add(copyMenuItem);
        editMenu.add(pasteMenuItem);
        editMenu.add(new JSeparator());
        editMenu.add(selectAllMenuItem);
        return editMenu;
    }

    /**
     * Checks both press and release because platforms differ on which of them is the popup
     * trigger.
     */
    class PopupListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                editPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    class CutMenuAction extends AbstractAction {
        public CutMenuAction() {
            putValue(Action.NAME, "Cut");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            alertMessageArea.cut();
        }
    }

    class CopyMenuAction extends AbstractAction {
        public CopyMenuAction() {
            putValue(Action.NAME, "Copy");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            alertMessageArea.copy();
        }
    }

    class PasteMenuAction extends AbstractAction {
        public PasteMenuAction() {
            putValue(Action.NAME, "Paste");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            alertMessageArea.paste();
        }
    }

    class SelectAllAction extends AbstractAction {
        public SelectAllAction() {
            putValue(Action.NAME, "Select All");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Deferred to a later event so that focus returns to the text area after the menu
            // action ends, and the selection then shows in it.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    alertMessageArea.requestFocus();
                    alertMessageArea.selectAll();
                }
            });
        }
    }


    /**
     * Replaces the area's default handler: it imports dragged alert fields as bracketed JEXL ids
     * and exports only plain text to the clipboard.
     */
    class AlertMessageFieldTransferHandler extends TransferHandler {

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            // A read-only area accepts nothing.
            if (!alertMessageArea.isEditable()) {
                return false;
            } else {
                Transferable transferable = support.getTransferable();
                if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    try {
                        Object s = transferable.getTransferData(DataFlavor.stringFlavor);
                        // Plain strings are inserted at the caret as they are, without brackets;
                        // any failure is printed.
                        insertText(s.toString(), -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (transferable.isDataFlavorSupported(AlertGroupableItem.ALERT_ITEM_FLAVOR)) {
                    try {
                        Object s = transferable.getTransferData(AlertGroupableItem.ALERT_ITEM_FLAVOR);
                        // The transfer data must be the AlertGroupableItemTransferable itself, as
                        // the item tree's handler creates it; anything else is refused.
                        if (!(s instanceof AlertGroupableItemTransferable))
                            return false;
                        AlertGroupableItemTransferable fieldTransferable = (AlertGroupableItemTransferable) s;

                        // now we need to get the field that has entered into this particular area
                        // well we are only allowing single field to be added here
                        List<AlertGroupableItem> fieldList = fieldTransferable.getItemList();
                        // Exactly one item is accepted, so an empty drag from a group node or
                        // several items are refused.
                        if (fieldList.size() != 1) return false;
                        AlertGroupableItem item = fieldList.get(0);
                        if (!(item instanceof AlertField)) {
                            return false;
                        } else {
                            // A drop goes in at the drop location; any other import goes in at the caret.
                            int pos = support.isDrop() ? ((JTextComponent.DropLocation) support.getDropLocation()).getIndex() : -1;
                            // The token uses the field's JEXL id, not its display name.
                            insertText("[" + ((AlertField) item).getJEXLId() + "]", pos);
                            return true;
                        }
                    } catch (IOException | UnsupportedFlavorException exception) {
                        exception.printStackTrace();
                        System.err.println("Exception" + exception.getMessage());
                        return false;
                    }
                }
                return false;
            }
        }

        @Override
        public boolean canImport(TransferHandler.TransferSupport support) {
            Transferable transferable = support.getTransferable();
            // Only alert item data is reported as importable, so plain-text drops are refused at
            // this check.
            return (transferable.isDataFlavorSupported(AlertGroupableItem.ALERT_ITEM_FLAVOR));
        }

        @Override
        public void exportToClipboard(JComponent comp, Clipboard clipboard,
                                      int action) throws IllegalStateException {
            // Copies the selected text as a plain string; with no selection nothing reaches the
            // clipboard. For a MOVE, that is a cut, the selection is removed after it is copied; a
            // bad offset while reading leaves both clipboard and text unchanged.
            if (comp instanceof JTextComponent) {
                JTextComponent text = (JTextComponent) comp;
                int selStart = text.getSelectionStart();
                int selEnd = text.getSelectionEnd();
                if (selStart != selEnd) {
                    String srcData = null;
                    try {
                        Document doc = text.getDocument();
                        srcData = doc.getText(selStart, selEnd - selStart);
                        StringSelection contents = new StringSelection(srcData);
                        clipboard.setContents(contents, null);
                        if (action == TransferHandler.MOVE) {
                            doc.remove(selStart, selEnd - selStart);
                        }
                    } catch (BadLocationException e) {
                    }
                }
            }
        }
    }

    @Override
    public void alertOnTypeChanged(AlertOnType alertOnType) {
        fieldPanel.setAllowedTopLevelGroups(alertOnType.getAllowedGroups());
    }
}
