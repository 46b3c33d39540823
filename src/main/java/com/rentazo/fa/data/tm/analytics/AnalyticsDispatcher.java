/*
 * An Akka actor that passes analytics field values from a bridge actor to the listener actors that
 * show them. After account completion or OE logon it asks a definitions actor for field
 * definitions, and retries on a 30 second timer until a non-empty set arrives; each new definition
 * becomes a TMField keyed by its analytics id. Listeners send column formats, which are turned
 * into field ids and kept both per listener and as a field-to-listener index; the union of all
 * listeners' ids goes to the bridge. Accounts sent by several actors are merged before going to
 * the bridge, and incoming values are forwarded only when they differ from the last value sent for
 * the same order and field.
 */
package com.rentazo.fa.data.tm.analytics;

import akka.actor.AbstractActorWithTimers;
import akka.actor.ActorRef;
import akka.actor.TypedActor;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ForwardingSet;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.analytics.AnalyticsListener;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.account.AccountService;
import com.rentazo.fa.data.tm.account.Accounts;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.AnalyticsTMField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.ListenerColumnFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import scala.concurrent.duration.FiniteDuration;

public class AnalyticsDispatcher extends AbstractActorWithTimers
{
    public static final String DEBUG_TAG = "##ANALYTICS##";
    /**
     * One timer key is shared by every definitions request, so at most one timeout is pending at a
     * time.
     */
    private static final String DEFINITIONS_TIMEOUT_KEY = "field_definitions_timeout_key";
    private static final FiniteDuration DEFINITIONS_TIMEOUT_DURATION = FiniteDuration.create(30, TimeUnit.SECONDS);
    private final AnalyticsListener analyticsBridge;
    /**
     * Last value forwarded, with order id as the row and analytics field id as the column; used to
     * drop repeated values.
     */
    private final HashBasedTable<String, Integer, Object> deltas = HashBasedTable.create();
    /**
     * One route per listener actor; the union sent to the bridge is rebuilt from these values.
     */
    private final Map<ActorRef, FieldRoute> fieldRoutes = Maps.newHashMap();
    /**
     * Analytics field id to TMField, filled only from received definitions; the inverse view looks
     * up ids by TMField.
     */
    private final BiMap<Integer, TMField> analyticsFieldIDs = HashBiMap.create();
    /**
     * Reverse index of fieldRoutes, field id to listeners, which must be updated whenever a route
     * is added, replaced or removed.
     */
    private final HashMultimap<Integer, ActorRef> fieldSubscribers = HashMultimap.create();
    /**
     * Accounts per sending actor; the merged set of all entries is what the bridge receives.
     */
    private final Map<ActorRef, Accounts> subscribedAccounts = new HashMap<>();
    private final DebugId debug = DebugId.fromClass(this).showHashCode(getSelf()).setTag(DEBUG_TAG).toDebugId();
    private final ActorRef definitionsRef;

    public AnalyticsDispatcher(){
        // The bridge is a typed actor that is given this actor's ref; its ActorRef is resolved on
        // each send through getBridgeRef.
        this.analyticsBridge = AnalyticsBridge.create(this.getContext(), getSelf());
        this.definitionsRef = AnalyticsDefinitions.create(getContext());
    }

    @Override
    public void preStart() throws Exception{
        super.preStart();
        this.debug.start(getSelf());
    }


    @Override
    public void postStop() throws Exception{
        super.postStop();
        // The typed bridge is stopped explicitly here, before local state is cleared.
        TypedActor.get(getContext()).stop(this.analyticsBridge);
        this.deltas.clear();
        this.fieldRoutes.clear();
        this.debug.stop(getSelf());
    }

    @Override
    public Receive createReceive(){
        // The timer's ActorInfo.TIMEOUT returns through the ActorInfo case, and CompleteAccounts
        // starts the same definitions request as OE logon.
        return receiveBuilder()
                .match(AnalyticsField.class, message -> analyticsField(message))
                .match(AnalyticsDefinitions.AnalyticFieldDefinitions.class, message -> analyticFieldDefinitions(message))
                .match(AccountService.CompleteAccounts.class, message -> requestFieldDefinitions())
                .match(ListenerColumnFormat.class, message -> listenerColumnFormat(message))
                .match(Accounts.class, message -> accounts(message))
                .match(ActorInfo.class, message -> actorInfo(message))
                .matchAny(m -> {
                    // Unknown messages are both passed to unhandled and logged with their sender.
                    unhandled(m);
                    this.debug.unhandled(m, getSender());
                })
                .build();
    }


