package com.rentazo.fa.data.oe;

import com.rentazo.fa.event.SymbologyInfo;

import java.util.Iterator;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * An order-entry message: a type field and a set of fields keyed by field id, where an id may
 * repeat. Implementations supply the field access and the mutators; the typed readers and the
 * order predicates here are built on them.
 */
public interface OrderMessage {

    /** @return id of the type field, which names the message type */
    int getID();

    /** @return the type field */
    OEField getType();

    /** @return every field, repeated ids listed one by one */
    Iterable<OEField> getAllFields();

    /** @return every field with this id, empty if none */
    Iterable<OEField> getOEFields(Integer fieldId);

    /** @return the last field added with this id, or null */
    OEField getOEField(Integer fieldId);

    /** sets one string field, replacing the fields of that id */
    OrderMessage setString(int fieldId, String value);

    /** adds every field of message */
    OrderMessage append(OrderMessage message);

    /** adds the fields of message, replacing the fields of the same ids */
    OrderMessage merge(OrderMessage message);

    OrderMessage addOEField(OEField oeField);

    OrderMessage addOEFields(Iterable<? extends OEField> fields);

    OrderMessage replaceOEField(OEField oeField);

    OrderMessage replaceOEFields(Iterable<? extends OEField> fields);

    /** removes the last field of this id */
    OrderMessage deleteOEField(int fieldId);

    /** removes every field of this id */
    OrderMessage deleteOEFields(int fieldId);

    /** @return a new message holding the same field objects */
    OrderMessage copyShallow();

    /**
     * @return this message as an OEMessage: the message itself if it is one, otherwise a new
     *         OEMessage with the same type and fields
     */
    default OEMessage toOEMessage() {
        final OEMessage message = OEMessageFactory.createOEMessage(getType());
        for (OEField field : getAllFields()) {
            message.addField(field);
        }
        return message;
    }

    default OEField findField(int id) {
        return getOEField(OEFieldIDs.valueOf(id));
    }

    default Iterable<OEField> findFieldsIterable(int fieldId) {
        return getOEFields(fieldId);
    }

    default Iterator<OEField> findFieldsIterator(int id) {
        return getOEFields(id).iterator();
    }

    /** @return every field, repeated ids one by one */
    default Stream<OEField> stream() {
        return StreamSupport.stream(getAllFields().spliterator(), false);
    }

    /** @return the number of fields, not counting the type */
    default int size() {
        return (int) stream().count();
    }

    /** @return the long fields of this id, in the order they were added */
    default Stream<OEFieldLong> streamOfLong(int fieldId) {
        return StreamSupport.stream(getOEFields(fieldId).spliterator(), false)
                .filter(OEFieldLong.class::isInstance)
                .map(OEFieldLong.class::cast);
    }

    default boolean containsOEField(int fieldId) {
        return getOEField(fieldId) != null;
    }

    /** @return the field if it has the given type, otherwise null */
    static <T extends OEField> T typedField(OrderMessage message, Integer fieldId, Class<T> type) {
        final OEField field = message.getOEField(fieldId);
        return type.isInstance(field) ? type.cast(field) : null;
    }

    default OEFieldLong getOEFieldLong(Integer fieldId) {
        return typedField(this, fieldId, OEFieldLong.class);
    }

    default OEFieldLong getLong(int fieldId) {
        return getOEFieldLong(fieldId);
    }

    default Long getLongValue(Integer fieldId) {
        final OEFieldLong field = getOEFieldLong(fieldId);
        return field == null ? null : field.getLongInteger();
    }

    default Long getLongValue(int fieldId) {
        return getLongValue(Integer.valueOf(fieldId));
    }

    default OEFieldString getOEFieldString(Integer fieldId) {
        return typedField(this, fieldId, OEFieldString.class);
    }

    /** @return the string of the field, or null if there is no string field of that id */
    default String getString(int fieldId) {
        final OEFieldString field = getOEFieldString(fieldId);
        return field == null ? null : field.getString();
    }

    default String getStringValue(Integer fieldId) {
        return getString(fieldId);
    }

    default String getStringValue(int fieldId) {
        return getString(fieldId);
    }

    default OEFieldDouble getOEFieldDouble(Integer fieldId) {
        return typedField(this, fieldId, OEFieldDouble.class);
    }

    default OEFieldDouble getDouble(int fieldId) {
        return getOEFieldDouble(fieldId);
    }

