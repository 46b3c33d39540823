/*
 * Keeps the trade manager's registry of fields, looked up by integer id and by string id, and runs
 * one Akka actor that adds sector, customer, custom and analytics fields to that registry while
 * the program runs. The base fields are built from the bundle keys when the class is initialised
 * and seed two shared AgentMaps, and every later field is appended to both maps and also put into
 * FieldIDList. Field loads arrive as FIELDS system-bus messages or as analytics batches; each
 * non-empty batch is sent to every registered listener as an UpdatedTMFields snapshot. Static
 * helpers answer id-range questions, filter the registry, give default rollup rows and keep column
 * aliases that are changed only through the actor.
 */
package com.rentazo.fa.data.tm.field;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;
import akka.dispatch.ExecutionContexts;
import akka.japi.Creator;
import akka.pattern.Patterns;

import com.google.common.base.Strings;
import com.google.common.collect.ForwardingSet;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Range;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.TimeAD;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.analytics.AnalyticsDispatcher;
import com.rentazo.fa.data.tm.bus.SystemEnvelope;
import com.rentazo.fa.data.tm.bus.SystemMessage;
import com.rentazo.fa.data.tm.bus.SystemTopic;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.field.CalculatorFactory;
import com.rentazo.fa.data.tm.calculator.field.ReductionMethod;
import com.rentazo.fa.data.tm.calculator.field.sad.CustomSymbolADCalculator;
import com.rentazo.fa.data.tm.calculator.field.sad.CustomerADCalculator;
import com.rentazo.fa.data.tm.collections.AgentMap;
import com.rentazo.fa.data.tm.field.format.FormatLoader;
import com.rentazo.fa.data.tm.treetable.RowFormat;
import com.rentazo.fa.event.CustomerFieldListReadCompleteEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.util.StringOut;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import scala.concurrent.Future;

/**
 * Static members hold the shared registry, and one actor instance does the loading; instances are
 * made only by TMFieldsCreator for the TM_FIELDS actor.
 */
public class TMFields extends UntypedAbstractActor {
  public static final int SECTOR_FIELD_START = 10000;
  public static final int SECTOR_FIELD_END = 19999;
  public static final int START_OF_MI_POV_FIELDS = 306;
  public static final int END_OF_TR_POV_FIELDS = 317;

  public static final int CUSTOM_FIELD_START = 20000;
  public static final int CUSTOM_FIELD_END = 29999;
  public static final int CUSTOMER_FIELD_START = 30000;
  public static final int CUSTOMER_FIELD_END = 39999;

  public static final int ANALYTICS_FIELD_START = 41472;
  public static final int ANALYTICS_FIELD_END = 41983;
  public static final int ANALYTICS_POV_FIELD_START = 41778;
  public static final int ANALYTICS_POV_FIELD_END = 41789;

  public static final String ANALYTICS_STRING_ID_PREFIX = "tm.field.analytics";

  /**
   * Range.open leaves out both bounds, so SECTOR_RANGE holds 10001 to 19998 and isSectorId(10000)
   * is false; the other ranges follow the same rule, e.g. CUSTOMER_RANGE holds 30001 to 39998.
   */
  public static final Range<Integer> SECTOR_RANGE = Range.open(SECTOR_FIELD_START, SECTOR_FIELD_END);
  public static final Range<Integer> ANALYTICS_RANGE =
      Range.open(ANALYTICS_FIELD_START, ANALYTICS_FIELD_END);
  /**
   * The open bounds give analytics POV ids 41779 to 41788.
   */
  public static final Range<Integer> ANALYTICS_POV_RANGE =
      Range.open(ANALYTICS_POV_FIELD_START, ANALYTICS_POV_FIELD_END);
  public static final Range<Integer> CUSTOM_RANGE = Range.open(CUSTOM_FIELD_START, CUSTOM_FIELD_END);
  public static final Range<Integer> CUSTOMER_RANGE =
      Range.open(CUSTOMER_FIELD_START, CUSTOMER_FIELD_END);

  /**
   * These two key extractors are used when the maps are first built and again on every append and
   * lookup path, so a field's map keys always come from getId and getStringID.
   */
  private static final Function<TMField, Integer> INTEGER_KEY_FUNCTION = (TMField field) -> field.getId();
  private static final Function<TMField, String> STRING_KEY_FUNCTION = (TMField field) -> field
      .getStringID();

  public static ActorRef getActorRef() {
    return TM_FIELDS;
  }

  /**
   * Initialised in textual order before the static block further down, so the actor is requested
   * before the base field maps are assigned.
   */
  static final ActorRef TM_FIELDS = TMSystem.system().actorOf(Props.create(new TMFieldsCreator()),
      PathId.fromClass(TMFields.class).toAkkaId());

  public static ActorRef instance() {
    return TM_FIELDS;
  }

  public static ActorRef analyticsDispatcher() {
    return LazyAnalyticsInstance.analyticsDispatcherRef;
  }

