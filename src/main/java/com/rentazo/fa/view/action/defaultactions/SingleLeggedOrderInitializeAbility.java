/*
 * Creates or edits a multi-order action that holds exactly one leg, using a dialog to store the
 * leg's order settings and the action-level overrides. performAbility first resolves the owner
 * window from attribute 65334. It then requires an order library whose destinations are
 * configured; without one it shows an error message and returns false. On OK it creates or reuses
 * leg 0, fills it through SingleOrderInitializeAbility.fillInActionInfo, copies flags and
 * permitted overrides with fillInOverrideInfo, drops the window reference and adds the action to
 * the master user's completed list. setAbilityType must be called before performAbility to open
 * the dialog in create mode instead of edit mode.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityType;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.action.OrderActionCreateBrokerStrategyPanel;
import com.rentazo.fa.view.action.OrderActionCreateDefaultSettings;
import com.rentazo.fa.view.action.SingleLeggedActionCreateDialog;
import com.rentazo.fa.view.action.SingleOrderActionPanel;

import java.awt.Container;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class SingleLeggedOrderInitializeAbility implements PluginAbility, PluginAbilityType
{
	/**
	 * The bundle and its message are loaded once, when the class is first used; a missing key
	 * throws MissingResourceException during class initialisation.
	 */
	protected static ResourceBundle theStringBundle = ResourceBundle
			.getBundle( DefaultActionsLangBundle.class.getName() );
	protected static final String	BAD_ORDER_LIBRARIES	= theStringBundle.getString( "ACD_BadOrderLibraries" );

	/**
	 * Starts true, so the dialog opens in edit mode unless setAbilityType receives "init"; no call
	 * sets it back to true on this instance.
	 */
	private boolean					isEditAbility		= true;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentazo.fa.data.plugin.PluginAbilityType#setAbilityType(java.lang.String)
	 */
	public void setAbilityType( String abilityType )
	{
		// Calling equalsIgnoreCase on the literal lets a null abilityType count as a non-match, so
		// edit mode stays on.
		if( "init".equalsIgnoreCase( abilityType ) )
		{
			isEditAbility = false;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentazo.fa.data.plugin.PluginAbility#performAbility(com.rentazo.fa.data.plugin.NeoPlugin)
	 */
	public boolean performAbility( NeoPlugin action )
	{
		boolean okButtonClicked = false;

		// Any plugin that is not a MultiOrderAction throws ClassCastException here.
		MultiOrderAction multiOrderAction = (MultiOrderAction) action;

		// grab parent frame first
		ILFrame parentFrame = null;
		Container parentContainer = null;
		PluginAttributes actionAttributes = action.getAttributes();
		// When the attributes are not OrderAttributes, both the frame and the container stay null,
		// and the dialog gets no owner.
		if( actionAttributes instanceof OrderAttributes )
		{
			OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
			Object parent = orderAttributes.get( 65334 );
			if( parent instanceof NILFrame )
			{
				parentFrame = ((NILFrame) parent).getIlFrame();
				// A NILFrame is used as the dialog's Container directly, so it must be an AWT
				// Container or this cast throws.
				parentContainer = (Container) parent;
			}
			else if( parent instanceof ILFrame )
			{
				parentFrame = (ILFrame) parent;
				parentContainer = parentFrame.getFrame();
			}
		}

		// A missing order library is treated the same as one without configured destinations.
		boolean orderLibraryOK = false;
		Library orderLibrary = OEServerConnection.getOrderLibrary();
		if( orderLibrary != null )
		{
			orderLibraryOK = orderLibrary.destinationsAreConfigured();
		}

		if( orderLibraryOK )
		{
			SingleLeggedActionCreateDialog singleActionPanelDialog = new SingleLeggedActionCreateDialog(
					parentContainer, multiOrderAction, isEditAbility );
			if( singleActionPanelDialog.getOkButtonClicked() )
			{
				SingleOrderActionPanel[] singleOrderActionPanels = singleActionPanelDialog.getSingleActionPanels();
				OrderActionCreateDefaultSettings[] orderActionCreateDefaultSettings = singleActionPanelDialog
						.getOrderActionCreateDefaultSettings();
				OrderActionCreateBrokerStrategyPanel[] orderActionCreateBrokerStrategyPanels = singleActionPanelDialog
						.getOrderActionCreateBrokerStrategyPanels();

				SingleOrderAction singleAction = null;
				// this should be 0 only the first time ( when we
				// create it )
				if( multiOrderAction.size() == 0 )
				{
					// The first leg is created with the name "0" and appended, so later edits find
					// it at index 0.
					singleAction = new SingleOrderAction( Integer.toString( 0 ) );
					List<NeoAction> actions = multiOrderAction.getActions();
					actions.add( singleAction );
				}
				else
					// otherwise, we are editing it
					singleAction = (SingleOrderAction) multiOrderAction.getActionAt( 0 );

				// Only index 0 of each array returned by the dialog is read, so each array must
				// hold at least one entry.
				String shortLocation = orderActionCreateDefaultSettings[0].getShortLocation();

				SingleOrderInitializeAbility.fillInActionInfo( singleAction, singleOrderActionPanels[0],
						orderActionCreateDefaultSettings[0], orderActionCreateBrokerStrategyPanels[0], shortLocation );

				// The leg panel's library attributes decide which overrides fillInOverrideInfo is
				// permitted to copy onto the multi-order action.
				fillInOverrideInfo( multiOrderAction, singleActionPanelDialog.getOrderActionCreateDefaultSettings(),
						singleOrderActionPanels[0].getOrderLibraryAttributes() );

				// Removing 65334 after the dialog closes keeps the window reference out of the
				// stored action.
				if( actionAttributes instanceof OrderAttributes )
				{
					((OrderAttributes) actionAttributes).remove( 65334 );
				}

				NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData
						.getMasterUser());
				completedList.add(multiOrderAction);

				okButtonClicked = true;
			}
		}
		else
		{
			// With no parent frame, null is passed, and JOptionPane then centres the message on a
			// default frame.
			JOptionPane.showMessageDialog( parentFrame != null ? parentFrame.getFrame() : null, BAD_ORDER_LIBRARIES );
		}

		return okButtonClicked;
	}

	/**
	 * {@inheritDoc}
	 */
	public void cleanup()
	{
	}

	/**
	 * Copies the dialog's first settings entry onto the multi-order action: it always sets the
	 * flags and the short location, and sets size, price and display price only when the library
	 * attributes permit them.
	 */
	protected void fillInOverrideInfo(
			MultiOrderAction action,
			OrderActionCreateDefaultSettings[] orderActionCreateDefaultSettings,
			OrderAttributes orderLibraryAttributes )
	{
		boolean confirmOrder = orderActionCreateDefaultSettings[0].getConfirmOrder();
		boolean autoRefID = orderActionCreateDefaultSettings[0].getAutoGenerateRefID();
		boolean showTotals = orderActionCreateDefaultSettings[0].getShowTotalsOnly();

		// Flags combine as bits: confirm order is 1, auto reference ID is 2, show totals only is
		// 4; for example, confirm plus totals gives 1 | 4 = 5.
		int actionFlag = 0;
		if( confirmOrder )
		{
			actionFlag |= 1;
		}
		if( autoRefID )
		{
			actionFlag |= 2;
		}
		if( showTotals )
		{
			actionFlag |= 4;
		}
		action.setActionFlag( actionFlag );

		// if we can override size
		if( orderLibraryAttributes.isPermissibleAttribute( 1 ) )
		{
			action.setOverrideSize( orderActionCreateDefaultSettings[0].getDefaultSize() );
		}

		// if we can override price type
		if( orderLibraryAttributes.isPermissibleAttribute( 8 ) )
		{
			action.setOverridePriceType( orderActionCreateDefaultSettings[0].getPriceType() );
			int priceOperator = orderActionCreateDefaultSettings[0].getPriceOperator();
			action.setOverridePriceOperator( priceOperator );

			action.setOverridePriceOffset( orderActionCreateDefaultSettings[0].getPriceOffset() );

		}

		// Display price type, offset and operator are overridden together, and only when attribute
		// 4096 is permitted.
		if( orderLibraryAttributes.isPermissibleAttribute( 4096 ) )
		{
			action.setOverrideDisplayPriceType( orderActionCreateDefaultSettings[0].getDisplayPriceType() );
			action.setOverrideDisplayPriceOffset( orderActionCreateDefaultSettings[0].getDisplayPriceOffset() );
			action.setOverrideDisplayPriceOperator( orderActionCreateDefaultSettings[0].getDisplayPriceOperator() );
		}

		// short location
		action.setOverrideShortLocation( orderActionCreateDefaultSettings[0].getShortLocation() );

	}

	public Object clone()
	{
		try
		{
			// A fresh instance is built with the no-argument constructor, so isEditAbility is not
			// copied and resets to true; on reflection failure the trace is printed and null is
			// returned.
			return getClass().newInstance();
		}
		catch ( InstantiationException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalAccessException e )
		{
			e.printStackTrace();
		}
		return null;
	}

}
