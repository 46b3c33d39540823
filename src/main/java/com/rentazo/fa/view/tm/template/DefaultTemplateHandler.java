package com.rentazo.fa.view.tm.template;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.layout.SplitPanelTMLayout;
import com.rentazo.fa.data.tm.template.ListenMessage;
import com.rentazo.fa.data.tm.template.ListenMessage.AddedListenMessage;
import com.rentazo.fa.data.tm.template.ListenMessage.DeletedListenMessage;
import com.rentazo.fa.data.tm.template.ListenMessage.InfoListenMessage;
import com.rentazo.fa.data.tm.template.ListenMessage.InfoListenMessage.InfoError;
import com.rentazo.fa.data.tm.template.ListenMessage.ReadOnlyListenMessage;
import com.rentazo.fa.data.tm.template.ListenMessage.RenamedListenMessage;
import com.rentazo.fa.data.tm.template.ListenMessage.UpdatedListenMessage;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateHandler;
import com.rentazo.fa.data.tm.template.TemplateKey;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLayouts;
import com.rentazo.fa.data.tm.template.TemplateLoader;
import com.rentazo.fa.data.tm.template.TemplateSpeaker;
import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.fa.view.InvokeSwing;

import java.util.Collection;
import java.util.Optional;
import java.util.SortedSet;

import javax.swing.SwingUtilities;

/**
 * Handles logic for transactions involving templates such as saving, creating and deleting templates.
 * Stores state pertaining to the currently attached template for the view.
 *
 * Registers with TemplateSpeaker to receive notifications if templates for this particular view are created, deleted,
 * renamed, etc.
 */
public class DefaultTemplateHandler implements TemplateHandler {

    private Optional<TemplateKey> attachedTemplateKey;
    /**
     * This holds the view's unsaved version of the attached template. It is present only while it
     * differs from the stored one.
     */
    private Optional<TemplateLayout> swapTemplateOptional;
    private final BasketType basketType;
    private final TemplateType templateType;
    private final ManageTemplatesView templateView;
    private final ActorRef listenerRef;
    /**
     * Membership and order come from TemplateLayout's natural ordering, and two layouts that
     * compare equal cannot both be held.
     */
    private final SortedSet<TemplateLayout> templates = Sets.newTreeSet();

    public DefaultTemplateHandler(ManageTemplatesView templateView) {
      InvokeSwing.checkAccessThread();
      attachedTemplateKey = Optional.empty();
      swapTemplateOptional = Optional.empty();
      this.templateView = templateView;
      // A null view falls back to PORTFOLIO. If fromBasketType has no match, the template type
      // becomes PORTFOLIO_TARGET.
      this.basketType = templateView != null ? templateView.getBasketType() : BasketType.PORTFOLIO;
      this.templateType = TemplateType.fromBasketType(basketType).orElse(TemplateType.PORTFOLIO_TARGET);
      // The listener receives this handler and registers itself with TemplateSpeaker in its own
      // constructor. The unique id gives each handler its own actor.
      this.listenerRef =
          TMSystem.system().actorOf(
              Props.create(DefaultTemplateListener.class, this, templateType),
              PathId.fromClass(DefaultTemplateListener.class).toAkkaUniqueId());
    }

    public void dispose() {
      InvokeSwing.checkAccessThread();
      // The listener is unregistered before it is stopped, so TemplateSpeaker stops addressing it
      // first.
      TemplateSpeaker.unregister(listenerRef);
      listenerRef.tell(PoisonPill.getInstance(), ActorRef.noSender());

      attachedTemplateKey = Optional.empty();
      clearSwapTemplate();
      templates.clear();
    }

    /** Update the list of templates with the given set */
    private void setTemplateLayouts(Collection<TemplateLayout> templateLayouts) {
      // This is called from the listener actor, so the set and the view are touched through
      // InvokeSwing.
      InvokeSwing.now(
          () -> {
            // TemplateLayouts.add keeps an element that compares equal and returns false, so
            // matching entries are removed first to let the incoming versions replace them.
            templates.removeAll(templateLayouts); // remove any previous templates with the same key
            templates.addAll(templateLayouts);
            templateView.templateLayoutsChanged();

            // check to see if the selected template changed
            for (TemplateLayout templateLayout : templateLayouts) {
              updateAttachedTemplate(templateLayout.getTemplateKey());
            }
          });
    }

