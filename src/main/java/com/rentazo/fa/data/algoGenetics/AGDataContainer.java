package com.rentazo.fa.data.algoGenetics;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.rentazo.fa.data.SafeXMLDecoder;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * The data of one vertex of a sequence: the items of its property panel, in panel order - nodes,
 * side markers ({@link SideData}), AND/OR conjunctions ({@link LogicData}) and nested groups
 * (containers) - plus its uuid, the links to its children and the text the user gave it.
 * <p>
 * A vertex is either a single operator, destination or DNA node ({@link #getData()}), or a set of
 * conditions joined by conjunctions, possibly split by sides: [side] condition (logic condition)*
 * [side condition (logic condition)*]... {@link #isMet(OEMessage, Map)} evaluates the conditions
 * of the side matching the order's trade type, left to right; groups are evaluated as one
 * condition.
 * <p>
 * The root container of a vertex also keeps what its conditions read besides the order: the
 * symbol data by symbol ("$SYM" for the order's symbol) and test values. These
 * are runtime data and are not written with the sequence.
 */
public class AGDataContainer implements AGDataContent, Cloneable {

    static {
        AGDataNode.markTransient(AGDataContainer.class, "rootContainer");
    }

    private String uuid = UUID.randomUUID().toString();
    private List<AGDataContent> contents = new ArrayList<AGDataContent>();
    private LinkedHashMap<String, AGLinkType> children = new LinkedHashMap<String, AGLinkType>();
    private String userDisplayText;

    private transient boolean isRoot = true;
    private transient AGDataContainer rootContainer;
    private transient IVariableEvaluator variableEvaluator;

    /** symbol data by symbol key */
    private final transient Map<String, SymbolData> symbolDatas = new HashMap<String, SymbolData>();
    /** test values by field description */
    private final transient Map<String, String> testValues = new HashMap<String, String>();

    public AGDataContainer() {
    }

    // ------------------------------------------------------------------ bean properties

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the live list of items
     */
    public List<AGDataContent> getContents() {
        return contents;
    }

    public void setContents(List<AGDataContent> contents) {
        this.contents = contents == null ? new ArrayList<AGDataContent>() : contents;
        for (AGDataContent content : this.contents) {
            link(content);
        }
    }

    /**
     * @return the uuids of the child vertices with the kind of link to each
     */
    public LinkedHashMap<String, AGLinkType> getChildren() {
        return children;
    }

    public void setChildren(LinkedHashMap<String, AGLinkType> children) {
        this.children = children == null ? new LinkedHashMap<String, AGLinkType>() : children;
    }

    /**
     * @return the text the user gave the vertex, or null
     */
    public String getUserDisplayText() {
        return userDisplayText;
    }

    public void setUserDisplayText(String userDisplayText) {
        this.userDisplayText = userDisplayText;
    }

    // ------------------------------------------------------------------ structure

    /**
     * @return whether this is the top container of its vertex (false for groups)
     */
    public boolean isRoot() {
        return isRoot;
    }

    public void setIsRootContainer(boolean isRootContainer) {
        this.isRoot = isRootContainer;
    }

    /**
     * @return the top container of the vertex (this one for a root container)
     */
    @Override
    public AGDataContainer getRootContainer() {
        return rootContainer == null ? this : rootContainer;
    }

    @Override
    public void setRootContainer(AGDataContainer rootContainer) {
        this.rootContainer = rootContainer == this ? null : rootContainer;
        for (AGDataContent content : contents) {
            link(content);
        }
    }

    @Override
    public void setVariableEvaluator(IVariableEvaluator resolver) {
        this.variableEvaluator = resolver;
        for (AGDataContent content : contents) {
            content.setVariableEvaluator(resolver);
        }
    }

    private void link(AGDataContent content) {
        if (content != null) {
            content.setRootContainer(getRootContainer());
            if (variableEvaluator != null) {
                content.setVariableEvaluator(variableEvaluator);
            }
        }
    }

    public void add(AGDataContent content) {
        contents.add(content);
        link(content);
    }

    public void add(int index, AGDataContent content) {
        contents.add(index, content);
        link(content);
    }

    /**
     * Removes the item. The test values of a removed condition's fields are dropped unless
     * another item still uses them or the condition goes with its whole side (the other sides
     * hold the same fields).
     */
    public boolean remove(AGDataContent content) {
        boolean removed = contents.remove(content);
        if (removed) {
            releaseTestValues(content);
        }
        return removed;
    }

    public AGDataContent remove(int index) {
        AGDataContent content = contents.remove(index);
        releaseTestValues(content);
        return content;
    }

    private void releaseTestValues(AGDataContent content) {
        if (content instanceof FieldNodeData && !((FieldNodeData) content).isRemovingSide()) {
            List<String> stillUsed = getRootContainer().getRootFieldList();
            Map<String, String> rootTestValues = getRootContainer().testValues;
            synchronized (rootTestValues) {
                for (String description : ((FieldNodeData) content).getFieldDescriptions()) {
                    if (!stillUsed.contains(description)) {
                        rootTestValues.remove(description);
                    }
                }
            }
        }
    }

    /**
     * Forgets the links to child vertices (before they are collected again from the graph).
     */
    public void clearChildren() {
        children.clear();
    }

    /**
     * Records a link to a child vertex.
     */
    public void addChild(String childUuid, AGLinkType linkType) {
        children.put(childUuid, linkType == null ? AGLinkType.NEUTRAL : linkType);
    }

    /**
     * @return how the vertex leaves to its children: TRUE when it branches on a condition (it has
     *         TRUE or FALSE links), otherwise NEUTRAL
     */
    public AGLinkType getLinkType() {
        for (AGLinkType linkType : children.values()) {
            if (linkType != AGLinkType.NEUTRAL) {
                return AGLinkType.TRUE;
            }
        }
        return AGLinkType.NEUTRAL;
    }

    /**
     * @return the single operator, destination or DNA node of the vertex, or null for a vertex of
     *         conditions
     */
    public AGDataNode getData() {
        for (AGDataContent content : contents) {
            if (content instanceof AGDataNode && ((AGDataNode) content).getType() != AGNodeType.CONDITION) {
                return (AGDataNode) content;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ runtime data

    /**
     * Keeps the symbol data read by the conditions under the key they use ("$SYM" for the order
     * symbol, otherwise the symbol).
     */
    public void putSymbolData(String key, SymbolData symbolData) {
        AGDataContainer root = getRootContainer();
        if (root != this) {
            root.putSymbolData(key, symbolData);
            return;
        }
        if (key == null) {
            return;
        }
        synchronized (symbolDatas) {
            if (symbolData == null) {
                symbolDatas.remove(key);
            } else {
                symbolDatas.put(key, symbolData);
            }
        }
    }

    /**
     * @return the symbol data kept under the key, or null
     */
    public SymbolData getSymbolData(String key) {
        AGDataContainer root = getRootContainer();
        if (root != this) {
            return root.getSymbolData(key);
        }
        synchronized (symbolDatas) {
            return symbolDatas.get(key);
        }
    }

    /**
     * @return whether the symbol data is the order's symbol ("$SYM")
     */
    boolean isOrderSymbolData(SymbolData symbolData) {
        return symbolData != null && symbolData == getSymbolData(AGModel.ORDER_SYMBOL_MACRO);
    }

    /**
     * @return the value of the macro: its test value, or for "$SYM" the order symbol; null when
     *         unknown
     */
    public String getMacroValue(String macro) {
        AGDataContainer root = getRootContainer();
        if (root != this) {
            return root.getMacroValue(macro);
        }
        String key = AGInputParameter.getInputParameterReference(macro);
        String value = getTestValue(key);
        if (value == null && AGModel.ORDER_SYMBOL_MACRO.equals(key)) {
            SymbolData symbolData = getSymbolData(AGModel.ORDER_SYMBOL_MACRO);
            if (symbolData != null) {
                value = symbolData.getDisplaySymbolString();
            }
        }
        return value;
    }

    /**
     * Tests the conditions with a value of one of their fields instead of the live one.
     *
     * @param fieldDescription as listed by {@link #getRootFieldList()}
     */
    public void injectTestValue(String fieldDescription, String value) {
        AGDataContainer root = getRootContainer();
        if (root != this) {
            root.injectTestValue(fieldDescription, value);
            return;
        }
        if (fieldDescription == null) {
            return;
        }
        synchronized (testValues) {
            if (value == null) {
                testValues.remove(fieldDescription);
            } else {
                testValues.put(fieldDescription, value);
            }
        }
        clearTranslatedMacros();
    }

    /**
     * Drops the test value of the field; "ALL" drops every test value.
     */
    public void clearTestValue(String fieldDescription) {
        AGDataContainer root = getRootContainer();
        if (root != this) {
            root.clearTestValue(fieldDescription);
            return;
        }
        synchronized (testValues) {
            if ("ALL".equals(fieldDescription)) {
                testValues.clear();
            } else {
                testValues.remove(fieldDescription);
            }
        }
        clearTranslatedMacros();
    }

    /**
     * @return the test value of the field, or null
     */
    public String getTestValue(String fieldDescription) {
        AGDataContainer root = getRootContainer();
        if (root != this) {
            return root.getTestValue(fieldDescription);
        }
        synchronized (testValues) {
            return testValues.get(fieldDescription);
        }
    }

    private void clearTranslatedMacros() {
        for (AGDataNode node : getNodes()) {
            node.preEvaluationInitializeData();
        }
    }

    /**
     * @return every node of this container and its groups
     */
    public List<AGDataNode> getNodes() {
        List<AGDataNode> nodes = new ArrayList<AGDataNode>();
        for (AGDataContent content : contents) {
            if (content instanceof AGDataNode) {
                nodes.add((AGDataNode) content);
            } else if (content instanceof AGDataContainer) {
                nodes.addAll(((AGDataContainer) content).getNodes());
            }
        }
        return nodes;
    }

    /**
     * @return the fields of the conditions whose values can be tested, each once: an order field
     *         id, "$SYM" for the order symbol's price, or "attribute-id symbol"
     */
    public List<String> getRootFieldList() {
        List<String> descriptions = new ArrayList<String>();
        for (AGDataNode node : getNodes()) {
            if (node instanceof FieldNodeData) {
                for (String description : ((FieldNodeData) node).getFieldDescriptions()) {
                    if (!descriptions.contains(description)) {
                        descriptions.add(description);
                    }
                }
            } else if (node instanceof PriceNodeData) {
                PriceNodeData price = (PriceNodeData) node;
                addPriceDescription(descriptions, price.getSymbol1(), price.getField1());
                if (AGDataNode.TYPES[0].equals(price.getFieldType())) {
                    addPriceDescription(descriptions, price.getSymbol2(), price.getField2());
                }
            } else if (node instanceof OrderNodeData) {
                OrderNodeData order = (OrderNodeData) node;
                addOrderDescription(descriptions, order.getField1());
                if (AGDataNode.TYPES[0].equals(order.getFieldType())) {
                    addOrderDescription(descriptions, order.getField2());
                }
            }
        }
        return descriptions;
    }

    private static void addPriceDescription(List<String> descriptions, String symbol, String field) {
        if (field == null) {
            return;
        }
        int attributeID = PriceNodeData.getPriceAttributeID(field);
        if (attributeID < 0) {
            return;
        }
        String description;
        if (symbol == null || symbol.length() == 0 || AGModel.ORDER_SYMBOL_MACRO.equals(symbol)) {
            description = AGModel.ORDER_SYMBOL_MACRO;
        } else {
            description = attributeID + " " + symbol;
        }
        if (!descriptions.contains(description)) {
            descriptions.add(description);
        }
    }

    private static void addOrderDescription(List<String> descriptions, String field) {
        AGOrderAttribute attribute = AGOrderAttribute.getByAttributeName(field);
        if (attribute != null) {
            String description = Integer.toString(attribute.getId());
            if (!descriptions.contains(description)) {
                descriptions.add(description);
            }
        }
    }

    /**
     * @return the symbols the conditions read market data of, translated ("$SYM" stays as is); each
     *         gets an entry in the symbol data of the root container when it has none
     * @throws AGEvaluationException when a symbol is a parameter without a value
     */
    public Set<String> getSymbols() throws AGEvaluationException {
        Set<String> symbols = new LinkedHashSet<String>();
        for (AGDataNode node : getNodes()) {
            List<String> nodeSymbols = new ArrayList<String>();
            if (node instanceof FieldNodeData) {
                nodeSymbols.addAll(((FieldNodeData) node).getSymbols());
            } else if (node instanceof PriceNodeData) {
                PriceNodeData price = (PriceNodeData) node;
                nodeSymbols.add(price.getSymbol1());
                if (AGDataNode.TYPES[0].equals(price.getFieldType())) {
                    nodeSymbols.add(price.getSymbol2());
                }
            } else if (node instanceof TimeNodeData && ((TimeNodeData) node).isSymbolDataRequired()) {
                nodeSymbols.add(AGModel.ORDER_SYMBOL_MACRO);
            }
            for (String symbol : nodeSymbols) {
                if (symbol == null || symbol.trim().length() == 0) {
                    symbol = AGModel.ORDER_SYMBOL_MACRO;
                }
                if (AGModel.ORDER_SYMBOL_MACRO.equals(symbol)) {
                    symbols.add(symbol);
                    continue;
                }
                String translated = node.translateMacro(symbol);
                if (translated == null) {
                    throw new AGEvaluationException("No value for " + symbol);
                }
                symbols.add(translated);
            }
        }
        return symbols;
    }

    // ------------------------------------------------------------------ evaluation

    /**
     * Evaluates the conditions of the vertex for the order. With sides, only the conditions of
     * the first side covering the order's trade type count (none covering it: not met). A vertex
     * without conditions is met.
     *
     * @param message the order
     * @param symbolDatas symbol data by symbol ("$SYM" for the order symbol); null to use the ones
     *        kept by the root container
     * @throws AGEvaluationException when a condition cannot be evaluated
     */
    public boolean isMet(OEMessage message, Map<String, SymbolData> symbolDatas) throws AGEvaluationException {
        for (AGDataNode node : getNodes()) {
            node.preEvaluationInitializeData();
        }
        List<AGDataContent> section = contents;
        boolean hasSides = false;
        for (AGDataContent content : contents) {
            if (content instanceof SideData) {
                hasSides = true;
                break;
            }
        }
        if (hasSides) {
            section = null;
            int tradeType = message == null ? 0 : message.getTradeType();
            for (int i = 0; i < contents.size(); i++) {
                AGDataContent content = contents.get(i);
                if (content instanceof SideData && ((SideData) content).isTradeTypeInSide(tradeType)) {
                    int end = i + 1;
                    while (end < contents.size() && !(contents.get(end) instanceof SideData)) {
                        end++;
                    }
                    section = contents.subList(i + 1, end);
                    break;
                }
            }
            if (section == null) {
                return false;
            }
        }
        return evaluate(section, message, symbolDatas);
    }

    private boolean evaluate(List<AGDataContent> section, OEMessage message, Map<String, SymbolData> symbolDatas)
            throws AGEvaluationException {
        Boolean result = null;
        LogicData pending = null;
        for (AGDataContent content : section) {
            if (content instanceof LogicData) {
                pending = (LogicData) content;
                continue;
            }
            Boolean value = evaluateContent(content, message, symbolDatas);
            if (value == null) {
                continue;
            }
            if (result == null) {
                result = value;
            } else if (pending != null) {
                result = Boolean.valueOf(pending.combine(result.booleanValue(), value.booleanValue()));
            } else {
                result = Boolean.valueOf(result.booleanValue() && value.booleanValue());
            }
            pending = null;
        }
        return result == null || result.booleanValue();
    }

    /**
     * @return the result of one item, or null when it is no condition
     */
    private Boolean evaluateContent(AGDataContent content, OEMessage message, Map<String, SymbolData> symbolDatas)
            throws AGEvaluationException {
        if (content instanceof AGDataContainer) {
            return Boolean.valueOf(((AGDataContainer) content).isMet(message, symbolDatas));
        }
        if (content instanceof FieldNodeData) {
            return Boolean.valueOf(((FieldNodeData) content).isMet(message, symbolDatas));
        }
        if (content instanceof OrderNodeData) {
            try {
                return Boolean.valueOf(((OrderNodeData) content).isMet(message));
            } catch (IllegalArgumentException e) {
                throw new AGEvaluationException(e.getMessage(), e);
            }
        }
        if (content instanceof PriceNodeData) {
            PriceNodeData price = (PriceNodeData) content;
            SymbolData symbolData1 = findSymbolData(price, price.getSymbol1(), symbolDatas);
            SymbolData symbolData2 = null;
            if (AGDataNode.TYPES[0].equals(price.getFieldType())) {
                symbolData2 = findSymbolData(price, price.getSymbol2(), symbolDatas);
            }
            try {
                return Boolean.valueOf(price.isMet(symbolData1, symbolData2));
            } catch (IllegalArgumentException e) {
                throw new AGEvaluationException(e.getMessage(), e);
            }
        }
        if (content instanceof TimeNodeData) {
            TimeNodeData time = (TimeNodeData) content;
            SymbolData symbolData = null;
            if (time.isSymbolDataRequired()) {
                symbolData = findSymbolData(time, AGModel.ORDER_SYMBOL_MACRO, symbolDatas);
            }
            long timeUntilMet = time.getTimeUntilMet(symbolData);
            if (TimeNodeData.WITHIN.equals(time.translateMacro(time.getTime()))) {
                return Boolean.valueOf(time.getDeltaToStartOfWithin() <= 0 && time.getDeltaToEndOfWithin() > 0);
            }
            String logic = time.getLogic() == null ? ">" : time.getLogic().trim();
            if (logic.startsWith("<")) {
                return Boolean.valueOf(timeUntilMet > 0);
            }
            return Boolean.valueOf(timeUntilMet <= 0);
        }
        return null;
    }

    private SymbolData findSymbolData(AGDataNode node, String symbol, Map<String, SymbolData> given) {
        String key = symbol == null || symbol.trim().length() == 0 ? AGModel.ORDER_SYMBOL_MACRO : symbol.trim();
        SymbolData symbolData = given == null ? null : given.get(key);
        if (symbolData == null) {
            symbolData = getSymbolData(key);
        }
        if (symbolData == null && !AGModel.ORDER_SYMBOL_MACRO.equals(key)) {
            String translated = node.translateMacro(key);
            if (translated != null) {
                symbolData = given == null ? null : given.get(translated);
                if (symbolData == null) {
                    symbolData = getSymbolData(translated);
                }
            }
        }
        return symbolData;
    }

    // ------------------------------------------------------------------ copy

    private static final Set<String> CLONE_ALLOWED_CLASS_NAMES = Collections.unmodifiableSet(new LinkedHashSet<String>(
            Arrays.asList("java.util.ArrayList", "java.util.HashMap", "java.util.LinkedHashMap", "java.util.Vector")));
    private static final Set<String> CLONE_ALLOWED_CLASS_PREFIXES = Collections.unmodifiableSet(new LinkedHashSet<String>(
            Arrays.asList("com.rentazo.fa.data.algoGenetics.", "java.util.")));

    /**
     * A deep copy made by writing the container as XML and reading it back: same uuid, items,
     * links and text, none shared with this container. The copy keeps the root flag and, for a
     * root container, the symbol data and test values.
     *
     * @throws IllegalStateException when the container cannot be copied
     */
    @Override
    public AGDataContainer clone() {
        List<String> errors = new ArrayList<String>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.setExceptionListener(new AGExceptionListener(errors));
        encoder.writeObject(this);
        encoder.close();
        AGDataContainer copy;
        try (SafeXMLDecoder decoder = new SafeXMLDecoder(out.toByteArray(), new AGExceptionListener(errors),
                AGDataContainer.class, CLONE_ALLOWED_CLASS_NAMES, CLONE_ALLOWED_CLASS_PREFIXES)) {
            copy = (AGDataContainer) decoder.readObject();
        }
        if (copy == null) {
            throw new IllegalStateException("Unable to copy data container " + uuid + ": " + errors);
        }
        copy.isRoot = isRoot;
        copy.rootContainer = rootContainer;
        copy.variableEvaluator = variableEvaluator;
        if (rootContainer == null) {
            synchronized (symbolDatas) {
                copy.symbolDatas.putAll(symbolDatas);
            }
            synchronized (testValues) {
                copy.testValues.putAll(testValues);
            }
        }
        copy.setContents(copy.contents);
        return copy;
    }

    // ------------------------------------------------------------------ text

    /**
     * Writes the items, one per line, groups indented.
     */
    public void dump(StringBuffer sbuf, String indent) {
        sbuf.append(indent).append("DataContainer ").append(uuid).append(" (").append(hashCode()).append(")");
        if (!isRoot) {
            sbuf.append(" group");
        }
        if (userDisplayText != null) {
            sbuf.append(" \"").append(userDisplayText).append('"');
        }
        sbuf.append("\r\n");
        for (AGDataContent content : contents) {
            if (content instanceof AGDataContainer) {
                ((AGDataContainer) content).dump(sbuf, indent + "  ");
            } else {
                sbuf.append(indent).append("  ").append(content == null ? "null" : content.getClass().getSimpleName())
                        .append(' ').append(content == null ? 0 : content.hashCode()).append(": ")
                        .append(content).append("\r\n");
            }
        }
        for (Map.Entry<String, AGLinkType> child : children.entrySet()) {
            sbuf.append(indent).append("  -> ").append(child.getValue()).append(' ').append(child.getKey()).append("\r\n");
        }
    }

    /**
     * The user's text for the vertex, or else the text of its items (one per line; groups in
     * parentheses).
     */
    @Override
    public String toString() {
        if (userDisplayText != null && userDisplayText.length() > 0) {
            return userDisplayText;
        }
        return contentText(false);
    }

    private String contentText(boolean inGroup) {
        StringBuilder sb = new StringBuilder();
        for (AGDataContent content : contents) {
            String text;
            if (content instanceof AGDataContainer) {
                text = "(" + ((AGDataContainer) content).contentText(true) + ")";
            } else if (content instanceof SideData) {
                text = ((SideData) content).getSideText() + ":";
            } else {
                text = String.valueOf(content);
            }
            if (sb.length() > 0) {
                sb.append(inGroup ? " " : "\r\n");
            }
            sb.append(text);
        }
        return sb.toString();
    }
}
