/*
 * Provides a Swing panel where the user picks an order destination, then an algo strategy offered
 * by that destination, then fills in the strategy's parameters, and copies those choices to and
 * from a TargetBrokerRoute. Data moves one way through the panel: setSymbolData or loadFrom fill
 * the destination combo, updateStrategyList rebuilds the strategy combo for the selected
 * destination, and initAlgoStrategyView swaps the parameter view shown inside algoWrapperPanel.
 * While setSymbolData and loadFrom change selections in code, the isLoading flag makes both combo
 * listeners return early, so listener-driven rebuilds happen only when the user changes a combo.
 * The current destination and strategy names, together with the strategy and view objects built
 * for them, decide whether a rebuild is needed, and dispose releases them. saveTo reads the
 * selections back and stores the parameters as a piped string.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoParameterData;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.TimeButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.CompListFocusTraversalPolicy;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * Edits one target broker route: the destination, the strategy and its parameters, with the
 * parameter view rebuilt only when the destination or strategy pair changes.
 */
public class TargetBrokerRoutePanel extends JPanel
{
	//---------------------------------------------------------------------------------------
	//                                  STATIC DATA MEMBERS
	//---------------------------------------------------------------------------------------
	
	public static final String DESTINATION_STR = "Destination";
	
	public static final String STRATEGY_STR = "Algo Strategy";
	
	public static final String PARAMETERS_STR = "Algo Parameters";
	
	/**
	 * Text of the placeholder panel shown in the wrapper whenever no parameter view is built.
	 */
	private static final String NO_PARAMETERS_STR = "(No Algo Parameters)";
	
	//---------------------------------------------------------------------------------------
	//                                   DATA MEMBERS
	//---------------------------------------------------------------------------------------
	
	private CellConstraints cell = new CellConstraints();
	
	private NLabel destinationLabel = new NLabel(DESTINATION_STR);
	
	private NLabel strategyLabel = new NLabel(STRATEGY_STR);
	
	private NLabel parametersLabel = new NLabel(PARAMETERS_STR);
	
	private NeoDestinationComboBox destinationComboBox;
	
	private AlgoStrategyComboBox strategyComboBox;
	
	private JPanel algoWrapperPanel;
	
	private JPanel noParametersPanel;
	
	/**
	 * True while setSymbolData or loadFrom run, so that combo ActionListeners ignore programmatic
	 * selections and initAlgoStrategyView skips its own parameter reload.
	 */
	private AtomicBoolean isLoading = new AtomicBoolean(false);
	
	/**
	 * Read only in updateDestinationCombo: when true and the cycle-defaults preference is on, the
	 * combo's default destination is selected for a new symbol.
	 */
	private boolean isDestinationLayoutFieldUsed = false;
	
	/**
	 * The destination name the current parameter view was built for; initAlgoStrategyView compares
	 * it with the new selection to avoid rebuilding the same view.
	 */
	private String currentDestName = null;
	
	/**
	 * The strategy name the current view was built for, stored as null when the selection was
	 * empty or the none strategy.
	 */
	private String currentStrategyName = null;
	
	/**
	 * Strategy object owned by this panel; it is disposed when replaced in initAlgoStrategyView or
	 * in dispose.
	 */
	private AlgoStrategy currentAlgoStrategy = null;
	
	/**
	 * Parameter view built from currentAlgoStrategy and placed in the wrapper; null when the
	 * strategy has no parameters or nothing is selected.
	 */
	private AlgoStrategyView currentAlgoView = null;
	
	/**
	 * Null means no symbol, in which case the destination and strategy combos are cleared and
	 * disabled.
	 */
	private SymbolData symbolData = null;
	
	/**
	 * Route last passed to loadFrom; initAlgoStrategyView compares the selections with it to
	 * decide whether its stored parameters should be reapplied.
	 */
	private TargetBrokerRoute targetBrokerRoute = new TargetBrokerRoute();
	
	//---------------------------------------------------------------------------------------
	//                                  INIT AND GETTERS
	//---------------------------------------------------------------------------------------
	
	public TargetBrokerRoutePanel()
	{
		// initComponents must run first because initComponentNames and initListeners use the
		// combos it creates; reversing the order fails on null fields.
		initComponents();
		initComponentNames();
		initListeners();
		
		View.changeFontStatic (this, LAFSettings.getThemeFont());
	}
	
