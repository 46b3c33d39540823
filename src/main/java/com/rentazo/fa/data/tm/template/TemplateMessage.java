/*
 * Defines immutable message objects for template operations, each pairing a
 * TemplateMessages.SpeakerTag with the TemplateLayout it concerns. Each TemplateMessage subclass
 * fixes its own tag in its constructor, so a caller picks the operation by choosing the class and
 * supplies only the layout, plus the new name for renames. ClearDefaultTemplate and
 * MigrateTabTemplates do not extend TemplateMessage and carry no tag, holding a template type or a
 * tab layout with tab IDs instead.
 */
package com.rentazo.fa.data.tm.template;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.tm.layout.PanelTMLayout;
import com.rentazo.fa.data.tm.layout.TabLayout;

import java.util.Collection;
import java.util.Set;

public abstract class TemplateMessage {
	/**
	 * Set once by the subclass constructor and tells the receiver which operation the message
	 * requests; fields are package-private, so same-package code can read them directly.
	 */
	final TemplateMessages.SpeakerTag speakerTag;
	final TemplateLayout templateLayout;
	public TemplateMessage(TemplateMessages.SpeakerTag speakerTag, TemplateLayout templateLayout) {
		this.speakerTag = speakerTag;
		this.templateLayout = templateLayout;
	}

	public TemplateMessages.SpeakerTag getSpeakerTag() {
		return speakerTag;
	}

	public TemplateLayout getTemplateLayout() {
		return templateLayout;
	}

	public static class RenameTemplate extends TemplateMessage {
		/**
		 * Stored exactly as passed; the constructor does no check of any kind.
		 */
		final String newName;
		public RenameTemplate(TemplateLayout templateLayout, String newName) {
			super(TemplateMessages.SpeakerTag.TEMPLATE_RENAME, templateLayout);
			this.newName = newName;
		}

		public String getNewName() {
			return newName;
		}

	}

	public static class AddTemplate extends TemplateMessage {
		public AddTemplate(TemplateLayout templateLayout) {
			super(TemplateMessages.SpeakerTag.TEMPLATE_ADD, templateLayout);
		}

	}

	public static class DeleteTemplate extends TemplateMessage {
		public DeleteTemplate(TemplateLayout templateLayout) {
			super(TemplateMessages.SpeakerTag.TEMPLATE_DELETE, templateLayout);
		}

	}

	public static class UpdateTemplate extends TemplateMessage {
		public UpdateTemplate(TemplateLayout templateLayout) {
			super(TemplateMessages.SpeakerTag.TEMPLATE_UPDATE, templateLayout);
		}

	}

	public static class WriteTemplate extends TemplateMessage {
		public WriteTemplate(TemplateLayout templateLayout) {
			super(TemplateMessages.SpeakerTag.TEMPLATE_WRITE, templateLayout);
		}
	}

	public static class SetDefaultTemplate extends TemplateMessage {
		public SetDefaultTemplate(TemplateLayout templateLayout) {
			super(TemplateMessages.SpeakerTag.TEMPLATE_DEFAULT_SET, templateLayout);
		}

	}

	/**
	 * Not a TemplateMessage subclass, so it has no speaker tag and no layout and names its target
	 * only by TemplateType.
	 */
	public static class ClearDefaultTemplate {
		final TemplateType templateType;
		public ClearDefaultTemplate(TemplateType templateType) {
			this.templateType = templateType;
		}

		public TemplateType getTemplateType() {
			return templateType;
		}
	}

	public static class SetReadOnlyTemplate extends TemplateMessage {
		public SetReadOnlyTemplate(TemplateLayout templateLayout) {
			super(TemplateMessages.SpeakerTag.TEMPLATE_READ_ONLY_SET, templateLayout);
		}

	}

	public static class ClearReadOnlyTemplate extends TemplateMessage {
		public ClearReadOnlyTemplate(TemplateLayout templateLayout) {
			super(TemplateMessages.SpeakerTag.TEMPLATE_READ_ONLY_CLEAR, templateLayout);
		}
	}

	public static class MigrateTabTemplates {
		final TabLayout tabLayout;
		final Set<String> tabIDs;

		public MigrateTabTemplates(TabLayout tabLayout, Collection<String> tabIDs) {
			this.tabLayout = tabLayout;
			// Guava's copyOf takes a snapshot: duplicate IDs collapse into one entry, later
			// changes to the caller's collection are not seen, and a null element throws
			// NullPointerException.
			this.tabIDs = ImmutableSet.copyOf(tabIDs);
		}

		/**
		 * Delegates to tabLayout on each call rather than storing the properties in this message.
		 */
		public Collection<PanelTMLayout.TabProperty> getTabProperties() {
			return tabLayout.getTabProperties();
		}

		public TabLayout getTabLayout() {
			return tabLayout;
		}

	}
}
