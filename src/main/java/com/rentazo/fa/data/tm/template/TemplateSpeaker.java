package com.rentazo.fa.data.tm.template;

import akka.actor.AbstractActorWithStash;
import akka.actor.ActorRef;
import akka.actor.Inbox;
import akka.actor.Props;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.layout.PanelTMLayout;
import com.rentazo.fa.data.tm.layout.TabLayout;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import scala.concurrent.duration.Duration;

/**
 * This message broker manages the template available to the application.  This loads and sends out all the available
 * templates as well as any current updates.  Various messages can be sent to this actor to add, update and delete
 * {@link TemplateLayout}s.  This is no guarantee that any of these updates will be applied as other actors in the
 * application may have different ideas about what should be updated. 
 */
public class TemplateSpeaker extends AbstractActorWithStash {

    public static final int MAX_TEMPLATE_ID_LENGTH = 63;
    private final Set<TemplateLayout> templateLayouts = Sets.newHashSet();
    private final Set<ActorRef> listeners = new HashSet<>();
    private final DebugId debug = DebugId.fromClass(this).toDebugId();
    private boolean isTemplatesLoaded = false;

    public TemplateSpeaker() {

    }

    @Override
    public void preStart() throws Exception {
        super.preStart();
        // Every other message arriving before this refresh is handled is stashed by the initial
        // behaviour, so requests sent through the static helpers at startup wait until templates
        // are loaded.
        getSelf().tell(TemplateMessages.SpeakerTag.TEMPLATES_REFRESH, getSelf());
    }

    @Override
    public Receive createReceive() {
        return createInitializeReceive();
    }

    private Receive createInitializeReceive() {
        return receiveBuilder()
                .matchEquals(TemplateMessages.SpeakerTag.TEMPLATES_REFRESH, m -> {
                    refreshTemplates();
                    // The stashed messages go back to the front of the mailbox. The switch to the
                    // default behaviour takes effect for the next message, so they are handled
                    // with templates already in place.
                    unstashAll();
                    getContext().become(defaultReceive());
                })
                .matchAny(m -> stash())
                .build();
    }

    private Receive defaultReceive() {
        return receiveBuilder()
                .matchEquals(TemplateMessages.SpeakerTag.TEMPLATES_SEND, m -> sendTemplates(getSender()))
                .matchEquals(TemplateMessages.SpeakerTag.TEMPLATES_REFRESH, m -> refreshTemplates())
                .matchEquals(ActorInfo.LISTENER_ADD, m -> addListener(getSender()))
                .matchEquals(ActorInfo.LISTENER_REMOVE, m -> removeListener(getSender()))
                .match(TemplateMessage.AddTemplate.class, m -> addTemplate(m))
                .match(TemplateMessage.UpdateTemplate.class, m -> updateTemplate(m))
                .match(TemplateMessage.DeleteTemplate.class, m -> deleteTemplate(m))
                .match(TemplateMessage.RenameTemplate.class, m -> renameTemplate(m))
                .match(TemplateMessage.SetDefaultTemplate.class, m -> setDefaultTemplate(m))
                .match(TemplateMessage.ClearDefaultTemplate.class, m -> clearDefaultTemplate(m))
                .match(TemplateMessage.SetReadOnlyTemplate.class, m -> setReadOnlyTemplate(m))
                .match(TemplateMessage.ClearReadOnlyTemplate.class, m -> clearReadOnlyTemplate(m))
                .match(SummaryLocation.class, m -> setSummaryLocation(m))
                .match(TaskBannerBehavior.class, m -> setTaskBannerBehavior(m))
                .match(TemplateMessage.MigrateTabTemplates.class, m -> migrateTabTemplates(m))
                .matchAny(m -> debug.unhandled(m, getSender())).build();
    }