    /** Add the template to the list if it is not already present */
    private void addedTemplateLayout(TemplateLayout templateLayout) {
      InvokeSwing.now(
          () -> {
            // A layout already present is not replaced here; the view is refreshed only when the
            // set actually grew.
            if (templates.add(templateLayout)) {
              templateView.templateLayoutsChanged();
            }

            // check to see if the selected template changed
            updateAttachedTemplate(templateLayout.getTemplateKey());
          });
    }

    /** Update the list or update the existing template. If the attached template updated, register the new one. */
    private void updatedTemplateLayout(TemplateLayout templateLayout) {
      InvokeSwing.now(
          () -> {
            // Remove before add because the sorted set would otherwise keep the old instance when
            // the new one compares equal.
            templates.remove(templateLayout);
            templates.add(templateLayout);
            templateView.templateLayoutsChanged();

            // check to see if the selected template changed
            updateAttachedTemplate(templateLayout.getTemplateKey());
          });
    }

    /** Remove the template layout from the list of templates */
    private void deletedTemplateLayout(TemplateLayout templateLayout) {
      InvokeSwing.now(
          () -> {
            if (templates.remove(templateLayout)) {
              templateView.templateLayoutsChanged();
            }

            // check to see if the currently selected template was deleted
            deleteAttachedTemplate(templateLayout.getTemplateKey());
          });
    }

    /** Remove the template layout from the list of templates and add its replacement */
    private void replaceTemplate(TemplateLayout oldTemplate, TemplateLayout newTemplate) {
      InvokeSwing.now(
          () -> {
            // if a template with the same key is registered it will be replaced
            boolean isRemoved = templates.remove(oldTemplate);
            boolean isAdded = templates.add(newTemplate);
            // The view is notified if either side changed, for example when the old template was
            // absent but the new one is added.
            if (isRemoved || isAdded) {
              templateView.templateReplaced(oldTemplate, newTemplate);
            }

            // A rename or read-only change moves the attached key to the new template. The swap is
            // discarded because it was built from the old one.
            attachedTemplateKey
                .filter(k -> k.equals(oldTemplate.getTemplateKey()))
                .ifPresent(
                    attachedTempalteId -> {
                      attachedTemplateKey = Optional.of(newTemplate.getTemplateKey());
                      clearSwapTemplate();
                      templateView.attachedTemplateChanged();
                    });
          });
    }

    /** If the attached template was updated, apply the updated value */
    private void updateAttachedTemplate(TemplateKey templateKey) {
      // check to see if the selected template changed
      attachedTemplateKey
          .filter(k -> k.equals(templateKey))
          .ifPresent(
              attachedTemplate -> {
                // An external change to the attached template discards any unsaved swap deltas, so
                // the view reloads from the stored version.
                clearSwapTemplate();
                templateView.attachedTemplateChanged();
              });
    }

    /** If the attached template was deleted, clear the attached template. */
    private void deleteAttachedTemplate(TemplateKey templateKey) {
      // check to see if the currently selected template was deleted
      attachedTemplateKey
          .filter(k -> k.equals(templateKey))
          .ifPresent(
              selectedTemplate -> {
                attachedTemplateKey = Optional.empty();
                clearSwapTemplate();
                templateView.attachedTemplateChanged();
              });
    }

    /** Display the given message */
    private void displayMessage(InfoListenMessage message) {
      // On a length error the panel first reverts its selection, then the message is shown.
      if (templateView instanceof ManageTemplatesPanel
          && message.getError() == InfoError.ERROR_LENGTH) {
        InvokeSwing.now(
            () -> {
              ((ManageTemplatesPanel) templateView).revertToOldTemplateSelection();
            });
      }

      displayMessage(message.toString());
    }

    /** Display the given message */
    private void displayMessage(String message) {
      InvokeSwing.now(() -> templateView.displayMessage(message));
    }

