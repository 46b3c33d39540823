/*
 * Hosts the parameter panel of an AlgoStrategyView in a resizable, document-modal dialog with OK
 * and Cancel. The constructor builds the layout, puts the panel from getAlgoPanel in the centre
 * cell, applies the font, packs and positions the dialog, and asks for focus on the given
 * component. actionPerformed hides the dialog and records whether OK was pressed, and callers read
 * this through isOkButtonClicked. packVertically re-validates and re-packs the dialog around the
 * panel's current contents.
 */
package com.rentazo.fa.view.oe.algo;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;

public class AlgoParametersEditDialog extends NDialog implements ActionListener, PackVertically
{
	private static final String		TITLE			= "Broker Strategy Parameters";

	private boolean					okButtonClicked	= false;
	/**
	 * Makes super.dispose run at most once, even when dispose is called repeatedly or from several
	 * threads.
	 */
	private AtomicBoolean			disposed		= new AtomicBoolean( false );
	private JPanel					mainParametersPanel = null;

	public AlgoParametersEditDialog( Container parent, AlgoStrategyView algoStrategyView, Component initFocusComp, Font font )
	{
		super( parent, TITLE, ModalityType.DOCUMENT_MODAL );	

		setResizable( true );

		initComponents();

		JPanel algoStrategyViewPanel = null;
		if( algoStrategyView != null )
		{
			algoStrategyViewPanel = algoStrategyView.getAlgoPanel();
		}

		// With no strategy view or no panel, the dialog shows only its empty margins and the
		// buttons.
		if( algoStrategyViewPanel != null )
			mainParametersPanel.add( algoStrategyViewPanel, "2,2" ); //$NON-NLS-1$
		
		// A null font falls back to ViewDefaults.dialogFont.
		if (font == null)
			font = ViewDefaults.dialogFont;
		
		View.changeFontStatic( getContentPane(), font );

		if( algoStrategyViewPanel != null )
			algoStrategyViewPanel.invalidate();
		
		// Packing comes after the font change, so the dialog's size reflects the new font metrics.
		this.validate();
		this.pack( );

		setDefaultLocation( parent );
		
		if( initFocusComp != null )
			NSwingUtils.setFocusInWindowInvokeLater( initFocusComp );
	}

	@Override
	public void dispose()
	{
		if( disposed.compareAndSet( false, true ) )
			super.dispose();
	}

	private void initComponents( )
	{
		JPanel buttonPanel = createOkCancelButtonPanel( this, this, false );

		nOKButton.setOpaque( false );
		nCancelButton.setOpaque( false );

		// The 10px margins surround the strategy panel, which fills cell 2,2 and grows with the
		// dialog.
		mainParametersPanel = new JPanel( new FormLayout( "10px, fill:pref:grow, 10px", "10px, fill:pref:grow, 10px" ) );

		Container contentPane = getContentPane( );
		// The parameters row grows, and the button row below it keeps its default height.
		contentPane.setLayout( new FormLayout( "fill:default:grow", "fill:default:grow, default" ) );
		contentPane.add( mainParametersPanel, "1,1" );
		contentPane.add( buttonPanel, "1,2" );
	}

	public void actionPerformed( ActionEvent ae )
	{
		Object source = ae.getSource( );
		String command = ae.getActionCommand( );

		// Reset on every action, so only an OK event leaves it true; Cancel, or any other command,
		// ends with false.
		okButtonClicked = false;

		// Matches on either the source button or the OK/Cancel command string, so any component
		// sending those commands acts the same.
		if( source == nOKButton || OK_STRING.equals( command ) )
		{
			okButtonClicked = true;
			this.setVisible( false );
		}
		else if( source == nCancelButton || CANCEL_STRING.equals( command ) )
		{
			this.setVisible( false );
		}
	}

	public boolean isOkButtonClicked( )
	{
		return okButtonClicked;
	}

	@Override
	public void packVertically()
	{
		mainParametersPanel.invalidate();
		this.validate( );
		this.pack( );
	}
}