  /**
   * Holder class, so the analytics dispatcher actor is created on the first call to
   * analyticsDispatcher(); JVM class initialisation makes that creation happen once.
   */
  private static class LazyAnalyticsInstance {
    static final ActorRef analyticsDispatcherRef =
        TMSystem.system().actorOf(Props.create(AnalyticsDispatcher.class),
            PathId.fromClass(AnalyticsDispatcher.class).toAkkaId());
  }

  public static AgentMap<Integer, TMField> fieldsByIntegerKey() {
    return FIELDS_BY_INTEGER_KEY;
  }

  public static AgentMap<String, TMField> fieldsByStringKey() {
    return FIELDS_BY_STRING_KEY;
  }

  public static Iterable<TMField> allFields() {
    return FIELDS_BY_STRING_KEY.values();
  }

  public static Stream<TMField> stream() {
    return FIELDS_BY_STRING_KEY.values().stream();
  }

  /**
   * Tries the integer map first, then falls back to FieldIDList entries stored under the same 7
   * that the create methods below put fields under. A non-TMField entry there yields null. The key
   * must not be null, because intValue is called on it.
   */
  public static TMField getFieldByIntegerKey(Integer key) {
    // Field 253 is looked up under the order-entry message key.
    if (key.intValue() == 253) {
      key = OEFieldIDs.szMSG_KEY;
    }

    TMField tmField = fieldsByIntegerKey().get(key);
    if (tmField != null) {
      return tmField;
    }

    FieldID fieldID = FieldIDList.get(key.intValue(), 7);
    if (fieldID instanceof TMField) {
      return (TMField) fieldID;
    }

    return null;
  }

  public static TMField getFieldByStringKey(String key) {
    TMField tmField = fieldsByStringKey().get(key);
    if (tmField != null) {
      return tmField;
    }

    FieldID fieldID = FieldIDList.getFieldIDByStringID(key, 7);
    if (fieldID instanceof TMField) {
      return (TMField) fieldID;
    }

    return null;
  }

  public static TMField getFieldByTitle(String title) {
    FieldID fieldID = FieldIDList.get(title, 7);
    if (fieldID instanceof TMField) {
      return (TMField) fieldID;
    }

    return null;
  }