    private void requestFieldDefinitions(){
        // Registration is re-sent on every request, including retries after a timeout.
        this.definitionsRef.tell(ActorInfo.LISTENER_ADD, getSelf());

        // The timer is left alone when already running, so repeated requests do not push the 30
        // second deadline back.
        if(!getTimers().isTimerActive(DEFINITIONS_TIMEOUT_KEY)){
            getTimers().startSingleTimer(DEFINITIONS_TIMEOUT_KEY, ActorInfo.TIMEOUT, DEFINITIONS_TIMEOUT_DURATION);
        }
    }


    private void fieldDefinitionsTimeout(){
        this.debug.warnFormat("Field definitions not received after %s.  Retrying...", DEFINITIONS_TIMEOUT_DURATION.toString());
        // The definitions actor is told about the timeout before the registration is sent again.
        this.definitionsRef.tell(ActorInfo.TIMEOUT, getSelf());
        //Request again
        requestFieldDefinitions();
    }


    private void accounts(Accounts accounts){
        // An empty Accounts message means the sender withdraws its accounts.
        if(accounts.isEmpty()){
            unsubscribeAccounts(getSender());
        }else{
            subscribeAccounts(accounts, getSender());
        }
    }


    private void subscribeAccounts(Accounts accounts, ActorRef sender){
        // A sender's new accounts replace its old ones instead of being added to them.
        if(this.subscribedAccounts.containsKey(sender)){
            unsubscribeAccounts(sender); //Remove existing accounts if duplicated
        }

        this.subscribedAccounts.put(sender, accounts);

        // The merged set is re-sent on every subscribe, even when it has not changed.
        sendCurrentAccounts();
    }


    private void unsubscribeAccounts(ActorRef sender){
        //Remove accounts
        final Accounts accounts = this.subscribedAccounts.remove(sender);
        // A sender with no entry, or an empty one, adds nothing to the merged set, so nothing is
        // re-sent.
        if((accounts == null) || accounts.isEmpty()){
            return;
        }
        sendCurrentAccounts();
    }


    /**
     * The set collector removes duplicates: senders holding {A,B} and {B,C} give {A,B,C}. With no
     * senders left, an empty Accounts is sent.
     */
    private void sendCurrentAccounts(){
        //Combine account IDs from all receivers and send to bridge
        final Accounts currentAccounts = this.subscribedAccounts.values().stream()
                .flatMap(a -> a.stream())
                .collect(Collectors.collectingAndThen(Collectors.toSet(), Accounts::copyOf));
        getBridgeRef().tell(currentAccounts, getSelf());
    }


    private void actorInfo(ActorInfo actorInfo){
        switch(actorInfo){
            case OE_LOGON_DONE:
                //Request definitions once OE logon is done
                requestFieldDefinitions();
                // After requesting definitions, the sender of the logon notice is told
                // LISTENER_REMOVE.
                getSender().tell(ActorInfo.LISTENER_REMOVE, getSelf());
                break;
            case LISTENER_REMOVE:
                removeListener(getSender());
                break;
            case TIMEOUT:
                fieldDefinitionsTimeout();
                break;
            default:
                this.debug.unhandled(actorInfo, getSender());
        }
    }