    private void updateTemplate(final TemplateMessage.UpdateTemplate message) {
        //I use a set to store templates and the set cannot update an existing template!
        final TemplateLayout templateLayout = message.getTemplateLayout();
        // Set.add does not replace an element that is already equal, so the old entry must be
        // removed first or the new content would be dropped. No validation runs here, so a
        // read-only template still changes in memory and is broadcast, but writeToNetwork does not
        // persist it.
        templateLayouts.remove(templateLayout);
        templateLayouts.add(templateLayout);
        broadcast(new ListenMessage.UpdatedListenMessage(templateLayout), getSender());
        //store the updated template in the network
        writeToNetwork(templateLayout);
    }

    private void writeToNetwork(final TemplateLayout templateLayout) {

        // Read-only templates are never persisted or deleted unless the AllowEditReadOnlyTemplates
        // system property is set.
        if (templateLayout.isReadOnly() && !isReadOnlyEditAllowed()) {
            return;
        }
        final SettingsData sd = templateLayout.getSettingsData();
        //store the added template in the network
        UserData.getMasterUser().saveSetting(sd);

        // Write is complete : Test for "get the new template"
        final SettingsData testSd = UserData.getMasterUser().getSettingsCollection(0).get(sd.getSettingsName());
        debug.info("Template WRITE finished: " + testSd.getSettingsName());
    }

    private void deleteFromNetwork(final TemplateLayout templateLayout) {
        if (templateLayout.isReadOnly() && !isReadOnlyEditAllowed()) {
            return;
        }
        //delete the old template from the network
        UserData.getMasterUser().deleteSetting(templateLayout.getSettingsData());
        debug.info("Template DELETE finished: " + templateLayout.getLayoutId());
    }

    /**
     * Failures are reported only to the sender, never broadcast. The checks run in order: null,
     * read-only, then id length. An id of 63 characters passes and 64 is rejected.
     */
    private boolean isValid(final TemplateMessage speakMessage) {

        final TemplateLayout templateLayout = speakMessage.getTemplateLayout();
        if (templateLayout == null) {
            getSender().tell(new ListenMessage.InfoListenMessage(
                    ListenMessage.InfoListenMessage.InfoError.ERROR_NULL, templateLayout), getSelf());
            return false;
        }
        if (templateLayout.isReadOnly() && !isReadOnlyEditAllowed()) {
            getSender().tell(new ListenMessage.InfoListenMessage(
                    ListenMessage.InfoListenMessage.InfoError.ERROR_READ_ONLY, templateLayout), getSelf());
            return false;
        }
        return isIdLengthValid(templateLayout);
    }

    /**
     * An id longer than MAX_TEMPLATE_ID_LENGTH is reported to the sender as ERROR_LENGTH.
     */
    private boolean isIdLengthValid(final TemplateLayout templateLayout) {

        if (templateLayout.getLayoutId().length() > MAX_TEMPLATE_ID_LENGTH) {
            getSender().tell(new ListenMessage.InfoListenMessage(
                    ListenMessage.InfoListenMessage.InfoError.ERROR_LENGTH, templateLayout), getSelf());
            return false;
        }
        return true;
    }

    private void addTemplate(final TemplateMessage.AddTemplate message) {

        if (!isValid(message)) {
            return;
        }
        final TemplateLayout templateLayout = message.getTemplateLayout();
        // Listeners hear only about a genuinely new template, but the write happens even when an
        // equal one was already present.
        if (templateLayouts.add(templateLayout)) {
            broadcast(new ListenMessage.AddedListenMessage(templateLayout), getSender());
        }
        //store the added template in the network
        writeToNetwork(templateLayout);
    }

    private void deleteTemplate(final TemplateMessage.DeleteTemplate message) {

        if (!isValid(message)) {
            return;
        }
        final TemplateLayout templateLayout = message.getTemplateLayout();
        // The broadcast happens only if the template was present, while the network delete is
        // attempted either way.
        if (templateLayouts.remove(templateLayout)) {
            broadcast(new ListenMessage.DeletedListenMessage(templateLayout), getSender());
        }
        //delete the old template from the network
        deleteFromNetwork(templateLayout);
    }

