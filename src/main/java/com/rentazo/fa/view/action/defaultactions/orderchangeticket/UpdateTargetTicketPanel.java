package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.TradeRationaleComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * UpdateTargetTicketPanel<br>
 * <p>
 * A panel used by the OEChangeTicket to update target tickets.<br>
 * <p>
 * <em>Currently when adding new fields to this panel, a new label will need to be created and initComponents and
 * updatePanelFromAction must be updated.</em>
 */
class UpdateTargetTicketPanel extends JPanel
{
    private static final String NOTES_SEPERATOR = ":";
    //~ Instance fields --------------------------------------------------------------------------------------------------------------
    private String title = null;    // Actual string of the title, ex: Open Strategy (contains method)
    private String label = null;    // Actual string of the label, ex: Additional Instructions
    private String qaName = null;    // the qaName assigned to this panel
    private int actionAttrId = -1;    // the id of the attribute the panel is updating
    private JTextField textField = null;
    private TradeRationaleComboBox rationaleCombo = null;
    private SchonfeldPortfolioRefIdComboBox schonfeldPortfolioRefIdCombo = null;
    private UrgencyComboBox urgencyCombo = null;
    private PortfolioComboBox portfolioCB = null;
    private JPanel notesPanel = null;
    private NJComboBox<String> notesCB = null;
    private JTextField notesTextField = null;
    //~ Constructors -----------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new UpdateTargetTicketPanel object with the given parameters.
     *
     * @param action the action containing the attributes to be changed
     * @param title  the title of this panel
     * @param label  the label beside the field
     */
    public UpdateTargetTicketPanel(NeoPlugin action, String title, String label, int actionAttrId)
    {
        this.title = title;
        this.label = label;
        // The label must not be null. Its lower-case form becomes qaName, the suffix of the QA
        // component name.
        qaName = label.toLowerCase();
        this.actionAttrId = actionAttrId;
        initComponents();
        // This must run after initComponents, which assigns comp. Otherwise comp is still null
        // here.
        setComponentNames();
        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        updatePanelFromAction(action);
    }

    // end constructor

    //~ Methods ----------------------------------------------------------------------------------------------------------------------

    private JComponent comp = null;

    private void initComponents()
    {
        CellConstraints cc = new CellConstraints();
        // Exactly one editor is created per panel and the other editor fields stay null. The
        // update methods choose their branch by testing which editor is non-null.
        if (actionAttrId == 65267)
        {
            urgencyCombo = new UrgencyComboBox();
            comp = urgencyCombo;
        }
        else if (actionAttrId == 65268)
        {
            rationaleCombo = new TradeRationaleComboBox();
            comp = rationaleCombo;
        }
        else if (actionAttrId == 64787)
        {
            schonfeldPortfolioRefIdCombo = new SchonfeldPortfolioRefIdComboBox();
            comp = schonfeldPortfolioRefIdCombo;
        }
        else if (actionAttrId == 65279)
        {
            portfolioCB = new PortfolioComboBox();
            portfolioCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
            portfolioCB.setColumns(12);
            comp = portfolioCB;
        }
        else if ((actionAttrId == 64768) || (actionAttrId == 64769))
        {
            // The preset list includes a blank entry, so the user can choose no preset.
            notesCB = new NJComboBox<>(getConfiguredTargetNotes(true));
            notesCB.setPrototypeDisplayValue("mmmmmmmmmmmm");

            notesTextField = new JTextField();
            // Only the free-text part is limited to 127 characters. The stored value also carries
            // the preset and ": ", so it can be longer.
            notesTextField.setDocument(new LimitedLengthDocument(127));
            notesTextField.setColumns(20);

            notesPanel = new JPanel(new FormLayout("default, fill:default:grow", // columns
                    "fill:default")); // rows
            notesPanel.add(notesCB, cc.xy(1, 1));
            notesPanel.add(notesTextField, cc.xy(2, 1));

            comp = notesPanel;
        }
        else
        {
            textField = new JTextField(10);
            // Ids 65273 to 65275 allow 63 characters and every other id allows 127 (see
            // getMaxLen).
            textField.setDocument(new LimitLenDocument(getMaxLen(), textField));
            comp = textField;
        }

        // The 30/70 grow weights on the outer columns place the label and field left of centre.
        // The 50px top row leaves space under the header.
        JPanel gridPane = new JPanel(new FormLayout("10px:grow(30), default, 3dlu, default, 10px:grow(70)", // columns
                "50px, default, 10px")); // rows

        gridPane.add(new JLabel(label), cc.xy(2, 2));

        gridPane.add(comp, cc.xy(4, 2));

        NLabel headerLabel = new NLabel(title);
        headerLabel.setFontBold();
        this.setLayout(new BorderLayout());
        this.add(headerLabel, BorderLayout.NORTH);
        this.add(gridPane, BorderLayout.CENTER);
    }