    /**
     * Collects, in a set that drops duplicates, the ids for the format's analytics columns, every
     * column's dependent analytics fields and, in some cases, two order view fields; the result
     * replaces the sender's earlier subscription.
     */
    private void listenerColumnFormat(ListenerColumnFormat identityColumnFormat){
        final ActorRef listenerRef = getSender();

        final BiMap<TMField, Integer> fieldsById = this.analyticsFieldIDs.inverse();
        final ImmutableSet.Builder<Integer> newSubscribeFieldsBuilder = ImmutableSet.builder();
        for(TMField tmField : identityColumnFormat){
            if(TMFields.isAnalyticsField(tmField)){
                // Columns whose TMField has no known id yet, for example before definitions
                // arrive, are skipped; they are subscribed only when a later format arrives after
                // the definitions.
                final Integer analyticFieldId = fieldsById.get(tmField);
                if(analyticFieldId != null){
                    this.debug.infoFormat("Subscribing to analytics for TMField=%s, analyticFieldId=%d", tmField.toDebugString(), analyticFieldId);
                    newSubscribeFieldsBuilder.add(analyticFieldId);
                }
            }

            final Iterable<Integer> dependentFieldIds = tmField.getDependentAnalyticFields();
            for(Integer dependentFieldId : dependentFieldIds){
                // Dependent ids that are not analytics ids are added unchanged, and TM ids are
                // converted back: 41484 gives 41484 - 41472 = 12.
                if(!TMFields.isAnalyticsId(dependentFieldId)){
                    newSubscribeFieldsBuilder.add(dependentFieldId);
                }else{
                    //TM field ids of analytics fields are offset by 41472
                    final int analyticsId = dependentFieldId - 41472;
                    newSubscribeFieldsBuilder.add(analyticsId);
                }
            }

            if(!Iterables.isEmpty(dependentFieldIds)){
                this.debug.infoFormat("Subscribing to dependent analytics for TMField=%s, dependent_analytic_fields=%s",
                                      tmField.toDebugString(),
                                      dependentFieldIds.toString());
            }
        }

        //Subscribe initial time and completion time in order views when feature 110 is enabled
        if(UserData.getMasterUser().isFeatureEnabled(110) && TMView.isOrderView(identityColumnFormat.getViewType())){
            final Integer initTime = 5;
            final Integer compTime = 6;

            newSubscribeFieldsBuilder.add(initTime);
            newSubscribeFieldsBuilder.add(compTime);
        }

        //Replace prior field subscriptions
        final ImmutableSet<Integer> newSubscribeFields = newSubscribeFieldsBuilder.build();

        final FieldRoute newFieldRoute = new FieldRoute(listenerRef, newSubscribeFields);
        // The old route is taken out first so its fields can be removed from the reverse index
        // before the new ones are added; a field in both sets stays subscribed.
        final FieldRoute oldFieldRoute = this.fieldRoutes.remove(listenerRef);
        this.fieldRoutes.put(listenerRef, newFieldRoute);

        //Update cross reference HashMultimap
        if(oldFieldRoute != null){
            final Set<Integer> fields = oldFieldRoute.getSubscribedFields();
            for(Integer field : fields){
                this.fieldSubscribers.remove(field, listenerRef);
            }
        }

        final Set<Integer> fields = newFieldRoute.getSubscribedFields();
        for(Integer field : fields){
            this.fieldSubscribers.put(field, listenerRef);
        }

        // The full union is recomputed and sent even when this listener's fields did not change.
        updateSubscribedFields();
    }


    /**
     * Runs for unknown listeners too, which still triggers a resend of the union.
     */
    private void removeListener(ActorRef listener){
        final FieldRoute fieldRoute = this.fieldRoutes.remove(listener);
        if(fieldRoute != null){
            final Set<Integer> fields = fieldRoute.getSubscribedFields();
            for(Integer field : fields){
                this.fieldSubscribers.remove(field, listener);
            }
        }

        updateSubscribedFields();
    }


    private void updateSubscribedFields(){
        // Clearing the last sent values makes the next value of every order and field go out
        // again, so a listener that has just subscribed is not starved by earlier duplicates.
        this.deltas.clear();

        //Collect all subscribed fields
        final ImmutableSet.Builder<Integer> newFieldsBuilder = ImmutableSet.builder();
        for(FieldRoute fieldRoute : this.fieldRoutes.values()){
            newFieldsBuilder.addAll(fieldRoute.getSubscribedFields());
        }
        final ImmutableSet<Integer> newFields = newFieldsBuilder.build();

        //everything subscribes through bridge
        getBridgeRef().tell(new SubscribeAnalyticsFields(newFields), getSelf());
    }


    private ActorRef getBridgeRef(){
        return TypedActor.get(getContext()).getActorRefFor(this.analyticsBridge);
    }