    private void addListener(final ActorRef listenerRef) {
        // A repeated LISTENER_ADD sends nothing. A new listener gets a snapshot only once
        // templates have loaded, otherwise it waits for the refresh broadcast.
        if (listeners.add(listenerRef)) {
            if (isTemplatesLoaded) {
                sendTemplates(listenerRef);
            }
        }
    }

    private void removeListener(final ActorRef listenerRef) {
        listeners.remove(listenerRef);
    }

    private void broadcast(final Object message, final ActorRef source) {
        for (final ActorRef listener : listeners) {
            listener.tell(message, source);
        }
    }

    /**
     * Listeners are told to clear before the set is rebuilt, so the snapshot that follows replaces
     * their state rather than merging into it.
     */
    private void refreshTemplates() {
        clearTemplates();
        templateLayouts.clear();
        final DataSource dataSource = UserData.getMasterUser();
        // With no master user the set stays empty and isTemplatesLoaded keeps its earlier value.
        // New listeners then get no snapshot until a later successful refresh.
        if (dataSource != null) {
            final List<TemplateLayout> loadedTemplates = TemplateLoader.getAllTemplates (dataSource);
            templateLayouts.addAll(loadedTemplates);
            isTemplatesLoaded = true;
            sendTemplates(listeners);
        } else {
            debug.warn("DataSource is null.  TemplateLayouts could not be loaded.");
        }
    }

    private void setDefaultTemplate(final TemplateMessage.SetDefaultTemplate message) {
        if (!isValid(message)) {
            return;
        }
        final TemplateLayout messageTemplate = message.getTemplateLayout();
        final TemplateLayout defaultTemplate = TemplateBuilder.modifyBuilder(messageTemplate).setIsDefault(true).build();
        // Other defaults of the same type are demoted so each type keeps a single default. The
        // message template is excluded by equality so it is not demoted again. For example, if A
        // is the default and B is set, the result is {A(default=false), B(default=true)}.
        final Set<TemplateLayout> updatedTemplates = templateLayouts.stream()
                .filter(t -> t.getTemplateType() == defaultTemplate.getTemplateType())
                .filter(t -> t.isDefault())
                .filter(t -> !t.equals(defaultTemplate))
                .map(t -> TemplateBuilder.modifyBuilder(t).setIsDefault(false).build())
                .collect(Collectors.toSet());
        updatedTemplates.add(defaultTemplate);
        // Remove-then-add replaces the equal elements, because addAll alone would keep the old
        // copies.
        templateLayouts.removeAll(updatedTemplates);
        templateLayouts.addAll(updatedTemplates);
        // Only the changed templates are broadcast, not the full set.
        broadcast(new TemplateLayouts(updatedTemplates), getSender());
        updatedTemplates.stream().forEach(t -> writeToNetwork(t));
    }

    private void clearDefaultTemplate(final TemplateMessage.ClearDefaultTemplate message) {
        // No isValid check is done, since only a type is given. Read-only defaults are left
        // untouched unless editing them is allowed.
        final TemplateType templateType = message.getTemplateType();
        final List<TemplateLayout> updatedTemplates = templateLayouts.stream()
                .filter(t -> t.getTemplateType() == templateType)
                .filter(t -> t.isDefault())
                .filter(t -> t.isReadOnly() ? isReadOnlyEditAllowed() : true)
                .map(t -> TemplateBuilder.modifyBuilder(t).setIsDefault(false).build())
                .collect(Collectors.toList());
        templateLayouts.removeAll(updatedTemplates);
        templateLayouts.addAll(updatedTemplates);
        broadcast(new TemplateLayouts(updatedTemplates), getSender());
        updatedTemplates.stream().forEach(t -> writeToNetwork(t));
    }