	public NLabel getDestinationLabel()
	{
		return destinationLabel;
	}
	
	public NLabel getStrategyLabel()
	{
		return strategyLabel;
	}
	
	public NLabel getParametersLabel()
	{
		return parametersLabel;
	}
	
	public NeoDestinationComboBox getDestinationComboBox()
	{
		return destinationComboBox;
	}
	
	public AlgoStrategyComboBox getStrategyComboBox()
	{
		return strategyComboBox;
	}
	
	public JComponent getParametersPanel()
	{
		return algoWrapperPanel;
	}
	
	public void setDestinationLayoutFieldUsed( boolean isUsed )
	{
		isDestinationLayoutFieldUsed = isUsed;
	}
	
	/**
	 * Handles four cases: both null does nothing; a symbol going to null clears and disables the
	 * combos; null going to a symbol fills them; two symbols rebuild only when their resolved
	 * cache keys differ, so setting the same symbol again keeps the user's current choices.
	 */
	public void setSymbolData( SymbolData sd )
	{
		SymbolData prev = this.symbolData;
		// The field is assigned before the updates because updateStrategyList,
		// initAlgoStrategyView and getOEFieldDestination read this.symbolData rather than the
		// argument.
		this.symbolData = sd;
		
		if( ( prev == null ) && ( sd == null ) )
			return;
		
		// Blocks the combo listeners, since updateDestinationCombo already rebuilds the strategy
		// list and the parameter view itself; the finally clears the flag even if an update
		// throws.
		isLoading.set( true );
		try
		{
			if( ( prev != null ) && ( sd == null ) )
			{
				updateDestinationCombo( sd );
			}
			
			else if( ( prev == null ) && ( sd != null ) )
			{
				updateDestinationCombo( sd );
				
				if( ( currentAlgoView != null ) && ( sd != null ) )
					currentAlgoView.setSymbolData( sd );
			}
			
			else
			{
				// Symbols are compared by resolved cache key rather than by object, so a new
				// SymbolData for the same symbol counts as unchanged.
				String str1 = SymbologyInfo.getResolvedSymbolCacheKey( prev.getRentazoSymbologyInfo() );
				String str2 = SymbologyInfo.getResolvedSymbolCacheKey( sd.getRentazoSymbologyInfo() );
				
				if( !str1.equals( str2 ) )
				{
					updateDestinationCombo( sd );
					
					if( currentAlgoView != null )
						currentAlgoView.setSymbolData( sd );
				}
			}
		}
		finally
		{
			isLoading.set( false );
		}
	}
	
	@Override
	public void setEnabled( boolean isEnabled )
	{
		super.setEnabled( isEnabled );
	}
	
	@Override
	public void setName( String prefix )
	{
		super.setName( prefix );
	}
	
	public void resetPanelToDefaults()
	{
	}
	
	/**
	 * The destination listener rebuilds only the strategy list, without applying defaults, and
	 * only when the server destination list exists; the strategy listener rebuilds the parameter
	 * view.
	 */
	private void initListeners()
	{
		// LISTENER FOR SELECTING NEW DESTINATION
		destinationComboBox.addActionListener( ( ev ) ->
		{
			if( isLoading.get() )
				return;
			
			OEDestinations destinations = OEServerConnection.getDestinations();
			if( destinations != null )
			{
				updateStrategyList( false );
			}
		} );
		
		// LISTENER FOR SELECTING A NEW STRATEGY
		strategyComboBox.addActionListener( ( ev ) ->
		{
			if( isLoading.get() )
				return;
			
			updateAlgoStrategyView();
		} );
	}
	
	// dispose all resources
	public void dispose()
	{
		if( this.currentAlgoView != null )
			this.currentAlgoView.dispose();
		
		if( this.currentAlgoStrategy != null )
			this.currentAlgoStrategy.dispose();
		
		this.currentDestName = null;
		this.currentStrategyName = null;
		
		this.currentAlgoStrategy = null;
		this.currentAlgoView = null;
		
		this.symbolData = null;
		
		this.targetBrokerRoute = null;
	}
	