    /**
     * Creates analytic {@link TMField}s for newly defined analytics fields and tells TMFields about them
     * @param fieldDefinitions received analytic field definitions
     */
    private void analyticFieldDefinitions(AnalyticsDefinitions.AnalyticFieldDefinitions fieldDefinitions){

        // An empty set leaves the timeout running, so the request is retried.
        if(fieldDefinitions.isEmpty()){
            this.debug.warn("Received empty analytic field definitions.");
            return;
        }

        // The retry timer is stopped only once usable definitions have arrived.
        getTimers().cancel(DEFINITIONS_TIMEOUT_KEY);


        printAnalyticDefinitions(fieldDefinitions);

        //Create TMFields for field ids not yet known
        final ImmutableSet.Builder<TMField> newFieldsBuilder = ImmutableSet.builder();
        for(AnalyticsField field : fieldDefinitions){
            final Integer analyticsFieldId = field.getId();
            // Ids already known are skipped, so repeated or overlapping definitions produce
            // TMFields only for new ids, and TMFields hears only about those.
            if(!this.analyticsFieldIDs.containsKey(analyticsFieldId)){
                final AnalyticsTMField tmField = TMFields.newAnalyticsTMField(field);
                newFieldsBuilder.add(tmField);
                this.analyticsFieldIDs.put(analyticsFieldId, tmField);
            }
        }

        //Tell TMFields about new fields
        final Set<TMField> newFields = newFieldsBuilder.build();
        if(!newFields.isEmpty()){
            TMFields.instance().tell(new AnalyticTMFields(newFields), getSelf());
        }
    }

    /**
     * Always logs the count; when OEDebug.debug is above 1 it also lists the fields sorted by id,
     * each with a 1-based index zero-padded to the count's width, for example 7 of 120 prints as
     * 007/120.
     */
    private void printAnalyticDefinitions(AnalyticsDefinitions.AnalyticFieldDefinitions anaFields){
        final String numFields = String.valueOf(anaFields.size());
        final StringBuilder builder = new StringBuilder(String.format("Received %s analytics field definitions...%n", numFields));
        if(OEDebug.debug > 1){
            final List<AnalyticsField> sortedFields = anaFields.stream()
                    .sorted((a, b) -> Integer.compare(a.getId(), b.getId()))
                    .collect(Collectors.toList());
            for(int i = 0; i < sortedFields.size(); i++){
                builder.append(Strings.padStart(String.valueOf(i + 1), numFields.length(), '0'));
                builder.append("/");
                builder.append(numFields);
                builder.append(": ");
                builder.append("TM{");
                // Shows the TM id, which is the analytics id plus the offset.
                builder.append(sortedFields.get(i).getId() + 41472);
                builder.append("} ");
                builder.append(sortedFields.get(i).toDebugString());
                builder.append("\n");
            }
            builder.append(String.format("Note: Trade Manager TMField IDs are offset by iOE_ANALYTICS_FIELD_OFFSET=%d[0x%X]", 41472, 41472));
        }
        this.debug.info(builder.toString());
    }


    private void analyticsField(AnalyticsField analyticsField){
        final int analyticsFieldId = analyticsField.getId();

        final int disconnectFieldId = 40963;

        // Values for the disconnect field id are dropped before the subscriber check, so they
        // never log a warning.
        if(analyticsFieldId == disconnectFieldId){
            return;
        }

        // A multimap holds a key only while at least one listener is subscribed to that field.
        if(!this.fieldSubscribers.containsKey(analyticsFieldId)){
            this.debug.warnFormat("No subscriber for AnalyticsField.  id=%d, displayName=%s", analyticsFieldId, analyticsField.getDisplayName());
            return;
        }

        checkDeltasAndSend(analyticsField);
    }