    /** Returns the set of templates */
    @Override
    public Collection<TemplateLayout> getTemplates() {
      InvokeSwing.checkAccessThread();
      // This returns the live set, not a copy. Callers see later changes and share the thread rule
      // above.
      return templates;
    }

    /** Returns the swap template if it exists, else the currently registered attached template */
    @Override
    public Optional<TemplateLayout> getAttachedTemplate() {
      InvokeSwing.checkAccessThread();
      if (swapTemplateOptional.isPresent()) {
        return swapTemplateOptional;
      } else {
        return getAttachedTemplateActual();
      }
    }

    /** Returns the currently registered attached template, ignoring the swap template */
    private Optional<TemplateLayout> getAttachedTemplateActual() {
      // The result is empty when no template in the set carries the attached key, even though a
      // key is attached.
      return attachedTemplateKey.flatMap(
          k -> {
            return templates.stream().filter(t -> t.getTemplateKey().equals(k)).findFirst();
          });
    }

    /** Registers the given template with the view. */
    @Override
    public void registerAttachedTemplate(TemplateKey templateKey) {
      InvokeSwing.checkAccessThread();
      // A null key clears the attachment. Any swap is dropped either way.
      attachedTemplateKey = Optional.ofNullable(templateKey);
      clearSwapTemplate();
    }

    /** Clears the currently attached template */
    @Override
    public void clearAttachedTemplate() {
      InvokeSwing.checkAccessThread();
      attachedTemplateKey = Optional.empty();
      clearSwapTemplate();
    }

    /** Create a template from the template view then compare it to the
     *  current template to see if they differ. If so, set the swap template to the created template */
    public void loadSwapTemplate() {
      if (!attachedTemplateKey.isPresent()) {
        return;
      }

      Optional<TemplateLayout> attachedTemplateOptional = getAttachedTemplateActual();
      if (!attachedTemplateOptional.isPresent()) {
        return;
      }

      //Build a new TemplateLayout from the view and see if it differs
      TemplateLayout attachedTemplate = attachedTemplateOptional.get();
      TemplateLayout checkedTemplate =
          TemplateBuilder.saveBuilder(attachedTemplate).saveView(templateView.getTemplatePropertyView()).build();

      // If a swap exists and the view matches the attached template again, the swap is dropped. If
      // the view differs from the swap, the swap is rebuilt. Otherwise it is kept. For example,
      // edit A then undo: first call sets a swap, second clears it.
      if (swapTemplateOptional.isPresent()) {
        if (attachedTemplate.isPropertiesEqual(checkedTemplate)) {
          clearSwapTemplate();
        } else if (!swapTemplateOptional.get().isPropertiesEqual(checkedTemplate)) {
          swapTemplateOptional = Optional.of(checkedTemplate);
        }
      } else if (!attachedTemplate.isPropertiesEqual(checkedTemplate)) {
        swapTemplateOptional = Optional.of(checkedTemplate);
      }
    }

    /** Clear the swap template */
    public void clearSwapTemplate() {
      swapTemplateOptional = Optional.empty();
    }

    /** Returns true if a swap template (deltas were made to the current template) is present */
    public boolean isSwapEnabled() {
      return swapTemplateOptional.isPresent();
    }

    /** Returns true if the registered template layout is read only, false otherwise */
    public boolean isReadOnly() {
      // This is false when nothing is attached. The swap template is ignored.
      return getAttachedTemplateActual().map(t -> t.isReadOnly()).orElse(false);
    }

    /** Returns the template layout's type */
    public TemplateType getTemplateType() {
      return templateType;
    }

    /** Returns the actor ref that will receive alerts about updates */
    public ActorRef getActorRef() {
      return listenerRef;
    }

    /** Returns true if a template is currently selected for the view (registered) */
    public boolean isTemplateAttached() {
      return attachedTemplateKey.isPresent();
    }

    public void reloadAttachedTemplate() {
        if (!attachedTemplateKey.isPresent()) {
            return;
        }

        // This loads the swap template when one is present. The consistency check is queued with
        // invokeLater so it runs after the view has applied the loaded template.
        getAttachedTemplate().ifPresent(t -> templateView.loadTemplate(t));

      // If we're loading the template it should be consistent and not the swap template
      SwingUtilities.invokeLater(() -> checkConsistency());
    }

