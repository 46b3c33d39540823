package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Panel with one memo field, capped at 127 characters by LimitLenDocument.
 */
class UpdateMemoPanel extends JPanel
{

    private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    private final String MEMO_LABEL = theStringBundle.getString("UMP_Memo");

    private final String UPDATE_MEMO_COMMAND = theStringBundle.getString("OTAP_Update_Memo");

    private JTextField memoTextField = new JTextField();

    public UpdateMemoPanel(NeoPlugin neoPlugin)
    {
        // The limited document is installed in init first, so a loaded memo longer than 127
        // characters is cut down, with a beep, as it is set.
        init();
        updatePanelFromAction(neoPlugin);
    }

    private void init()
    {
        initControls();
        initLayout();
        setComponentNames();
        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    private void initControls()
    {
        memoTextField.setDocument(new LimitLenDocument(127, memoTextField));
        memoTextField.setColumns(10);
    }

    private void initLayout()
    {

        setLayout(new BorderLayout());

        CellConstraints cc = new CellConstraints();

        JPanel contentPane = new JPanel(new FormLayout("10px:grow(30), default, 3dlu, default, 10px:grow(70)", "50px, default, 10px"));

        contentPane.add(new JLabel(MEMO_LABEL), cc.xy(2, 2));
        contentPane.add(memoTextField, cc.xy(4, 2));
        NLabel updateMemoLabel = new NLabel(UPDATE_MEMO_COMMAND);
        updateMemoLabel.setFontBold();
        add(updateMemoLabel, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
    }

    private void setComponentNames()
    {
        memoTextField.setName("textfield.memo");
    }

    private void updatePanelFromAction(NeoPlugin action)
    {
        // clear controls
        memoTextField.setText("");

        if (action != null)
        {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null)
            {
                StringAttribute attr = (StringAttribute) attributes.get(883);
                if (attr != null)
                {
                    // Reads the memo through toString, unlike the locate panel, which uses
                    // getString.
                    String memo = attr.toString();
                    if (Util.isNotEmpty(memo))
                    {
                        memoTextField.setText(memo);
                        // Shows the start of a long memo rather than its end.
                        memoTextField.setCaretPosition(0);
                    }
                }
            }
        }
    }

    public void updateActionFromPanel(NeoPlugin action)
    {
        if (action != null)
        {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null)
            {
                String memo = memoTextField.getText();
                // When this check fails nothing is written, so an existing memo attribute stays as
                // it was. The stored value is trimmed.
                if (Util.isNotEmpty(memo, true))
                {
                    memo = memo.trim();
                    attributes.put(new StringAttribute(883, memo));
                }
            }
        }
    }

    /**
     * Limit Length Document
     */
    private class LimitLenDocument extends PlainDocument
    {
        /**
         * -1 means no limit; any other value is the maximum document length.
         */
        private int maxSize = -1;// maximum characters to be allowed in this document. -1 for unlimited
        private JTextField field = null;// text field on which this document is to be attached

        /**
         * Constructor for <code>LimitLenDocument</code>
         *
         * @param maxChars
         *            the maximum number of characters to be allowed in this document. -1 for unlimited number of characters.
         */
        public LimitLenDocument(int maxChars, JTextField field)
        {
            maxSize = maxChars;
            this.field = field;
        }

        /**
         * @see javax.swing.text.Document#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
         */
        @Override
        public void insertString(int insertOffset, String str, AttributeSet attr) throws BadLocationException
        {
            // if str is empty give up
            if (Util.isEmpty(str))
            {
                // Empty inserts are ignored without touching the caret.
                return;
            }
            // get the length of the string to be inserted
            int insertLen = str.length();

            // get ready to insert the text in the document
            super.insertString(insertOffset, str, attr);

            // if no limitation on the length then no need to continue
            if (maxSize == -1)
            {
                return;
            }

            // get the length inclusive of what is just inserted
            int fieldLen = getLength();
            // if the new length is less or equal to what is allowed then we are fine.
            if (fieldLen <= maxSize)
            {
                return;
            }

            // else cut down to the maximum allowed length
            Toolkit.getDefaultToolkit().beep();// Indicate we removed something
            // The text is inserted first and the excess is cut from the end of the inserted text,
            // so existing text is kept. Example: 120 characters with 10 pasted at offset 0 gives
            // 130; offsets 7 to 9, the last 3 inserted characters, are removed.
            int excess = fieldLen - maxSize;
            super.remove(insertOffset + insertLen - excess, excess);

            // The caret goes right after the kept inserted text, clamped to maxSize. In the example
            // above it lands at 7.
            int cursorOffs = insertOffset + insertLen - excess;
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

        /**
         * Only delegates; removals need no length check.
         */
        @Override
        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
        }
    }
}