    private void checkDeltasAndSend(AnalyticsField analyticsField){
        final Object newValue = analyticsField.getValue();
        // Null values are neither forwarded nor recorded, so the previous value stays the
        // reference for comparison.
        if(newValue == null){
            return;
        }

        final String orderId = analyticsField.getOrderId();
        final int analyticsFieldId = analyticsField.getId();
        final Object oldValue = this.deltas.get(orderId, analyticsFieldId);

        // Values are compared by toString and ignoring case: "abc" followed by "ABC" is not sent,
        // but 1 followed by 1.0 is.
        boolean updateField = (oldValue == null); //Always send first update

        if(!updateField){
            updateField = !oldValue.toString().equalsIgnoreCase(newValue.toString());
        }

        if(updateField){
            // The value is recorded before sending, so a repeat arriving later is suppressed.
            this.deltas.put(orderId, analyticsFieldId, newValue);

            final Set<ActorRef> subscribers = this.fieldSubscribers.get(analyticsFieldId);
            if(subscribers == null){
                this.debug.error("Subscribers not found for analyticsFieldId=" + analyticsFieldId);
            }

            // TM ids are analytics ids plus the offset; a missing TMField is created and appended
            // so later lookups for the same id find it.
            TMField tmField = TMFields.getFieldByIntegerKey(41472 + analyticsFieldId);
            if(tmField == null){
                this.debug.error(TMField.class.getSimpleName() + " not found for analyticsFieldId=" + analyticsFieldId);
                tmField = TMFields.newAnalyticsTMField(analyticsField);
                TMFields.appendField(tmField);
            }

            final UpdateAnalyticsField fieldUpdate = new UpdateAnalyticsField(tmField, analyticsField);

            // One update instance is shared by every subscriber of the field.
            for(ActorRef listener : subscribers){
                listener.tell(fieldUpdate, getSelf());
            }
        }
    }


    /**
     * The message each listener receives: the new analytics value together with the TMField it
     * belongs to. Only the dispatcher can build it, and both parts must be non-null.
     */
    public static class UpdateAnalyticsField
    {
        final AnalyticsField analyticsField;
        final TMField tmField;


        private UpdateAnalyticsField(TMField tmField, AnalyticsField analyticsField){
            this.analyticsField = Objects.requireNonNull(analyticsField);
            this.tmField = Objects.requireNonNull(tmField);
        }


        public AnalyticsField getAnalyticsData(){
            return this.analyticsField;
        }


        public TMField getTMField(){
            return this.tmField;
        }
    }

    /**
     * A read-only set of newly created analytics TMFields, sent to the TMFields actor; the
     * constructor takes an immutable copy.
     */
    public static class AnalyticTMFields
            extends ForwardingSet<TMField>
    {
        private final ImmutableSet<TMField> analyticFields;


        private AnalyticTMFields(Set<TMField> analyticFields){
            this.analyticFields = ImmutableSet.copyOf(analyticFields);
        }


        @Override
        protected Set<TMField> delegate(){
            return this.analyticFields;
        }
    }

    /**
     * The full list of analytics field ids the bridge should subscribe to, stored as an immutable
     * copy in the iteration order of the given set.
     */
    public static class SubscribeAnalyticsFields
            extends ForwardingList<Integer>
    {
        private final List<Integer> analyticsFields;


        private SubscribeAnalyticsFields(Iterable<Integer> analyticsFields){
            this.analyticsFields = ImmutableList.copyOf(analyticsFields);
        }


        @Override
        protected List<Integer> delegate(){
            return this.analyticsFields;
        }
    }


    /**
     * One listener's subscription, the listener ref and an immutable snapshot of its field ids;
     * equality and hash code cover both.
     */
    private static class FieldRoute
    {
        final ActorRef subscriber;
        final Set<Integer> subscribedFields;


        FieldRoute(ActorRef subscriber, Set<Integer> subscribedFields){
            this.subscriber = subscriber;
            // The copy keeps the route unaffected by later changes to the caller's set.
            this.subscribedFields = ImmutableSet.copyOf(subscribedFields);
        }


        public Set<Integer> getSubscribedFields(){
            return this.subscribedFields;
        }


        @Override
        public boolean equals(Object obj){
            if(obj == null){ return false; }
            // Only objects of exactly the same class can be equal, not subclasses.
            if(obj.getClass() != getClass()){ return false; }
            final FieldRoute s = (FieldRoute)obj;
            return Objects.equals(this.subscriber, s.subscriber) &&
                   Objects.equals(this.subscribedFields, s.subscribedFields);
        }


        @Override
        public int hashCode(){
            return Objects.hash(this.subscriber, this.subscribedFields);
        }


        @Override
        public String toString(){
            return MoreObjects.toStringHelper(this)
                    .add("subscriber", this.subscriber)
                    .add("fields", this.subscribedFields)
                    .toString();
        }
    }
}
