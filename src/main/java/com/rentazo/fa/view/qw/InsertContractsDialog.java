/*
 * Asks how many contracts to insert, starting from a given symbol, and returns that count to the
 * caller. The constructor builds the content from the SymbolData and wraps this panel in a
 * SettingsDialog. askHowMany shows that dialog, then reads the flag that the OK and Cancel
 * callbacks set. Because the flag is read right after setVisible returns, the result reflects the
 * user's choice only if that call waits for the dialog to close.
 */
package com.rentazo.fa.view.qw;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.flags.FlagImageCache;
import com.rentazo.fa.view.common.ui.NIntegerTextField;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.common.ui.SettingsPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class InsertContractsDialog extends SettingsPanel {
	/**
	 * Sentinel for cancel or empty input; it is negative, so it cannot be confused with a count in
	 * the MIN..MAX range.
	 */
	public static final int CANCEL = -2897;
	public static final int MIN = 1;
	public static final int MAX = 99;
	private final SymbolData symbolData;
	private final SettingsDialog adlg;
	/**
	 * Built with the MIN and MAX bounds; askHowMany parses its raw text, so text it cannot parse
	 * is reported as 0.
	 */
	private final NIntegerTextField numTF = new NIntegerTextField(MIN, MAX);
	private boolean isOKButtonPressed = false;

	public InsertContractsDialog(final JFrame parentFrame, final Container parentView, final String title, SymbolData sd) {
		this.symbolData = sd;
		JPanel panel = createContentPanel();
		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
		setTitle(title);
		adlg = new SettingsDialog(parentFrame, parentView, this, true, false);
	}

	private JPanel createContentPanel() {
		// The label prefers the formatted value of attribute 136 and falls back to the display
		// symbol string when that value is null or empty.
		SymbolAttributeData sdata = symbolData.getAttribute(136);
		String desc = null;
		if (sdata != null) {
			desc = sdata.getFormattedString();
			if (desc == null || desc.isEmpty()) {
				desc = symbolData.getDisplaySymbolString();
			}
		}
		String msg = "Starting with  " + desc;

		BufferedImage image = FlagImageCache.instance().getImageFromSymbolData(symbolData);
		// When there is no flag image the icon is null, so the label shows text only.
		ImageIcon icon = image == null ? null : new ImageIcon(image);
		JLabel label = new JLabel(msg, icon, SwingConstants.LEFT);

		JPanel p2 = new JPanel();
		p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
		p2.add(new JLabel("Insert  "));
		numTF.setColumns(3);
		p2.add(numTF);
		p2.add(new JLabel("  contract(s)"));

		JPanel mainPanel = new JPanel();
		// The 10px columns and rows form margins and gaps around the label in cell 2,2 and the
		// input row in cell 2,4.
		mainPanel.setLayout(new FormLayout("10px,left:default:grow,10px", "10px,default,10px,default,10px"));
		mainPanel.add(label, "2,2");
		mainPanel.add(p2, "2,4");
		return mainPanel;
	}

	/**
	 * Displays the dialog window.
	 * 
	 * @return CANCEL (-2897) if cancelled or nothing was entered, the numeric
	 *         value entered otherwise (0 if it cannot be parsed).
	 */
	public int askHowMany() {
		// Worked cases: OK with text 12 returns 12; OK with empty text, or Cancel, returns CANCEL;
		// OK with text that Integer.parseInt rejects returns 0.
		int retval = CANCEL;
		adlg.setVisible(true);
		if (isOKButtonPressed) {
			String text = numTF.getText();
			if (text.length() > 0) {
				try {
					retval = Integer.parseInt(text);
				} catch (NumberFormatException ex) {
					retval = 0;
				}
			}
		}
		// dispose is overridden below as a no-op, so nothing is released here.
		this.dispose();
		return retval;
	}

	@Override
	public void dispose() {}

	@Override
	public void doCancelClicked() {
		isOKButtonPressed = false;
	}

	@Override
	public void doOkClicked() {
		isOKButtonPressed = true;
	}
}
