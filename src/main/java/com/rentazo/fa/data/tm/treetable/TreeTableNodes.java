/*
 * Wraps an immutable list of tree table nodes together with an optional source object, and derives
 * node and calculator-provider streams from it. The filtered node streams keep nodes that have
 * targets, orders or synthetics, while the provider streams flatten each node's own streams, and
 * the combined streams concatenate them as targets, then synthetics, then orders. Instances come
 * only from the static factories, which return the shared empty instance for empty input that has
 * no source. Equality and the cached hash code both cover the source as well as the elements.
 */
package com.rentazo.fa.data.tm.treetable;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Immutable collection of TreeTableNodes.
 */
public class TreeTableNodes extends ForwardingList<TreeTableNode>
{

    /**
     * Returned by from and copyOf for empty input without a source; it equals any other empty,
     * sourceless instance.
     */
    private static final TreeTableNodes EMPTY = empty();

    final List<TreeTableNode> delegate;
    final Optional<Object> source;
    /**
     * Computed once in the constructor from source and elements; the element list is an
     * ImmutableList copy, so that part cannot change afterwards.
     */
    final int hashCode;

    private TreeTableNodes( Iterable<TreeTableNode> nodes, Optional<Object> source ){

        this.delegate = ImmutableList.copyOf( nodes );
        // The source is never null itself; an absent source is Optional.empty, which the Object
        // overload below produces from a null argument.
        this.source = Objects.requireNonNull( source );
        this.hashCode = calculateHashCode();
    }

    private TreeTableNodes( Iterable<TreeTableNode> nodes, Object source ){
        this( nodes, Optional.ofNullable( source ) );
    }

    private TreeTableNodes( Iterable<TreeTableNode> nodes ){
        this( nodes, Optional.empty() );
    }

    /** {@inheritDoc} */
    @Override
    protected List<TreeTableNode> delegate(){
        return this.delegate;
    }

    @Override
    public Stream<TreeTableNode> stream(){
        return delegate.stream();
    }

    public Stream<TreeTableNode> targetStream(){
        return stream().filter( TARGETS );
    }

    public Stream<TreeTableNode> orderStream(){
        return stream().filter( PENDINGS );
    }

    public Stream<TreeTableNode> syntheticStream(){
        return stream().filter( SYNTHETICS );
    }

    public Stream<TargetCalculatorProvider> targetCalculatorProviderStream(){
        return stream().flatMap( n -> n.targetStream() );
    }

    public Stream<OrderCalculatorProvider> orderCalculatorProviderStream(){
        return stream().flatMap( n -> n.orderStream() );
    }

    public Stream<OrderCalculatorProvider> syntheticCalculatorProviderStream(){
        return stream().flatMap( n -> n.syntheticStream() );
    }

    public boolean hasTargets(){
        return stream().anyMatch( n -> n.hasTargets() );
    }

    public boolean hasOrders(){
        return stream().anyMatch( n -> n.hasOrders() );
    }

    public boolean hasSynthetics(){
        return stream().anyMatch( n -> n.hasSynthetics() );
    }

    public Stream<? extends OrderCalculatorProvider> syntheticAndOrderCalculatorProviderStream(){
        // Synthetic providers come before order providers, so callers taking the first match see a
        // synthetic one first.
        return Stream.concat( syntheticCalculatorProviderStream(), orderCalculatorProviderStream() );
    }

    public Stream<AbstractCalculatorProvider> allCalculatorProviderStream(){
        return Stream.concat( targetCalculatorProviderStream(), syntheticAndOrderCalculatorProviderStream() );
    }

    public Optional<Object> getSource(){
        return this.source;
    }

    public Optional<TreeTableNode> first(){
        return this.stream().findFirst();
    }

    public boolean anyMatch( Predicate<TreeTableNode> predicate ){
        return this.stream().anyMatch( predicate );
    }

    private int calculateHashCode(){
        return Objects.hash( this.source, this.delegate );
    }

    public boolean isPendingCanChange(){

        return this.orderCalculatorProviderStream()
                .map( c -> c.getOrderMessage() )
                .anyMatch( PendingCalculators.IS_PENDING_ORDER_OPEN );
    }

