package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.IDSources;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.util.ExchangeCode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The destinations the user may route orders to, as the order server lists them (message 144,
 * whose type value is 0 for a full list and anything else for additions): a destination field
 * (142) and a name field (42) per destination, the destination type fields (216, 349), and the
 * service lists naming destinations with a property, each a comma separated list of destination
 * names: unrestricted shorting (807), special handling (1074), short locate broker priority
 * (1230), automatic locates (6789) and no "None" instruction (1345). Display names come in
 * mapping fields (884) of the form "884=destination,685=display name".
 */
public class OEDestinations extends OEMessage {

    /** {@link #findSubDestinations} list of sub destinations for listed symbols */
    public static final int SUBDEST_LISTED = OEFieldDestination.SUBDEST_LISTED;

    /** {@link #findSubDestinations} list of sub destinations for OTC symbols */
    public static final int SUBDEST_OTC = OEFieldDestination.SUBDEST_OTC;

    /** ids of the service list fields a destinations message may carry */
    private static final int[] SERVICE_LIST_IDS = { 807, 1074, 1230, 6789, 1345 };

    private static final String DEFAULT_MARK = "*";

    /** display names by destination name */
    private final Map<String, String> displayNames = new HashMap<>();

    /** destination colors (szOE_DESTINATION_COLOR, 1674) by destination name */
    private final Map<String, String> destinationColors = new HashMap<>();

    /** an empty list */
    public OEDestinations() {
        super(144);
    }

    /** @param message a destinations message, whose fields this list shares */
    public OEDestinations(OEMessage message) {
        super(message);
    }

    /** @return 0 for a full list, anything else for additions to the list held */
    public int getMessageCode() {
        return getType() == null ? 0 : getType().getDataAsInt();
    }

    /** adds the destinations, types and service lists of message that this list lacks */
    public void appendDestinations(OEMessage message) {
        for (OEField field : message.findFieldsList(OEFieldDestination.FIELD_ID)) {
            if (field instanceof OEFieldDestination) {
                final String name = ((OEFieldDestination) field).getDestination();
                if (findDestination(name) == null) {
                    addField(field);
                    addField(new OEFieldString(42, name));
                }
            }
        }
        for (int typeFieldID : new int[] { 216, 349 }) {
            for (OEField field : message.findFieldsList(typeFieldID)) {
                addFieldIfNotExist(field);
            }
        }
        for (int listFieldID : SERVICE_LIST_IDS) {
            for (OEField field : message.findFieldsList(listFieldID)) {
                addField(field);
            }
        }
    }

    /**
     * reads the display name mappings (884) of message: "884=destination,685=display name", with
     * the destination's color (1674) when it has one
     */
    public void updateDispNameMappings(OEMessage message) {
        for (OEField field : message.findFieldsList(884)) {
            String destination = null;
            String displayName = null;
            String color = null;
            for (String part : field.getDataAsString().split(",")) {
                final int equals = part.indexOf('=');
                if (equals > 0) {
                    final String tag = part.substring(0, equals).trim();
                    final String value = part.substring(equals + 1).trim();
                    if ("884".equals(tag)) {
                        destination = value;
                    } else if ("685".equals(tag)) {
                        displayName = value;
                    } else if ("1674".equals(tag)) {
                        color = value;
                    }
                }
            }
            if (destination != null && displayName != null) {
                displayNames.put(destination.toUpperCase(), displayName);
            }
            if (destination != null && color != null && !color.isEmpty()) {
                destinationColors.put(destination.toUpperCase(), color);
            }
        }
        for (OEFieldDestination destination : getDestinationList()) {
            destination.setDisplayName(displayNames.get(destination.getDestination().toUpperCase()));
        }
    }

    /** takes the custom FIX information (366 messages) nested in message for the destinations named */
    public void updateDestAlgos(OEMessage message) {
        for (OEFieldMessage nested : message.getNestedMessageList(366)) {
            final OEMessage customInfo = nested.getMessage();
            final OEFieldDestination destination = findDestination(customInfo.getString(42));
            if (destination != null) {
                destination.setCustomFixInfo(customInfo);
            }
        }
    }

    /**
     * @return the background color the destination is shown with (its szOE_DESTINATION_COLOR,
     *         1674, from the display name mapping or the destination's custom FIX information), or
     *         null when the server gives it none
     */
    public Color getDestinationBgColor(OEFieldDestination destination) {
        return parseColor(getDestinationColorText(destination));
    }

    /**
     * @return the text color for the destination's background color: black on a light color,
     *         white on a dark one; null when the destination has no color
     */
    public Color getDestinationFgColor(OEFieldDestination destination) {
        final Color background = getDestinationBgColor(destination);
        if (background == null) {
            return null;
        }
        final double luminance = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
        return luminance >= 128 ? Color.BLACK : Color.WHITE;
    }

