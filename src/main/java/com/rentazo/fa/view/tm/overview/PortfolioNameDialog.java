/*
 * Modal dialog that asks for a portfolio name and whether to start blank or with a wizard. OK
 * stays enabled only while the name passes isValidPortfolioName, which is rechecked on each key
 * press against the text that key will produce. On OK the name becomes a portfolio id, which is
 * cached in the shared PortfolioCollection, and a portfolio basket opens in the owning view. With
 * the wizard chosen, a PortfolioCreatePanel then opens for the same id. Any error is shown in a
 * message box, and the dialog stays open.
 */
package com.rentazo.fa.view.tm.overview;

import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioCollection;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.consolidator.auxiliary.PortfolioCreatePanel;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.util.OEUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class PortfolioNameDialog extends NDialog {
	
	private final JTextField portfolioTF = new JTextField(33);
	private final JRadioButton useWizardRB = new JRadioButton("Use Wizard");
	private final JButton okBtn = new JButton("OK");
	
	public PortfolioNameDialog(TradeManagerView tradeManagerView){
	   // Modal, so a caller's setVisible(true) blocks until the dialog is hidden.
	   super(tradeManagerView, "New Portfolio", true);
	   JPanel panel = new JPanel(new MigLayout("insets 0 0 0 0"));
	   final JRadioButton newBlankRB = new JRadioButton("New (Blank)");

	   newBlankRB.setName("button.radio.new");
	   useWizardRB.setName("button.radio.use.wizard");
	   final ButtonGroup buttonGroup = new ButtonGroup();
	   buttonGroup.add(newBlankRB);
	   buttonGroup.add(useWizardRB);
	   // Blank creation is the default choice.
	   newBlankRB.setSelected(true);

      panel.add(new JLabel("Select to create a new (blank) portfolio or use a wizard,"), "wrap");
      panel.add(new JLabel("then enter the name of the portfolio to open or create."), "wrap");
      panel.add(newBlankRB, "wrap, gapbefore 10");
      panel.add(useWizardRB, "wrap, gapbefore 10");
      panel.add(new JLabel("Portfolio Name:"), "wrap");
      panel.add(portfolioTF, "wrap");

	  this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      this.setLayout(new MigLayout());
      this.add(panel, "dock center");
	  
	  final JButton cancelBtn = new JButton("Cancel");
	  // OK starts disabled until a valid name has been typed.
	  okBtn.setEnabled(false);
	  this.add(okBtn, "newline, tag ok, split 2, spanx");
	  this.add(cancelBtn, "tag cancel");
	  portfolioTF.grabFocus();
	  okBtn.setName("button.ok");
	  cancelBtn.setName("button.cancel");
	  portfolioTF.setName("field.portfolio.name");

	  this.pack();
	  
	  this.setLocationRelativeTo(tradeManagerView);
	  // keyPressed runs before the field text changes, so each case rebuilds the text this key
	  // will leave behind.
	  portfolioTF.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent kev) {
			int keycode = kev.getKeyCode();
			String pname = null;
			switch(keycode) {
			// Removes the last character, so "abc" becomes "ab". With one character or none, pname
			// stays null and OK is disabled.
			case KeyEvent.VK_BACK_SPACE:
				String tmp = portfolioTF.getText();
				if (tmp != null && tmp.length() > 1) {
					StringBuffer sb = new StringBuffer(tmp);
					sb.deleteCharAt(sb.length()-1);
					pname = sb.toString();
				}
				break;
			// Enter acts as OK, but only while OK is enabled.
			case KeyEvent.VK_ENTER:
				pname = portfolioTF.getText();
				if (okBtn.isEnabled()) {
					okBtn.doClick();
				}
				break;
			// Only letters and digits are appended: "ab" plus '7' gives "ab7". Any other key is
			// judged on the current text alone.
			default:
				pname = portfolioTF.getText();
				char keychar = kev.getKeyChar();
				if (Character.isLetterOrDigit(keychar) && !Character.isSpaceChar(keychar)) {
					pname += keychar;
				}
				break;
			}
			
			okBtn.setEnabled(isValidPortfolioName(pname));
		}}
	  );
	  
	  okBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String pname = portfolioTF.getText();
			String error_msg = null;
			// Rechecks the field's actual text, since the key-based prediction only drives the
			// button state.
			if (isValidPortfolioName(pname)) {
				OEFieldPortfolioId pid = OEUtil.createOEFieldPortfolioId(pname);
				// A name that passes validation can still give an invalid id; that case reports
				// both the id and the name.
				if (OEUtil.isPortfolioIdValid(pid)) {
					PortfolioCollection.getInstance().cachePortfolioName(pid);
					tradeManagerView.openBasketPanel(BasketType.PORTFOLIO, pid.getDisplayString());
					
					if (useWizardRB.isSelected()) {
						PortfolioCreatePanel rpanel = new PortfolioCreatePanel(tradeManagerView, new ArrayList<>());
						rpanel.setPortfolioID(pid);
						rpanel.setTitle("Create Portfolio");
						rpanel.setResizable(true);

						// The name dialog is hidden before the wizard window is shown.
						PortfolioNameDialog.this.setVisible(false);
						rpanel.setVisible(true);
					}
				} else {
					error_msg = "Invalid portfolio id: [" + pid + "] for " + pname;
				}
			} else {
				error_msg = "Invalid portfolio name [" + pname + "]\nPlease use alphanumeric characters with no spaces and it cannot be a username.";
			}
			
			// On an error the dialog stays visible for correction; otherwise it is hidden.
			if (error_msg != null) {
				JOptionPane.showMessageDialog(
						tradeManagerView,
						error_msg,
						"Invalid portfolio name",
						JOptionPane.ERROR_MESSAGE
				);
			} else {
				PortfolioNameDialog.this.setVisible(false);
			}
		}}
	  );
	  // Cancel only hides the dialog; no portfolio is cached or opened.
	  cancelBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
        	 PortfolioNameDialog.this.setVisible(false);
         }});
	  portfolioTF.requestFocus();
	}
	
	/**
	 * Null and empty names are rejected here; every other rule comes from PortfolioCollection.
	 */
	public boolean isValidPortfolioName(String pname) {
		PortfolioCollection pc = PortfolioCollection.getInstance();

		return pname != null
				&& !pname.isEmpty()
				&& pc.isValidPortfolioName(pname);
	}
	
	
}
