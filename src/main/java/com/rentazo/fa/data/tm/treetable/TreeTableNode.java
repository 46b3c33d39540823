package com.rentazo.fa.data.tm.treetable;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.CustomStrategyHandler;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.misc.ExpireUtil;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Tree table node. Besides the node accessors, it has static helpers that check a node's price
 * code, broker strategy, order expire and display size against a destination. When a value does
 * not fit, they clear it and may post a "ServerMessage" status event.
 */
public interface TreeTableNode extends Composite
{

    /**
     * Read from the "removeNoneStrategy" system property.
     */
    boolean IS_REMOVE_NONE_STRATEGY = Boolean.getBoolean( "removeNoneStrategy" ); 

    /** Resource handler strings */
    final static ResourceHandler STRINGS = Resource.getResource( TradeManagerLangBundle.class );

    /** Word for "None", used for testing the Destination value */
    final static String NONE = STRINGS.getString( "CB_Destination_None" );

    /** The NONE word wrapped in dashes */
    final static String DASH_NONE = "-" + NONE + "-";


    /**
     * These field handles are resolved once, when the interface is initialised. The static helpers
     * below read and write node values only through them, except isValidStrategyForNode, which
     * looks up the destination key again.
     */
    final static TMField BROKER_STRATEGY_FID = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-106" );
    final static TMField DEST_FID = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-42" );
    final static TMField USER_DEST_FID = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-888" );
    final static TMField PRICE_CODE_FID = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-65464" );
    final static TMField SYMBOL_FID = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-65440" );
    final static TMField ACCOUNT_FID = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-24" );
    final static TMField TARGET_ID_FID = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-36903" );
    final static TMField ORDER_EXPIRE_FID = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-61767" );
    final static TMField DISPLAY_SIZE_FID = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-105" );

    public boolean hasChildren();
    public List<? extends TreeTableNode> getChildNodes();
    @Override
    public boolean isSummary();
    @Override
    public boolean isEditable();

    int getDepth();

    /** @return the node's order field of that id, when it has one */
    Optional<OEFieldLong> getOEFieldLong( int fieldId );

    /**
     * Returns true if this tree table node is locked, otherwise it is free to be changed by calculators.
     * 
     * @param fid the field ID to test for locked state
     * @return true if the field is locked in some way
     */
    public boolean isLocked( TMField fid );

    public void setLocked( TMField fid );

    public void setUnlocked( TMField fid );

    /**
     * Tests the value for the key to see whether there is an <i>edited</i> or <i>calculated</i> value present.
     * 
     * @param fid the key of the associated value to test.
     * @return true if this has an edited or calculated value for the key
     */
    public boolean hasEditedOrCalculatedValue( TMField fid );

    /**
     *
     * @param fid
     * @return <code>true</code> if there is a calcullated value available for the input key, <code>false</code> otherwise.
     */
    public boolean hasCalculatedValue( TMField fid );

    /**
     *
     * @param fid
     * @return an existing calculated or edited value available for the input key
     */
    public CalculatorValue getOrCalculateValue( TMField fid );

    /**
     *
     * @param fid
     * @return A <code>boolean</code> indicating if there is an <i>edited</i> value available for the input field.
     */
    public boolean hasEditedValue( TMField fid );

    /**
     * Sets the value edited by the user for a field.
     * 
     * @param value a non-null value object
     */
    public void setEditedValue( CalculatorValue value );

    /**
     *
     * @param fid
     * @return The edited value assigned for the field
     */
    public CalculatorValue getEditedValue( TMField fid );

    /**
     *
     * @return The user edited fields for this tree table node.
     */
    public Set<TMField> getUserEditedFields();

    /**
     * @return the side of the target
     */
    public Integer getSide();

    public abstract TreeTableRow getTreeTableRow();

    /**
     * Looks for the OEField identified by field ID and returns it.
     *
     * @param fieldId is the field ID to look for.
     * @return the OEField requested
     */
    public OEField findOEField( int fieldId );

    /**
     * Looks for the OEField identified by field ID within the given domain.
     *
     * @param fieldId is the field ID to look for
     * @param domain is the {@link ProviderDomain} used to look for the field
     */
    public OEField findOEField( int fieldId, ProviderDomain domain );

    /**
     *
     * @param pluginDescription
     */
    public void setPluginDescription( NeoPluginDescription pluginDescription );