    /** The attached template (obtained from the set containing all templates) should equal the
     *  template built from the view. If they don't, replace the template with the view's version. */
   private void checkConsistency() {
      // A swap template means the view holds real edits, so the stored template is left alone.
      // Otherwise the stored copy is replaced with the one the view builds. This keeps
      // loadSwapTemplate from seeing a difference right after a load when the user changed
      // nothing.
      if (swapTemplateOptional.isPresent()) {
        return;
      }

      getAttachedTemplateActual().ifPresent(
      originalTemplate -> {
      TemplateLayout checkedTemplate =
        TemplateBuilder.saveBuilder(originalTemplate).saveView(templateView.getTemplatePropertyView()).build();

      //If the checked template doesn't match, replace the template for the current save state
      if (!originalTemplate.isPropertiesEqual(checkedTemplate)) {
        // Remove before add, because add leaves an equal element in place. Only the local set
        // changes; nothing is sent to TemplateSpeaker and the view is not told.
        templates.remove(originalTemplate);
        templates.add(checkedTemplate);
      }
    });
  }

  /** Delete the given template */
  public void deleteTemplate(TemplateLayout templateLayout) {
      TemplateSpeaker.deleteTemplate(templateLayout, listenerRef);
  }

  /** Returns the default template layout with the same type as this view. */
  public Optional<TemplateLayout> getDefaultTemplate() {
    InvokeSwing.checkAccessThread();
    // If several templates are marked default, the first in sort order wins.
    return templates.stream().filter(t -> t.isDefault()).findFirst();
  }

  /** Set the attached template to the one stored in the given layout */
  public void loadLayout(String layoutName, SettingsData layout) {
    InvokeSwing.checkAccessThread();
    // When the layout stores no template, the key becomes empty and reloadAttachedTemplate returns
    // without loading.
    attachedTemplateKey = SplitPanelTMLayout.loadAttachedTemplate(layoutName, layout);
    clearSwapTemplate();
    reloadAttachedTemplate();
  }

  /** Save any changes to this template. */
  public void saveTemplate(TemplateLayout templateLayout) {
    InvokeSwing.checkAccessThread();
    // Read-only templates are skipped silently, and any swap is kept.
    if (templateLayout.isReadOnly()) {
      return;
    }

    // The local set is not changed here; it changes when an UpdatedListenMessage reaches the
    // listener.
    clearSwapTemplate();
    TemplateLayout updatedTemplate =
        TemplateBuilder.saveBuilder(templateLayout)
            .saveView(templateView.getTemplatePropertyView())
            .build();
    TemplateSpeaker.updateTemplate(updatedTemplate, listenerRef);
  }

  /** Create the template with the given name and save it. */
  public TemplateLayout createAndSave(String templateName) {
    TemplateLayout templateLayout =
        TemplateBuilder.newBuilder(templateName, templateType)
            .saveView(templateView.getTemplatePropertyView())
            .build();
    TemplateSpeaker.addTemplate(templateLayout, listenerRef);
    // The returned layout is not yet in the set; it is added when an AddedListenMessage arrives.
    return templateLayout;
  }

  /** Create the default template and save it. */
  public TemplateLayout createAndSaveDefault() {
    TemplateLayout templateLayout = TemplateLoader.createDefaultTemplateForTemplateType(templateType)
        .saveView(templateView.getTemplatePropertyView())
        .setIsDefault(true)
        .build();
    TemplateSpeaker.setDefault(templateLayout, listenerRef);
    return templateLayout;
  }

  /** Save the registered attached template. This is called if you're saving the layout. */
  public void saveLayout(String layoutName, SettingsData layout) {
    InvokeSwing.checkAccessThread();
    templateView.commitTemplateEdits();
    SplitPanelTMLayout.saveAttachedTemplate(attachedTemplateKey, layoutName, layout);
  }