	private void initComponents()
	{
		// make the empty parameter panel
		this.noParametersPanel = new JPanel( new FormLayout( "5dlu, center:default:grow, 5dlu", "2dlu, default, 2dlu" ) );
		// This single placeholder panel is reused: it is put back into the wrapper each time no
		// parameter view is shown.
		this.noParametersPanel.add( new JLabel( NO_PARAMETERS_STR ), cell.xy( 2, 2 ) );
		
		// make the destination and strategy combos
		this.destinationComboBox = new NeoDestinationComboBox( this );
		this.destinationComboBox.setPrototypeDisplayValue( "LARGE NAME 0123456789" );
		this.destinationComboBox.setMaximumRowCount( 15 );
		// The destination combo starts with no symbol, so it stays empty until setSymbolData
		// supplies one.
		this.destinationComboBox.setSymbol( null );
		
		this.strategyComboBox = new AlgoStrategyComboBox();
		this.strategyComboBox.setPrototypeDisplayValue( "LARGE NAME 0123456789" );
		
		this.destinationComboBox.setSelectedIndex( -1 );
		this.strategyComboBox.setSelectedIndex( -1 );
		
		// put them into the destination gui panel
		JPanel destPanel = new JPanel( new FormLayout( "default, 5dlu, default, 5dlu:grow", "default, 1dlu, default" ) );
		destPanel.add( this.destinationLabel, cell.xy( 1, 1 ) );
		destPanel.add( this.destinationComboBox, cell.xy( 1, 3 ) );
		destPanel.add( this.strategyLabel, cell.xy( 3, 1 ) );
		destPanel.add( this.strategyComboBox, cell.xy( 3, 3 ) );
		
		// creat the algo wrapper panel and add it to the algo panel
		this.algoWrapperPanel = new JPanel( new FormLayout( "5dlu, left:default:grow, 5dlu", "5dlu, top:default:grow, 5dlu" ) );
		this.algoWrapperPanel.add( this.noParametersPanel, cell.xy( 2, 2 ) );
		this.algoWrapperPanel.setBorder( BorderFactory.createLineBorder( LAFSettings.getWindowBorderColor() ) );
		
		// make the algo gui panel
		JPanel algoPanel = new JPanel( new FormLayout( "fill:default:grow", "default, 1dlu, default" ) );
		algoPanel.add( this.parametersLabel, cell.xy( 1, 1 ) );
		algoPanel.add( this.algoWrapperPanel, cell.xy( 1, 3 ) );
		
		// add the panels to parent panel
		this.setLayout( new BorderLayout( 0, 5 ) );
		this.add( destPanel, BorderLayout.NORTH );
		this.add( algoPanel, BorderLayout.CENTER );
		
		// set the focus order
		List<Component> list = new ArrayList<>();
		list.add( this.destinationComboBox );
		list.add( this.strategyComboBox );
		list.add( this.algoWrapperPanel );
		CompListFocusTraversalPolicy policy = new CompListFocusTraversalPolicy( list );
		this.setFocusTraversalPolicy( policy );
		this.setFocusTraversalPolicyProvider( true );
	}
	
	private void initComponentNames()
	{
		this.destinationComboBox.setName( "combo.destination" );
		this.strategyComboBox.setName( "combo.strategy" );
	}
	
	//---------------------------------------------------------------------------------------
	//                                   PUBLIC METHODS
	//---------------------------------------------------------------------------------------
	
	public void loadFrom( TargetBrokerRoute targetBrokerRoute )
	{
		if( targetBrokerRoute == null )
			targetBrokerRoute = new TargetBrokerRoute();
		
		this.targetBrokerRoute = targetBrokerRoute;
		
		isLoading.set( true );
		try
		{
			// select the destination
			String nameOrDisplayName = targetBrokerRoute.getDestinationName();
			OEDestinations destinations = OEServerConnection.getDestinations();
			// The stored name may be a destination name or its display name; a match found in the
			// server list is converted to its display string before selection, otherwise the
			// stored value is used as is.
			OEFieldDestination dest = ( destinations != null ) ? destinations.findDestination( nameOrDisplayName ) : null;
			if( dest != null )
				nameOrDisplayName = dest.getDisplayString();
			
			// Clears the previous choice first, so an earlier selection is not kept if the stored
			// name selects nothing.
			this.destinationComboBox.setSelectedIndex( -1 );
			this.destinationComboBox.setSelectedItem( nameOrDisplayName );
			
			// update the strategy list as necessary, and select the given strategy
			updateStrategyList( false );
			this.strategyComboBox.setSelectedIndex( -1 );
			this.strategyComboBox.setSelectedStrategy( targetBrokerRoute.getStrategyName() );
			
			// build the parameters panel if necessary, and fill it from the piped string if there is one
			updateAlgoStrategyView();
			loadParameterView( targetBrokerRoute );
		}
		finally
		{
			isLoading.set( false );
		}
	}
	