    public boolean isPendingCanCancel(){

        // True when at least one pending order's message passes the can-cancel check; with no
        // orders the result is false and the synthetic check below is skipped.
        boolean isPendingCanChange = this.orderCalculatorProviderStream()
                .map( c -> c.getOrderMessage() )
                .anyMatch( PendingCalculators.IS_PENDING_ORDER_CAN_CANCEL );

        if( isPendingCanChange && hasSynthetics() ){
            // Replaces the earlier result, so with synthetics present cancelling is allowed only
            // if every synthetic message is a head under Multileg.MLS; one non-head synthetic
            // makes the whole result false.
            isPendingCanChange = syntheticCalculatorProviderStream()
                    .map( c -> c.getOrderMessage() )
                    .allMatch( m -> Multileg.isHead( Multileg.MLS, m ) );
        }

        return isPendingCanChange;
    }

    @Override
    public int hashCode(){
        return this.hashCode;
    }

    @Override
    public boolean equals( Object obj ){

        if( obj == null ){
            return false;
        }

        if( getClass() != obj.getClass() ){
            return false;
        }

        final TreeTableNodes other = (TreeTableNodes) obj;

        // Lists holding the same nodes but with different sources are unequal; elementsEqual
        // compares elements only.
        return Objects.equals( this.source, other.source )
                && Objects.equals( this.delegate, other.delegate );
    }

    /**
     * Returns true if this and <code>other</code> contain equal elements in the same order.
     */
    public boolean elementsEqual( Iterable<? extends TreeTableNode> other ){
        return Iterables.elementsEqual( this, other );
    }

    public static final Predicate<TreeTableNode> TARGETS = input -> input.hasTargets();
    public static final Predicate<TreeTableNode> PENDINGS = input -> input.hasOrders();
    public static final Predicate<TreeTableNode> SYNTHETICS = input -> input.hasSynthetics();

    public static Optional<TargetCalculatorProvider> firstTargetCalculatorProvider( final TreeTableNode node ){
        return node.getTargets().stream().findFirst();
    }

    public static Optional<OrderMessage> firstTargetOrderMessage( final TreeTableNode node ){
        return firstTargetCalculatorProvider( node ).map( c -> c.getOrderMessage() );
    }

    public static TreeTableNodes from( Iterable<? extends TreeTableNode> nodes, Object source ){

        // Empty input yields the shared sourceless instance, so any given source is not kept here;
        // emptyFrom keeps it.
        if( Iterables.isEmpty( nodes ) ){
            return EMPTY;
        }

        // Because source is typed Object, the Object constructor wraps it with
        // Optional.ofNullable, so a null source becomes Optional.empty, and an Optional argument
        // would be wrapped as a nested value.
        return new TreeTableNodes( ImmutableList.copyOf( nodes ), source );
    }

    public static TreeTableNodes copyOf( Iterable<TreeTableNode> nodes ){

        // if a TreeTableNodes input then re-use its source

        Optional<Object> source = Optional.empty();

        // Copying another TreeTableNodes keeps its source; any other iterable gets an empty
        // source.
        if( nodes instanceof TreeTableNodes ){
            source = ((TreeTableNodes) nodes).getSource();
        }

        // empty cases

        if( Iterables.isEmpty( nodes ) ){

            // An empty copy of a sourced instance stays sourced, so it is not equal to EMPTY.
            if( !source.isPresent() ){
                return EMPTY;
            }
            else {
                return emptyFrom( source );
            }
        }

        return new TreeTableNodes( ImmutableList.copyOf( nodes ), source );
    }

    public static TreeTableNodes of( TreeTableNode node ){
        // A null node fails here with NullPointerException instead of being stored.
        return new TreeTableNodes( ImmutableList.of( Objects.requireNonNull( node ) ) );
    }

    public static TreeTableNodes emptyFrom( Object source ){

        // An Optional argument is used as the source itself rather than being nested inside
        // another Optional, which would make it unequal to an instance built by copyOf with the
        // same source.
        if( source instanceof Optional ){
            return new TreeTableNodes( ImmutableList.of(), (Optional<Object>) source );
        }

        else {
            return new TreeTableNodes( ImmutableList.of(), source );
        }
    }

    /**
     * Builds a new instance on each call; all results are equal to EMPTY, which is built by this
     * same method.
     */
    public static TreeTableNodes empty(){
        return new TreeTableNodes( ImmutableList.of() );
    }
}
