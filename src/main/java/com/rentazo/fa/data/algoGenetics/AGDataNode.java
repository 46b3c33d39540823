package com.rentazo.fa.data.algoGenetics;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.expression.AGExpression;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.resources.ResourceHandler;

/**
 * The data of one AlgoGenetics node: its name (which also picks its view), its type and the
 * helpers its evaluation shares - macro translation, comparisons, arithmetic, reading order and
 * market data values, and working out which events the node needs (its action mask).
 * <p>
 * Nodes are beans written with XMLEncoder. The root container and the variable evaluator are
 * runtime links and are not written.
 * <p>
 * The node listens to its view: a property change named after one of its bean properties sets
 * that property (subclasses handle their own names first and pass the rest here).
 */
public abstract class AGDataNode implements AGDataContent, PropertyChangeListener {

    protected static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    protected static Logger log = LoggerFactory.getLogger(AGDataNode.class);

    /** the right-hand side of a condition: another field, or a constant value */
    public static final String[] TYPES = { stringBundle.getString("AGDN_Field"), stringBundle.getString("AGDN_Constant") };

    /** comparisons between the two sides of a condition */
    public static final String[] LOGIC_OPTIONS = { ">", "<", ">=", "<=", "=", "!=" };

    /** second bound of a range whose first comparison is "<" or "<=" */
    public static final String[] GREATER_THAN_LOGIC_OPTIONS = { " ", ">", ">=" };

    /** second bound of a range whose first comparison is ">" or ">=" */
    public static final String[] LESS_THAN_LOGIC_OPTIONS = { " ", "<", "<=" };

    /** arithmetic applied to the right-hand side; the blank entry means none */
    public static final String[] MATH_OPTIONS = { " ", "+", "-", "*", "/" };

    /** the four operators without the blank entry */
    public static final String[] SIMPLE_MATH_OPTIONS = { "+", "-", "*", "/" };

    /** offsets that can only move forward or back (times) */
    public static final String[] SIMPLER_MATH_OPTIONS = { "+", "-" };

    static {
        // the runtime links are not part of the written sequence
        markTransient(AGDataNode.class, "rootContainer");
    }

    private String name;
    private AGNodeType type;
    private int version;

    /** resolves variable references while the sequence runs */
    protected transient IVariableEvaluator variableEvaluator;

    private transient AGDataContainer rootContainer;

    /** macros translated during the current evaluation round */
    private final transient Map<String, String> translatedMacros = new HashMap<String, String>();

    /**
     * Bean constructor, for nodes read back with XMLDecoder.
     */
    protected AGDataNode() {
    }

    protected AGDataNode(String name, AGNodeType type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Marks a bean property so XMLEncoder skips it.
     */
    static void markTransient(Class<?> beanClass, String propertyName) {
        try {
            BeanInfo info = Introspector.getBeanInfo(beanClass);
            for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                if (descriptor.getName().equals(propertyName)) {
                    descriptor.setValue("transient", Boolean.TRUE);
                }
            }
        } catch (IntrospectionException e) {
            LoggerFactory.getLogger(AGDataNode.class).error("Unable to mark " + propertyName + " transient", e);
        }
    }

    // ------------------------------------------------------------------ bean properties

    /**
     * @return the node name; the view class is found from it (see AGViewNodeFactory)
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AGNodeType getType() {
        return type;
    }

    public void setType(AGNodeType type) {
        this.type = type;
    }

    /**
     * @return the version of the node's data layout (0 for the first one)
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public AGDataContainer getRootContainer() {
        return rootContainer;
    }

    @Override
    public void setRootContainer(AGDataContainer rootContainer) {
        this.rootContainer = rootContainer;
    }

    @Override
    public void setVariableEvaluator(IVariableEvaluator resolver) {
        this.variableEvaluator = resolver;
    }

    /**
     * @return the text shown for the node; by default its name
     */
    public String getText() {
        return getName();
    }

    @Override
    public String toString() {
        String text = getText();
        return text == null ? String.valueOf(getName()) : text;
    }

    // ------------------------------------------------------------------ view binding

    /**
     * Sets the bean property named by the event from its new value: strings are converted to
     * the property's type (numbers, booleans, enums), other values are set when they fit.
     * Unknown names are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if (propertyName == null) {
            return;
        }
        try {
            BeanInfo info = Introspector.getBeanInfo(getClass());
            for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                if (descriptor.getName().equals(propertyName) && descriptor.getWriteMethod() != null
                        && !Boolean.TRUE.equals(descriptor.getValue("transient"))) {
                    Method setter = descriptor.getWriteMethod();
                    Object value = convert(evt.getNewValue(), descriptor.getPropertyType());
                    setter.invoke(this, value);
                    log.debug(getName() + ": " + propertyName + " = " + value);
                    return;
                }
            }
            log.debug(getName() + ": no property " + propertyName);
        } catch (Exception e) {
            log.error("Unable to set " + propertyName + " of " + getName() + " to " + evt.getNewValue(), e);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String text = value.toString().trim();
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, text);
        }
        return value;
    }

    // ------------------------------------------------------------------ evaluation

    /**
     * Called before each evaluation round: forgets the macro values of the last round.
     */
    public void preEvaluationInitializeData() {
        synchronized (translatedMacros) {
            translatedMacros.clear();
        }
    }