	@SuppressWarnings( "Duplicates" )
	private void loadParameterView( TargetBrokerRoute targetBrokerRoute )
	{
		// load the parameters if it has parameters
		if( ( this.currentAlgoView != null ) && this.currentAlgoView.hasAlgoParameters() )
		{
			AlgoParameterData data = this.currentAlgoStrategy.getAlgoParameterData(); // gets the intrinsic algo parameters from algo data
			String parameters = targetBrokerRoute.getParameterPipedString();
			if( ( parameters != null ) && !parameters.isEmpty() )
				data.loadFromPipedImport( parameters );
			
			this.currentAlgoView.loadFromStrategy();
		}
	}
	
	/**
	 * Strategy names are written as empty strings when isStrategySelected rejects the selection.
	 * The destination is null when nothing or "none" is selected. Parameter strings are written
	 * only when a view exists and the strategy has parameters; otherwise the route keeps whatever
	 * parameter strings it had.
	 */
	public void saveTo( TargetBrokerRoute targetBrokerRoute )
	{
		AlgoStrategy strategy = getSelectedAlgoStrategy();
		boolean hasStrategy = isStrategySelected( strategy );
		
		String strategyName;
		String strategyDisplayName;
		if( hasStrategy )
		{
			strategyName = strategy.getName();
			strategyDisplayName = strategy.getDisplayName();
		}
		else
		{
			strategyName = "";
			strategyDisplayName = "";
		}
		
		targetBrokerRoute.setStrategyName( strategyName );
		targetBrokerRoute.setStrategyDisplayName( strategyDisplayName );
		
		String destName = getSelectedDestinationName();
		if( destName != null )
		{
			// The strategy name is passed so that a mapped name resolves to the real destination
			// that offers this strategy, whose name and display string are then stored.
			OEFieldDestination destField = getOEFieldDestination( destName, strategyName );
			if( destField != null )
			{
				targetBrokerRoute.setDestinationName( destField.getDestination() );
				targetBrokerRoute.setDestinationDisplayName( destField.getDisplayString() );
			}
			else
			{
				targetBrokerRoute.setDestinationName( destName );
				targetBrokerRoute.setDestinationDisplayName( destName );
			}
		}
		else
		{
			targetBrokerRoute.setDestinationName( null );
			targetBrokerRoute.setDestinationDisplayName( null );
		}
		
		if( ( this.currentAlgoView != null ) && hasStrategy && strategy.hasAlgoParameters() )
		{
			// we have algo parameters selected, grab them and store in a piped string
			this.currentAlgoView.saveToStrategy();
			AlgoParameterData data = this.currentAlgoStrategy.getAlgoParameterData(); // gets the intrinsic algo parameters from algo data
			targetBrokerRoute.setParameterPipedString( data.getExamplePipedImportString() );
			targetBrokerRoute.setParameterDisplayString( this.currentAlgoStrategy.getParametersFieldString() );
		}
	}
	
	/**
	 * Returns false for null, for the none strategy, and for placeholder names. Names are
	 * lowercased and trimmed and have their spaces removed before comparison; for example, a
	 * display name of " * Select * " becomes "*select*" and is rejected.
	 */
	boolean isStrategySelected( AlgoStrategy strategy )
	{
		if( ( strategy == null ) || strategy.isNoneStrategy() )
			return false;
		
		String uniqueName = strategy.getName();
		if( uniqueName != null )
		{
			uniqueName = uniqueName.toLowerCase().trim();
			uniqueName = uniqueName.replace( " ", "" );
		}
		
		String displayName = strategy.getDisplayName();
		if( displayName != null )
		{
			displayName = displayName.toLowerCase().trim();
			displayName = displayName.replace( " ", "" );
		}
		
		boolean isNameSelect = "select".equals( uniqueName ) || "select".equalsIgnoreCase( displayName ) || "*select*".equals( uniqueName ) || "*select*".equalsIgnoreCase( displayName );
		boolean isNameNone = "none".equals( uniqueName ) || "none".equalsIgnoreCase( displayName ) || "*none*".equals( uniqueName ) || "*none*".equalsIgnoreCase( displayName );
		
		if( isNameSelect || isNameNone )
			return false;
		else
			return true;
	}
	