    default Double getDoubleValue(Integer fieldId) {
        final OEFieldDouble field = getOEFieldDouble(fieldId);
        return field == null ? null : field.getDouble();
    }

    default Double getDoubleValue(int fieldId) {
        return getDoubleValue(Integer.valueOf(fieldId));
    }

    default OEFieldPrice getPrice(int fieldId) {
        return typedField(this, fieldId, OEFieldPrice.class);
    }

    default OEFieldBoolean getOEFieldBoolean(Integer fieldId) {
        return typedField(this, fieldId, OEFieldBoolean.class);
    }

    default OEFieldBoolean getBoolean(int fieldId) {
        return getOEFieldBoolean(fieldId);
    }

    default Boolean getBooleanValue(Integer fieldId) {
        final OEFieldBoolean field = getBoolean(fieldId);
        return field == null ? null : field.getBoolean();
    }

    default Boolean getBooleanValue(int fieldId) {
        return getBooleanValue(Integer.valueOf(fieldId));
    }

    default OEFieldDateTime getOEFieldDateTime(Integer fieldId) {
        return typedField(this, fieldId, OEFieldDateTime.class);
    }

    /** @return the date time of the message (field 110), or null */
    default OEFieldDateTime getDateTime() {
        return getOEFieldDateTime(110);
    }

    default String toString(int level) {
        return OrderMessages.toStringHelper(level, this);
    }

    default String getSymbol() {
        return getString(19);
    }

    /** @return the subscribe string of the symbol (field 19) on its exchange (field 29) */
    default String getSymbolWithExchange() {
        final String symbol = getSymbol();
        final OEFieldLong exchange = getLong(29);
        if (symbol == null || exchange == null || exchange.getInteger() <= 0) {
            return symbol;
        }
        final SymbologyInfo info = new SymbologyInfo(symbol);
        info.setExchangeCode(exchange.getInteger());
        return info.getSubscribedString();
    }

    default String getCurrencySymbol() {
        return getString(348);
    }

    default String getUsername() {
        return getString(9);
    }

    default String getDestination() {
        return getString(42);
    }

    default int getOrderType() {
        return OEMessage.getOrderType(this);
    }

    default int getTradeType() {
        final OEFieldLong field = getLong(26);
        return field == null ? 0 : field.getInteger();
    }

    default int findSharesLeaves() {
        final OEField field = findField(37);
        return field instanceof OEFieldLong ? ((OEFieldLong) field).getInteger() : 0;
    }

    default boolean isPending() {
        return findSharesLeaves() > 0;
    }

    /** @return true when the done-away bit of the order flag (field 127) is set */
    default boolean isDoneAway() {
        final OEField field = findField(127);
        return field != null && (field.getDataAsInt() & 16) == 16;
    }

    /** @return true when all bits of messageTypeBit are set in field 681 */
    default boolean isMessageType(int messageTypeBit) {
        final OEField field = findField(681);
        return field != null && (field.getDataAsInt() & messageTypeBit) == messageTypeBit;
    }

    default boolean canCancel() {
        return OEMessage.canCancel(this);
    }

    default boolean canEdit() {
        return OEMessage.canEdit(this);
    }

    default boolean canHoldOrPause() {
        return OEMessage.canHoldOrPause(this);
    }

    default boolean isOptionStrategy() {
        return OEMessage.isOptionStrategy(this);
    }

    default boolean isPairsOrder() {
        return OEMessage.isPairsOrder(this);
    }

    default boolean isFXSwapOrder() {
        return OEMessage.isFXSwapOrder(this);
    }

    default boolean isOptionsHedgeOrder() {
        return OEMessage.isOptionsHedgeOrder(this);
    }

    default boolean isOption() {
        return OEMessage.isOption(this);
    }

    default boolean isFuture() {
        return OEMessage.isFuture(this);
    }

    default boolean isLMEFuture() {
        return OEMessage.isLMEFuture(this);
    }

    default boolean isFutureOption() {
        return OEMessage.isFutureOption(this);
    }

    default boolean isFutureOptionSpread() {
        return OEMessage.isFutureOptionSpread(this);
    }

    default boolean isFutureSpread() {
        return OEMessage.isFutureSpread(this);
    }

    default boolean isFutureSpreadOutright() {
        return OEMessage.isFutureSpreadOutright(this);
    }

    default boolean isMLS() {
        return OEMessage.isMLS(this);
    }

    default boolean isFx() {
        return OEMessage.isFx(this);
    }
}