    private void renameTemplate(final TemplateMessage.RenameTemplate message) {
        if (!isValid(message)) {
            return;
        }
        final TemplateLayout messageTemplate = message.getTemplateLayout();
        final String newName = message.getNewName();
        final TemplateLayout renamedTemplate = TemplateBuilder.modifyBuilder(messageTemplate)
                .nameId(newName)
                .displayName(newName)
                .build();
        if (!isIdLengthValid(renamedTemplate)) {
            return;
        }
        // The renamed template is a new element, so the old one is removed explicitly. On the
        // network the old setting is deleted before the new one is saved.
        templateLayouts.remove(messageTemplate);
        templateLayouts.add(renamedTemplate);
        broadcast(new ListenMessage.RenamedListenMessage(messageTemplate, renamedTemplate), getSender());
        //delete the old template from the network
        deleteFromNetwork(messageTemplate);
        //store the added template in the network
        writeToNetwork(renamedTemplate);
    }

    private void setReadOnlyTemplate(final TemplateMessage.SetReadOnlyTemplate message) {
        if (!isValid(message)) {
            return;
        }
        final TemplateLayout messageTemplate = message.getTemplateLayout();
        setIsReadOnly(messageTemplate, true);
    }

    private void clearReadOnlyTemplate(final TemplateMessage.ClearReadOnlyTemplate message) {
        if (!isValid(message)) {
            return;
        }
        final TemplateLayout messageTemplate = message.getTemplateLayout();
        setIsReadOnly(messageTemplate, false);
    }

    private void setIsReadOnly(final TemplateLayout oldTemplate, final boolean isReadOnly) {
        final TemplateLayout newTemplate = TemplateBuilder.modifyBuilder(oldTemplate).setIsReadOnly(isReadOnly).build();
        // The old element is removed explicitly because the built copy may not be equal to it.
        // Listeners receive both the old and new layouts.
        templateLayouts.remove(oldTemplate);
        templateLayouts.add(newTemplate);
        broadcast(new ListenMessage.ReadOnlyListenMessage(oldTemplate, newTemplate), getSender());
        //delete the old template from the network
        deleteFromNetwork(oldTemplate);
        //store the added template in the network
        writeToNetwork(newTemplate);
    }

    private void sendTemplates(final ActorRef listenerRef) {
        sendTemplates(ImmutableList.of(listenerRef));
    }

    private void sendTemplates(final Collection<ActorRef> listenerRefs) {
        // One TemplateLayouts object is built per call and shared by all recipients.
        final TemplateLayouts templateLayoutsCopy = new TemplateLayouts(templateLayouts);
        for (final ActorRef responseRef : listenerRefs) {
            responseRef.tell(templateLayoutsCopy, getSelf());
        }
    }

    private void clearTemplates() {
        for (final ActorRef listenerRef : listeners) {
            listenerRef.tell(TemplateMessages.ListenerTag.TEMPLATES_CLEAR, getSelf());
        }
    }

    private void setTaskBannerBehavior(final TaskBannerBehavior taskBannerBehavior) {
        // This applies to every template. The result is broadcast but not written to the network.
        final List<TemplateLayout> updatedTemplates = templateLayouts.stream()
                .map(t -> TaskBannerBehavior.writeBehavior(TemplateBuilder.modifyBuilder(t), taskBannerBehavior)
                        .build())
                .collect(Collectors.toList());
        templateLayouts.removeAll(updatedTemplates);
        templateLayouts.addAll(updatedTemplates);
        broadcast(new TemplateLayouts(updatedTemplates), getSender());
    }

    private void setSummaryLocation(final SummaryLocation summaryLocation) {
        // Like setTaskBannerBehavior, this is broadcast only and not persisted.
        final List<TemplateLayout> updatedTemplates = templateLayouts.stream()
                .map(t -> SummaryLocation.writeSummaryLocation(TemplateBuilder.modifyBuilder(t), summaryLocation)
                        .build())
                .collect(Collectors.toList());
        templateLayouts.removeAll(updatedTemplates);
        templateLayouts.addAll(updatedTemplates);
        broadcast(new TemplateLayouts(updatedTemplates), getSender());
    }