    /**
     *
     * @return The {@link NeoPluginDescription} this object represents, as an <code>Optional</code>
     */
    public Optional<NeoPluginDescription> getPluginDescription();

    /**
     * Gets the strategy parameter {@link OrderMessage}, as an {@link Optional}.
     * 
     * @return The Optional strategy parameter {@link OrderMessage}
     */
    public Optional<OrderMessage> getStrategyParameters();
    /**
     * clearInvalidBrokerStrategy passes null here, so implementations must accept null to mean "no
     * parameters".
     */
    public void setStrategyParameters( OrderMessage strategyParameters );

    /**
     * @return a collection of the <code>SymbolData</code> for this node or delegate nodes
     */
    default Collection<SymbolData> allSymbolData(){
        // ImmutableList rejects null elements, so a null getSymbolData() from any streamed element
        // makes this throw NullPointerException. The returned collection cannot be modified.
        return stream()
                .map( c -> c.getSymbolData() )
                .collect( ImmutableList.toImmutableList() );
    }

    default RowKey getRowKey(){
        return getTreeTableRow().getRowKey();
    }

    /**
     * Returns true if this the strategy/destination combination found in this
     * node are valid for its underlying SymbolGroup.
     *
     * @param strategyString The strategy
     * @return True if the destination/strategy combination from this node are
     *         valid.
     * @see #isValidStrategy(java.lang.String, java.lang.String)
     */
    default public boolean isValidStrategy( String strategyString ){

        // A null destination makes isValidStrategyForNode use the node's edited destination
        // instead.
        return isValidStrategyForNode( this, strategyString, null );
    }

    /**
     * Returns true if this the strategy/destination combination are valid for
     * its underlying SymbolGroup.
     *
     * @param strategyString The strategy
     * @param destString The destination
     * @return True if the destination/strategy combination from this node are
     *         valid.
     * @see #isValidStrategy(java.lang.String)
     */
    default public boolean isValidStrategy( String strategyString, String destString ){
        return isValidStrategyForNode( this, strategyString, destString );
    }

    /**
     *
     * @return True if this node is considered to be part of the alternate row
     *         index, false otherwise
     */
    default boolean isAltRow(){

        // Summary rows are never alternate rows, whatever their depth.
        if( isSummary() ){
            return false;
        }

        // Only nodes at depth 1 or deeper count as alternate rows.
        return getDepth() > 0;
    }

    /**
     * Checks if the current price code is a valid price code for the passed in
     * destination. If not, the value is cleared and a status message is
     * sent.
     *
     * @param destStr The destination to check validity against the node
     * @param tmTreeTableNode
     */
    public static void clearInvalidPriceCode( String destStr, TreeTableNode tmTreeTableNode ){

        // A valid code is left as it is and no message is posted.
        if( isPriceCodeValidForDestination( destStr, tmTreeTableNode ) ){
            return;
        }

        // The message is posted before clearing because it reads the price code from the node.
        // Clearing first would report the empty value.
        sendPriceCodeVsDestStatusMsg( destStr, tmTreeTableNode );

        final CalculatorValue newValue = CalculatorValues.valueOf( PRICE_CODE_FID, "" );
        tmTreeTableNode.setEditedValue( newValue );
    }

