/*
 * Shows a strategy's parameter names and values in a transparent heads-up popup at a screen point.
 * showParameterPopup or showPopup stores the strategy. initPopup then builds the labels through
 * createContent, asks the shared PopupFactory for a Popup and makes its window non-opaque, after
 * which showPopup shows it. hidePopup only hides the popup; clearPopup and dispose also drop the
 * Popup object. Content is built only while popup is null, that is, on the first show or after
 * clearPopup.
 */
package com.rentazo.fa.view.oe.algo;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.view.TransparencyUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.toolbar.HudFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class AlgoParameterPopup
{
	/**
	 * While true, showPopup only records the strategy and returns.
	 */
	private boolean popupShowing = false;
	private Popup popup = null;
	private JPanel mainPanel;
	private HudFrame outerPanel;


	private CellConstraints cell = new CellConstraints();
	private AlgoStrategy algoStrategy = null;


	/**
	 * Returns null and shows nothing when the strategy is null, has no parameters, or no location
	 * is given.
	 */
	public static AlgoParameterPopup showParameterPopup( AlgoStrategy strategy, Point screenLocation )
	{
		if( strategy == null || strategy.hasAlgoParameters() == false || screenLocation == null )
			return null;

		AlgoParameterPopup popup = new AlgoParameterPopup();

		popup.showPopup( strategy, screenLocation, null );
		return popup;
	}


	public AlgoParameterPopup()
	{
		mainPanel = new JPanel();
		// Fully transparent, so only the HudFrame drawing around it is visible.
		mainPanel.setBackground( new Color( 0, 0, 0, 0 ) );
		mainPanel.setOpaque( false );
		outerPanel = HudFrame.getVisualRepresentation(mainPanel, 0, 0);
	}

	public void dispose()
	{
		clearPopup();
	}

	public void clearPopup()
	{
		hidePopup();
		popup = null;
	}


	public void hidePopup()
	{
		if( popup != null )
			popup.hide();

		popupShowing = false;
	}


	public void showPopup( AlgoStrategy strategy, Point locationOnScreen, Font font )
	{
		algoStrategy = strategy;

		if( popupShowing )
			return;

		initPopup( locationOnScreen.x, locationOnScreen.y );
		// popup is null when there is no strategy or when making the window non-opaque threw, and
		// in that case nothing is shown.
		if( popup != null )
		{
			if( font != null )
				View.changeFontStatic( mainPanel, font );

			popup.show();
			popupShowing = true;
		}
	}

	private void initPopup( int screenX, int screenY )
	{
		if( algoStrategy == null )
		{
			popup = null;
			return;
		}

		if( popup == null )
			createContent();

		PopupFactory factory = PopupFactory.getSharedInstance();
		// A new ownerless Popup for the HudFrame content pane, which wraps mainPanel, is requested
		// on every initPopup call.
		popup = factory.getPopup( null, outerPanel.getContentPane(), screenX, screenY );
		// Any exception here discards the popup, so showPopup shows nothing.
		try
		{
			// make the popup's window non-opaque
			JRootPane rp = outerPanel.getContentPane().getRootPane();
			if( rp != null )
			{
				Container rpCont = rp.getParent();
				if( rpCont instanceof Window )
				{
					TransparencyUtil.setWindowOpaque( (Window)rpCont, false );
				}
			}
		}
		catch( Exception e )
		{
			popup = null;
		}
	}

	private void createContent()
	{
		mainPanel.removeAll();

		// Padding columns 1, 3 and 5 surround a right-aligned name column of at least 60px and a
		// growing, left-aligned value column of at least 80px.
		FormLayout layout = new FormLayout( "8px, right:[60px,pref], 10px, left:[80px,pref]:grow, 8px", "4px, default" );
		mainPanel.setLayout( layout );

		if( algoStrategy != null )
		{
			Map<String, String> displayNameValueMap = algoStrategy.getDisplayNameValueMap( true, true, true );
			Set<Map.Entry<String, String>> set = displayNameValueMap.entrySet();

			for( Map.Entry<String, String> nameValue : set )
			{
				if( nameValue == null )
					continue;

				String pname = nameValue.getKey();
				String pvalue = nameValue.getValue();
				Icon labelIcon = null;

				// Names are cleaned by removing colons and dropping a parenthesised tail. For
				// example, "Start Time (ET):" becomes "Start Time (ET)", and since its first ')'
				// is the last character, the name is cut at the '(' and trimmed to "Start Time".
				if( pname != null && pvalue != null )
				{
					pname = pname.replace( ":", "" ); //$NON-NLS-1$ //$NON-NLS-2$
					pname = pname.trim();

					int index = pname.indexOf( '(' );
					if( index != -1 )
					{
						int endIndex = pname.indexOf( ')' );
						if( endIndex == pname.length() - 1 )
							pname = pname.substring( 0, index );

						pname = pname.trim();
					}
				}

				if( pname == null )
					pname = ""; //$NON-NLS-1$

				if( pvalue == null )
					pvalue = ""; //$NON-NLS-1$

				// Each leading asterisk marks a required parameter and is stripped while the
				// required icon is set, so "* Price" shows as "Price" with the icon; when no icon
				// exists, the asterisk stays in the text.
				while( pname.startsWith( "*" ) && AlgoStrategyView.REQUIRED_IMAGE_ICON != null ) //$NON-NLS-1$
				{
					labelIcon = AlgoStrategyView.REQUIRED_IMAGE_ICON;
					pname = pname.substring( 1 ).trim();
				}

				JLabel myLabel = new JLabel( pname );
				JLabel myValue = new JLabel( pvalue );

				myLabel.setIconTextGap( 2 );
				myLabel.setIcon( labelIcon );
				myLabel.setForeground( LAFSettings.getLabelFgColor() );

				myValue.setForeground( LAFSettings.getReadOnlyLabelColor() );

				// Each parameter adds a 1dlu spacer and then its own row, so the row count after
				// appending is the index of the name/value row.
				layout.appendRow( RowSpec.decode( "1dlu" ) );
				layout.appendRow( RowSpec.decode( "center:default" ) );

				int row = layout.getRowCount();
				mainPanel.add( myLabel, cell.xy( 2, row ) );
				mainPanel.add( myValue, cell.xy( 4, row ) );
			}
			layout.appendRow( RowSpec.decode( "8px" ) );
		}
	}

}
