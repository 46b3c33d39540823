/*
 * Parses order-message events out of text logs and holds the results as a list that callers read
 * through ForwardingList. Level-one lines carry a whole message on one line as pipe-separated
 * key:value pairs after a receive: or sent: marker. orderMessageFromLevelOne splits these pairs,
 * and appendOEField types each value from the prefix of its key. Level-two events instead declare
 * a field count and give one field per following line as hex bytes, which orderMessageFromLevelTwo
 * turns into fields through OEFieldFactory. Input that fails to match or parse comes back as the
 * shared EMPTY_ORDER_MESSAGE_LOG_EVENT sentinel, which oeEvents filters out.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFields;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OrderMessageLogEvents extends ForwardingList<OrderMessageLogEvent> {
    /**
     * Matches receive: or oe_receive:, an optional opening brace, then lazily the body up to an
     * optional closing brace at line end; group 1 is the marker and group 2 the body, so for
     * receive:{a:1|b:2} group 2 is a:1|b:2.
     */
    static final String RECEIVED_REGEX = "((?:oe_)?receive:\\{?)(.+?)\\}?(?=[\\r\\n]|$)";
    /**
     * The raw-line overload of levelOneEvent expects exactly three groups from this combined
     * pattern, reading the timestamp from group 1 and the body from group 3.
     */
    static final Pattern RECEIVED_PATTERN = Pattern.compile(LogPatterns.TIMESTAMP_REGEX + "\\s+" + RECEIVED_REGEX);
    static final String SENT_REGEX = "((?:oe_)?sent:\\{?)(.+?)\\}?(?=[\\r\\n]|$)";
    static final Pattern SENT_PATTERN = Pattern.compile(LogPatterns.TIMESTAMP_REGEX + "\\s+" + SENT_REGEX);

    /**
     * Accepts a decimal, exponent or hexadecimal floating-point literal with an optional sign, an
     * f/d suffix and surrounding control or space characters; NaN and Infinity do not match.
     */
    private static final String DOUBLE_REGEX = "[\\x00-\\x20]*[+-]?(((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*";
    /**
     * The same literal wrapped in parentheses, the form appendOEField reads as a negative number.
     */
    private static final String DOUBLE_REGEX_NEGATE = "\\([\\x00-\\x20]*[+-]?(((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*\\)";
    private static final CharMatcher NEGATE_MATCHER = CharMatcher.anyOf("()");

    /**
     * Group 2 is the declared field count after data :, so iOE_NUM_FIELDS x data : 12 gives 12.
     */
    private static final String NUM_FIELDS_REGEX = "(iOE_NUM_FIELDS.+data\\s*:\\s*)(\\d+)";
    private static final Pattern NUM_FIELDS_PATTERN = Pattern.compile(NUM_FIELDS_REGEX);

    /**
     * Used with matches() on a trimmed line, so the whole line must fit; group 1 is the numeric
     * field id and group 2 runs from data : to the line end.
     */
    private static final String L2_FIELD_REGEX = "field id\\s+:\\s+(\\d+).+(data : .*[a-fA-F0-9\\s]*)";
    private static final Pattern L2_FIELD_PATTERN = Pattern.compile(L2_FIELD_REGEX);
    /**
     * Word boundaries keep only standalone two-character hex tokens: data : 41 42 yields 41 and
     * 42, while 4f2 or the word data yields nothing.
     */
    private static final String L2_DATA_REGEX = "\\b([a-fA-F0-9]{2})\\b";
    private static final Pattern L2_DATA_PATTERN = Pattern.compile(L2_DATA_REGEX);

    /**
     * Whole-string optional minus sign and digits, with no plus sign or decimal point.
     */
    private static final String LONG_REGEX = "^(-?)\\d+$";

    private static final CharMatcher COMMA = CharMatcher.is(',');


    private static final Splitter FIELD_SPLIT = Splitter.on('|').trimResults().omitEmptyStrings();
    /**
     * Splits only at the first colon, so szTime:10:30:00 gives the key szTime and the value
     * 10:30:00.
     */
    private static final Splitter KV_SPLIT = Splitter.on(':').limit(2).trimResults();

    /**
     * Identity sentinel: the parsers compare against it with == to spot an unusable body.
     */
    static final OrderMessage EMPTY_ORDER_MESSAGE = ImmutableOrderMessage.create();

    private final List<OrderMessageLogEvent> orderMessageLogEvents;

    private OrderMessageLogEvents() {
        this.orderMessageLogEvents = ImmutableList.of();
    }

    private OrderMessageLogEvents(final Path logPath, final OrderMessageLogEvent.IOType ioType) {
        this.orderMessageLogEvents = this.oeEvents(ioType, logPath);
    }

    private OrderMessageLogEvents(final Collection<OrderMessageLogEvent> logEvents) {
        this.orderMessageLogEvents = ImmutableList.copyOf(logEvents);
    }


    /**
     * Reads the lines in parallel, converts each with levelOneEvent, drops empty sentinels and
     * sorts the rest in natural order; a read failure, including an UncheckedIOException raised
     * while the stream is consumed, is printed and leaves the list empty.
     */
    private List<OrderMessageLogEvent> oeEvents(final OrderMessageLogEvent.IOType ioType, final Path logPath) {
        final Pattern pattern = ioType == OrderMessageLogEvent.IOType.RECEIVE ? RECEIVED_PATTERN : SENT_PATTERN;

        List<OrderMessageLogEvent> orderMessageLogEvents = ImmutableList.of();
        try (Stream<String> stream = Files.lines(logPath).parallel()) {
            orderMessageLogEvents = stream.map(l -> levelOneEvent(ioType, l, pattern)).filter(event -> !event.isEmpty()).sorted().collect(Collectors.toList());
        } catch (final IOException e) {
            StringOut.printException(e);
        } catch (final UncheckedIOException e) {
            StringOut.printException(e.getCause());
        }

        return orderMessageLogEvents;
    }

    @Override
    protected List<OrderMessageLogEvent> delegate() {
        return this.orderMessageLogEvents;
    }

    /**
     * The pattern must find a match with exactly three groups; a missing match, any other group
     * count or an empty parsed message returns the empty sentinel.
     */
    public static OrderMessageLogEvent levelOneEvent(final OrderMessageLogEvent.IOType ioType, final String line, final Pattern pattern) {

        Matcher matcher = pattern.matcher(line);
        if (!matcher.find()) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        final int groupCount = matcher.groupCount();
        if (groupCount != 3) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        final String timeStamp = matcher.group(1);
        final String levelOne = matcher.group(3);
        final OrderMessage orderMessage = orderMessageFromLevelOne(ioType, levelOne);
        if (EMPTY_ORDER_MESSAGE == orderMessage) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        return new OrderMessageLogEvent(timeStamp, orderMessage);
    }

    /**
     * Works on an already split StringLogEvent, so the pattern must have exactly two groups, as
     * one compiled from RECEIVED_REGEX or SENT_REGEX alone does; the result is built from the
     * StringLogEvent instead of a parsed timestamp.
     */
    public static OrderMessageLogEvent levelOneEvent(final OrderMessageLogEvent.IOType ioType, final StringLogEvent stringLogEvent, final Pattern pattern) {

        Matcher matcher = pattern.matcher(stringLogEvent.getEvent());
        if (!matcher.find()) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        final int groupCount = matcher.groupCount();
        if (groupCount != 2) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        final String levelOne = matcher.group(2);
        final OrderMessage orderMessage = orderMessageFromLevelOne(ioType, levelOne);
        if (EMPTY_ORDER_MESSAGE == orderMessage) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        return new OrderMessageLogEvent(stringLogEvent, orderMessage);
    }

    /**
     * Group 2 of the match must contain the iOE_NUM_FIELDS entry with a positive count, and the
     * fields come from the event's following lines; unlike the level-one path, the built message
     * is wrapped without an emptiness check.
     */
    public static OrderMessageLogEvent levelTwoEvent(final OrderMessageLogEvent.IOType ioType, final StringLogEvent stringLogEvent, final Pattern pattern) {
        // First, get the number of expected fields
        Matcher matcher = pattern.matcher(stringLogEvent.getEvent());
        if (!matcher.find()) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        final int groupCount = matcher.groupCount();
        if (groupCount != 2) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        final String numFieldsPrefix = matcher.group(2);
        matcher = NUM_FIELDS_PATTERN.matcher(numFieldsPrefix);
        if (!matcher.find()) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        if (groupCount != 2) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        // Stays -1 when the count does not parse, so the check below rejects it together with
        // zero.
        int numFields = -1;
        try {
            numFields = Integer.valueOf(matcher.group(2));
        } catch (final Exception e) {
            // ignore
        }
        if (numFields <= 0) {
            return OrderMessageLogEvent.EMPTY_ORDER_MESSAGE_LOG_EVENT;
        }

        final OrderMessage orderMessage = orderMessageFromLevelTwo(ioType, numFields, stringLogEvent);
        return new OrderMessageLogEvent(stringLogEvent, orderMessage);
    }

    /**
     * A piece without a colon is glued onto the previous value with a pipe, which is why each key
     * is only written once the next key appears or the loop ends. A non-SENT body whose first
     * field starts with OE_ORDER is rejected. Example, given ids that resolve:
     * OE_EVT:5|dPrice:1,234.5|szNote:a|b gives type 5, dPrice 1234.5 and szNote a|b.
     */
    private static OrderMessage orderMessageFromLevelOne(final OrderMessageLogEvent.IOType ioType, final String levelOne) {
        final List<String> fields = FIELD_SPLIT.splitToList(levelOne);
        if (fields.isEmpty()) {
            return EMPTY_ORDER_MESSAGE;
        } else if (ioType != OrderMessageLogEvent.IOType.SENT && fields.get(0).startsWith("OE_ORDER")) {
            return EMPTY_ORDER_MESSAGE;
        }

        String lastKey = "";
        String lastValue = "";
        // Counts the keys seen so far; appendOEField receives 1 for the first key, which it makes
        // the message type.
        int lastIndex = 0;
        final ImmutableOrderMessage.Builder builder = ImmutableOrderMessage.builder();
        for (final String field : fields) {
            final List<String> parts = KV_SPLIT.splitToList(field);
            if (parts.size() == 1) {
                lastValue = lastValue + '|' + parts.get(0);
                continue;
            } else if (parts.size() != 2) {
                System.out.format("Unknown field. parts.size()==%d, field==%s, line==%s%n", parts.size(), field, levelOne);
                lastKey = "";
                lastValue = "";
                continue;
            }

            // Flushes the previous key now that its value can no longer grow; for the first key
            // lastKey is still empty and the call does nothing.
            appendOEField(lastIndex, lastKey, lastValue, builder);
            lastKey = parts.get(0);
            lastValue = parts.get(1);
            lastIndex++;
        }
        // Flushes the final key, which no later field would trigger.
        appendOEField(lastIndex, lastKey, lastValue, builder);

        return builder.build();
    }

    /**
     * The hex tokens after data : on each after-event line become a byte array that OEFieldFactory
     * turns into a field. The first non-null field sets the type, and the rest are added in order.
     * A line that fails L2_FIELD_PATTERN is printed and skipped. A count different from numFields
     * is only reported, so a partial message is still returned.
     */
    private static OrderMessage orderMessageFromLevelTwo(final OrderMessageLogEvent.IOType ioType, final int numFields, final StringLogEvent stringLogEvent) {

        OEField field;
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder();
        final List<String> byteStrings = new ArrayList<>();
        int count = 0;
        byte[] byteArray;

        for (final String afterEvent : stringLogEvent.getAfterEvents()) {

            byteStrings.clear();

            // each line holds a field id and its data
            Matcher matcher = L2_FIELD_PATTERN.matcher(afterEvent.trim());
            if (!matcher.matches() || matcher.groupCount() != 2) {
                System.out.println("Match failed --> " + afterEvent + " at " + stringLogEvent.getTimeStamp() + ", groupCount" + matcher.groupCount());
                continue;
            }

            final int fieldId = Integer.valueOf(matcher.group(1));
            final String dataString = matcher.group(2);
            matcher = L2_DATA_PATTERN.matcher(dataString);

            // collect the 2-character hex values of the data
            while (matcher.find()) {
                byteStrings.add(matcher.group(1));
            }

            // Still zero-filled here: this first createField call serves only to see, from the
            // kind of field returned, whether the bytes are read as a string.
            byteArray = new byte[byteStrings.size()];
            field = OEFieldFactory.createField(fieldId, byteArray);

            if (field instanceof OEFieldString) {
                for (int i = 0; i < byteStrings.size(); ++i) {
                    try {
                        byteArray[i] = (byte) Integer.parseInt(byteStrings.get(i), 16);
                    } catch (final NumberFormatException nfe) {
                        System.out.println("!!! NumberFormatException using method 'parseInt' on string=" + byteStrings.get(i));
                    } // try
                } // for each
                // No hex tokens means plain text, so the value after the first colon of data :
                // hello becomes the string hello.
                if (byteArray.length <= 0) {
                    final List<String> keyValue = KV_SPLIT.splitToList(dataString);
                    if (keyValue.size() == 2) {
                        field = new OEFieldString(fieldId, keyValue.get(1));
                    }
                } else { // bytes have been filled-in
                    field = OEFieldFactory.createField(fieldId, byteArray);
                }
            } // if string
            else { // assume a number
                for (int i = 0; i < byteStrings.size(); ++i) {
                    try {
                        byteArray[i] = (byte) Integer.parseInt(byteStrings.get(i), 16);
                    } catch (final NumberFormatException nfe) {
                        System.out.println("!!! NumberFormatException using method 'parseInt' on string=" + byteStrings.get(i));
                    } // try
                } // for each
                field = OEFieldFactory.createField(fieldId, byteArray);
            } // else number

            // append the field
            if (field != null) {
                // The first field that survives becomes the type, so a skipped or null line shifts
                // which field plays that role.
                if (count == 0) {
                    builder.setType(field);
                } else {
                    builder.addField(field);
                }
                ++count;
            }

        } // for each

        if (count != numFields) {
            System.out.format("%s: Counted %d field.  Expected %d fields.%n", stringLogEvent.getTimeStamp(), count, numFields);
        }

        return builder.build();
    }

    /**
     * The id comes from OEFields.fieldIdOf or, failing that, from the key read as an integer; keys
     * that resolve to neither are printed and dropped. The first key sets the type, with its value
     * as an integer when it parses. Other keys are typed by prefix: b is boolean, sz is string, d
     * is double and i is integer after commas are removed. Any other key becomes a long, a double
     * or a string, tried in that order.
     */
    private static void appendOEField(final int lastIndex, final String lastKey, final String lastValue, final ImmutableOrderMessage.Builder builder) {
        if (lastKey.isEmpty()) {
            return;
        }

        // Fall back to parsing the key as a numeric field id
        Integer id = OEFields.fieldIdOf(lastKey);
        if (id <= -1) {
            try {
                id = Integer.valueOf(lastKey);
            } catch (final NumberFormatException nfe) {
                // Do nothing
            }
        }

        if (id <= -1) {
            System.out.println("Unknown field id: " + lastKey);
            return;
        }

        if (lastIndex == 1) {
            // Only the first key should be the event type
            try {
                builder.setType(id, Integer.valueOf(lastValue));
            } catch (final NumberFormatException nfe) {
                builder.setType(id);
            }
            return;
        }

        try {
            if (lastKey.startsWith("b")) {
                builder.setBoolean(id, Boolean.valueOf(lastValue));
            } else if (lastKey.startsWith("sz")) {
                builder.setString(id, lastValue);
            } else if (lastKey.startsWith("d")) {
                final String noCommaValue = COMMA.removeFrom(lastValue);
                builder.setDouble(id, Double.valueOf(noCommaValue));
            } else if (lastKey.startsWith("i")) {
                final String noCommaValue = COMMA.removeFrom(lastValue);
                builder.setInteger(id, Integer.valueOf(noCommaValue));
            } else {
                // If this isn't an "i", "b" nor a "sz", it could be a long primitive
                final String noCommaValue = COMMA.removeFrom(lastValue);

                // Example: key qty with 1,000 becomes the long 1000, with 2.5 the double 2.5 and
                // with abc the string abc; digits too large for a long throw and reach the catch
                // below, where they still match DOUBLE_REGEX and become a double.
                if (Pattern.matches(LONG_REGEX, noCommaValue)) {
                    builder.setLong(id, Long.valueOf(noCommaValue));
                } else if (Pattern.matches(DOUBLE_REGEX, noCommaValue)) {
                    builder.setDouble(id, Double.valueOf(noCommaValue));
                } else {
                    builder.setString(id, lastValue);
                }
            }
        } catch (final NumberFormatException nfe) {
            // If this was boolean-string, accept it
            if (!lastValue.equalsIgnoreCase(Boolean.TRUE.toString()) && !lastValue.equalsIgnoreCase(Boolean.FALSE.toString())) {
                // A value in parentheses is a negative number
                if (Pattern.matches(DOUBLE_REGEX, lastValue)) {
                    // Recovers typed keys whose value had another form: iQty with 12.5 fails
                    // Integer.valueOf and is stored as the double 12.5.
                    builder.setDouble(id, Double.valueOf(lastValue));
                } else if (Pattern.matches(DOUBLE_REGEX_NEGATE, lastValue)) {
                    // Example: dX with (3.5) fails Double.valueOf, matches the bracketed form and
                    // becomes -3.5. These tests use the value with its commas, so (1,234.5)
                    // matches neither pattern and is kept as a string.
                    final String negateValue = NEGATE_MATCHER.trimFrom(lastValue);
                    try {
                        final double doubleValue = Double.valueOf(negateValue) * -1;
                        builder.setDouble(id, doubleValue);
                    } catch (final NumberFormatException nfe2) {
                        builder.setString(id, lastValue);
                    }
                } else {
                    builder.setString(id, lastValue);
                }
            } else {
                // Example: iFlag with TRUE fails the integer parse and is stored as the boolean
                // true, with case ignored.
                builder.setBoolean(id, Boolean.valueOf(lastValue));
            }
        }
    }

    public static OrderMessageLogEvents empty() {
        return new OrderMessageLogEvents();
    }

    public static OrderMessageLogEvents parseReceiveMessages(final Path logPath) {
        return new OrderMessageLogEvents(logPath, OrderMessageLogEvent.IOType.RECEIVE);
    }

    public static OrderMessageLogEvents parseSendMessages(final Path logPath) {
        return new OrderMessageLogEvents(logPath, OrderMessageLogEvent.IOType.SENT);
    }

    public static OrderMessageLogEvents parseMessages(final Path logPath, final OrderMessageLogEvent.IOType ioType) {
        return new OrderMessageLogEvents(logPath, ioType);
    }

    /**
     * Copies the given events into an immutable list without sorting or filtering them.
     */
    public static OrderMessageLogEvents copyOf(final Collection<OrderMessageLogEvent> logEvents) {
        return new OrderMessageLogEvents(logEvents);
    }

    /**
     * Parses the receive lines of the named file, then prints each event's timestamp and its
     * message rendered by toString(2), with **** between events.
     */
    public static void main(final String[] args) {
        if (args.length < 1) {
            System.out.println("Usage: " + OrderMessageLogEvents.class.getSimpleName() + " </path/to/log_file>");
            return;
        }

        final String filename = args[0];
        final File file = new File(filename);
        if (!file.exists()) {
            System.out.println("File does not exist: " + filename);
            return;
        }

        OrderMessageLogEvents logEvents = new OrderMessageLogEvents(Paths.get(filename), OrderMessageLogEvent.IOType.RECEIVE);

        System.out.println(logEvents.stream().sorted().map(e -> e.getTimeStamp() + "\n" + e.getEvent().toString(2)).collect(Collectors.joining("\n****\n")));
    }
}
