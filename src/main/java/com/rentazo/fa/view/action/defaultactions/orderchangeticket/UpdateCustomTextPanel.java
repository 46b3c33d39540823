/*
 * Edits one of three numbered custom text attributes in an order-change plugin's OrderAttributes.
 * The constructor maps the number to a label, a header text, an attribute id and a maximum length.
 * It then builds a single text field whose document enforces that length and loads the current
 * value into it. updateActionFromPanel later writes the edited text back under the same id.
 */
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

class UpdateCustomTextPanel extends JPanel {

	private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

	private JTextField customTextField = new JTextField();

	private int customTextNumber = 0;

	private String labelText = null;

	private String commandText = null;

	private int oeFieldId = 0;

	/**
	 * Default limit. It is kept for any number other than 1, 2 or 3, which also leaves the label
	 * and header null and the attribute id 0.
	 */
	private int maxlen = 31;

	public UpdateCustomTextPanel(NeoPlugin neoPlugin, int customTextNumber) {
		this.customTextNumber = customTextNumber;
		init();
		updatePanelFromAction(neoPlugin);
	}
	
	/**
	 * The number-specific values must be set before initControls, because the length-limiting
	 * document captures maxlen when it is created.
	 */
	private void init() {

		if (customTextNumber == 1) {
			labelText = theStringBundle.getString("UCTP_CustomText1");
			commandText = theStringBundle.getString("OTAP_Update_CustomText1");
			oeFieldId = 1318;
			maxlen = 31;
		}
		else if (customTextNumber == 2) {
			labelText = theStringBundle.getString("UCTP_CustomText2");
			commandText = theStringBundle.getString("OTAP_Update_CustomText2");
			oeFieldId = 1319;
			maxlen = 31;
		}
		else if (customTextNumber == 3) {
			labelText = theStringBundle.getString("UCTP_CustomText3");
			commandText = theStringBundle.getString("OTAP_Update_CustomText3");
			oeFieldId = 1563;
			maxlen = 127;
		}

		initControls();
		initLayout();
		setComponentNames();
		View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
	}

	private void initControls() {

		customTextField.setDocument(new LimitLenDocument(maxlen, customTextField));
		customTextField.setColumns(10);

	}

	private void initLayout() {
		CellConstraints cell = new CellConstraints();
		JPanel gridPane = new JPanel(new FormLayout("10px:grow(30), default, 3dlu, default, 10px:grow(70)", "50px, default, 10px"));
		gridPane.add(new JLabel(labelText), cell.xy(2, 2));
		gridPane.add(customTextField, cell.xy(4, 2));
		NLabel headerLabel = new NLabel(commandText);
		headerLabel.setFontBold();
		this.setLayout(new BorderLayout());
		this.add(headerLabel, BorderLayout.NORTH);
		this.add(gridPane, BorderLayout.CENTER);
	}

	private void setComponentNames() {
		// The name is suffixed with the number, e.g. "field.custom.text3", so each panel instance
		// gets a distinct component name.
		customTextField.setName("field.custom.text" + customTextNumber);
	}

	private void updatePanelFromAction(NeoPlugin action) {

		// The field is cleared first so it stays empty when the plugin, its attributes or the
		// attribute are absent, or when the stored text is empty.
		customTextField.setText("");

		if (action != null) {
			OrderAttributes attribs = (OrderAttributes) action.getAttributes();

			if (attribs != null) {

				StringAttribute attr = (StringAttribute) attribs.get(oeFieldId);
				if (attr != null) {
					String txt = attr.toString();
					if (Util.isNotEmpty(txt)) {
						customTextField.setText(txt);
						// Caret to 0 so the start of text longer than the ten visible columns is
						// shown.
						customTextField.setCaretPosition(0);
					}
				}
			}
		}
	}

	public void updateActionFromPanel(NeoPlugin action) {

		if (action != null) {
			OrderAttributes attribs = (OrderAttributes) action.getAttributes();

			if (attribs != null) {

				String txt = customTextField.getText();

				// When this check fails an empty value is put, so a cleared field clears the
				// attribute already in attribs.
				if (Util.isNotEmpty(txt, true)) {
					// Only the trimmed text is stored, so "  abc " becomes "abc".
					txt = txt.trim();
					attribs.put(new StringAttribute(oeFieldId, txt));
				} else {
					attribs.put(new StringAttribute(oeFieldId, ""));
				}
			}

		}
	}

	/**
	 * Document that caps the field's length at maxSize, beeping and cutting the excess from the
	 * just-inserted text; a maxSize of -1 means no limit.
	 */
	private class LimitLenDocument extends PlainDocument {

        private int maxSize = -1;
        private JTextField field = null;

        public LimitLenDocument(int maxChars, JTextField field) {
            maxSize = maxChars;
            this.field = field;
        }

        @Override
        public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException {

            // Empty inserts return at once, so they never reach the length check or the beep.
            if (Util.isEmpty(str)) {
                return;
            }

            int insertLen = str.length();

            // The text is inserted first and the overflow is then cut from the inserted text. A
            // middle insert therefore keeps the trailing characters. Example: maxSize 31 with 30
            // characters, paste "abc" at 0: 33 characters, "bc" is removed, and the caret goes to
            // 1.
            super.insertString(offs, str, a);

            if (maxSize != -1) {
            	int fieldLen = this.getLength();
                if (fieldLen > maxSize) {
                    Toolkit.getDefaultToolkit().beep();
                    super.remove(offs + insertLen - (fieldLen - maxSize), fieldLen - maxSize);

                    // The caret goes just after the kept inserted text, but never past maxSize.
                    int cursorOffs = offs + insertLen - (fieldLen - maxSize);
                    // Example: maxSize 31 with 25 characters, paste 10 characters at 25. The
                    // length becomes 35, 4 characters are removed starting at 31, and cursorOffs
                    // is 31, which is not below maxSize, so the caret goes to 31.
                    if (cursorOffs < maxSize) {
                    	if (field != null)
                    		field.setCaretPosition(cursorOffs);
                    } else {
                    	if (field != null)
                    		field.setCaretPosition(maxSize);
                    }
                }
            }
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            // Removal is not restricted; only inserts are checked against maxSize.
            super.remove(offs, len);
        }
    }


}