  /** Returns the template layout with the given key */
  public Optional<TemplateLayout> getTemplateByKey(TemplateKey templateKey) {
    // templateKey must not be null, since equals is called on it.
    return templates.stream().filter(t -> templateKey.equals(t.getTemplateKey())).findFirst();
  }

  @Override
  public String toString() {
    // getDefaultTemplate runs InvokeSwing.checkAccessThread, so toString is subject to the same
    // thread check.
    return MoreObjects.toStringHelper(this)
        .add("BasketType", basketType)
        .add("TemplateType", templateType)
				.add("DefaultTemplate", getDefaultTemplate())
				.add("SelectedTemplate", attachedTemplateKey)
				.add("Num templates", templates.size())
        .toString();
  }

    /** Actor that listens for template updates and passes them to the parent */
    static class DefaultTemplateListener extends UntypedAbstractActor {

      final DefaultTemplateHandler templateHandler;
      final TemplateType templateType;

      DefaultTemplateListener(DefaultTemplateHandler templateHandler, TemplateType templateType) {
        this.templateHandler = templateHandler;
        this.templateType = templateType;
        // Registered for the actor's life; DefaultTemplateHandler.dispose unregisters it before
        // stopping it.
        TemplateSpeaker.register(getSelf());
      }

      @Override
      public void onReceive(Object message) throws Throwable {
        // Message types not listed here are ignored.
        if (message instanceof TemplateLayouts) {
          templateLayouts((TemplateLayouts) message);
        } else if (message instanceof AddedListenMessage) {
          addedListenMessage((AddedListenMessage) message);
        } else if (message instanceof UpdatedListenMessage) {
          updateListenMessage((UpdatedListenMessage) message);
        } else if (message instanceof DeletedListenMessage) {
          deletedListenMessage((DeletedListenMessage) message);
        } else if (message instanceof RenamedListenMessage) {
          renamedListenMessage((RenamedListenMessage) message);
        } else if (message instanceof ListenMessage.ReadOnlyListenMessage) {
          readOnlyListenMessage((ListenMessage.ReadOnlyListenMessage) message);
        } else if (message instanceof InfoListenMessage) {
          infoListenMessage((InfoListenMessage) message);
        }
      }

        /** Set the given template layouts */
        private void templateLayouts(TemplateLayouts templateLayouts) {
          // Only layouts of this handler's template type are passed on.
          templateHandler.setTemplateLayouts(templateLayouts.getTemplateTypeList(templateType));
        }

        /** Register the template as a template layout managed by the parent */
        private void addedListenMessage(AddedListenMessage message) {
          // Changes to templates of other types are dropped.
          if (message.getTemplateType() != templateType) {
            return;
          }
          templateHandler.addedTemplateLayout(message.getTemplateLayout());
        }

        /** Replace the template as a template layout managed by the parent */
        private void updateListenMessage(UpdatedListenMessage message) {
          if (message.getTemplateType() != templateType) {
            return;
          }
          templateHandler.updatedTemplateLayout(message.getTemplateLayout());
        }

        /** Remove the template as a template layout managed by the parent */
        private void deletedListenMessage(DeletedListenMessage message) {
          if (message.getTemplateType() != templateType) {
            return;
          }
          templateHandler.deletedTemplateLayout(message.getTemplateLayout());
        }

        /** Replace the registered template with its renamed version */
        private void renamedListenMessage(RenamedListenMessage message) {
          if (message.getTemplateType() != templateType) {
            return;
          }
          templateHandler.replaceTemplate(message.getOldTemplate(), message.getNewTemplate());
        }

        /** Replace the registered template with its readonly version */
        private void readOnlyListenMessage(ReadOnlyListenMessage message) {
          // Read-only changes go through replaceTemplate, so an attached template keeps following
          // its replacement.
          if (message.getTemplateType() != templateType) {
            return;
          }
          templateHandler.replaceTemplate(message.getOldTemplate(), message.getNewTemplate());
        }

        /** Display the given info message on the screen */
        private void infoListenMessage(InfoListenMessage message) {
          // Info messages are not filtered by template type.
          templateHandler.displayMessage(message);
        }
      }
}
