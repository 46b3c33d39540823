package com.rentazo.fa.data.lmeprompts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.lme.LMECalendar;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEPrompt;
import com.rentazo.fa.data.lme.LMEPromptType;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The LME prompt dates as the LME calendar views ask for them: the rolling prompts, the monthly
 * third Wednesdays, the type of a day the user picks, and the London holidays they skip.
 */
class LMEPromptCalendarTest {

    private static final LMEMetal COPPER = new LMEMetal("CA", "Copper");

    private static LocalDate date(LMECalendar calendar, LMEPrompt prompt) {
        GregorianCalendar day = calendar.getPromptCalendar(prompt);
        return LocalDate.of(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    private static LMEPrompt first(LMECalendar calendar, LMEPromptType type) {
        return calendar.getPrompts(COPPER, type).iterator().next();
    }

    /** The next business day after the day, as the LME counts them. */
    private static LocalDate nextBusinessDay(LMECalendar calendar, LocalDate day) {
        LocalDate next = day.plusDays(1);
        while (!calendar.isBusinessDay(next)) {
            next = next.plusDays(1);
        }
        return next;
    }

    @Test
    void promptDatesFollowTheLmeDateStructure() {
        LMECalendar calendar = new LMECalendar(null);
        LocalDate today = LocalDate.now(ZoneId.of("Europe/London"));
        LocalDate tom = date(calendar, first(calendar, LMEPromptType.TOM));
        LocalDate cash = date(calendar, first(calendar, LMEPromptType.CASH));
        assertEquals(nextBusinessDay(calendar, today), tom);
        assertEquals(nextBusinessDay(calendar, tom), cash);
        assertEquals(cash, date(calendar, calendar.getPrompt(COPPER, "cash")));

        GregorianCalendar picked = calendar.getPromptCalendar(first(calendar, LMEPromptType.CASH));
        assertEquals(LMEPromptType.CASH, calendar.getPromptType(COPPER, picked));

        List<LMEPrompt> monthly = List.copyOf(calendar.getPrompts(COPPER, LMEPromptType.THIRD_WED));
        for (LMEPrompt prompt : monthly) {
            LocalDate day = date(calendar, prompt);
            LocalDate thirdWednesday = day.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.WEDNESDAY));
            assertTrue(day.equals(thirdWednesday) || day.equals(nextBusinessDay(calendar, thirdWednesday)), prompt.getPrompt());
        }
        // copper trades 123 months out, tin 15
        assertTrue(monthly.size() >= 120, "copper monthly prompts: " + monthly.size());
        assertTrue(calendar.getPrompts(new LMEMetal("SN", "Tin"), LMEPromptType.THIRD_WED).size() <= 17);

        // a Sunday is no prompt date; text that is no date names no prompt
        GregorianCalendar sunday = calendar.getPromptCalendar(first(calendar, LMEPromptType.THREE_MONTH));
        sunday.add(Calendar.DAY_OF_MONTH, 8 - sunday.get(Calendar.DAY_OF_WEEK));
        assertEquals(LMEPromptType.NONE, calendar.getPromptType(COPPER, sunday));
        assertNull(calendar.getPrompt(COPPER, "SOON"));
    }

    @Test
    void londonHolidaysAreNoBusinessDays() {
        LMECalendar calendar = new LMECalendar(null);
        assertFalse(calendar.isBusinessDay(LocalDate.of(2026, 4, 3)), "Good Friday");
        assertFalse(calendar.isBusinessDay(LocalDate.of(2026, 4, 6)), "Easter Monday");
        assertFalse(calendar.isBusinessDay(LocalDate.of(2026, 5, 25)), "spring bank holiday");
        // Christmas 2027 falls on a Saturday and Boxing Day on a Sunday: both move to weekdays
        assertFalse(calendar.isBusinessDay(LocalDate.of(2027, 12, 27)));
        assertFalse(calendar.isBusinessDay(LocalDate.of(2027, 12, 28)));
        assertTrue(calendar.isBusinessDay(LocalDate.of(2027, 12, 29)));

        // a holiday the server names moves the prompts past it
        LocalDate tom = date(calendar, first(calendar, LMEPromptType.TOM));
        calendar.addHolidays(List.of(tom));
        assertEquals(nextBusinessDay(calendar, tom), date(calendar, first(calendar, LMEPromptType.TOM)));
    }
}