	//---------------------------------------------------------------------------------------
	//                                   ALGO STRATEGY
	//---------------------------------------------------------------------------------------
	
	private void updateAlgoStrategyView()
	{
		String destName = getSelectedDestinationName();
		String strategyName = this.strategyComboBox.getSelectedStrategyName();
		initAlgoStrategyView( destName, strategyName );
		
		// change the fonts on the algo wrapper panel
		View.changeFontStatic( this.algoWrapperPanel, LAFSettings.getThemeFont() );
		
		// fix the focus order in the algo wrapper panel
		java.util.List<Component> list = new ArrayList<Component>();
		gatherFocusableChildren( this.algoWrapperPanel, list );
		this.algoWrapperPanel.setFocusTraversalPolicy( new CompListFocusTraversalPolicy( list ) );
		this.algoWrapperPanel.setFocusTraversalPolicyProvider( true );
		
		// repack the dialog if necessary
		this.algoWrapperPanel.invalidate();
		this.invalidate();
		// The dialog is located from the destination combo.
		JDialog parentDialog = View.getParentDialog( this.destinationComboBox );
		if( parentDialog instanceof PackVertically )
		{
			( (PackVertically) parentDialog ).packVertically();
		}
		else
		{
			if( this.getParent() != null )
			{
				this.getParent().validate();
				this.getParent().repaint();
			}
			else
			{
				this.validate();
				this.repaint();
			}
		}
	}
	
	// gets all the focus traversable components under the given component
	@SuppressWarnings( "SameParameterValue" )
	private void gatherFocusableChildren( Component component, java.util.List<Component> list )
	{
		if( component == null )
			return;
		
		if( component instanceof JLabel )
			return;
		
		if( component instanceof JPanel )
		{
			Component[] components = ( (Container) component ).getComponents();
			for( int i = 0; i < components.length; i++ )
			{
				gatherFocusableChildren( components[ i ], list );
			}
		}
		else if( component instanceof JSpinner )
			list.add( component );
		else if( component.isFocusable() )
			list.add( component );
	}
	
