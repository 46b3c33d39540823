package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.tm.TradeManagerView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class NotifyFieldSelectPanel extends JPanel {
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel allPanels = new JPanel(cardLayout);
	private NFieldsContainer nfc;
	private TargetNotifyTableProvider tntp;
	  
	/**
	 * Throws IllegalArgumentException if the provider's table is null. A null provider throws
	 * NullPointerException.
	 */
	public NotifyFieldSelectPanel(TargetNotifyTableProvider tntp) {
		super();
			
		this.tntp = tntp;
		if (this.tntp.getTable() == null) {
			throw new IllegalArgumentException("table cannot be null");
		}

		this.nfc = new NFieldsContainer(this.tntp.getTable());
		nfc.setName("Select Fields");
		allPanels.add(nfc);
		nfc.setFocusToSearch();

		setLayout(new MigLayout());
		add(allPanels, "dock center");
	}

	
	/**
	 * Passes the current selection to the provider.
	 */
	public void doOkClicked() {
		tntp.updateSelectedFields(nfc.getSelectedFields());
		
	}
	

	public void cleanup() {
		nfc.dispose();
		
	}
	
	
	/**
	 * Builds a modal, always-on-top dialog. OK applies the selection and Cancel discards it. Both
	 * dispose the dialog and the fields container.
	 */
	public static NDialog createDialog(Container container, TargetNotifyTableProvider tntp) {
		
		final NotifyFieldSelectPanel iegfsp = new NotifyFieldSelectPanel(tntp);
		final NDialog dialog = new NDialog(container, "Select Fields", true);
		dialog.setAlwaysOnTop(true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(iegfsp, BorderLayout.CENTER);
		// The size is taken before the OK/Cancel panel is added, so only the field panel's
		// preferred size sets it.
		dialog.setSize(iegfsp.getPreferredSize());
		dialog.setLocationByPlatform(true);
		
		final ActionListener okCancelListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals(NDialog.OK_STRING)) {
					iegfsp.doOkClicked();
					dialog.dispose();
					iegfsp.cleanup();
				} else if (e.getActionCommand().equals(NDialog.CANCEL_STRING)) {
					dialog.dispose();
					iegfsp.cleanup();
				}
			}
		};
		final JPanel okCancel = dialog.createOkCancelButtonPanel(okCancelListener, okCancelListener);
		dialog.getContentPane().add(okCancel, "South");
		// If no parent view is found, the dialog centres on the window holding the container. If
		// there is none, platform placement stays.
		Component topLevelParent = getTopLevelParentFrom(container);
		if (topLevelParent == null) {
			topLevelParent = SwingUtilities.windowForComponent(container);
		}
		if (topLevelParent != null) {
			dialog.setLocationRelativeTo(topLevelParent);
		}
		return dialog;
	}
	
	
	/**
	 * Obtain the top level parent component from the container passed. If the container is itself a
	 * window, it is returned; otherwise its first parent view is returned.
	 * 
	 * @param lowerLevelContainer the container of the component seeking the top level parent of, or the component itself
	 * 
	 * @return the top level parent component
	 */
	private static Component getTopLevelParentFrom(Container lowerLevelContainer) {
		// A Window is returned as its own top-level parent.
		if (lowerLevelContainer instanceof Window) {
			return lowerLevelContainer;
		} else {
			return TradeManagerView.getFirstParentView(lowerLevelContainer);
		}	
	}
}
