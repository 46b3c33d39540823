/*
 * Modal dialog that shows a broker strategy parameter panel built by AlgoStrategyView and reports
 * whether the user confirmed it. The constructor builds, sizes and shows the dialog, and
 * setVisible blocks until the dialog closes. After that, getResult is true only if the OK command
 * was received. notifyOKButton lets the strategy view enable or disable OK as the parameters
 * change.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.algoGenetics.nodes.DestNode;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class AGConfigDestinationDialog extends NDialog implements ActionListener, OKButtonNotifier
{
	private static final String TITLE_STRING = "Please Configure this Destination";
	private boolean result = false;
	private AlgoStrategyView algoStrategyView = null;

 	public AGConfigDestinationDialog(Container parent, AlgoStrategyView algoStrategyView)
	{
		super(parent, TITLE_STRING, true);

		// Document modality blocks only the windows of the parent's document, not the whole
		// application.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL); 

		setResizable(true);

  		getContentPane().add(createOkCancelButtonPanel(this, this), BorderLayout.SOUTH);

  		this.algoStrategyView = algoStrategyView;
		// The panel must be created before getAlgoPanel is read; this dialog is passed in so the
		// view can call back.
		algoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.AG_VIEW, this, null, null);
		JPanel paramPanel = algoStrategyView.getAlgoPanel();
		paramPanel.setBorder(BorderFactory.createTitledBorder(DestNode.BROKERSTRATEGYPARAMS));

		// Example: a preferred size of 180x30 gives 200x90, which is then raised to the 220x100
		// minimum; the extra 20 and 60 leave room for the border and the button row.
		int w = paramPanel.getPreferredSize().width+20;
		int h = paramPanel.getPreferredSize().height+60;
		if(w < 220 )
			w = 220;
		if(h < 100 )
			h = 100;

		setSize(new Dimension(w, h ));
		getContentPane().add(paramPanel);
		// The OK state is set from the view before the dialog is shown, so invalid initial
		// parameters start with OK disabled.
		notifyOKButton();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		// Any other command, such as cancel, leaves result false.
		if(OK_STRING.equals(actionEvent.getActionCommand()))
			result = true;		
	}

	public boolean getResult()
	{
		return result;
	}

	public void notifyOKButton()
	{
		boolean enable = true;
		if(algoStrategyView != null)
				enable = algoStrategyView.allowEnableSendButton();
		getOKButton().setEnabled(enable);
	}


	@Override
    public void dispose()
	{
		// With the reference cleared, any later notifyOKButton call simply enables OK.
		algoStrategyView = null;
		super.dispose();
	}
}