	/**
	 * The algo destination is looked up from the raw names before normalization and is used only
	 * for custom destination settings. A destination whose display string is the none name is
	 * treated as no destination, and an empty or none strategy name becomes null. When the
	 * normalized pair matches the previous one, nothing is rebuilt and the values already entered
	 * stay. Otherwise the new strategy and view are built first, and the old ones are disposed
	 * afterwards.
	 */
	private void initAlgoStrategyView( String destName, String strategyName )
	{
		AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination( destName, this.symbolData, false );
		
		// get the destination field to build the parameters panel
		OEFieldDestination destinationField = getOEFieldDestination( destName, strategyName );
		if( destinationField != null )
		{
			// check if it's the abstract none destination, and if so, assume the null destination just like the normal oe does
			String destDisplayName = destinationField.getDisplayString();
			if( ( destDisplayName != null ) && destDisplayName.equalsIgnoreCase( AlgoStrategyNone.NONE_NAME ) )
				destinationField = null;
		}
		
		// check for the null strategy
		if( ( strategyName != null ) && ( ( strategyName.length() == 0 ) || strategyName.equalsIgnoreCase( AlgoStrategyNone.NONE_NAME ) ) )
			strategyName = null;
		
		// check our previous params to see if it has changed, if it hasn't then leave it there as-is
		String prevDestName = this.currentDestName;
		String prevStategyName = this.currentStrategyName;
		boolean isSameAsPrevious = Util.isEqual( prevDestName, destName ) && Util.isEqual( prevStategyName, strategyName );
		// Example: a route loaded with destination X and strategy Y; if the user switches to Z and
		// then back to X/Y, the view is rebuilt and, outside loading, the route's saved parameters
		// are reapplied instead of defaults.
		boolean isSameAsOriginal = Util.isEqual( this.targetBrokerRoute.getDestinationName(), destName ) && Util.isEqual( this.targetBrokerRoute.getStrategyName(), strategyName );
		
		if( !isSameAsPrevious )
		{
			this.currentDestName = destName;
			this.currentStrategyName = strategyName;
			AlgoStrategy prevStrategy = this.currentAlgoStrategy;
			AlgoStrategyView prevStrategyView = this.currentAlgoView;
			
			// remove the previous algo panel from the wrapper
			this.algoWrapperPanel.removeAll();
			// The old focus policy lists components that were just removed, so it is cleared;
			// updateAlgoStrategyView installs a new one.
			this.algoWrapperPanel.setFocusTraversalPolicy( null );
			this.algoWrapperPanel.setFocusTraversalPolicyProvider( false );
			
			if( ( destName != null ) && ( strategyName != null ) )
			{
				// get the strategy and make the view
				this.currentAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy( destinationField, strategyName );
				if( ( this.currentAlgoStrategy != null ) && this.currentAlgoStrategy.hasAlgoParameters() )
				{
					this.currentAlgoView = AlgoStrategyView.getAlgoStrategyView( this.currentAlgoStrategy );
					if( this.currentAlgoView != null )
					{
						Map<String, Object> customData = new HashMap<String, Object>();
						customData.put( "INCLUDE_LOGO_GRAPHIC", Boolean.FALSE );
						this.currentAlgoView.createAlgoPanel( AlgoStrategyView.ViewType.NEW_ORDER, null, this.symbolData, customData );
						
						if( this.currentAlgoView.hasAlgoParameters() )
						{
							JPanel algoViewPanel = this.currentAlgoView.getAlgoPanel();
							if( algoViewPanel != null )
							{
								// set the time button to be always on top first
								timeButtonToFront( algoViewPanel );
								this.algoWrapperPanel.add( algoViewPanel, this.cell.xy( 2, 2 ) );
							}
							else
								this.algoWrapperPanel.add( this.noParametersPanel, this.cell.xy( 2, 2 ) );
						}
						
						// check if this has a custom algo destination and has defaults to load, in which case
						// we want to load them here.
						loadCustomDestAlgoFields( algoDest );
						
						if( !this.isLoading.get() && isSameAsOriginal )
							loadParameterView( this.targetBrokerRoute );
					}
				}
				else
				{
					// the previous view is disposed below, so don't keep a reference to it
					this.currentAlgoView = null;
					this.algoWrapperPanel.add( this.noParametersPanel, this.cell.xy( 2, 2 ) );
				}
			}
			else
			{
				// don't have destination and strategy, clear it all out
				this.currentAlgoStrategy = null;
				this.currentAlgoView = null;
				this.algoWrapperPanel.add( this.noParametersPanel, this.cell.xy( 2, 2 ) );
			}
			
			// dispose it's resources
			if( prevStrategyView != null )
				prevStrategyView.dispose();
			
			if( prevStrategy != null )
				prevStrategy.dispose();
		}
	}
	
	/**
	 * Holds the AWT tree lock while walking the component tree, so child arrays are not changed
	 * during the walk. Each TimeButton found in nested JPanels is adjusted; children of other
	 * container types are not searched.
	 */
	private void timeButtonToFront( JPanel algoPanel )
	{
		synchronized( algoPanel.getTreeLock() )
		{
			timeButtonToFrontNested( algoPanel );
		}
	}
	
	private void timeButtonToFrontNested( JPanel panel )
	{
		Component[] comps = panel.getComponents();
		for( Component comp : comps )
		{
			if( comp instanceof TimeButton )
				( (TimeButton) comp ).setCalendarAlwaysOnTopAdjustParent();
			else if( comp instanceof JPanel )
				timeButtonToFrontNested( (JPanel) comp );
		}
	}
	
	//---------------------------------------------------------------------------------------
	//                                   DATA FILLING
	//---------------------------------------------------------------------------------------
	
	private void updateDestinationCombo( SymbolData sd )
	{
		boolean cycleDefaults = false; // attach / break support
		
		if( ( sd == null ) || sd.isFXTicketSymbol() )
		{
			this.destinationComboBox.setSelectedIndex( -1 );
			this.destinationComboBox.setSymbol( null );
			this.destinationComboBox.setEnabled( false );
		}
		else
		{
			OrderEntryDefaults defaults = OESettingsData.getDefaults();
			// The cycle preference counts as true when it is not set.
			cycleDefaults = defaults.getBooleanProperty( null, "preference.defaults.cycle", true );
			
			Object prevSelection = this.destinationComboBox.getSelectedItem();
			
			this.destinationComboBox.setEnabled( true );
			
			// setSymbol seems to keep the old selection on updates,
			// set the index to -1 to make sure a current selection change propagates
			this.destinationComboBox.setSelectedIndex( -1 );
			this.destinationComboBox.setSymbol( sd );
			
			// attach / break support
			if( this.destinationComboBox.getItemCount() > 0 )
			{
				if( cycleDefaults && this.isDestinationLayoutFieldUsed )
					this.destinationComboBox.selectDefault( sd, defaults );
				
				if( this.destinationComboBox.getSelectedIndex() == -1 )
					this.destinationComboBox.setSelectedItem( prevSelection );
				
				if( this.destinationComboBox.getSelectedIndex() == -1 )
					this.destinationComboBox.setSelectedIndex( 0 );
			}
		}
		
		updateStrategyList( cycleDefaults );
		updateAlgoStrategyView();
	}
	
