/*
 * Holds the two tag sets for template messaging: SpeakerTag values are fixed by the
 * TemplateMessage subclass constructors, and ListenerTag is a separate set of tags, mostly
 * past-tense names.
 */
package com.rentazo.fa.data.tm.template;

public class TemplateMessages {
	public enum SpeakerTag {
		TEMPLATES_SEND,
		TEMPLATES_REFRESH,
		TEMPLATES_MIGRATE,
		TEMPLATE_ADD,
		TEMPLATE_DELETE,
		TEMPLATE_UPDATE,
		TEMPLATE_WRITE,
		TEMPLATE_RENAME,
		TEMPLATE_DEFAULT_SET,
		TEMPLATE_DEFAULT_CLEAR,
		TEMPLATE_READ_ONLY_SET,
		TEMPLATE_READ_ONLY_CLEAR;
	}

	public enum ListenerTag {
		TEMPLATES_CLEAR,
		TEMPLATES_SET,
		TEMPLATE_ADDED,
		TEMPLATE_DELETED,
		TEMPLATE_UPDATED,
		TEMPLATE_RENAMED,
		TEMPLATE_READ_ONLY,
		TEMPLATE_PROPERTIES_CHANGED;
	}

}
