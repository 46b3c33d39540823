package com.rentazo.fa.data.lme;

import java.time.LocalDate;
import java.util.Objects;

/**
 * A prompt date of an LME metal. Its prompt is the text that follows the metal in a contract's
 * symbol ("CA.3M", "CA.20250319"): "TOM", "CASH" or "3M" for the rolling prompts, otherwise the
 * date as yyyyMMdd. A prompt made from a symbol or by the views may carry no date; the
 * {@link LMECalendar} then works it out from the text.
 */
public class LMEPrompt {

    public static final String TOM = "TOM";
    public static final String CASH = "CASH";
    public static final String THREE_MONTH = "3M";

    private final LMEPromptType type;
    private final String prompt;
    private final LocalDate date;

    public LMEPrompt(LMEPromptType type, String prompt) {
        this(type, prompt, null);
    }

    LMEPrompt(LMEPromptType type, String prompt, LocalDate date) {
        this.type = type == null ? LMEPromptType.NONE : type;
        this.prompt = prompt == null ? "" : prompt;
        this.date = date;
    }

    public LMEPromptType getType() {
        return type;
    }

    public String getPrompt() {
        return prompt;
    }

    /**
     * The prompt date, or null when this prompt was made without one.
     */
    LocalDate getDate() {
        return date;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LMEPrompt)) {
            return false;
        }
        final LMEPrompt that = (LMEPrompt) other;
        return type == that.type && prompt.equalsIgnoreCase(that.prompt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, prompt.toUpperCase());
    }

    @Override
    public String toString() {
        return prompt;
    }
}