	/**
	 * The list comes from the algo destination when one is found, otherwise it is looked up by
	 * destination name; with no destination name it is null. Selection order is the configured
	 * default (when cycling), then the previous strategy, then the first item. Instruction lists
	 * use the instruction default instead of the exdest default.
	 */
	private void updateStrategyList( boolean cycleDefaults )
	{
		if( ( this.symbolData == null ) || this.symbolData.isFXTicketSymbol() )
		{
			this.strategyComboBox.setAlgoStrategyList( null );
			this.strategyComboBox.setSelectedIndex( -1 );
			this.strategyComboBox.setEnabled( false );
		}
		else
		{
			AlgoStrategyList list = null;
			AlgoDestination algoDest = null;
			
			String destName = getSelectedDestinationName();
			if( destName != null && !destName.isEmpty() )
			{
				algoDest = AlgoStrategyUtil.getAlgoDestination( destName, this.symbolData, false );
				if( algoDest != null )
					list = AlgoStrategyUtil.getStrategyList( algoDest, this.symbolData, true );
				else
					list = AlgoStrategyUtil.getStrategyList( destName, this.symbolData, true, true );
			}
			
			// Captured before setAlgoStrategyList replaces the list, because that call changes the
			// current selection.
			AlgoStrategy prev = this.strategyComboBox.getSelectedStrategy();
			
			this.strategyComboBox.setEnabled( true );
			
			// set strategy list changes the current strategy selection
			// set the index to -1 to make sure a current selection change propagates
			this.strategyComboBox.setAlgoStrategyList( list );
			this.strategyComboBox.setSelectedIndex( -1 );
			
			// attach / break support
			if( this.strategyComboBox.getItemCount() > 0 )
			{
				if( cycleDefaults )
				{
					boolean isStrategy = true;
					if( ( list != null ) && list.isInstructionList() )
						isStrategy = false;
					
					String defaultStrategy = getOEDefaultStrategy( destName, isStrategy );
					this.strategyComboBox.setSelectedItem( defaultStrategy );
				}
				
				if( this.strategyComboBox.getSelectedIndex() == -1 )
					this.strategyComboBox.setSelectedItem( prev );
				
				if( this.strategyComboBox.getSelectedIndex() == -1 )
					this.strategyComboBox.setSelectedIndex( 0 );
			}
		}
	}
	
	/**
	 * Returns the default exdest, or the default instruction when isStrategy is false, only when
	 * this destination equals the symbol's default destination. For example, with default
	 * destination "A" and exdest "B" it returns "B" for "A" and null for any other destination or
	 * an empty setting. It requires a non-null symbolData, which updateStrategyList ensures.
	 */
	private String getOEDefaultStrategy( String destination, boolean isStrategy )
	{
		String selection = null;
		
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		String symbolString = this.symbolData.getSubscribedSymbolString();
		String prefDest = CustomDefaultsUtil.getStringProperty( this.symbolData, defaults, symbolString, "oe.default.destination" );
		
		if( Util.equals( destination, prefDest ) )
		{
			// load  ex dest or instruction
			String prefExDest;
			if( isStrategy )
				prefExDest = CustomDefaultsUtil.getStringProperty( this.symbolData, defaults, symbolString, "oe.default.exdest" );
			else
				prefExDest = CustomDefaultsUtil.getStringProperty( this.symbolData, defaults, symbolString, "oe.default.instruction" );
			
			if( Util.isNotEmpty( prefExDest ) )
				selection = prefExDest;
		}
		
		return selection;
	}
	
	//---------------------------------------------------------------------------------------
	//                                     UTILITIES
	//---------------------------------------------------------------------------------------
	
