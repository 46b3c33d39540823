/*
 * Holds an immutable set of template layouts in TemplateLayout.compareTo order and offers per-type
 * views, plus a static fetch that asks the TemplateSpeaker actor for the current set.
 */
package com.rentazo.fa.data.tm.template;

import akka.actor.Inbox;

import com.google.common.collect.ForwardingSortedSet;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedSet;
import com.rentazo.fa.data.tm.TMSystem;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Stream;

import scala.concurrent.duration.FiniteDuration;

public class TemplateLayouts extends ForwardingSortedSet<TemplateLayout>
{
    public static final TemplateLayouts EMPTY = new TemplateLayouts(ImmutableList.of());

    private final SortedSet<TemplateLayout> templates;

    public TemplateLayouts(Collection<TemplateLayout> templates)
    {
        // ImmutableSortedSet.copyOf keeps only one of any layouts that compare as zero, meaning
        // they share name id, template type and prefix id.
        this.templates = ImmutableSortedSet.copyOf(templates);
    }

    @Override
    protected SortedSet<TemplateLayout> delegate()
    {
        return templates;
    }

    public Stream<TemplateLayout> getTemplateTypeStream(TemplateType templateType)
    {
        return templates.stream().filter(t -> t.getTemplateType().equals(templateType));
    }

    public List<TemplateLayout> getTemplateTypeList(TemplateType templateType)
    {
        return getTemplateTypeStream(templateType).collect(ImmutableList.toImmutableList());
    }

    public Optional<TemplateLayout> getDefaultTemplate(TemplateType templateType)
    {
        // Picks the first default layout of the type in sort order, and is empty when none is
        // marked default.
        return getTemplateTypeStream(templateType).filter(t -> t.isDefault()).findFirst();
    }

    /**
     * Each receive waits up to ten seconds and throws TimeoutException if nothing arrives; any
     * message that is not a TemplateLayouts is discarded and the wait starts over, while a null
     * reply yields EMPTY.
     */
    public static TemplateLayouts getTemplateLayouts() throws TimeoutException
    {
        final Inbox inbox = Inbox.create(TMSystem.system());
        inbox.send(TemplateSpeaker.getInstance(), TemplateMessages.SpeakerTag.TEMPLATES_SEND);

        FiniteDuration duration = FiniteDuration.create(10, TimeUnit.SECONDS);
        Object ack = inbox.receive(duration);
        while (ack != null && !(ack instanceof TemplateLayouts))
        {
            ack = inbox.receive(duration);
        }

        if (!(ack instanceof TemplateLayouts))
        {
            return TemplateLayouts.EMPTY;
        }

        return (TemplateLayouts) ack;
    }

    public static Stream<TemplateLayout> getTemplatesByType(TemplateType templateType) throws TimeoutException
    {
        return TemplateLayouts.getTemplateLayouts().getTemplateTypeStream(templateType);
    }
}