  /**
   * Unknown keys are dropped rather than failing; repeated keys or keys that resolve to the same
   * field collapse to one entry, kept in the order each field first appeared.
   */
  public static ImmutableSet<TMField> includeFieldsByStringKey(Iterable<String> stringKeys) {
    return ImmutableSet.<TMField>copyOf(
            StreamSupport.stream(stringKeys.spliterator(), false)
                    .map(TMFields::getFieldByStringKey)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList()));
  }

  public static ImmutableSet<TMField> includeFieldsByIntegerKey(Iterable<Integer> integerKeys) {
    return ImmutableSet.<TMField>copyOf(
            StreamSupport.stream(integerKeys.spliterator(), false)
                    .map(TMFields::getFieldByIntegerKey)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList()));
  }

  /**
   * Both collections are copied with ImmutableSet.copyOf, so neither may contain null. A field
   * survives only if its type and the field itself are not excluded and isEnabled passes. The
   * result is a snapshot of the registry at call time.
   */
  public static ImmutableSet<TMField> excludeFields(
          Collection<TMField> excludeFields, Collection<TMFieldType> excludeFieldTypes) {
    Set<TMField> excludeFieldsCopy = ImmutableSet.copyOf(excludeFields);
    Set<TMFieldType> excludeTypesCopy = ImmutableSet.copyOf(excludeFieldTypes);
    return ImmutableSet.<TMField>copyOf(stream()
            .filter(f -> !excludeTypesCopy.contains(f.getTMFieldType()))
            .filter(f -> !excludeFieldsCopy.contains(f))
            .filter(TMFields::isEnabled)
            .collect(Collectors.toList()));
  }

  /**
   * Same filters as excludeFields, and it also drops fields with a null or empty title. The stream
   * is lazy, so the registry is read only when the caller runs a terminal operation.
   */
  public static Stream<TMField> excludeStream(
          Collection<TMField> excludeFields, Collection<TMFieldType> excludeFieldTypes) {
    Set<TMField> excludeFieldsCopy = ImmutableSet.copyOf(excludeFields);
    Set<TMFieldType> excludeTypesCopy = ImmutableSet.copyOf(excludeFieldTypes);
    return stream()
        .filter(f -> !excludeTypesCopy.contains(f.getTMFieldType()))
        .filter(f -> !excludeFieldsCopy.contains(f))
        .filter(TMFields::isEnabled)
        .filter(Objects::nonNull)
        .filter(f -> !Strings.isNullOrEmpty(f.getTitle()));
    }

  /**
   * Pipes the map future to the given actor, which later receives the Map<String, TMField> as a
   * message, or an Akka Status.Failure if the future fails.
   */
  public static void sendStringKeyFieldsTo(ActorRef actorRef) {
    Future<Map<String, TMField>> fieldsFuture = fieldsByStringKey().getFuture();
    Patterns.pipe(fieldsFuture, ExecutionContexts.global()).to(actorRef);
  }

  /**
   * Only the SUMMARY compute domain uses the summary defaults; every other domain falls to the
   * details defaults for the view's basket type.
   */
  public static Set<TMField> getDefaultFieldsFor(TMView tmView) {
    switch (tmView.getComputeDomain()) {
      case SUMMARY:
        return SummaryTMFields.getDefaultTMFields(tmView.getBasketType());
      default:
        return DetailsTMFields.getDefaultTMFields(tmView.getBasketType());
    }
  }

  public static List<RollupField> getDefaultRollupFieldsFor(TMView tmView) {
    switch (tmView.getComputeDomain()) {
      case SUMMARY:
        return createDefaultSummaryRollupFields();
      default:
        return createDefaultDetailsRollupFields(tmView.getBasketType());
    }
  }

  public static boolean isSectorStringId(String stringId) {
    return isSectorId(stringIdToIntegerId(stringId));
  }

  /**
   * Removes the "CONSOLIDATED_FIELD-" prefix and parses the rest, e.g. "CONSOLIDATED_FIELD-12345"
   * gives 12345. "CONSOLIDATED_FIELD-CUSTOMER_30001" leaves "CUSTOMER_30001", which fails to parse
   * and gives -1, so it is never a sector id. A null argument throws before the try.
   */
  public static Integer stringIdToIntegerId(String stringId) {
    String number = stringId.replace("CONSOLIDATED_FIELD-", "");
    try {
      return Integer.parseInt(number);
    } catch (Exception e) {
      return -1;
    }
  }

  public static boolean isAnalyticsStringId(String stringId) {
    return stringId.startsWith("tm.field.analytics");
  }

  public static boolean isAnalyticsField(TMField field) {
    return isAnalyticsId(field.getId());
  }

  public static boolean isAnalyticsId(Integer id) {
    return ANALYTICS_RANGE.contains(id);
  }

  public static boolean isSectorId(Integer id) {
    return SECTOR_RANGE.contains(id);
  }

  public static boolean isCustomId(Integer id) {
    return CUSTOM_RANGE.contains(id);
  }

  public static boolean isCustomerId(Integer id) {
    return CUSTOMER_RANGE.contains(id);
  }

  /**
   * When market data is disabled, only fields marked as not needing market data count as enabled;
   * a null field is never enabled.
   */
  public static boolean isEnabled(TMField field) {
    if (field == null) return false;
    if (TMProperties.isMarketDataDisabled()) return field.isNoMarketDataField();
    return true;
  }

  /**
   * Summary rows roll up by field 24 and then field 19, in that order.
   */
  public static RowFormat createDefaultSummaryRollupFields() {
    RollupField acctField = new RollupField(getFieldByIntegerKey(24));
    RollupField symbolField = new RollupField(getFieldByIntegerKey(19));
    return RowFormat.of(ImmutableList.of(acctField, symbolField));
  }

  /**
   * For ORDERS, POSITION and MLS_CHILD the rows are [26931, 684]; for every other basket type they
   * are [36903, 26931]. Field 26931 appears in both cases.
   */
  public static RowFormat createDefaultDetailsRollupFields(BasketType basketType) {
    ImmutableList.Builder<RollupField> builder = ImmutableList.builder();

    boolean isOrderType;
    switch (basketType) {
      case ORDERS: case POSITION: case MLS_CHILD:
        isOrderType = true; break;
      default:
        isOrderType = false;
    }

    boolean isPortfolioType = !isOrderType;
    if (isPortfolioType) {
      RollupField targetIdField = new RollupField(getFieldByIntegerKey(36903));
      builder.add(targetIdField);
    }
    RollupField orderIdField = new RollupField(getFieldByIntegerKey(26931));
    builder.add(orderIdField);

    if (isOrderType) {
      RollupField calendarSpreadIdField = new RollupField(getFieldByIntegerKey(684));
      builder.add(calendarSpreadIdField);
    }
    return RowFormat.of(builder.build());
  }

  /**
   * Walks the bundle keys in order. Price-change and size-change keys each get their own counter
   * starting at 1, so a key list of price, size, price gives price ids 1 and 2 and size id 1. A
   * key in both change lists is treated as a price change because that check runs first. Every
   * other key becomes a plain TMField.
   */
  private static ImmutableSet<TMField> createBaseTMFields() {
    int priceId = 0;
    int sizeId = 0;
    ImmutableSet.Builder<TMField> fieldsBuilder = ImmutableSet.<TMField>builder();

    for (String fieldKey : TMFieldBundle.TRADE_MANAGER_FIELDS) {
      if (TMFieldBundle.PRICE_CHANGE_FIELDS.contains(fieldKey)) {
        ChangeTMField priceChangeField = newChangeTMField(fieldKey, ChangeTMField.Type.Price, ++priceId);
        fieldsBuilder.add(priceChangeField);
        continue;
      }

      if (TMFieldBundle.SIZE_CHANGE_FIELDS.contains(fieldKey)) {
        ChangeTMField sizeChangeField = newChangeTMField(fieldKey, ChangeTMField.Type.Size, ++sizeId);
        fieldsBuilder.add(sizeChangeField);
        continue;
      }

      TMField tmField = newTMField(fieldKey);
      fieldsBuilder.add(tmField);
    }

    return fieldsBuilder.build();
  }

  /**
   * The custom field's title is used as both its title and its string id, so two custom fields
   * with the same title share a string id. Expression formats not listed here keep the builder's
   * default primary format.
   */
  public static CustomTMField newCustomTMField(CustomFieldID customFieldId) {
    CustomTMField.CustomTMFieldBuilder customBuilder =
        new CustomTMField.CustomTMFieldBuilder(customFieldId);
    customBuilder.title(customFieldId.getTitle());
    customBuilder.stringId(customFieldId.getTitle());
    customBuilder.calculator(new CustomSymbolADCalculator(customFieldId.getID()));
    switch (customFieldId.getExpressionFormat()) {
      case Decimal:
        customBuilder.primaryFormatLoader(FieldIDBundle.strictDecimalFormat);
        break;
      case Price:
        customBuilder.primaryFormatLoader(FieldIDBundle.universalNumberFormat);
        break;
      case Integer:
        customBuilder.primaryFormatLoader(FieldIDBundle.decimalFormat);
        break;
      case Percent:
        customBuilder.primaryFormatLoader(FieldIDBundle.percentFormat);
        break;
      default:
        break;
    }
    // Time-dependent custom fields get the CUSTOM update hint for both views; all others get FAST.
    UpdateHint updateHint = customFieldId.isTimeDependent() ? UpdateHint.CUSTOM : UpdateHint.FAST;
    customBuilder.detailsUpdateHint(updateHint);
    customBuilder.summaryUpdateHint(updateHint);
    customBuilder.isSummaryRollup(true);

    CustomTMField customTMField = customBuilder.build();
    // An invalid field is still returned after the warning is printed, so callers get it either
    // way.
    if (! customTMField.isValid()) {
      StringOut.println("Warn: Invalid CustomFieldID encountered in 'TMFields.newCustomTMField'. "
          + customTMField.toDebugString());
    }
    return customTMField;
  }

  /**
   * Customer fields get the string id "CONSOLIDATED_FIELD-CUSTOMER_" plus the id, e.g. 30005 gives
   * "CONSOLIDATED_FIELD-CUSTOMER_30005", and a universal number format unless the time check below
   * applies.
   */
  private static TMField newCustomerTMField(FieldID fieldId) {
    FormatLoader primaryFormatLoader = FieldIDBundle.universalNumberFormat;
    FormatLoader secondaryFormatLoader = null;

    // Time-valued fields get 12-hour and 24-hour time formats.
    Class<?> attributeClass = fieldId.getClassType();
    // isAssignableFrom is true when the attribute class is TimeAD or one of its supertypes.
    if (attributeClass !=null && attributeClass.isAssignableFrom(TimeAD.class)) {
      primaryFormatLoader = FieldIDBundle.time12HourFormat;
      secondaryFormatLoader = FieldIDBundle.time24HourFormat;
    }

    Integer id = fieldId.getID();
    return new TMField.TMFieldBuilder(id)
        .title(fieldId.getTitle())
        .stringId("CONSOLIDATED_FIELD-CUSTOMER_" + id)
        .calculator(new CustomerADCalculator())
        .isSummaryRollup(true)
        .calculationHint(ReductionMethod.ROLLUP)
        .primaryFormatLoader(primaryFormatLoader)
        .secondaryFormatLoader(secondaryFormatLoader)
        .detailsUpdateHint(UpdateHint.IMMEDIATE)
        .summaryUpdateHint(UpdateHint.IMMEDIATE)
        .isEmptyPairsHeader(true)
        .build();
  }

  /**
   * Sector fields get the string id "CONSOLIDATED_FIELD-" plus the id, e.g. 12345 gives
   * "CONSOLIDATED_FIELD-12345", which stringIdToIntegerId turns back into 12345. The
   * symbol-attribute calculator is given the same id for both arguments.
   */
  private static TMField newSectorTMField(FieldID fieldId) {
    FormatLoader primaryFormatLoader = FieldIDBundle.universalNumberFormat;
    FormatLoader secondaryFormatLoader = null;

    // Time-valued fields get 12-hour and 24-hour time formats.
    Class<?> attributeClass = fieldId.getClassType();
    if (attributeClass !=null && attributeClass.isAssignableFrom(TimeAD.class)) {
      primaryFormatLoader = FieldIDBundle.time12HourFormat;
      secondaryFormatLoader = FieldIDBundle.time24HourFormat;
    }

    Integer id = fieldId.getID();
    return new TMField.TMFieldBuilder(id)
        .title(fieldId.getTitle())
        .stringId("CONSOLIDATED_FIELD-" + id)
        .calculator(CalculatorFactory.createSymbolAttributeCalculator(id, id))
        .isSummaryRollup(true)
        .calculationHint(ReductionMethod.ROLLUP)
        .primaryFormatLoader(primaryFormatLoader)
        .secondaryFormatLoader(secondaryFormatLoader)
        .detailsUpdateHint(UpdateHint.IMMEDIATE)
        .summaryUpdateHint(UpdateHint.IMMEDIATE)
        .isEmptyPairsHeader(true)
        .build();
  }

  /**
   * Analytics ids are offset by ANALYTICS_FIELD_START, so base id 5 gives 41477 and the string id
   * "tm.field.analytics41477". If an AnalyticsTMField is already mapped under that id it is
   * returned unchanged. A new field is only built here, not registered; a caller must append it.
   */
  public static AnalyticsTMField newAnalyticsTMField(AnalyticsField field) {
    int baseId = field.getId();
    int offsetId = ANALYTICS_FIELD_START + baseId;
    if (fieldsByIntegerKey().containsKey(offsetId)) {
      TMField existingField = fieldsByIntegerKey().get(offsetId);
      if (existingField instanceof AnalyticsTMField) return (AnalyticsTMField) existingField;
    }

    String displayName = Strings.nullToEmpty(field.getDisplayName()).trim();
    // A blank or null display name becomes "analytics_id=" plus the base id, e.g.
    // "analytics_id=5", so the column never has an empty title.
    if (displayName.isEmpty()) displayName = "analytics_id=" + field.getId();
    String stringId = ANALYTICS_STRING_ID_PREFIX + offsetId;
    Calculator calculator = CalculatorFactory.createAnalyticsCalculator(offsetId, baseId);
    return new AnalyticsTMField.AnalyticsTMFieldBuilder(offsetId)
        .title(displayName)
        .stringId(stringId)
        .calculator(calculator)
        .transType(field.getTransType())
        .calculationHint(ReductionMethod.ROLLUP)
        .alignmentHint(AlignmentHint.LEFT)
        .isMutableCurrency(false)
        .isEmptyPairsHeader(true)
        .build();
  }

  /**
   * nextId is the per-type counter from createBaseTMFields; the builder reads all other properties
   * from the bundle key.
   */
  private static ChangeTMField newChangeTMField(String fieldKey, ChangeTMField.Type type, int nextId) {
    Integer fidInteger = TMFieldProperties.getFieldId(fieldKey);
    return new ChangeTMField.ChangeTMFieldBuilder(fidInteger, nextId)
        .type(type)
        .allProperties(fieldKey)
        .build();
  }

  private static TMField newTMField(String fieldKey) {
    Integer fidInteger = TMFieldProperties.getFieldId(fieldKey);
    return new TMField.TMFieldBuilder(fidInteger)
        .allProperties(fieldKey)
        .build();
  }

  public static TMField getSummaryAllField() {
    return LazySummaryAllField.SUMMARY_ALL_FIELD;
  }

  /**
   * Holder class, so the summary "all" field is built from its bundle properties on the first call
   * to getSummaryAllField, once.
   */
  private static class LazySummaryAllField {
    private static final TMField SUMMARY_ALL_FIELD = createAllField();

    private static TMField createAllField() {
      String fieldKey = "CONSOLIDATED_FIELD-65488";
      Integer fidInteger = TMFieldProperties.getFieldId(fieldKey);
      String fidTitle = TMFieldProperties.getTitle(fieldKey);
      Calculator calculator = TMFieldProperties.getCalculator(fieldKey);
      return TMField.builder(fidInteger).title(fidTitle).stringId(fieldKey).calculator(calculator).build();
    }
  }

  public static TMField getSummaryFlatField() {
    return LazySummaryFlatField.SUMMARY_FLAT_FIELD;
  }

  /**
   * Same holder pattern for the summary flat-view field.
   */
  private static class LazySummaryFlatField {
    private static final TMField SUMMARY_FLAT_FIELD = createFlatViewField();

    private static TMField createFlatViewField() {
      String fieldKey = "CONSOLIDATED_FIELD-65181";
      Integer fidInteger = TMFieldProperties.getFieldId(fieldKey);
      String fidTitle = TMFieldProperties.getTitle(fieldKey);
      Calculator calculator = TMFieldProperties.getCalculator(fieldKey);
      return TMField.builder(fidInteger).title(fidTitle).stringId(fieldKey).calculator(calculator).build();
    }
  }

  /** Adds the field to the string-keyed and integer-keyed field maps. */
  public static void appendField(TMField field) {
    // A null field is ignored; the string map is updated before the integer map.
    if (field == null) {
      return ;
    }
    fieldsByStringKey().appendValue(field, STRING_KEY_FUNCTION);
    fieldsByIntegerKey().appendValue(field, INTEGER_KEY_FUNCTION);
  }

  /** Adds the fields to the string-keyed and integer-keyed field maps. */
  public static void appendFields(Iterable<TMField> fields) {
    // An empty iterable returns early, so neither map is touched.
    if (Iterables.isEmpty(fields)) {
      return ;
    }
    fieldsByStringKey().appendValues(fields, STRING_KEY_FUNCTION);
    fieldsByIntegerKey().appendValues(fields, INTEGER_KEY_FUNCTION);
  }

  /** Removes the field from the string-keyed and integer-keyed field maps. */
  public static void detachField(TMField field) {
    // Removes whatever is stored under this field's string id and under its integer id, even if a
    // different field now holds one of those keys.
    if (field == null) {
      return ;
    }
    fieldsByStringKey().remove(field.getStringID());
    fieldsByIntegerKey().remove(field.getId());
  }

  /**
   * BASE_TM_FIELDS seeds both key maps; ALIAS_FIELDS maps a field to its user alias and changes
   * only through the actor's renameField.
   */
  private static final ImmutableSet<TMField> BASE_TM_FIELDS;
  private static final AgentMap<String, TMField> FIELDS_BY_STRING_KEY;
  private static final AgentMap<Integer, TMField> FIELDS_BY_INTEGER_KEY;
  private static final AgentMap<TMField, String> ALIAS_FIELDS;

  static {
    BASE_TM_FIELDS = createBaseTMFields();
    FIELDS_BY_STRING_KEY = new AgentMap<>(BASE_TM_FIELDS, STRING_KEY_FUNCTION);
    FIELDS_BY_INTEGER_KEY = new AgentMap<>(BASE_TM_FIELDS, INTEGER_KEY_FUNCTION);
    ALIAS_FIELDS = new AgentMap<>();
  }

  /**
   * Actor state, read and changed only inside message handling, so sector fields are created at
   * most once per actor.
   */
  private boolean isSectorFieldsInitialized = false;

  /**
   * Actor refs to notify of each field batch; a HashSet, so adding the same ref twice keeps one
   * entry.
   */
  private final Set<ActorRef> listeners = new HashSet<>();

  /** The customer-field subscriber only publishes to the system bus, so one serves every instance. */
  private static final AtomicBoolean CUSTOMER_SUBSCRIBER_REGISTERED = new AtomicBoolean(false);

  /**
   * Subscribes to the FIELDS topic, registers the analytics dispatcher as the accounts provider's
   * listener by sending LISTENER_ADD with the dispatcher as sender, then queues a DEFAULT load to
   * itself so the first load runs in onReceive.
   */
  private TMFields() {
    TMSystem.systemBus().subscribe(getSelf(), SystemTopic.FIELDS);
    TMSystem.accountsProvider().tell(ActorInfo.LISTENER_ADD, analyticsDispatcher());
    // The sector and customer fields were loaded into the FieldIDList before the trade manager
    // started, so their columns are made now; a customer field list read later remakes the
    // customer columns.
    getSelf().tell(SystemEnvelope.create(SystemTopic.FIELDS, FieldType.DEFAULT), getSelf());
    // compareAndSet lets only the first instance register the event-bus subscriber. Each
    // customer-list read then publishes a CUSTOMER load to the system bus, and loadFields handles
    // it.
    if (CUSTOMER_SUBSCRIBER_REGISTERED.compareAndSet(false, true)) {
      ServerEventBus.getInstance().register(new Object() {
        @Subscribe
        public void customerFieldListRead(CustomerFieldListReadCompleteEvent event) {
          TMSystem.systemBus().publish(SystemEnvelope.create(SystemTopic.FIELDS, FieldType.CUSTOMER));
        }
      });
    }
  }

  /**
   * Dispatches by message class; anything not listed goes to unhandled.
   */
  @Override public void onReceive(Object message) throws Exception {
    if (message instanceof SystemMessage) {
      systemMessage((SystemMessage) message);
    } else if (message instanceof RenameField) {
      renameField((RenameField) message);
    } else if (message instanceof ActorInfo) {
      actorInfo((ActorInfo) message);
    } else if (message instanceof AnalyticsDispatcher.AnalyticTMFields) {
      analyticFields((AnalyticsDispatcher.AnalyticTMFields) message);
    } else {
      unhandled(message);
    }
  }

  /**
   * Analytics batches are put into FieldIDList under each field's own type rather than 7, then
   * sent to listeners as ANALYTIC even if the batch is empty.
   */
  private void analyticFields(AnalyticsDispatcher.AnalyticTMFields analyticFields) {
    FIELDS_BY_STRING_KEY.appendValues(analyticFields, STRING_KEY_FUNCTION);
    FIELDS_BY_INTEGER_KEY.appendValues(analyticFields, INTEGER_KEY_FUNCTION);
    analyticFields.forEach(f -> FieldIDList.put(f, f.getType()));
    notifyListeners(TMFieldType.ANALYTIC, analyticFields);
  }

  private void systemMessage(SystemMessage systemMessage) {
    switch (systemMessage.systemTopic) {
      case FIELDS:
        loadFields(systemMessage.message);
        break;
      default:
        unhandled(systemMessage);
        break;
    }
  }

  /**
   * DEFAULT builds sector fields on the first call only and sends them as INDUSTRY, then always
   * rebuilds customer fields. CUSTOMER and CUSTOM rebuild just their kind. ANALYTIC builds nothing
   * here, since analytics fields arrive as AnalyticTMFields messages, so nothing is sent for it.
   */
  private void loadFields(Object message) {
    if (! (message instanceof FieldType)) {
      unhandled(message);
      return ;
    }

    Set<TMField> updatedFields = ImmutableSet.of();
    TMFieldType tmFieldType = TMFieldType.STANDARD;
    FieldType fieldType = (FieldType) message;

    switch (fieldType) {
      case DEFAULT:
        if (! isSectorFieldsInitialized) {
          updatedFields = createAndMapSectorFields();
          tmFieldType = TMFieldType.INDUSTRY;
          isSectorFieldsInitialized = true;
          if (! updatedFields.isEmpty()) {
            notifyListeners(tmFieldType, updatedFields);
          }
          // Resetting the set here keeps the sector batch from being sent a second time if the
          // customer step below is later changed.
          updatedFields = ImmutableSet.of();
        }
        updatedFields = createAndMapCustomerFields();
        tmFieldType = TMFieldType.CUSTOMER;
        break;

      case CUSTOMER:
        updatedFields = createAndMapCustomerFields();
        tmFieldType = TMFieldType.CUSTOMER;
        break;

      case CUSTOM:
        updatedFields = createAndMapCustomFields();
        tmFieldType = TMFieldType.CUSTOM;
        break;

      case ANALYTIC:
        tmFieldType = TMFieldType.ANALYTIC;
        break;

      default:
        break;
    }

    // Listeners are told only when the batch has at least one field.
    if (! updatedFields.isEmpty()) {
      notifyListeners(tmFieldType, updatedFields);
    }
  }

  /**
   * All listeners share one immutable snapshot, so none of them can change what the others see.
   */
  private void notifyListeners(TMFieldType tmFieldType, Collection<TMField> fields) {
    UpdatedTMFields fieldTypeList = new UpdatedTMFields(tmFieldType, fields);
    listeners.stream().forEach(l -> l.tell(fieldTypeList, getSelf()));
  }

  /**
   * Takes only entries whose id is in the open sector range from FieldIDList's original-order list
   * 0 and registers them in both maps and in FieldIDList under 7.
   */
  private Set<TMField> createAndMapSectorFields(){
    Set<TMField> sectorFields = Arrays.stream(FieldIDList.getOriginalOrderList(0))
        .filter(f -> isSectorId(f.getID()))
        .map(TMFields::newSectorTMField)
        .collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));

    FIELDS_BY_STRING_KEY.appendValues(sectorFields, STRING_KEY_FUNCTION);
    FIELDS_BY_INTEGER_KEY.appendValues(sectorFields, INTEGER_KEY_FUNCTION);
    sectorFields.forEach(f -> FieldIDList.put(f, 7));
    return sectorFields;
  }

  /**
   * Every entry in original-order list 4 becomes a customer field, with no id-range check.
   * Re-running replaces entries under the same keys through appendValues.
   */
  private Set<TMField> createAndMapCustomerFields(){
    Set<TMField> customerFields = Arrays.stream(FieldIDList.getOriginalOrderList(4))
        .map(TMFields::newCustomerTMField)
        .collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));

    FIELDS_BY_STRING_KEY.appendValues(customerFields, STRING_KEY_FUNCTION);
    FIELDS_BY_INTEGER_KEY.appendValues(customerFields, INTEGER_KEY_FUNCTION);
    customerFields.forEach(f -> FieldIDList.put(f, 7));
    return customerFields;
  }

  /**
   * Entries of list 2 that are not CustomFieldID are skipped. The mutable set is needed because
   * duplicates are removed from it in place below.
   */
  private Set<TMField> createAndMapCustomFields(){
    Set<TMField> customFields = Arrays.stream(FieldIDList.getOriginalOrderList(2))
        .filter(f -> f instanceof CustomFieldID)
        .map(f -> (CustomFieldID) f)
        .map(TMFields::newCustomTMField)
        .collect(Collectors.toSet());

    // Drops every field whose string id has already been seen.
    Set<TMField> duplicates = new HashSet<>();
    HashMap<String, TMField> stringIdMap = new HashMap<>();
    for (TMField customField : customFields) {
      String stringId = STRING_KEY_FUNCTION.apply(customField);
      if (stringIdMap.containsKey(stringId)) {
        duplicates.add(customField);
        continue;
      }
      stringIdMap.put(stringId, customField);
    }
    // Since string ids come from titles, same-titled custom fields are cut to one; which one stays
    // depends on HashSet iteration order.
    customFields.removeAll(duplicates);

    ImmutableSet<TMField> customFieldsCopy = ImmutableSet.copyOf(customFields);
    FIELDS_BY_STRING_KEY.appendValues(customFieldsCopy, STRING_KEY_FUNCTION);
    FIELDS_BY_INTEGER_KEY.appendValues(customFieldsCopy, INTEGER_KEY_FUNCTION);
    customFields.forEach(f -> FieldIDList.put(f, 7));
    return customFields;
  }

  /**
   * An empty alias, including one passed as null to rename, removes the alias, so getAliasTitle
   * falls back to the field's own title.
   */
  private void renameField(RenameField renameField) {
    if (renameField.alias.isEmpty()) {
      ALIAS_FIELDS.remove(renameField.field);
    } else {
      ALIAS_FIELDS.put(renameField.field, renameField.alias);
    }
  }

  /**
   * The listener is the message's sender, so a LISTENER_ADD or LISTENER_REMOVE must be sent with a
   * real sender ref.
   */
  private void actorInfo(ActorInfo info) {
    switch (info) {
      case LISTENER_ADD:
        addListener(getSender());
        break;
      case LISTENER_REMOVE:
        removeListener(getSender());
        break;
      default:
        break;
    }
  }

  private void addListener(ActorRef listenerRef) {
    if (listenerRef == null) {
      return;
    }
    listeners.add(listenerRef);
  }

  private void removeListener(ActorRef listenerRef) {
    if (listenerRef == null) {
      return;
    }
    listeners.remove(listenerRef);
  }

  private static class TMFieldsCreator implements Creator<TMFields>{
    @Override public TMFields create() throws Exception {
      return new TMFields();
    }
  }

  /**
   * Reads the alias map directly, so right after rename the old title may still be returned until
   * the actor has handled the RenameField message.
   */
  public static String getAliasTitle(TMField field) {
    return ALIAS_FIELDS.getOrDefault(field, field.getTitle());
  }

  /**
   * The field must not be null; the constructor throws if it is. A null alias is stored as empty,
   * which clears the alias.
   */
  private static class RenameField {
    final TMField field;
    final String alias;

    private RenameField(TMField field, String alias) {
      this.field = Objects.requireNonNull(field);
      this.alias = Strings.nullToEmpty(alias);
    }
  }

  /**
   * Sent with no sender, so nothing replies; the change is applied later on the actor.
   */
  public static void rename(TMField field, String alias) {
    getActorRef().tell(new RenameField(field, alias), ActorRef.noSender());
  }

  /**
   * Listener message carrying the batch's field type; it copies the fields and acts as a read-only
   * Set of them.
   */
  public static class UpdatedTMFields extends ForwardingSet<TMField> {
    public final TMFieldType fieldType;
    public final Set<TMField> fields;

    private UpdatedTMFields(TMFieldType fieldType, Iterable<TMField> fields) {
      this.fieldType = fieldType;
      this.fields = ImmutableSet.copyOf(fields);
    }

    @Override
    protected Set<TMField> delegate() {
      return fields;
    }
  }

  /**
   * Uses the static TMView helpers, so the basket type and summary check come from TMView rather
   * than from the compute domain that getDefaultFieldsFor switches on.
   */
  public static Collection<TMField> getAllFieldsByView(TMView tmView) {
    BasketType basketType = TMView.getBasketType(tmView);
    return TMView.isSummaryView(tmView)
            ? SummaryTMFields.getAllFieldsByBasketType(basketType)
            : DetailsTMFields.getAllFieldsByBasketType(basketType);
  }

  public static Collection<TMField> getDefaultFieldsByView(TMView tmView) {
    BasketType basketType = TMView.getBasketType(tmView);
    return TMView.isSummaryView(tmView)
            ? SummaryTMFields.getDefaultTMFields(basketType)
            : DetailsTMFields.getDefaultTMFields(basketType);
  }

  /**
   * ImmutableSet.Builder rejects null, so every key here must already resolve when the class
   * initialises, or initialisation fails.
   */
  public static final ImmutableSet<TMField> COLOR_PL_FIELDS =
      ImmutableSet.<TMField>builder()
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65465"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65413"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65393"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65394"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1209"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1208"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1207"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1206"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65299"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65321"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65174"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65169"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1353"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1354"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1352"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1355"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65170"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65307"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65320"))
          .build();

  /**
   * Built the same way as COLOR_PL_FIELDS, so each listed string id must resolve when the class
   * initialises.
   */
  public static final ImmutableSet<TMField> COLOR_OE_FIELDS =
      ImmutableSet.<TMField>builder()
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36904"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-717"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-104"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-384"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61767"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-105"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65102"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65081"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1321"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-111"))
          .build();

  /**
   * Shares most entries with COLOR_OE_FIELDS but leaves out 26, 36904 and 717 and adds 1320 and
   * 36944; each key must resolve or class initialisation fails.
   */
  public static final ImmutableSet<TMField> FX_DISABLED_OE_FIELDS =
      ImmutableSet.<TMField>builder()
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-104"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-384"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61767"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-105"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65102"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65081"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1321"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-111"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1320"))
          .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36944"))
          .build();
}