    /**
     * @return A map of current {@link TemplateKey}s to {@link TemplateLayout}s managed by this
     * speaker.
     */
    private Map<TemplateKey, TemplateLayout> getTemplateKeys() {
        // toImmutableMap throws IllegalArgumentException if two templates share a TemplateKey,
        // which aborts the whole migration.
        return templateLayouts.stream().collect(ImmutableMap.toImmutableMap(t -> t.getTemplateKey(), t -> t));
    }

    private void migrateTabTemplates(TemplateMessage.MigrateTabTemplates migrateTabTemplates) {

        final Map<TemplateKey, TemplateLayout> templateKeys = getTemplateKeys();
        // An empty tabIDs list means every tab is considered.
        final List<PanelTMLayout.TabProperty> tabRenames = migrateTabTemplates.getTabProperties().stream()
                .filter(p -> p.getTemplateKey().isPresent())
                .filter(p -> migrateTabTemplates.tabIDs.isEmpty() || migrateTabTemplates.tabIDs.contains(p.getTabId()))
                // Is there a template for this tab?
                .filter(p -> p.getTemplateKey().isPresent())
                .filter(p -> templateKeys.containsKey(p.getTemplateKey().get())) 
                .collect(Collectors.toList());
        // ImmutableMap.Builder.build() throws if the same tab ID is put twice, so each tab ID must
        // reach this loop only once.
        final ImmutableMap.Builder<String, TemplateLayout> tabTemplatesBuilder = ImmutableMap.builder();
        int count = 0;
        for (PanelTMLayout.TabProperty tabProperty : tabRenames) {
            final TemplateKey templateKey = tabProperty.getTemplateKey().get();
            final TemplateLayout templateLayout = templateKeys.get(templateKey);
            final String tabName = tabProperty.getTabName();
            TemplateLayout tabTemplate;
            // There are three cases. If the tab is not renamed, its template is reused. If the
            // name id matches the tab name ignoring case, only the display name may change.
            // Otherwise a new key is derived from the tab name.
            if (!tabProperty.isTabRename()) {
                // Use the same template for viewID
                tabTemplate = templateLayout;
            } else if (templateKey.getNameId().equalsIgnoreCase(tabName)) {
                // The template needs a new display name
                if (!templateLayout.getDisplayName().equals(tabName)) {
                    // The case differs, for example name id "orders" on tab "Orders". A writable
                    // copy is built with the exact tab name.
                    tabTemplate = TemplateBuilder.modifyBuilder(templateLayout)
                            .setIsReadOnly(false)
                            .setName(tabName)
                            .build();
                } else {
                    tabTemplate = templateLayout;
                }
            } else {
                // If the nameID doesn't match the tab name,
                // then use the tab name as the nameID to differentiate it
                // from other templates that are named the same
                // and might be edited.
                TemplateKey renamedTemplateKey = getNextTemplateKey(templateKey, tabName, count);
                // This probes against the keys that existed before the migration. For example, if
                // "Orders" and "Orders-1" exist, count ends at 2 and the name is "Orders-2".
                while (templateKeys.containsKey(renamedTemplateKey)) {
                    count++;
                    renamedTemplateKey = getNextTemplateKey(templateKey, tabName, count);
                }
                // This must use the same suffix rule as getNextTemplateKey so the name matches the
                // key that was found free.
                final String nextTabName = tabProperty.getTabName() + (count > 0 ? "-"+count : "");
                tabTemplate = TemplateBuilder.modifyBuilder(templateLayout).setIsReadOnly(false).setName(nextTabName).build();
            }
            // The suffix counter restarts for every tab.
            count = 0;
            tabTemplatesBuilder.put(tabProperty.getTabId(), tabTemplate);
            // This is a plain add with no remove. If an equal template is already present, the set
            // keeps the existing one.
            templateLayouts.add(tabTemplate);
        }
        final Map<String, TemplateLayout> tabTemplates = tabTemplatesBuilder.build();
        if (!tabTemplates.isEmpty()) {
            // Broadcast any changes back to the listeners
            broadcast(new TemplateLayouts(templateLayouts), getSender());
            templateLayouts.stream().forEach(t -> writeToNetwork(t));
        }
        // The requester always gets a reply, with an empty map when no tab matched.
        getSender().tell(new MigratedTemplateLayouts(migrateTabTemplates.getTabLayout(), tabTemplates), getSelf());
    }