    /**
     * Checks if the current price code is a valid price code for the passed in
     * destination.
     *
     * @param destStr Exchange or destination symbol, according to context
     * @param tmTreeTableNode
     * @return true if the price code is compatible with the destination,
     *         otherwise false.
     */
    public static boolean isPriceCodeValidForDestination( String destStr, TreeTableNode tmTreeTableNode ){

        // Null and surrounding blanks are normalised, so null behaves like "" and " X " like "X".
        destStr = Strings.nullToEmpty( destStr ).trim();

        // With no destination (blank, the None word in any case, or exactly the dashed None),
        // every price code is invalid, even an empty one. This check comes before the empty-code
        // check below.
        if( destStr.isEmpty() || destStr.equalsIgnoreCase( NONE ) || destStr.contentEquals( DASH_NONE ) ){
            return false;
        }
        // These two destinations accept any price code without a lookup.
        if( destStr.equals( AGModel.ALGO_GENETICS_DEST_NAME ) || destStr.equals( AGModel.FLEX_DEST_NAME ) ){
            return true;
        }

        boolean isValid = false;

        final CalculatorValue priceCode = tmTreeTableNode.getOrCalculateValue( PRICE_CODE_FID );
        final String priceCodeStr = priceCode.getDisplayString();
        // An empty price code passes for any destination that got past the checks above.
        if( priceCodeStr.isEmpty() ){
            return true;
        }

        final OEDestinations destinations = OEServerConnection.getDestinations();

        // First look to see if this string is an OEFieldDestination
        OEFieldDestination destination = destinations.findDestination( destStr );

        // A custom destination is checked against its parent destination's flags.
        if( destination == null ){
            // Now try looking for a custom destination then lookup again
            final CustomDestination customDest = CustomDestinationUtils.findCustomDestination( destStr );
            if( null != customDest ){
                destination = customDest.getParentDest();
            }
        }
        // Destinations that neither lookup finds accept any price code.
        if( destination == null ){
            return true;
        }

        // Codes are matched by prefix or substring, and the first matching branch wins. For
        // example, a code starting with "MKT" that also contains "LMT" is judged only by the MKT
        // flag. MOO needs the MKT flag plus its own flag, and LOC is checked through allows2
        // rather than allows.
        if( priceCodeStr.startsWith( "MKT" ) && destination.allows( 8 ) ){
            isValid = true;
        }
        else if( priceCodeStr.indexOf( "LMT" ) >= 0 && destination.allows( 16 ) ){
            isValid = true;
        }
        else if( "MOC".equals( priceCodeStr ) && destination.allows( 1048576 ) ){
            isValid = true;
        }
        else if( "MOO".equals( priceCodeStr ) && destination.allows( 8 ) && destination.allows( 131072 ) ){
            isValid = true;
        }
        else if( priceCodeStr.startsWith( "LOC" ) && destination.allows2( 67108864 ) ){
            isValid = true;
        }
        else if( PriceCodes.TGT_PX_STR.equalsIgnoreCase( priceCodeStr ) ){
            // For the target-price code, the result depends on the single active target's own
            // price.
            isValid = isPriceCodeTgtPxValidForDestination( tmTreeTableNode, destination );
        }

        // Any other code, or a listed code whose flag is missing, is invalid.
        return isValid;
    }