    /**
     * Adds the actions the node needs to the mask.
     */
    abstract void initializeActionMask(EnumSet<AGNodeAction> actionMask);

    /**
     * Adds what a field operand needs: market and analytics fields need market data of their
     * symbol, order fields order updates, variables whatever their formula reads.
     */
    void setMaskFromFieldData(AGField field, EnumSet<AGNodeAction> actionMask) {
        if (field == null || field.getFieldType() == null) {
            return;
        }
        switch (field.getFieldType()) {
        case MARKET:
        case ANALYTICS:
            actionMask.add(AGNodeAction.SUBSCRIBE_TO_MARKET_DATA);
            actionMask.add(AGNodeAction.EVALUATE_ON_MARKET_DATA_UPDATE);
            break;
        case ORDER:
            actionMask.add(AGNodeAction.EVALUATE_ON_ORDER_UPDATE);
            break;
        case VARIABLE:
            if (variableEvaluator != null) {
                Object variable = variableEvaluator.getVariable(field.getName());
                if (variable instanceof AGExpression) {
                    setMaskFromExpression((AGExpression) variable, actionMask);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Adds what the fields of a variable formula need.
     */
    void setMaskFromExpression(AGExpression expression, EnumSet<AGNodeAction> actionMask) {
        if (expression == null) {
            return;
        }
        for (AGField field : expression.getFields()) {
            setMaskFromFieldData(field, actionMask);
        }
    }

    /**
     * Translates a macro ("$" + name) to its value: an input parameter value or test value held
     * by the root container, the order symbol for "$SYM", or the value of a variable. Text that
     * is no macro is returned unchanged.
     *
     * @return the value, or null for a macro without a value
     */
    public String translateMacro(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (!trimmed.startsWith(AGModel.MACRO_PREFIX) || trimmed.length() == AGModel.MACRO_PREFIX.length()) {
            return text;
        }
        synchronized (translatedMacros) {
            String cached = translatedMacros.get(trimmed);
            if (cached != null) {
                return cached;
            }
        }
        String value = null;
        AGDataContainer root = getRootContainer();
        if (root != null) {
            value = root.getMacroValue(trimmed);
        }
        if (value == null && variableEvaluator != null) {
            Object variable = variableEvaluator.getVariable(trimmed);
            if (variable == null) {
                variable = variableEvaluator.getVariable(AGInputParameter.getInputParameterName(trimmed));
            }
            if (variable instanceof AGExpression) {
                try {
                    value = formatNumber(((AGExpression) variable).evaluate(new FieldResolver(null, null)));
                } catch (AGEvaluationException e) {
                    log.debug("Unable to evaluate " + trimmed + ": " + e.getMessage());
                }
            } else if (variable != null) {
                value = variable.toString();
            }
        }
        if (value != null) {
            synchronized (translatedMacros) {
                translatedMacros.put(trimmed, value);
            }
        } else {
            log.debug("No value for macro " + trimmed);
        }
        return value;
    }

    private static String formatNumber(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }

    /**
     * Compares two values. A blank operator sets no bound and is always true.
     *
     * @throws IllegalArgumentException for an unknown operator
     */
    public static boolean doLogic(String logic, double left, double right) {
        String op = logic == null ? "" : logic.trim();
        if (op.length() == 0) {
            return true;
        }
        if (op.equals(">")) {
            return left > right;
        } else if (op.equals(">=")) {
            return left >= right;
        } else if (op.equals("<")) {
            return left < right;
        } else if (op.equals("<=")) {
            return left <= right;
        } else if (op.equals("=") || op.equals("==")) {
            return Double.compare(left, right) == 0;
        } else if (op.equals("!=") || op.equals("<>")) {
            return Double.compare(left, right) != 0;
        }
        throw new IllegalArgumentException("Unknown comparison: " + logic);
    }

    /**
     * Compares two texts: "=" and "!=" compare them, the ordering comparisons compare them
     * alphabetically (case ignored).
     */
    public static boolean doLogic(String logic, String left, String right) {
        String op = logic == null ? "" : logic.trim();
        if (op.length() == 0) {
            return true;
        }
        int compare = String.valueOf(left).trim().compareToIgnoreCase(String.valueOf(right).trim());
        if (op.equals(">")) {
            return compare > 0;
        } else if (op.equals(">=")) {
            return compare >= 0;
        } else if (op.equals("<")) {
            return compare < 0;
        } else if (op.equals("<=")) {
            return compare <= 0;
        } else if (op.equals("=") || op.equals("==")) {
            return compare == 0;
        } else if (op.equals("!=") || op.equals("<>")) {
            return compare != 0;
        }
        throw new IllegalArgumentException("Unknown comparison: " + logic);
    }

    /**
     * Applies the operator with the operand to the value, e.g. ("-", 100, "2") gives 98. A blank
     * operator leaves the value.
     *
     * @throws NumberFormatException when the operand is no number
     */
    public static double doArithmetic(String math, double value, String operand) {
        String op = math == null ? "" : math.trim();
        if (op.length() == 0) {
            return value;
        }
        double number = Double.parseDouble(operand.trim());
        if (op.equals("+")) {
            return value + number;
        } else if (op.equals("-")) {
            return value - number;
        } else if (op.equals("*")) {
            return value * number;
        } else if (op.equals("/")) {
            if (number == 0.0) {
                throw new ArithmeticException("Division by zero");
            }
            return value / number;
        }
        throw new IllegalArgumentException("Unknown operator: " + math);
    }

    /**
     * @return whether the text parses as an integer
     * @throws NumberFormatException when it does not
     */
    public static boolean validateInteger(String text) {
        if (text == null) {
            throw new NumberFormatException("null");
        }
        Integer.parseInt(text.trim());
        return true;
    }

    /**
     * Reads an order value named by an order attribute (or a macro naming one). A test value the
     * root container holds for the field is used instead of the order's.
     *
     * @throws AGEvaluationException when the attribute is unknown or the order lacks the field
     */
    double getOrderDataValue(OEMessage message, String attributeName) throws AGEvaluationException {
        String name = translateMacro(attributeName);
        AGOrderAttribute attribute = AGOrderAttribute.getByAttributeName(name);
        if (attribute == null) {
            throw new AGEvaluationException("Unknown order field: " + attributeName);
        }
        return getOrderFieldValue(message, attribute.getId());
    }

    /**
     * Reads the OE field of the order, or the test value the root container holds for it.
     */
    double getOrderFieldValue(OEMessage message, int fieldId) throws AGEvaluationException {
        AGDataContainer root = getRootContainer();
        if (root != null) {
            String testValue = root.getTestValue(Integer.toString(fieldId));
            if (testValue != null) {
                return parseNumber(testValue, "test value of field " + fieldId);
            }
        }
        if (message == null) {
            throw new AGEvaluationException("No order to read field " + fieldId + " from");
        }
        OEField field = message.findField(fieldId);
        if (field == null) {
            throw new AGEvaluationException("The order has no field " + fieldId);
        }
        return field.getDataAsDouble();
    }

    /**
     * Reads a market data attribute of the symbol, or the test value the root container holds for
     * it.
     *
     * @throws AGEvaluationException when there is no symbol data or the attribute has no value
     */
    double getMarketDataValue(int attributeID, SymbolData symbolData) throws AGEvaluationException {
        AGDataContainer root = getRootContainer();
        if (root != null && symbolData != null) {
            String testValue = root.getTestValue(attributeID + " " + symbolData.getDisplaySymbolString());
            if (testValue == null && root.isOrderSymbolData(symbolData)) {
                testValue = root.getTestValue(AGModel.ORDER_SYMBOL_MACRO);
            }
            if (testValue != null) {
                return parseNumber(testValue, "test value of attribute " + attributeID);
            }
        }
        if (symbolData == null) {
            throw new AGEvaluationException("No symbol data for attribute " + attributeID);
        }
        SymbolAttributeData attribute = symbolData.getAttribute(attributeID);
        if (attribute == null) {
            throw new AGEvaluationException("No value for attribute " + attributeID + " of " + symbolData.getDisplaySymbolString());
        }
        return toDouble(attribute);
    }

    static double toDouble(SymbolAttributeData attribute) throws AGEvaluationException {
        if (attribute instanceof PriceAD) {
            return ((PriceAD) attribute).getDoubleValue();
        }
        if (attribute instanceof LongAD) {
            Object value = attribute.getValue();
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
        }
        Object value = attribute.getValue();
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return parseNumber(attribute.getFormattedString(), "attribute " + attribute.getName());
    }

    static double parseNumber(String text, String what) throws AGEvaluationException {
        if (text == null) {
            throw new AGEvaluationException("No value for " + what);
        }
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            throw new AGEvaluationException("Expecting a number for " + what + ": " + text, e);
        }
    }

    /**
     * Gives the values of field operands: from the order, the symbol data known to the root
     * container (or given), constants, parameters and variables.
     */
    final class FieldResolver implements AGExpression.OperandResolver {
        private final OEMessage message;
        private final Map<String, SymbolData> symbolDatas;

        FieldResolver(OEMessage message, Map<String, SymbolData> symbolDatas) {
            this.message = message;
            this.symbolDatas = symbolDatas;
        }

        @Override
        public double valueOf(AGField field) throws AGEvaluationException {
            String text = textOf(field);
            return parseNumber(text, field.toString());
        }

        /**
         * @return the value of the field as text
         */
        String textOf(AGField field) throws AGEvaluationException {
            if (field == null || field.getFieldType() == null) {
                throw new AGEvaluationException("No field");
            }
            switch (field.getFieldType()) {
            case ORDER: {
                int id = field.getId();
                if (id <= 0) {
                    AGOrderAttribute attribute = AGOrderAttribute.getByAttributeName(field.getName());
                    if (attribute == null) {
                        return textOfOrderField(field);
                    }
                    id = attribute.getId();
                }
                return formatNumber(getOrderFieldValue(message, id));
            }
            case MARKET:
            case ANALYTICS: {
                int id = field.getId();
                if (id <= 0 && field.getFieldType() == AGFieldType.MARKET) {
                    id = PriceNodeData.getPriceAttributeID(field.getName());
                }
                String symbol = field.getFieldType() == AGFieldType.ANALYTICS ? AGModel.ORDER_SYMBOL_MACRO : field.getSymbol();
                return formatNumber(getMarketDataValue(id, findSymbolData(symbol)));
            }
            case CONSTANT:
                return field.getName();
            case PARAM: {
                String value = translateMacro(AGInputParameter.getInputParameterReference(field.getName()));
                if (value == null) {
                    throw new AGEvaluationException("No value for parameter " + field.getName());
                }
                return value;
            }
            case VARIABLE: {
                if (variableEvaluator == null) {
                    throw new AGEvaluationException("No value for variable " + field.getName());
                }
                Object variable = variableEvaluator.getVariable(field.getName());
                if (variable instanceof AGExpression) {
                    return formatNumber(((AGExpression) variable).evaluate(this));
                }
                if (variable == null) {
                    throw new AGEvaluationException("No value for variable " + field.getName());
                }
                return variable.toString();
            }
            default:
                throw new AGEvaluationException("Unknown field " + field);
            }
        }

        /**
         * Order fields outside the numeric attributes (e.g. the destination) are read as text.
         */
        private String textOfOrderField(AGField field) throws AGEvaluationException {
            AGDataContainer root = getRootContainer();
            if (root != null) {
                String testValue = root.getTestValue(field.getName());
                if (testValue != null) {
                    return testValue;
                }
            }
            if (message == null) {
                throw new AGEvaluationException("No order to read " + field.getName() + " from");
            }
            if ("Dest".equalsIgnoreCase(field.getName())) {
                String dest = message.getDestination();
                if (dest != null) {
                    return dest;
                }
            }
            if (field.getId() > 0) {
                OEField oeField = message.findField(field.getId());
                if (oeField != null) {
                    return oeField.getDataAsString();
                }
            }
            throw new AGEvaluationException("The order has no " + field.getName());
        }

        SymbolData findSymbolData(String symbol) throws AGEvaluationException {
            String key = symbol == null || symbol.trim().length() == 0 ? AGModel.ORDER_SYMBOL_MACRO : symbol.trim();
            SymbolData symbolData = null;
            if (symbolDatas != null) {
                symbolData = symbolDatas.get(key);
            }
            AGDataContainer root = getRootContainer();
            if (symbolData == null && root != null) {
                symbolData = root.getSymbolData(key);
                if (symbolData == null && !AGModel.ORDER_SYMBOL_MACRO.equals(key)) {
                    String translated = translateMacro(key);
                    if (translated != null) {
                        symbolData = root.getSymbolData(translated);
                    }
                }
            }
            if (symbolData == null) {
                throw new AGEvaluationException("No market data for " + key);
            }
            return symbolData;
        }
    }

    @Override
    public int hashCode() {
        int result = 31 + (name == null ? 0 : name.hashCode());
        result = 31 * result + (type == null ? 0 : type.hashCode());
        return result;
    }

    /**
     * Nodes are equal when they are of the same class with the same name and type; subclasses
     * add their own settings.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || otherObject.getClass() != getClass()) {
            return false;
        }
        AGDataNode other = (AGDataNode) otherObject;
        return (name == null ? other.name == null : name.equals(other.name)) && type == other.type;
    }
}