    /**
     * Releases the resources held by the portfolio combo box, if any.
     */
    public void dispose()
    {
        // Only the portfolio combo box holds resources that need cleanup.
        if (portfolioCB != null)
        {
            portfolioCB.cleanup();
        }
    }

    /**
     * The max len is simply dependent upon the action attr and the size of the UI widget.  Restrict those that we
     * know can not be big.
     */
    private int getMaxLen()
    {
        // The limit is 63 for ids 65273 to 65275 and 127 for all others.
        int maxlen = 127; // default
        switch (actionAttrId)
        {
        case 65273:
        case 65274:
        case 65275:
            maxlen = 63;
            break;
        default:    // already init above, so not needed
        }
        return maxlen;
    }

    /**
     * Sets the component names to be used by qa
     */
    private void setComponentNames()
    {
        // For example, the label "Notes" gives the name "target.field.notes".
        comp.setName("target.field." + qaName);
    }

    /**
     * Updates the field to reflect the attribute in the given action
     *
     * @param action the target action
     */
    private void updatePanelFromAction(NeoPlugin action)
    {
        // reset the field selection
        if (urgencyCombo != null)
        {
            urgencyCombo.resetDefaultSelection();
        }
        else if (rationaleCombo != null)
        {
            rationaleCombo.resetDefaultSelection();
        }
        else if (schonfeldPortfolioRefIdCombo != null)
        {
            schonfeldPortfolioRefIdCombo.resetDefaultSelection();
        }
        else if (notesCB != null)
        {
            notesCB.setSelectedIndex(-1);
            notesTextField.setText("");
        }
        else if (portfolioCB != null)
        {
            portfolioCB.selectEmptyPortfolio();
        }
        else
        {
            textField.setText("");
        }

        if (action != null)
        {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null)
            {
                StringAttribute attr = (StringAttribute) (attributes.get(actionAttrId));
                if (attr != null)
                {
                    String attrValue = attr.toString();
                    if ((attrValue != null) && !attrValue.isEmpty())
                    {
                        if (urgencyCombo != null)
                        {
                            // The attribute holds the wire value. The combo box lists display
                            // values, so the value is converted before it is selected.
                            urgencyCombo.setSelectedItem(OETargetUrgencyData.getDisplayValue(attrValue));
                        }
                        else if (rationaleCombo != null)
                        {
                            rationaleCombo.setSelectedItem(attrValue);
                        }
                        else if (schonfeldPortfolioRefIdCombo != null)
                        {
                            schonfeldPortfolioRefIdCombo.setSelectedItem(attrValue);
                        }
                        else if (portfolioCB != null)
                        {
                            portfolioCB.setSelectedItem(new OEFieldPortfolioId(attrValue));
                        }
                        else if (notesCB != null)
                        {
                            setNotesField(attrValue, notesCB, notesTextField);
                        }
                        else
                        {
                            textField.setText(attrValue);
                            // The caret is moved to 0 so a long value shows its start rather than
                            // its end.
                            textField.setCaretPosition(0);
                        }
                    }
                    else
                    {
                        // A present but empty attribute clears the selection instead of keeping
                        // the reset default.
                        if (urgencyCombo != null)
                        {
                            urgencyCombo.setSelectedIndex(-1);
                        }
                        else if (rationaleCombo != null)
                        {
                            rationaleCombo.setSelectedIndex(-1);
                        }
                        else if (schonfeldPortfolioRefIdCombo != null)
                        {
                            schonfeldPortfolioRefIdCombo.setSelectedIndex(-1);
                        }
                        else if (portfolioCB != null)
                        {
                            portfolioCB.selectEmptyPortfolio();
                        }
                        else if (notesCB != null)
                        {
                            notesCB.setSelectedIndex(-1);
                            notesTextField.setText("");
                        }
                        else
                        {
                            textField.setText("");
                            textField.setCaretPosition(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the given action's attribute using the field in this panel.
     * <p>
     * Note:  If an attribute is not set it may be set to a default empty string value which could be interpreted
     * as a invalid value by certain logic in the view/actions or the database.
     *
     * @param action the action to update
     */
    public void updateActionFromPanel(NeoPlugin action)
    {
        if (action != null)
        {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null)
            {
                // Every branch writes the attribute, with "" when nothing is chosen, so an
                // existing value is overwritten rather than kept.
                if (urgencyCombo != null)
                {
                    // The urgency is stored as its wire value, not the display text shown in the
                    // combo box.
                    String value = urgencyCombo.getSelectedWireValue();
                    if (value == null)
                    {
                        value = "";
                    }
                    attributes.put(new StringAttribute(actionAttrId, value));
                }
                else if (rationaleCombo != null)
                {
                    String value = (String) rationaleCombo.getSelectedItem();
                    if (value == null)
                    {
                        value = "";
                    }
                    attributes.put(new StringAttribute(actionAttrId, value));
                }
                else if (schonfeldPortfolioRefIdCombo != null)
                {
                    String value = (String) schonfeldPortfolioRefIdCombo.getSelectedItem();
                    if (value == null)
                    {
                        value = "";
                    }
                    attributes.put(new StringAttribute(actionAttrId, value));
                }
                else if (notesCB != null)
                {
                    String value = getNotesField(notesCB, notesTextField);
                    if (value == null)
                    {
                        value = "";
                    }
                    attributes.put(new StringAttribute(actionAttrId, value));
                }
                else if (portfolioCB != null)
                {
                    String value = "";
                    // This reads the combo box editor's item rather than the selected item.
                    OEFieldPortfolioId field = getPortfolioField();
                    if (field != null)
                    {
                        value = field.getString();
                    }
                    if (value == null)
                    {
                        value = "";
                    }
                    attributes.put(new StringAttribute(actionAttrId, value));
                }
                else
                {
                    String value = textField.getText();
                    if (value == null)
                    {
                        value = "";
                    }
                    else
                    {
                        // Only the free-text value is trimmed. The combo-box values are stored as
                        // they are.
                        value = value.trim();
                    }
                    attributes.put(new StringAttribute(actionAttrId, value));
                }
            }
        }
    }

    //~ Inner Classes ----------------------------------------------------------------------------------------------------------------

    /**
     * This document limits the number of characters that can be entered
     */
    private class LimitLenDocument extends PlainDocument
    {
        private int maxSize = -1;
        private JTextField field = null;

        /**
         * Creates a new LimitLenDocument object.
         *
         * @param maxChars the maximum number of characters allowed in the field
         * @param field    the field whose text cursor is repositioned
         */
        public LimitLenDocument(int maxChars, JTextField field)
        {
            super();
            maxSize = maxChars;
            this.field = field;
        }

        /**
         * Checks that adding the strings doesn't go over the max size
         *
         * @param insertOffset insertLocation
         * @param text         the string to check
         * @param attr         the attributes
         *
         * @throws BadLocationException exceptions from super String
         */
        @Override
        public void insertString(int insertOffset, String text,
                                 AttributeSet attr)
            throws BadLocationException
        {
            // no text to add, don't insert it
            if (Util.isEmpty(text))
            {
                // Null or empty text is ignored and the document is left unchanged.
                return;
            }
            int insertLen = text.length();
            // The text is inserted first and the excess is cut afterwards. With a max of 63, a
            // length of 60 and a paste of 10 characters, the length becomes 70 and the last 7
            // inserted characters are removed. The cut always comes from the inserted text, so
            // inserting in the middle keeps the original trailing text.
            super.insertString(insertOffset, text, attr);

            // tests to see if it goes over limit
            if (maxSize != -1)    // if there is a limit, check it
            {
                // has the limit been breached?
                int fieldLen = getLength();
                if (fieldLen > maxSize)
                {
                    Toolkit.getDefaultToolkit().beep();
                    // attempt to remove the extra chars
                    super.remove(insertOffset + insertLen - (fieldLen - maxSize), fieldLen - maxSize);
                    // For example, an insert at offset 60 of 10 characters gives 63 after the cut,
                    // which is not below 63, so the caret goes to 63.
                    int cursorOffs = insertOffset + insertLen - (fieldLen - maxSize);
                    // then put text cursor after the kept insertion or MAX_CHAR, which ever is less
                    if (cursorOffs < maxSize)
                    {
                        if (field != null)
                        {
                            field.setCaretPosition(cursorOffs);
                        }
                    }
                    else
                    {
                        if (field != null)
                        {
                            field.setCaretPosition(maxSize);
                        }
                    }
                }
            }
        } // ins str

        /**
         * Calls upper classes remove, in case they do special handling
         *
         * @param offs the offset to remove from
         * @param len  the number of characters to remove
         *
         * @throws BadLocationException exceptions from super String
         */
        @Override
        public void remove(int offs, int len)
            throws BadLocationException
        {
            super.remove(offs, len);
        }
    } // plain doc

    private OEFieldPortfolioId getPortfolioField()
    {
        // The cast requires the editor item to be an OEFieldPortfolioId.
        return (OEFieldPortfolioId) (portfolioCB.getEditor().getItem());
    }

    private String getNotesField(JComboBox comboBox, JTextField textField)
    {
        StringBuilder builder = new StringBuilder();
        String notes = (String) comboBox.getSelectedItem();
        String notesText = textField.getText().trim();

        if (Util.isNotEmpty(notes))
        {
            // The stored format is "preset: text". A preset alone gives "preset: ", text alone
            // gives just the text, and neither gives "".
            builder.append(notes).append(NOTES_SEPERATOR).append(" ");
            if (Util.isNotEmpty(notesText))
            {
                builder.append(notesText);
            }
        }
        else if (Util.isNotEmpty(notesText))
        {
            builder.append(notesText);
        }

        return builder.toString();
    }

    private void setNotesField(String notesString, JComboBox comboBox, JTextField textField)
    {
        // The combo box is cleared first. For a non-editable JComboBox, setSelectedItem with an
        // item not in the list leaves the selection unchanged, so the index check below sees -1
        // only when the item is not a preset.
        comboBox.setSelectedIndex(-1);
        textField.setText("");
        if (notesString != null)
        {
            String plainNotes = notesString;
            // The string is split at the first ":". For example, "Hold: call me" selects "Hold"
            // and puts "call me" in the field. If the prefix is not a preset, the whole string
            // goes in the field, trimmed. A string with no ":" goes in the field untrimmed.
            int seperatorIndex = notesString.indexOf(NOTES_SEPERATOR);
            if (seperatorIndex != -1)
            {
                String presetNotes = notesString.substring(0, seperatorIndex);
                plainNotes = notesString.substring(seperatorIndex + NOTES_SEPERATOR.length());

                comboBox.setSelectedItem(presetNotes);
                // not a preset note, so keep the whole string as plain notes
                if (comboBox.getSelectedIndex() == -1)
                {
                    plainNotes = notesString;
                }

                // remove the space
                if (plainNotes != null)
                {
                    plainNotes = plainNotes.trim();
                }
            }

            textField.setText(plainNotes);
        }
    }

    private String[] getConfiguredTargetNotes(boolean withBlank)
    {
        if (withBlank)
        {
            return TargetNotes.getTargetNotesWithBlank();
        }
        return TargetNotes.getTargetNotes();
    }
}