    private TemplateKey getNextTemplateKey(final TemplateKey templateKey, final String tabName, final int count) {

        // With count 0 the tab name is used as is. With count 2, "Orders" becomes "Orders-2".
        final String nextTabName = tabName + (count > 0 ? "-"+count : "");
        return TemplateKey.of(templateKey.prefixId, templateKey.templateType, nextTabName);

    }

    public static boolean isReadOnlyEditAllowed() {
        // Boolean.getBoolean reads a JVM system property and is true only for "true" in any case,
        // for example -DAllowEditReadOnlyTemplates=true.
        return Boolean.getBoolean("AllowEditReadOnlyTemplates");
    }

    /**
     * The holder class defers creating the actor until the first getInstance call. Class
     * initialization makes that creation happen once across threads.
     */
    private static final class LazyInstance {
        static final ActorRef templateManager = TMSystem.system().actorOf(Props.create(TemplateSpeaker.class),
                PathId.fromClass(TemplateSpeaker.class).toAkkaId());
    }

    public static ActorRef getInstance() {
        return LazyInstance.templateManager;
    }

    public static void register(final ActorRef listenerRef) {
        // The listener is passed as the sender, because the speaker registers whatever getSender()
        // returns.
        getInstance().tell(ActorInfo.LISTENER_ADD, listenerRef);
    }

    public static void unregister(final ActorRef listenerRef) {
        getInstance().tell(ActorInfo.LISTENER_REMOVE, listenerRef);
    }

    /**
     * Adds a template to the managed collection of {@link TemplateLayout}s.  If a listener is specified,
     * then when the message is processed the listener will receive an {@link ListenMessage.AddedListenMessage} message.
     * This message only guarantees that the message was processed.  This does not guarantee that the {@link TemplateLayout}
     * was added.
     * @param templateLayout The new {@link TemplateLayout}.
     * @param listenerRef A optional listener.
     */
    public static void addTemplate(final TemplateLayout templateLayout, final ActorRef listenerRef) {
        getInstance().tell(new TemplateMessage.AddTemplate(templateLayout), listenerRef);
    }

    /**
     * Updates a template to the managed collection of {@link TemplateLayout}s.  If a listener is specified,
     * then when the message is processed the listener will receive an {@link ListenMessage.UpdatedListenMessage} message.
     * This message only guarantees that the message was processed.  This does not guarantee that the {@link TemplateLayout}
     * was updateded.
     * @param templateLayout The new {@link TemplateLayout}.
     * @param listenerRef A optional listener.
     */
    public static void updateTemplate(final TemplateLayout templateLayout, final ActorRef listenerRef) {
        getInstance().tell(new TemplateMessage.UpdateTemplate(templateLayout), listenerRef);
    }
    
    /**
     * Removes a template to the managed collection of {@link TemplateLayout}s.  If a listener is specified,
     * then when the message is processed the listener will receive an {@link ListenMessage.DeletedListenMessage} message.
     * This message only guarantees that the message was processed.  This does not guarantee that the {@link TemplateLayout}
     * was deleted.
     * @param templateLayout The new {@link TemplateLayout}.
     * @param listenerRef A optional listener.
     */
    public static void deleteTemplate(final TemplateLayout templateLayout, final ActorRef listenerRef) {
        getInstance().tell(new TemplateMessage.DeleteTemplate(templateLayout), listenerRef);
    }