    private String getDestinationColorText(OEFieldDestination destination) {
        if (destination == null) {
            return null;
        }
        final String name = destination.getDestination();
        String color = name == null ? null : destinationColors.get(name.toUpperCase());
        if (color == null) {
            final OEFieldDestination held = name == null ? null : findDestination(name);
            final OEMessage customInfo = (held != null ? held : destination).getCustomFixInfo();
            if (customInfo != null) {
                color = customInfo.getString(1674);
            }
        }
        return color;
    }

    /** "#RRGGBB", "0xRRGGBB" or a decimal RGB number; null for anything else */
    private static Color parseColor(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return Color.decode(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** @return every destination, in the order received */
    public List<OEFieldDestination> getDestinationList() {
        final List<OEFieldDestination> destinations = new ArrayList<>();
        for (OEField field : findFieldsList(OEFieldDestination.FIELD_ID)) {
            if (field instanceof OEFieldDestination) {
                destinations.add((OEFieldDestination) field);
            }
        }
        return destinations;
    }

    /** @return the destination fields */
    public Enumeration<OEField> findDestinations() {
        return findFields(OEFieldDestination.FIELD_ID);
    }

    /** @return the destination of this name or display name, ignoring case, or null */
    public OEFieldDestination findDestination(String name) {
        if (name == null) {
            return null;
        }
        for (OEFieldDestination destination : getDestinationList()) {
            if (name.equalsIgnoreCase(destination.getDestination()) || name.equalsIgnoreCase(destination.getDisplayString())) {
                return destination;
            }
        }
        return null;
    }

    public OEFieldDestination findDestination(OEFieldString name) {
        return name == null ? null : findDestination(name.getString());
    }

    /** @return the names the destinations are shown by */
    public Vector<String> getDestinationDisplayNames() {
        final Vector<String> names = new Vector<>();
        for (OEFieldDestination destination : getDestinationList()) {
            names.add(destination.getDisplayString());
        }
        return names;
    }

    /** @return the destinations' own names */
    public Vector<String> getDestinationRealNames() {
        final Vector<String> names = new Vector<>();
        for (OEFieldDestination destination : getDestinationList()) {
            names.add(destination.getDestination());
        }
        return names;
    }

    /** @return the names of the exchanges the destination trades on */
    public Vector<String> findExchanges(OEFieldDestination destination) {
        return destination == null ? new Vector<>() : new Vector<>(destination.getItems(OEFieldDestination.EXCHANGES));
    }

    /** @return the destination's sub destinations of a list (SUBDEST_LISTED, SUBDEST_OTC) */
    public Vector<String> findSubDestinations(OEFieldDestination destination, int list) {
        return destination == null ? new Vector<>() : new Vector<>(destination.getItems(list));
    }

    /** @return the ex-destinations (strategies) of the destination of this name */
    public Vector<String> findExDestinations(String destinationName) {
        final Vector<String> names = new Vector<>();
        final OEFieldDestination destination = findDestination(destinationName);
        if (destination != null) {
            for (String item : destination.getItems(OEFieldDestination.EX_DESTINATIONS)) {
                names.add(item.startsWith(DEFAULT_MARK) ? item.substring(1) : item);
            }
        }
        return names;
    }

    /** @return the destination's routing instructions */
    public List<OEInstruction> getInstructions(OEFieldDestination destination) {
        final List<OEInstruction> instructions = new ArrayList<>();
        if (destination != null) {
            for (String item : destination.getItems(OEFieldDestination.INSTRUCTIONS)) {
                final int colon = item.indexOf(':');
                final OEInstruction instruction = new OEInstruction(colon < 0 ? item : item.substring(0, colon));
                if (colon >= 0) {
                    for (String exchange : item.substring(colon + 1).split(",")) {
                        final ExchangeCode exchangeCode = ExchangeCode.getExchangeCodeFromName(exchange.trim());
                        if (exchangeCode != null) {
                            instruction.addExchangeCode(exchangeCode);
                        }
                    }
                }
                instructions.add(instruction);
            }
        }
        return instructions;
    }

    /** @return false when the service lists the destination as having no "None" instruction */
    public boolean isShowNoneInstruction(OEFieldDestination destination) {
        return destination == null || !listsDestination(1345, destination.getDestination());
    }

    /** @return true when the service lets the destination locate shares automatically */
    public boolean getAllowsAutoLocate(OEFieldDestination destination) {
        return destination != null && listsDestination(6789, destination.getDestination());
    }

    /** @return the currencies the destination takes orders in */
    public List<Currency> getAllowedCurrencies(OEFieldDestination destination) {
        final List<Currency> currencies = new ArrayList<>();
        if (destination != null) {
            for (String code : destination.getItems(OEFieldDestination.CURRENCIES)) {
                final Currency currency = Currencies.getCurrencyByName(code);
                if (currency != null) {
                    currencies.add(currency);
                }
            }
        }
        return currencies;
    }

    /** @return the symbol id sources the destination takes */
    public List<IDSource> getAllowedIDSources(OEFieldDestination destination) {
        final List<IDSource> idSources = new ArrayList<>();
        if (destination != null) {
            for (String id : destination.getItems(OEFieldDestination.ID_SOURCES)) {
                final IDSource idSource = IDSources.getIDSourceByID(id);
                if (idSource != null) {
                    idSources.add(idSource);
                }
            }
        }
        return idSources;
    }

    /** @return the destination that trades the IOI broker's indications, or null */
    public String getIOIBrokerDestName(String broker) {
        for (OEFieldDestination destination : getDestinationList()) {
            for (String ioiBroker : destination.getItems(OEFieldDestination.IOI_BROKERS)) {
                if (ioiBroker.equalsIgnoreCase(broker)) {
                    return destination.getDestination();
                }
            }
        }
        return null;
    }

    /** @return the broker type (349) of the destination of this name, or null */
    public OEFieldDestinationTypeInfo findBrokerTypeInfo(String destinationName) {
        return findTypeInfo(349, destinationName);
    }

    /** @return the destination type (216) of the destination of this name, or null */
    public OEFieldDestinationTypeInfo findDestinationTypeInfo(String destinationName) {
        return findTypeInfo(216, destinationName);
    }

    private OEFieldDestinationTypeInfo findTypeInfo(int fieldID, String destinationName) {
        for (OEField field : findFieldsList(fieldID)) {
            if (field instanceof OEFieldDestinationTypeInfo
                    && ((OEFieldDestinationTypeInfo) field).getDestination().equalsIgnoreCase(destinationName)) {
                return (OEFieldDestinationTypeInfo) field;
            }
        }
        return null;
    }

    /** @return the names in a service list field (comma separated) of this list */
    private List<String> getServiceList(int fieldID) {
        final List<String> names = new ArrayList<>();
        for (OEField field : findFieldsList(fieldID)) {
            for (String name : field.getDataAsString().split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }

    private boolean listsDestination(int fieldID, String destinationName) {
        for (String name : getServiceList(fieldID)) {
            if (name.equalsIgnoreCase(destinationName)) {
                return true;
            }
        }
        return false;
    }

    private static OEDestinations current() {
        return OEServerConnection.getDestinations();
    }

    /** @return true when shorts routed to the destination need no locate (swap routes) */
    public static boolean isUnrestrictedShortDestination(String destinationName) {
        final OEDestinations destinations = current();
        return destinations != null && destinations.listsDestination(807, destinationName);
    }

    /** @return true when the destination takes special handling instructions */
    public static boolean supportsSpecialHandlingInstructions(String destinationName) {
        final OEDestinations destinations = current();
        return destinations != null && destinations.listsDestination(1074, destinationName);
    }

    /** @return true when shorts routed to the destination need a locate (OEA_DEST2_REQ_SHORT_LOC) */
    public static boolean isRequiresLocateDestination(String destinationName) {
        final OEDestinations destinations = current();
        final OEFieldDestination destination = destinations == null ? null : destinations.findDestination(destinationName);
        return destination != null && destination.allows2(0x20000000);
    }

    /** @return the brokers to ask for locates, in the order the service prefers them */
    public static ArrayList<String> getOrderedListOfShortLocateBrokersForDestination(String destinationName) {
        final OEDestinations destinations = current();
        final ArrayList<String> brokers = new ArrayList<>();
        if (destinations != null && destinations.findDestination(destinationName) != null) {
            brokers.addAll(destinations.getServiceList(1230));
        }
        return brokers;
    }

    /**
     * @return the destination's default ex-destination when it is one of names, else null
     */
    public static String getDefaultExDestination(String destinationName, List<?> names) {
        final OEDestinations destinations = current();
        final OEFieldDestination destination = destinations == null ? null : destinations.findDestination(destinationName);
        if (destination != null) {
            for (String item : destination.getItems(OEFieldDestination.EX_DESTINATIONS)) {
                if (item.startsWith(DEFAULT_MARK) && names.contains(item.substring(1))) {
                    return item.substring(1);
                }
            }
        }
        return null;
    }

    /**
     * Fills list with the destination's ex-destinations (strategies) when it has any, otherwise
     * with its routing instructions, those for the symbol's exchange only when a symbol is given.
     *
     * @return true when list holds strategies, false when it holds instructions
     */
    public static boolean getStrategyOrInstructionList(OEFieldDestination destination, List<String> list, SymbolData symbolData) {
        final OEDestinations destinations = current();
        if (destinations == null || destination == null) {
            return true;
        }
        final Vector<String> exDestinations = destinations.findExDestinations(destination.getDestination());
        if (!exDestinations.isEmpty()) {
            list.addAll(exDestinations);
            return true;
        }
        for (OEInstruction instruction : destinations.getInstructions(destination)) {
            if (symbolData == null || instruction.getExchangeCodes().isEmpty()
                    || instruction.containsExchange(symbolData.getExchangeInt())) {
                list.add(instruction.getInstruction());
            }
        }
        return false;
    }
}