	private OEFieldDestination getOEFieldDestination( String destinationName, String strategyName )
	{
		OEFieldDestination destField = null;
		
		// find the destination
		if( ( destinationName != null ) && !destinationName.isEmpty() )
		{
			String destName = destinationName;
			destField = AlgoStrategyUtil.getDestination( destName, this.symbolData, false );
			if( destField == null ) // for real destination mapping
			{
				List<String> realDestinationNames = OEDestinationNameMap.getRealName( destinationName );
				if( realDestinationNames != null )
				{
					OEDestinations destinations = OEServerConnection.getDestinations();
					if( destinations != null )
					{
						for( String realName : realDestinationNames )
						{
							OEFieldDestination realField = AlgoStrategyUtil.getDestination( realName, this.symbolData, false );
							if( realField == null )
								continue;
							
							AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy( realField, strategyName );
							if( strategy != null )
							{
								destName = realName;
								destField = realField;
								break;
							}
						}
					}
				}
			}
		}
		
		return destField;
	}
	
	/**
	 * Combo items may be plain strings or OEFieldDestination objects, whose internal destination
	 * name rather than their display string is used. Any other item type, and "none" in any letter
	 * case, gives null, which callers treat as no destination.
	 */
	private String getSelectedDestinationName()
	{
		String name = null;
		
		Object destItem = this.destinationComboBox.getSelectedItem();
		if( destItem instanceof String )
			name = (String) destItem;
		else if( destItem instanceof OEFieldDestination )
			name = ( (OEFieldDestination) destItem ).getDestination();
		
		if( "none".equalsIgnoreCase( name ) )
			name = null;
		
		return name;
	}
	
	private AlgoStrategy getSelectedAlgoStrategy()
	{
		return this.strategyComboBox.getSelectedStrategy();
	}
	
	/**
	 * Only for custom algo destinations with a current view: saved settings are looked up by the
	 * custom destination name in the master user's settings collection, loaded into the strategy,
	 * prepared for the current symbol, and shown in the view. Nothing happens when there is no
	 * master user or no saved entry.
	 */
	private void loadCustomDestAlgoFields( AlgoDestination algoDest )
	{
		if( ( algoDest != null ) && algoDest.isCustomDestination() && ( this.currentAlgoView != null ) )
		{
			DataSource userData = UserData.getMasterUser();
			if( userData != null )
			{
				SettingsData settingsData = userData.getSettingsCollection( 26 ).get( algoDest.getCustomDestinationName() );
				if( settingsData == null )
					return;
				
				this.currentAlgoStrategy.loadFrom( settingsData );
				this.currentAlgoStrategy.prepareValuesForOrder( this.symbolData, false );
				this.currentAlgoView.loadFromStrategy();
			}
		}
	}
	
	//---------------------------------------------------------------------------------------
	//                                      INNER DATA
	//---------------------------------------------------------------------------------------
	
	public static class TargetBrokerRoute
	{
		private String destinationName = null;
		
		private String destinationDisplayName = null;
		
		private String strategyName = null;
		
		private String strategyDisplayName = null;
		
		private String parameterPipedString = null;
		
		private String parameterDisplayString = null;
		
		public String getDestinationName()
		{
			return destinationName;
		}
		
		public void setDestinationName( String destinationName )
		{
			this.destinationName = destinationName;
		}
		
		public String getDestinationDisplayName()
		{
			return destinationDisplayName;
		}
		
		public void setDestinationDisplayName( String destinationDisplayName )
		{
			this.destinationDisplayName = destinationDisplayName;
		}
		
		public String getStrategyName()
		{
			return strategyName;
		}
		
		public void setStrategyName( String strategyName )
		{
			this.strategyName = strategyName;
		}
		
		public String getStrategyDisplayName()
		{
			return strategyDisplayName;
		}
		
		public void setStrategyDisplayName( String strategyDisplayName )
		{
			this.strategyDisplayName = strategyDisplayName;
		}
		
		public String getParameterPipedString()
		{
			return parameterPipedString;
		}
		
		public void setParameterPipedString( String parameterPipedString )
		{
			this.parameterPipedString = parameterPipedString;
		}
		
		public String getParameterDisplayString()
		{
			return parameterDisplayString;
		}
		
		public void setParameterDisplayString( String parameterDisplayString )
		{
			this.parameterDisplayString = parameterDisplayString;
		}
	}
}
