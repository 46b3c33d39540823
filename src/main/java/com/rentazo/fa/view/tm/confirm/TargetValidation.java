/*
 * Classifies tree-table nodes for the order confirmation step with reusable predicates. Each
 * predicate reads a node's target (side, symbol, order message, shares) together with the values
 * the user has edited. The position predicates look up the current position and then compare it
 * with the edited share count, and they return false when no usable position exists. Some results
 * also depend on feature flags, the company brand or the destination. The static fields are
 * initialised in the order they are declared, and later predicates build on earlier ones.
 */
package com.rentazo.fa.view.tm.confirm;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.helpers.PositionAwareExchanges;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityHelper;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.util.OEUtil;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TargetValidation {
    static final TMField DESTINATION = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-42" );
    static final TMField    SIDE        = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-26" );

    /**
     * Returns a new list that holds only the nodes that IS_RESTRICTED accepts, in their original
     * order; an empty input gives an empty list.
     */
    static List<EditableTreeTableNode> filterRestrictedNodes( List<EditableTreeTableNode> nodes ) {
        return nodes.stream().filter( IS_RESTRICTED ).collect( Collectors.toList());
    }

    /**
     * Uses the edited side and destination. The company id is null when OE field 60 is absent or
     * no account matches its integer. All four values go to OEDataUtil.isRestricted.
     */
    public static Predicate<EditableTreeTableNode> IS_RESTRICTED = n -> {
        CalculatorValue sideValue = n.getEditedValueNonNull( SIDE );
        CalculatorValue destinationValue = n.getEditedValueNonNull( DESTINATION );
        CustomerFieldCompanyID companyId = n.getOEFieldLong( 60 ).map( f -> f.getInteger()).map( i -> OEServerConnectionImpl.getAccountCollection().findAccount( i )).filter( Objects::nonNull ).map( CustomerFieldCompanyID::new ).orElse( null );
        return OEDataUtil.isRestricted( sideValue.intValue(), n.firstSymbolData().orElse( null ), destinationValue.toString(), companyId );
    };

    //returns positionCheckFlag
    private static boolean isEnforcePosition(SymbolData symbolData) {
        // When position-aware exchanges are disabled, every symbol counts as enforced.
        return PositionAwareExchanges.isEnabled() ? PositionAwareExchanges.enforcePositionOnExchange(symbolData) : true;
    }

   public static Predicate<EditableTreeTableNode> IS_BUY           = node -> TradeType.BUY.test( node.getTarget().getSide()) || TradeType.BUY_MINUS.test( node.getTarget().getSide());
   public static Predicate<EditableTreeTableNode> IS_BUY_COVER     = node -> TradeType.BUY_COVER.test( node.getTarget().getSide());
   public static Predicate<EditableTreeTableNode> IS_SELL          = node -> TradeType.SELL.test( node.getTarget().getSide()) || TradeType.SELL_PLUS.test( node.getTarget().getSide());
   public static Predicate<EditableTreeTableNode> IS_SELL_SHORT    = node -> TradeType.SELL_SHORT.test( node.getTarget().getSide());
   /**
    * Passes only when the exchange enforces positions and the order message allows a position
    * check. Feature 49 or the SAC brand must also hold.
    */
   public static Predicate<EditableTreeTableNode> IS_VALIDATE_POSITION = node -> {
           boolean isAGFeatEnabled = UserData.isFeatureEnabled( 49 );
           boolean isEnforcePosition = isEnforcePosition( node.getTarget().getSymbolData());
           boolean isPositionCheck = OEUtil.isPositionCheckAllowed( node.getTarget().getOrderMessage());
           return isEnforcePosition && isPositionCheck && (isAGFeatEnabled || CompanyBrand.isSAC());
   };
    /**
     * Sell check. No position data, an error on the position, or a flat position all give false. A
     * short position passes only for an unrestricted short destination. A long position passes
     * unless the order exceeds it, in which case it also needs that destination.
     */
    public static Predicate<EditableTreeTableNode> IS_VALID_SELL_POSITION = node -> {
        TargetCalculatorProvider target = node.getTarget();
        OrderMessage orderMessage = target.getOrderMessage();
        SymbolData symbolData = target.getSymbolData();
        LongAD positionAD = OEConfirmPane.findPositionAD( symbolData, orderMessage );
        if(positionAD != null && positionAD.getError() == 0) {
            int position  = positionAD.getIntValue();
            if( position == 0 ) { return false; }
            if( position < 0 ) { return OEDestinations.isUnrestrictedShortDestination( node.getEditedDestination().orElse( "" ));}
            if( position > 0 ) {
                int baseShares = target.getShares();
                int leavesShares = target.getLeaves();
                int editedShares =  node.getEditedShares().orElse(0);
                //Consider any increase in order size
                long increaseShares = (editedShares - baseShares);
                long sharesToCompare = ((long) leavesShares + increaseShares );
                // With nothing left to fill, the SAC check uses the full edited size; for example,
                // leaves 0 and edited 150 give 150.
                long currentShares =  ( leavesShares == 0 ) ? editedShares : sharesToCompare ;

                // With 90 shares against a position of 80, the order exceeds the position by 10,
                // so the result depends on the destination.
                if (CompanyBrand.isSAC() && currentShares - position > 0){ return OEDestinations.isUnrestrictedShortDestination(node.getEditedDestination().orElse("")); }
                if( sharesToCompare - position > 0 ) { return OEDestinations.isUnrestrictedShortDestination( node.getEditedDestination().orElse( "" ));}
            }
            return true;
        }
        return false;
    };
    /**
     * Short-sell check. A long position is compared with the edited shares, and flag 76 reverses
     * the comparison. For example, a position of 100 and 50 edited shares pass without the flag
     * and fail with it. A short position always passes.
     */
    public static Predicate<EditableTreeTableNode> IS_VALID_SHORT_POSITION = node -> {
        TargetCalculatorProvider target = node.getTarget();
        OrderMessage orderMessage = target.getOrderMessage();
        SymbolData symbolData = target.getSymbolData();
        LongAD positionAD = OEConfirmPane.findPositionAD( symbolData, orderMessage );
        if(positionAD != null && positionAD.getError() == 0) {
            int position  = positionAD.getIntValue();
            if( position == 0 ) { return false; }
            if ( position > 0 ) {
                int editedShares = node.getEditedShares().orElse(0);
                boolean isAggReverseFlat = UserData.isFeatureEnabled( 76 );
                return isAggReverseFlat ? position < editedShares : position > editedShares;
            }
            return true;
        }
        return false;
    };

    /**
     * Buy check. A short position other than -1 returns false whichever way the edited shares
     * compare. A long position or -1 passes, and a missing position, an error or a flat position
     * gives false.
     */
    public static Predicate<EditableTreeTableNode> IS_VALID_BUY_POSITION = node -> {
        TargetCalculatorProvider target = node.getTarget();
        OrderMessage orderMessage = target.getOrderMessage();
        SymbolData symbolData = target.getSymbolData();
        LongAD positionAD = OEConfirmPane.findPositionAD( symbolData, orderMessage );
        if(positionAD != null && positionAD.getError() == 0) {
            int position  = positionAD.getIntValue();
            if( position == 0 ) { return false; }
            if( position < 0 && position != -1 ) {
                int editedShares =  node.getEditedShares().orElse(0);
                if( editedShares - Math.abs( position ) <= 0 && position != -1){ return false; }
                if( editedShares - Math.abs( position ) > 0 && position != -1){ return false; }
            }
            return true;
        }
        return false;
    };

    /**
     * Cover check. Long 100 with 50 edited shares passes because 50 - 100 < 0. Short -100 passes
     * with 150 edited shares and fails with 80. A position of -1 passes.
     */
    public static Predicate<EditableTreeTableNode> IS_VALID_COVER_POSITION = node -> {
        TargetCalculatorProvider target = node.getTarget();
        OrderMessage orderMessage = target.getOrderMessage();
        SymbolData symbolData = target.getSymbolData();
        LongAD positionAD = OEConfirmPane.findPositionAD( symbolData, orderMessage );
        if(positionAD != null && positionAD.getError() == 0) {
            int position  = positionAD.getIntValue();
            if ( position == 0 ) { return false; }
            int editedShares =  node.getEditedShares().orElse(0);
            if( position > 0){ return editedShares - Math.abs( position ) < 0; }
            if( position < 0 && position != -1 ) { return editedShares - Math.abs( position ) > 0; }
            return true;
        }
        return false;
    };

    public static Predicate<EditableTreeTableNode> IS_VALIDATE_LONG_QUANTITY_THRESHOLD = node -> {
        // Applies only to buy-side orders, and only while the long-quantity feature is on.
        return AGLongQuantityHelper.isFeatureEnabled() &&
               TradeType.isBuy( node.getTarget().getSide());
    };

    public static Predicate<EditableTreeTableNode> IS_HARD_TO_BORROW = node -> {
        if( !TradeType.isSell( node.getTarget().getSide() )){ return false; }                   //Should be a sell to be Hard to Borrow
        TargetCalculatorProvider target = node.getTarget();
        // An edited share count that is absent is treated as 0 shares.
        return HardToBorrowHelper.isHardToBorrow( target.getOrderMessage(), target.getSymbolData(), node.getEditedShares().orElse( 0 ));
    };

    public static Predicate<EditableTreeTableNode> IS_MY_TARGET = node -> TargetUtil.isMyTarget( node.getTarget().getOrderMessage());
    /**
     * Must stay below IS_MY_TARGET: negate() runs during static initialisation, and a field
     * declared earlier would still be null at that point.
     */
    public static Predicate<EditableTreeTableNode> IS_NOT_MY_TARGET = IS_MY_TARGET.negate();
}
