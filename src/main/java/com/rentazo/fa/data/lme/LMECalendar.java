package com.rentazo.fa.data.lme;

import com.rentazo.fa.data.DataSource;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The prompt dates of the LME metals, worked out from the LME's date structure on London business
 * days (weekdays that are no bank holiday in England):
 * <ul>
 * <li>tom, the next business day, and cash, the one after it;</li>
 * <li>every business day from cash to the three months date (today plus three months, moved to
 * the next business day, or to the one before when that leaves the month);</li>
 * <li>every Wednesday from there to six months out;</li>
 * <li>the third Wednesday of every month, as far out as the metal trades (123 months for
 * aluminium and copper, 63 for zinc, nickel and lead, 27 for aluminium alloy and NASAAC, 15 for
 * tin and any other metal).</li>
 * </ul>
 * A prompt date that is no business day moves to the next one. The dates are worked out again
 * each day, and when the server names further LME holidays ({@link #addHolidays}).
 */
public class LMECalendar {

    private static final TimeZone LONDON = TimeZone.getTimeZone("Europe/London");
    private static final ZoneId LONDON_ZONE = ZoneId.of("Europe/London");
    private static final DateTimeFormatter PROMPT_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ROOT);
    private static final DateTimeFormatter SHORT_PROMPT_FORMAT = DateTimeFormatter.ofPattern("yyMMdd", Locale.ROOT);

    private static final int DEFAULT_MONTHS_OUT = 15;
    private static final Map<String, Integer> MONTHS_OUT = new HashMap<>();

    static {
        MONTHS_OUT.put("AH", 123);
        MONTHS_OUT.put("CA", 123);
        MONTHS_OUT.put("ZS", 63);
        MONTHS_OUT.put("NI", 63);
        MONTHS_OUT.put("PB", 63);
        MONTHS_OUT.put("AA", 27);
        MONTHS_OUT.put("NA", 27);
        MONTHS_OUT.put("SN", 15);
    }

    private final DataSource userData;
    private final Map<String, MetalPrompts> promptsByMetal = new HashMap<>();
    private final Map<Integer, Set<LocalDate>> holidaysByYear = new HashMap<>();
    /** Days the server named as LME holidays, beside the computed bank holidays. */
    private final Set<LocalDate> serverHolidays = new HashSet<>();

    public LMECalendar(DataSource userData) {
        this.userData = userData;
    }

    /**
     * The user data this calendar belongs to.
     */
    public DataSource getUserData() {
        return userData;
    }

    /**
     * The LME's time zone (London).
     */
    public TimeZone getTimeZone() {
        return (TimeZone) LONDON.clone();
    }

    /**
     * The prompts of a type for a metal, earliest first; empty for a null metal or type.
     */
    public Collection<LMEPrompt> getPrompts(LMEMetal metal, LMEPromptType type) {
        if (metal == null || type == null || type == LMEPromptType.NONE) {
            return new ArrayList<>();
        }
        return new ArrayList<>(getMetalPrompts(metal).byType.get(type));
    }

    /**
     * The prompt of a metal on the date of the calendar (tom, cash and three months before the
     * others), or null when that day is no prompt date of the metal.
     */
    public LMEPrompt getPrompt(LMEMetal metal, GregorianCalendar calendar) {
        if (metal == null || calendar == null) {
            return null;
        }
        return getMetalPrompts(metal).byDate.get(toDate(calendar));
    }

    /**
     * The type of the prompt on the date of the calendar, {@link LMEPromptType#NONE} when there
     * is none.
     */
    public LMEPromptType getPromptType(LMEMetal metal, GregorianCalendar calendar) {
        final LMEPrompt prompt = getPrompt(metal, calendar);
        return prompt == null ? LMEPromptType.NONE : prompt.getType();
    }

    /**
     * The day of a prompt, at its start in London. A prompt without a date is read from its text
     * ("TOM", "CASH", "3M" or the date as yyyyMMdd or yyMMdd); one that cannot be read gives today.
     */
    public GregorianCalendar getPromptCalendar(LMEPrompt prompt) {
        LocalDate date = prompt == null ? null : prompt.getDate();
        if (date == null && prompt != null) {
            date = getPromptDate(prompt.getPrompt());
        }
        if (date == null) {
            date = today();
        }
        final GregorianCalendar calendar = new GregorianCalendar(getTimeZone());
        calendar.clear();
        calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        return calendar;
    }

    /**
     * The prompt of a metal that a symbol's prompt text names, or null when the text is no
     * prompt date of the metal.
     */
    public LMEPrompt getPrompt(LMEMetal metal, String promptText) {
        if (metal == null || promptText == null) {
            return null;
        }
        final LocalDate date = getPromptDate(promptText);
        if (date == null) {
            return null;
        }
        final MetalPrompts prompts = getMetalPrompts(metal);
        final String text = promptText.trim().toUpperCase(Locale.ROOT);
        for (LMEPromptType rolling : new LMEPromptType[] { LMEPromptType.TOM, LMEPromptType.CASH, LMEPromptType.THREE_MONTH }) {
            for (LMEPrompt prompt : prompts.byType.get(rolling)) {
                if (prompt.getPrompt().equals(text)) {
                    return prompt;
                }
            }
        }
        return prompts.byDate.get(date);
    }

    /**
     * Whether the LME trades on that day.
     */
    public boolean isBusinessDay(LocalDate date) {
        final DayOfWeek day = date.getDayOfWeek();
        return day != DayOfWeek.SATURDAY && day != DayOfWeek.SUNDAY && !getHolidays(date.getYear()).contains(date)
                && !isServerHoliday(date);
    }

    /**
     * Adds days on which the LME does not trade (as the server's LME calendar gives them); the
     * prompt dates are worked out again.
     */
    public synchronized void addHolidays(Collection<LocalDate> holidays) {
        if (holidays != null && serverHolidays.addAll(holidays)) {
            promptsByMetal.clear();
        }
    }

    /**
     * The date a prompt text names, or null.
     */
    LocalDate getPromptDate(String promptText) {
        if (promptText == null) {
            return null;
        }
        final String text = promptText.trim().toUpperCase(Locale.ROOT);
        final LocalDate today = today();
        switch (text) {
            case LMEPrompt.TOM:
                return tom(today);
            case LMEPrompt.CASH:
                return cash(today);
            case LMEPrompt.THREE_MONTH:
                return threeMonths(today);
            default:
                break;
        }
        try {
            if (text.length() == 8) {
                return LocalDate.parse(text, PROMPT_FORMAT);
            }
            if (text.length() == 6) {
                return LocalDate.parse(text, SHORT_PROMPT_FORMAT);
            }
        } catch (DateTimeParseException e) {
            return null;
        }
        return null;
    }

    private static LocalDate today() {
        return LocalDate.now(LONDON_ZONE);
    }

    private static LocalDate toDate(GregorianCalendar calendar) {
        return LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private synchronized MetalPrompts getMetalPrompts(LMEMetal metal) {
        final LocalDate today = today();
        final String key = metal.getName().toUpperCase(Locale.ROOT);
        MetalPrompts prompts = promptsByMetal.get(key);
        if (prompts == null || !prompts.day.equals(today)) {
            final Integer monthsOut = MONTHS_OUT.get(key);
            prompts = buildPrompts(today, monthsOut == null ? DEFAULT_MONTHS_OUT : monthsOut);
            promptsByMetal.put(key, prompts);
        }
        return prompts;
    }

    private MetalPrompts buildPrompts(LocalDate today, int monthsOut) {
        final TreeMap<LocalDate, LMEPrompt> byDate = new TreeMap<>();
        final LocalDate tom = tom(today);
        final LocalDate cash = cash(today);
        final LocalDate threeMonths = threeMonths(today);

        // monthly prompts first, so that the daily, weekly and rolling prompts replace them
        final LocalDate lastMonth = today.plusMonths(monthsOut);
        for (LocalDate month = today.withDayOfMonth(1); !month.isAfter(lastMonth); month = month.plusMonths(1)) {
            final LocalDate date = nextBusinessDay(month.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.WEDNESDAY)));
            if (!date.isBefore(cash)) {
                byDate.put(date, new LMEPrompt(LMEPromptType.THIRD_WED, PROMPT_FORMAT.format(date), date));
            }
        }
        // weekly prompts from the three months date to six months out
        final LocalDate sixMonths = today.plusMonths(6);
        for (LocalDate wednesday = threeMonths.with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY));
                !wednesday.isAfter(sixMonths); wednesday = wednesday.plusWeeks(1)) {
            final LocalDate date = nextBusinessDay(wednesday);
            if (!byDate.containsKey(date)) {
                byDate.put(date, new LMEPrompt(LMEPromptType.SINGLE, PROMPT_FORMAT.format(date), date));
            }
        }
        // daily prompts from cash to three months
        for (LocalDate date = cash; date.isBefore(threeMonths); date = date.plusDays(1)) {
            if (isBusinessDay(date) && byDate.get(date) == null) {
                byDate.put(date, new LMEPrompt(LMEPromptType.SINGLE, PROMPT_FORMAT.format(date), date));
            }
        }
        byDate.put(threeMonths, new LMEPrompt(LMEPromptType.THREE_MONTH, LMEPrompt.THREE_MONTH, threeMonths));
        byDate.put(cash, new LMEPrompt(LMEPromptType.CASH, LMEPrompt.CASH, cash));
        byDate.put(tom, new LMEPrompt(LMEPromptType.TOM, LMEPrompt.TOM, tom));

        final Map<LMEPromptType, List<LMEPrompt>> byType = new EnumMap<>(LMEPromptType.class);
        for (LMEPromptType type : LMEPromptType.values()) {
            byType.put(type, new ArrayList<>());
        }
        for (LMEPrompt prompt : byDate.values()) {
            byType.get(prompt.getType()).add(prompt);
        }
        for (LMEPromptType type : LMEPromptType.values()) {
            byType.put(type, Collections.unmodifiableList(byType.get(type)));
        }
        return new MetalPrompts(today, Collections.unmodifiableMap(byDate), byType);
    }

    private synchronized boolean isServerHoliday(LocalDate date) {
        return serverHolidays.contains(date);
    }

    private LocalDate tom(LocalDate today) {
        return nextBusinessDay(today.plusDays(1));
    }

    private LocalDate cash(LocalDate today) {
        return nextBusinessDay(tom(today).plusDays(1));
    }

    /**
     * Today plus three months, on the next business day unless that falls in the next month,
     * then on the business day before.
     */
    private LocalDate threeMonths(LocalDate today) {
        final LocalDate date = today.plusMonths(3);
        final LocalDate next = nextBusinessDay(date);
        if (next.getMonth() == date.getMonth()) {
            return next;
        }
        LocalDate previous = date.minusDays(1);
        while (!isBusinessDay(previous)) {
            previous = previous.minusDays(1);
        }
        return previous;
    }

    private LocalDate nextBusinessDay(LocalDate date) {
        LocalDate next = date;
        while (!isBusinessDay(next)) {
            next = next.plusDays(1);
        }
        return next;
    }

    /**
     * The bank holidays of England of a year: New Year's Day, Good Friday, Easter Monday, the
     * early May, spring and summer bank holidays, Christmas Day and Boxing Day, each moved to the
     * next free weekday when it falls on a weekend.
     */
    private synchronized Set<LocalDate> getHolidays(int year) {
        Set<LocalDate> holidays = holidaysByYear.get(year);
        if (holidays == null) {
            holidays = new HashSet<>();
            holidays.add(substitute(LocalDate.of(year, 1, 1), holidays));
            final LocalDate easter = easterSunday(year);
            holidays.add(easter.minusDays(2));
            holidays.add(easter.plusDays(1));
            holidays.add(LocalDate.of(year, 5, 1).with(TemporalAdjusters.firstInMonth(DayOfWeek.MONDAY)));
            holidays.add(LocalDate.of(year, 5, 1).with(TemporalAdjusters.lastInMonth(DayOfWeek.MONDAY)));
            holidays.add(LocalDate.of(year, 8, 1).with(TemporalAdjusters.lastInMonth(DayOfWeek.MONDAY)));
            holidays.add(substitute(LocalDate.of(year, 12, 25), holidays));
            holidays.add(substitute(LocalDate.of(year, 12, 26), holidays));
            holidaysByYear.put(year, holidays);
        }
        return holidays;
    }

    private static LocalDate substitute(LocalDate date, Set<LocalDate> taken) {
        LocalDate day = date;
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY || taken.contains(day)) {
            day = day.plusDays(1);
        }
        return day;
    }

    /**
     * Easter Sunday of the Gregorian calendar (the anonymous Gregorian algorithm).
     */
    static LocalDate easterSunday(int year) {
        final int a = year % 19;
        final int b = year / 100;
        final int c = year % 100;
        final int d = b / 4;
        final int e = b % 4;
        final int f = (b + 8) / 25;
        final int g = (b - f + 1) / 3;
        final int h = (19 * a + b - d - g + 15) % 30;
        final int i = c / 4;
        final int k = c % 4;
        final int l = (32 + 2 * e + 2 * i - h - k) % 7;
        final int m = (a + 11 * h + 22 * l) / 451;
        final int month = (h + l - 7 * m + 114) / 31;
        final int day = (h + l - 7 * m + 114) % 31 + 1;
        return LocalDate.of(year, month, day);
    }

    private static final class MetalPrompts {
        final LocalDate day;
        final Map<LocalDate, LMEPrompt> byDate;
        final Map<LMEPromptType, List<LMEPrompt>> byType;

        MetalPrompts(LocalDate day, Map<LocalDate, LMEPrompt> byDate, Map<LMEPromptType, List<LMEPrompt>> byType) {
            this.day = day;
            this.byDate = byDate;
            this.byType = byType;
        }
    }
}
