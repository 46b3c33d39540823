/*
 * Saves and loads the optional template attached to a split panel, under a template_selected key
 * scoped by the layout name, in a SettingsData passed to each call. The static helpers build a
 * throwaway instance for the name and delegate to it.
 */
package com.rentazo.fa.data.tm.layout;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.template.TemplateKey;

import java.util.Optional;

/**
 * Stores the template attached to a split panel under its template_selected key.
 */
public class SplitPanelTMLayout extends TMLayout {


	public SplitPanelTMLayout(String layoutName) {
		super(layoutName);
	}

	/**
	 * An empty Optional writes nothing and returns false, leaving any template stored earlier in
	 * place.
	 */
	public boolean saveLayout(final Optional<TemplateKey> attachedTemplateKey, final SettingsData layout) {
		if (!attachedTemplateKey.isPresent()) {
			return false;
		}

		String templateId = attachedTemplateKey.get().toString();
		layout.put(layoutId("template_selected"), templateId);
		return true;
	}

	/**
	 * A missing key gives an empty result; otherwise TemplateKey.from parses the stored string.
	 */
	public Optional<TemplateKey> loadLayout(final SettingsData layout) {
		return Optional.ofNullable(layout.get(layoutId("template_selected")))
				.map(TemplateKey::from);
	}

	public static boolean saveAttachedTemplate(final Optional<TemplateKey> attachedTemplateKey, final String layoutName, final SettingsData layout) {
		return new SplitPanelTMLayout(layoutName)
				.saveLayout(attachedTemplateKey, layout);
	}

	public static Optional<TemplateKey> loadAttachedTemplate(final String layoutName, final SettingsData layout) {
		return new SplitPanelTMLayout(layoutName)
				.loadLayout(layout);
	}


}