    /**
     * Performs the validation aspect of TargetPrice PriceCode with a target and
     * destination
     * <p/>
     *
     * @param tmTreeTableNode the treeTableNode (families and targets)
     * @param destination the OE Destination
     * @return a <code>boolean</code>; or true if price code check passes; false otherwise.
     */
    public static boolean isPriceCodeTgtPxValidForDestination( TreeTableNode tmTreeTableNode, OEFieldDestination destination ){

        // Starts out valid. Every missing input below returns true rather than rejecting the code.
        boolean isValid = true;

        if( (null == tmTreeTableNode) || (null == destination) ){
            return isValid;
        }

        final List<TargetCalculatorProvider> activeTargets = tmTreeTableNode.getActiveTargets();

        // Only a node with exactly one active target is checked; zero or several targets pass.
        if( (activeTargets == null) || (activeTargets.size() != 1) ){
            return isValid;
        }

        final OrderMessage target = activeTargets.get( 0 ).getOrderMessage();
        final SymbolData sd = activeTargets.get( 0 ).getSymbolData();

        if( (null == target) || (null == sd) ){
            return isValid;
        }

        // Get the target price from the target order
        final OEFieldDouble dField = target.getPrice( 61 );

        // A target without this price field passes.
        if( null == dField ){
            return isValid;
        }

        final double targetPrice = dField.getDouble();
        // A price within 1e-10 of zero counts as zero. For example, 1e-12 counts as zero, but 0.01
        // does not.
        final boolean isPriceZero = (targetPrice >= -1e-10) && targetPrice <= 1e-10;

        // A zero price on a futures-related, spread or multi-leg symbol passes without any flag
        // check.
        if( isPriceZero && (SymbolDataUtil.isFuturesRelated( sd ) || SymbolDataUtil.isSpreadOrMultiLegType( sd )) ){
            return isValid;
        }

        // 0 = market, 1 = limit
        int targetOrderType = 1;
        // A zero price is checked with the same flag as MKT codes above. A non-zero price is
        // checked with the same flag as LMT codes.
        if( isPriceZero ){
            targetOrderType = 0;
        }

        // Set validity based on target order type and destination
        if( targetOrderType == 0 ){
            if( !destination.allows( 8 ) ){
                isValid = false;
            }
        }
        else if( targetOrderType == 1 ){
            if( !destination.allows( 16 ) ){
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     *
     * @param destinationName
     * @param tmTreeTableNode
     */
    public static void clearInvalidBrokerStrategy( String destinationName, TreeTableNode tmTreeTableNode ){

        // A blank or null destination leaves the strategy, its parameters and the user destination
        // untouched.
        destinationName = Strings.nullToEmpty( destinationName ).trim();
        if( destinationName.isEmpty() ){
            return;
        }

        // The node's current destination, compared below with the incoming name.
        final CalculatorValue destValue = tmTreeTableNode.getOrCalculateValue( DEST_FID );
        destinationName = Strings.nullToEmpty( destinationName ).trim();

        // Custom destination strategy first, then broker strategies, then the algo strategy list
        CalculatorValue newValue = CalculatorValues.nullValue( BROKER_STRATEGY_FID );
        // The user destination is cleared at the end on every path past the blank check.
        final CalculatorValue emptyUserDestValue = CalculatorValues.nullValue( USER_DEST_FID );
        // EMPTY_SYMBOL is used when the node has no symbol data, so the lookups never get null.
        final SymbolData symbolData = tmTreeTableNode.firstSymbolData().orElse( SymbolGroup.EMPTY_SYMBOL );
        final AlgoDestination algoDestination = AlgoStrategyUtil.getAlgoDestination( destinationName, symbolData, false );
        // A custom destination takes precedence and supplies its own strategy display name.
        if( algoDestination != null && algoDestination.isCustomDestination() ){
            final String customStrat = algoDestination.getCustomDestination().getStrategyDisplayName();
            newValue = CalculatorValues.valueOf( BROKER_STRATEGY_FID, customStrat );
        }
        else {
            // If the "removeNoneStrategy" property is unset and the name equals the current
            // destination, the first broker strategy is used without validation. Otherwise the
            // algo strategy list is consulted.
            if( !IS_REMOVE_NONE_STRATEGY && destinationName.equals( destValue.getDisplayString() ) ){
                List<String> strategies = Destinations.getBrokerStrategys( destinationName, tmTreeTableNode.firstSymbolData().orElse( SymbolGroup.EMPTY_SYMBOL ) );
                // A null or empty list leaves the strategy as a null value.
                if( strategies != null && !strategies.isEmpty() ){
                    newValue = CalculatorValues.valueOf( BROKER_STRATEGY_FID, strategies.get( 0 ) );
                }
            }
            else {
                final AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList( destinationName, tmTreeTableNode.firstSymbolData().orElse( SymbolGroup.EMPTY_SYMBOL ), true, false );
                // Only a real strategy list yields a default; otherwise the strategy stays null.
                if( strategyList != null && strategyList.isStrategyList() ){

                    //First look for a default strategy.
                    String defaultStrategy = OEDestinations.getDefaultExDestination( destinationName, strategyList.getNameList() );

                    //If not, then use the first strategy on the list, if any.
                    if( defaultStrategy == null ){
                        // The size is tested on the name list, but the fallback is taken from the
                        // display-name list.
                        if( strategyList.getNameList().size() > 0 ){
                            defaultStrategy = strategyList.getDisplayNameList().get( 0 );
                        }
                    }

                    //first check if the strategy OK.
                    if( defaultStrategy != null && tmTreeTableNode.isValidStrategy( defaultStrategy, destinationName ) ){
                        // A candidate that fails isValidStrategy is dropped, and the strategy is
                        // cleared.
                        newValue = CalculatorValues.valueOf( BROKER_STRATEGY_FID, defaultStrategy );
                    }
                }
            }
        }
        // Parameters are cleared on every path past the blank check, even when the chosen strategy
        // is unchanged.
        tmTreeTableNode.setStrategyParameters( null );

        // newValue may still be the null value, which clears the strategy.
        tmTreeTableNode.setEditedValue( newValue );

        //clear the user destination too
        tmTreeTableNode.setEditedValue( emptyUserDestValue );
    }

    /**
     *
     * @param destinationName
     * @param tmTreeTableNode
     */
    public static void clearInvalidOrderExpire( String destinationName, TreeTableNode tmTreeTableNode ){

        // Only an exact empty string returns early. The name is not trimmed here, unlike in the
        // other clear methods.
        if( destinationName.equals( "" ) ){
            return;
        }

        // A status message is posted only when ExpireUtil reports that it changed the node.
        final boolean isChanged = ExpireUtil.clearOrderExpireIfNecessary( tmTreeTableNode, destinationName );
        if( isChanged ){
            sendOrderExpireVsDestStatusMsg( destinationName, tmTreeTableNode );
        }
    }

    /**
     * Checks if the current display size is a valid display size for the passed in
     * destination. If not, the value is nulled out and a status message is
     * sent.
     *
     * @param destStr The destination to check validity against the node
     * @param tmTreeTableNode
     */
    public static void clearInvalidDisplaySize( String destStr, TreeTableNode tmTreeTableNode ){

        destStr = Strings.nullToEmpty( destStr ).trim();
        if( destStr.isEmpty() ){
            return;
        }
        if( isDisplaySizeAllowedForDestination( destStr ) ){
            return;
        }

        //offending display size
        tmTreeTableNode.setEditedValue( CalculatorValues.nullValue( DISPLAY_SIZE_FID ) );
        // This message does not include the display size, so clearing before posting does not
        // change its text.
        sendDisplaySizeVsDestStatusMsg( destStr, tmTreeTableNode );
    }

    /**
     * Checks if display size is allowed for the passed in destination.
     *
     * @param destinationName The destination to check
     */
    public static boolean isDisplaySizeAllowedForDestination( String destinationName ){

        // Destinations that findDestination does not know allow a display size. Custom
        // destinations are not resolved to a parent here.
        boolean allowed = true; //default....

        final OEDestinations destinations = OEServerConnection.getDestinations();

        // First look to see if this string is an OEFieldDestination

        final OEFieldDestination destination = destinations.findDestination( destinationName );

        if( destination != null ){
            allowed = destination.allows( 1024 );
        }

        return allowed;
    }

    /**
     * Sends status message about invalid price code.
     *
     * @param destinationName The destination that is invalid.
     * @param tmTreeTableNode
     */
    public static void sendPriceCodeVsDestStatusMsg( String destinationName, TreeTableNode tmTreeTableNode ){

        // Values are read from the node when the message is built, so callers must post before
        // clearing the field being reported.
        final String priceCodeStr = tmTreeTableNode.getOrCalculateValue( PRICE_CODE_FID ).getDisplayString();
        final String symbolStr = tmTreeTableNode.getOrCalculateValue( SYMBOL_FID ).getDisplayString();
        final String accountStr = tmTreeTableNode.getOrCalculateValue( ACCOUNT_FID ).getDisplayString();
        final String targetIDStr = tmTreeTableNode.getOrCalculateValue( TARGET_ID_FID ).getDisplayString();

        // All three status messages use the same numeric arguments and the "ServerMessage" event
        // name.
        final ServerMessageEvent e = new ServerMessageEvent( tmTreeTableNode, 8, 0, 20,
                "Order Type/Price \"" + priceCodeStr + "\" invalid for Destination \"" + destinationName + "\". Select a new Order Type/Price. Symbol: \"" + symbolStr + "\" Account: \"" + accountStr + "\" Target ID: \"" + targetIDStr + "\"" );
        EventRegistry.postEvent( "ServerMessage", e );
    }

    /**
     * Sends status message about invalid order expire.
     *
     * @param destinationName The destination that is invalid.
     * @param tmTreeTableNode
     */
    public static void sendOrderExpireVsDestStatusMsg( String destinationName, TreeTableNode tmTreeTableNode ){

        // A null node posts nothing and throws nothing.
        if( tmTreeTableNode == null ){
            return;
        }
        final String ordExpireStr = tmTreeTableNode.getOrCalculateValue( ORDER_EXPIRE_FID ).getDisplayString();
        final String symbolStr = tmTreeTableNode.getOrCalculateValue( SYMBOL_FID ).getDisplayString();
        final String accountStr = tmTreeTableNode.getOrCalculateValue( ACCOUNT_FID ).getDisplayString();
        final String targetIDStr = tmTreeTableNode.getOrCalculateValue( TARGET_ID_FID ).getDisplayString();

        final ServerMessageEvent e = new ServerMessageEvent( tmTreeTableNode, 8, 0, 20,
                "Order Expire \"" + ordExpireStr + "\" invalid for Destination \"" + destinationName + "\". Select a new Order Expire. Symbol: \"" + symbolStr + "\" Account: \"" + accountStr + "\" Target ID: \"" + targetIDStr + "\"" );
        EventRegistry.postEvent( "ServerMessage", e );
    }

    /**
     * Sends status message about invalid display size
     *
     * @param destinationName The destination that is invalid
     * @param tmTreeTableNode
     */
    public static void sendDisplaySizeVsDestStatusMsg( String destinationName, TreeTableNode tmTreeTableNode ){

        if( tmTreeTableNode == null ){
            return;
        }
        final String symbolStr = tmTreeTableNode.getOrCalculateValue( SYMBOL_FID ).getDisplayString();
        final String accountStr = tmTreeTableNode.getOrCalculateValue( ACCOUNT_FID ).getDisplayString();
        final String targetIDStr = tmTreeTableNode.getOrCalculateValue( TARGET_ID_FID ).getDisplayString();

        final ServerMessageEvent e = new ServerMessageEvent( tmTreeTableNode, 8, 0, 20,
                "Display Size is not\"\" supported for Destination \"" + destinationName + "\". Symbol: \"" + symbolStr + "\" Account: \"" + accountStr + "\" Target ID: \"" + targetIDStr + "\"" );
        EventRegistry.postEvent( "ServerMessage", e );
    }

    /**
     * Returns true if this the strategy/destination combination found in
     * treeTableNode are valid for its underlying SymbolGroup.
     *
     * @param treeTableNode The {@code TreeTableNode} to test
     * @param strategyString The strategy
     * @param destString or null if you want to test the current destination
     * @return True if the destination/strategy combination from this node are
     *         valid.
     */
    public static boolean isValidStrategyForNode( final TreeTableNode treeTableNode, final String strategyString, String destString ){

        // A null node or a null or empty strategy is never valid.
        if( treeTableNode == null ){
            return false;
        }

        if( Strings.nullToEmpty( strategyString ).isEmpty() ){
            return false;
        }

        // derive the dest if not accepted as input
        if( destString == null ){
            // Same key as DEST_FID. Only an edited destination counts here, so a node whose
            // destination is only calculated gets false.
            final CalculatorValue destination = treeTableNode.getEditedValue( TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-42" ) );
            if( destination == null ){
                return false;
            }

            // A missing display string becomes "", which the next check rejects.
            destString = Strings.nullToEmpty( destination.getDisplayString() );
        }

        // another check ...
        if( destString == null || destString.isEmpty() ){
            return false;
        }

        // get the symbol data
        final SymbolData symbolData = treeTableNode.firstSymbolData().orElse( SymbolGroup.EMPTY_SYMBOL );
        // This is an identity comparison, so a node without symbol data can never validate a
        // strategy.
        if( symbolData == SymbolGroup.EMPTY_SYMBOL ){
            return false;
        }

        // check for an algo-alternative
        final int exchange = symbolData.getExchangeInt();
        // The given destination is mapped to a real name for the symbol's exchange before any
        // strategy lookup.
        final String realDestinationName = OEServerConnection.getRealDestinationName( destString, exchange );
        AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy( realDestinationName, strategyString );
        if( strategy == null ){
            // The None word in any case becomes an AlgoStrategyNone when the destination has no
            // strategy by that name. It must still pass the checks below.
            if( strategyString.equalsIgnoreCase( NONE ) ){
                strategy = new AlgoStrategyNone();
            }
            else { //get the strategies
                final AlgoStrategyList instructionList = AlgoStrategyUtil.getInstructionList( realDestinationName, symbolData, false );
                strategy = instructionList.getAlgoStrategy( strategyString, false );
            }
        }

        // could not get a strategy
        if( strategy == null ){
            return false;
        }

        // strategy does not support symbol
        if( !strategy.supports( symbolData ) ){
            return false;
        }

        // not allowed to be handled by a custom UI
        if( CustomStrategyHandler.isCustomHandlingStrategy( strategy ) ){
            return false;
        }

        // if we make it here ... everything passed!
        return true;
    }
}