    public static void renameTemplate(final TemplateLayout templateLayout, final String newName,
            final ActorRef listenerRef) {
        getInstance().tell(new TemplateMessage.RenameTemplate(templateLayout, newName), listenerRef);
    }

    public static void setDefault(final TemplateLayout templateLayout, final ActorRef listenerRef) {
        getInstance().tell(new TemplateMessage.SetDefaultTemplate(templateLayout), listenerRef);
    }

    public static void clearDefault(final TemplateType templateType, final ActorRef listenerRef) {
        getInstance().tell(new TemplateMessage.ClearDefaultTemplate(templateType), listenerRef);
    }

    /**
     * Sends a {@link TemplateMessage.WriteTemplate} request for a template to the speaker
     */
    public static void writeTemplate(final TemplateLayout templateLayout, final ActorRef listenerRef) {
        getInstance().tell(new TemplateMessage.WriteTemplate(templateLayout), listenerRef);
    }

    /**
     * Sets read-only flag for an existing template
     */
    public static void setReadOnly(final TemplateLayout templateLayout, final ActorRef listenerRef) {
        getInstance().tell(new TemplateMessage.SetReadOnlyTemplate(templateLayout), listenerRef);
    }

    /**
     * Clears read-only flag for an existing template
     */
    public static void clearReadOnly(final TemplateLayout templateLayout, final ActorRef listenerRef) {
        getInstance().tell(new TemplateMessage.ClearReadOnlyTemplate(templateLayout), listenerRef);
    }

    /**
     * Gets a copy of all the managed templates.  Note that since each actor runs asynchronously, there is no guarantee
     * that the collection of templates returned will be the latest of the managed templates.
     */
    public static TemplateLayouts getAllTemplates() {
        // This blocks the calling thread for up to 5 seconds. While the speaker is still loading,
        // the request is stashed and counts against that timeout.
        final Inbox inbox = Inbox.create(TMSystem.system());
        inbox.send(getInstance(), TemplateMessages.SpeakerTag.TEMPLATES_SEND);
        try {
            final Object message = inbox.receive(Duration.create(5L, TimeUnit.SECONDS));
            if (message instanceof TemplateLayouts) {
                return (TemplateLayouts) message;
            }
        } catch (TimeoutException e) {
            StringOut.printException(e);
        }
        // The result is empty both on timeout and on an unexpected reply.
        return TemplateLayouts.EMPTY;
    }

    /**
     * This is a read-only map from tab ID to the template chosen for that tab, together with the
     * tab layout it came from.
     */
    public static class MigratedTemplateLayouts extends ForwardingMap<String, TemplateLayout> {

        final TabLayout tabLayout;
        final Map<String, TemplateLayout> templateLayouts;

        private MigratedTemplateLayouts(final TabLayout tabLayout, final Map<String, TemplateLayout> templateLayouts) {
            this.tabLayout = tabLayout;
            this.templateLayouts = ImmutableMap.copyOf(templateLayouts);
        }

        @Override
        protected Map<String, TemplateLayout> delegate() {
            return templateLayouts;
        }

        public String getLayoutName() {
            return tabLayout.getLayoutName();
        }

        public SettingsData getSettingsData() {
            return tabLayout.getSettingsData();
        }

        public TabLayout getTabLayout() {
            return tabLayout;
        }

        public Collection<BasketKey> getBasketKeys() {
            return tabLayout.getBasketKeys();
        }

        public List<TemplateLayout> geTemplateLayouts() {
            return ImmutableList.copyOf(templateLayouts.values());
        }

        public List<TemplateKey> getOrderedTemplateKeys(final BasketKey basketKey, final List<String> viewIDs) {
            final ImmutableList.Builder<TemplateKey> builder = ImmutableList.builder();
            // The order follows viewIDs, and IDs without a template are skipped.
            for (final String viewId : viewIDs) {
                final TemplateLayout templateLayout = get(viewId);
                if (templateLayout != null) {
                    builder.add(templateLayout.getTemplateKey());
                }
            }
            return builder.build();
        }
    }

}
