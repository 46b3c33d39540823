/*
 * Edits a list of notes in the shared simple-text preference panel, supplying its titles and the
 * prompt for new entries. It fills the list from TargetNotes, skipping null and empty entries, and
 * on save passes the list model's current values back to TargetNotes.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.tm.misc.TargetNotes;

import java.util.ArrayList;
import java.util.List;

public class TMSNotesPrefsPanel extends SimpleTextPreferencePanel {

    private static final String TITLE_STRING = theStringBundle.getString("TMSOTPP_Title");
    private static final String BORDER_TITLE_STRING = theStringBundle.getString("TMSOTPP_BorderTitle");

    /**
     * The prompt is a fixed literal, while both titles come from the string bundle.
     */
    private static final String PROMPT_STRING = "New Note";

    public TMSNotesPrefsPanel() {
        super(false, true);
    }

    @Override
    protected String getTitle() {
        return TITLE_STRING;
    }

    @Override
    protected String getBorderTitle() {
        return BORDER_TITLE_STRING;
    }

    @Override
    protected String getPromptString() {
        return PROMPT_STRING;
    }

    @Override
    protected List<String> getInitialValues() {
        // When TargetNotes returns null or an empty array, the result is an empty list; otherwise
        // null and empty entries are dropped, so {"a", "", null, "b"} yields [a, b].
        ArrayList<String> retval = new ArrayList<String>();

        String[] notes = TargetNotes.getTargetNotes();

        if (notes != null && notes.length > 0) {
            for (int i = 0; i < notes.length; i++) {
                String note = notes[i];
                if (note != null && !note.isEmpty()) {
                    retval.add(note);
                }
            }
        }

        return retval;
    }

    @Override
    public void saveList() {

        // Takes the list model's values as they stand at save time, including any entries added or
        // edited in the panel.
        String[] values = getListModelValues();

        TargetNotes.saveTargetNotes(values);
    }
}
