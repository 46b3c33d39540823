package com.rentazo.fa.data.cos;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a trigger associated with a strategy.
 */

public class COSTrigger extends COStrategyElement {

	/**
	 * The strategy which owns this trigger.
	 */
	private COStrategy strategy;

	/**
	 * Whether the first field is an economic indicator rather than a symbol.
	 */
	private boolean isEconomicIndicator1;

	/**
	 * Read only when isEconomicIndicator1 is false.
	 */
	private String symbol1;

	/**
	 * Used both for symbols and, with economicIndicatorField1, for indicators.
	 */
	private String dataElement1;

	/**
	 * Read only when isEconomicIndicator1 is true.
	 */
	private String economicIndicatorField1;

	/**
	 * Whether the second field is an economic indicator rather than a symbol.
	 */
	private boolean isEconomicIndicator2;

	/**
	 * The number of times this trigger's condition must be met in order to trigger.
	 */
	private int threshold;

	/**
	 * Read only when isEconomicIndicator2 is false.
	 */
	private String symbol2;

	/**
	 * When non-null, evaluation compares field 1 against a second field instead of against the
	 * values.
	 */
	private String dataElement2;

	/**
	 * Read only when isEconomicIndicator2 is true.
	 */
	private String economicIndicatorField2;

	/**
	 * The mathematical operator. . .for example "="
	 */
	private String math1;

	/**
	 * This is an arithmetic operator when dataElement2 is set and a comparison operator otherwise.
	 */
	private String math2;

	/**
	 * The first value that can be compared to the second value using the operator.
	 */
	private String value1;

	/**
	 * The second value that can be compared to the first value using the operator. If math2 is not defined, then value2 is not useful.
	 */
	private String value2;

	/**
	 * Parses the numeric field and value strings.
	 */
	private NumberFormat formatter = NumberFormat.getInstance();

	/**
	 * Keeps track of the number of times this trigger has been met, decreased when it is not met.
	 */
	private int thresholdCount = 0;

	/** For debugging when evaluating */
	Logger evalLog = LoggerFactory.getLogger("ds.contingent.evaluate");
	/** For debugging when updating the model */
	Logger modelLog = LoggerFactory.getLogger("ds.contingent.model");
	/** For debugging when storing */
	Logger storeLog = LoggerFactory.getLogger("ds.contingent.store");

	/**
	 * This is placed between the strategy key and the child-number path.
	 */
	protected static final String KEY_PREFIX = "Trigger";
	/**
	 * These names are written by getAsXML and read by loadFromElement, so changing one changes the
	 * stored format.
	 */
	protected static final String COSTRIGGER_LID = "COSTrigger";
	protected static final String COSTRIGGER_STRATEGY_LID = "strategy";
	protected static final String COSTRIGGER_ECON_IND_1_LID = "isEconomicIndicator1";
	protected static final String COSTRIGGER_SYMBOL_1_LID = "symbol1";
	protected static final String COSTRIGGER_DATA_ELEMENT_1_LID = "dataElement1";
	protected static final String COSTRIGGER_ECON_IND_FIELD_1_LID = "economicIndicatorField1";
	protected static final String COSTRIGGER_THRESHOLD_LID = "threshold";
	protected static final String COSTRIGGER_ECON_IND_2_LID = "isEconomicIndicator2";
	protected static final String COSTRIGGER_SYMBOL_2_LID = "symbol2";
	protected static final String COSTRIGGER_DATA_ELEMENT_2_LID = "dataElement2";
	protected static final String COSTRIGGER_ECON_IND_FIELD_2_LID = "economicIndicatorField2";
	protected static final String COSTRIGGER_MATH_1_LID = "math1";
	protected static final String COSTRIGGER_MATH_2_LID = "math2";
	protected static final String COSTRIGGER_VALUE_1_LID = "value1";
	protected static final String COSTRIGGER_VALUE_2_LID = "value2";

	/**
	 * Convenience method for returning a readable description of this trigger.
	 */
	@Override
	public String toString() {
		return this.toString(false);
	}

	/**
	 * Convenience method for returning a readable description of this trigger.
	 * @param useHTML currently not used.
	 */
	public String toString(boolean useHTML) {
		StringBuilder sbuf = new StringBuilder();

		// Append the conjunction.
		if (this.getConjunction() != null) {
			sbuf.append(this.getConjunction() + " ");
		}

		// Append the new open parens.
		for (int i = 0; i < this.getOpenGroupCount(); i++) {
			sbuf.append(" ( ");
		}

		// If the trigger involves a symbol, show it.
		if (!this.isEconomicIndicator1()) {
			sbuf.append(this.getSymbol1() + " ");
		}

		// The layout mirrors isMet. Without a second data element, math2 pairs with value2;
		// otherwise math2 applies to field 2 with value1.
		if (this.dataElement2 == null) {
			String mathStr = "is " + this.convertMathToEnglish(this.getMath1());
			if (this.isEconomicIndicator1()) {
				sbuf.append(COSModel.getEconomicIndicatorDescription(this.getDataElement1(), this.getEconomicIndicatorField1()));
				sbuf.append(" " + mathStr + " " + getValue1());
			} else {
				sbuf.append(this.getDataElement1() + " " + mathStr + " " + getValue1());
			}

			// A blank math2 is omitted from the text.
			if ((getMath2() != null) && (getMath2().trim().length() > 0)) {
				mathStr = this.convertMathToEnglish(getMath2());
				sbuf.append(" and " + mathStr + " " + getValue2());
			}
		} else {
			String mathStr = "is " + convertMathToEnglish(getMath1());
			if (this.isEconomicIndicator1()) {
				sbuf.append(COSModel.getEconomicIndicatorDescription(this.getDataElement1(), this.getEconomicIndicatorField1()));
				sbuf.append(" " + mathStr + " ");
			} else {
				sbuf.append(this.getDataElement1() + " " + mathStr + " ");
			}

			if (this.isEconomicIndicator2()) {
				sbuf.append(COSModel.getEconomicIndicatorDescription(this.getDataElement2(), this.getEconomicIndicatorField2()));
			} else {
				sbuf.append(this.getSymbol2() + " ");
				sbuf.append(this.getDataElement2());
			}

			// Append the arithmetic applied to the second field with value1, if present.
			if ((getMath2() != null) && (getMath2().trim().length() > 0)) {
				mathStr = this.convertMathToEnglish(getMath2());
				sbuf.append(" " + mathStr + " " + getValue1());
			}
		}

		// Append the closing parens.
		for (int i = 0; i < this.getCloseGroupCount(); i++) {
			sbuf.append(" ) ");
		}
		return sbuf.toString();
	}

	/**
	 * Converts an operator in math form (" > ", for example) to English form (" greater than ", for example).
	 * @param math the math operator in form ">", "<", "="...
	 */
	public String convertMathToEnglish(String math) {
		if (math == null) {
			// Null and unknown operators are returned unchanged.
			return math;
		} else if (math.equals(">")) {
			return "greater than";
		} else if (math.equals(">=")) {
			return "greater than or equal to";
		} else if (math.equals("<")) {
			return "less than";
		} else if (math.equals("<=")) {
			return "less than or equal to";
		} else if (math.equals("=")) {
			return "equal to";
		} else if (math.equals("<>")) {
			return "not equal to";
		} else if (math.equals("+")) {
			return "plus";
		} else if (math.equals("-")) {
			return "minus";
		} else if (math.equals("/")) {
			return "divided by";
		} else if (math.equals("*")) {
			return "multiplied by";
		} else {
			return math;
		}
	}

	/**
	 * Converts a math operator in &lt;, &lt;=, &gt;, and &gt;= into its HTML representation.
	 * @param math the math operator in form ">", "<",...
	 */
	public String convertMathToHTML(String math) {
		if (math == null) {
			return math;
		} else if (math.equals(">")) {
			return "&gt;";
		} else if (math.equals(">=")) {
			return "&gt;=";
		} else if (math.equals("<")) {
			return "&lt;";
		} else if (math.equals("<=")) {
			return "&lt;=";
		} else {
			return math;
		}
	}

	/**
	 * Converts HTML to a printable form. for example &amp;lt; to &lt;
	 */
	public String convertHTMLToMath(String math) {
		if (math == null) {
			return math;
		} else if (math.equals("&gt;")) {
			return ">";
		} else if (math.equals("&gt;=")) {
			return ">=";
		} else if (math.equals("&lt;")) {
			return "<";
		} else if (math.equals("&lt;=")) {
			return "<=";
		} else {
			return math;
		}
	}

	/**
	 * Evaluates two fields against the conditions defined for this trigger. Without a second data element, field1 is compared with value1 using math1 and,
	 * if math2 is present, with value2 using math2. With a second data element, math2 (if present) is applied to field2 and value1, and field1 is compared
	 * with the result using math1.
	 * @param field1Str the value corresponding to the dataElement1
	 * @param field2Str the value corresponding to the dataElement2
	 * @return true if the trigger's criteria are met.
	 * @throws IllegalTriggerConditionException if the trigger could not be evaluated
	 */
	public boolean isMet(String field1Str, String field2Str) throws IllegalTriggerConditionException {

		boolean isMet = false;
		// The message is built before parsing so it records the raw inputs whatever fails.
		String errorMsg = "Unable to evaluate trigger. field1= " + field1Str + ", field2= " + field2Str + ",value1= " + this.value1 + ", value2= " + this.value2
				+ ",math1= " + this.math1 + ", math2= " + this.math2 + ", exception= ";

		try {
			// If the trigger's parent strategy isn't active, the trigger is not considered as having been met.
			if (!this.strategy.isActive()) {
				return false;
			}

			// At the very least, field1 must be present. If field2 is null, that's OK.
			if (field1Str == null) {
				throw new IllegalTriggerConditionException("Unable to evaluate, a value for field1 is required.");
			}

			// The formatter follows the default locale and parses the longest leading number. It
			// ignores trailing text but throws ParseException when no number leads, for example on
			// an empty string.
			double field1 = formatter.parse(field1Str).doubleValue();

			double field2 = 0;
			// A missing value1 or value2 leaves its operand at 0.
			double d1 = 0;
			double d2 = 0;

			// A non-null field2Str is parsed even when dataElement2 is null, so unparseable text
			// there still throws.
			if (field2Str != null) {
				field2 = formatter.parse(field2Str).doubleValue();
			}
			if (this.value1 != null) {
				d1 = formatter.parse(value1).doubleValue();
			}
			if (this.value2 != null) {
				d2 = formatter.parse(value2).doubleValue();
			}

			// If the second data element is null, field1 is compared with the values.
			if (this.dataElement2 == null) {
				// Compare the first element with value1 using math1.
				isMet = this.isConditionMet(math1, field1, d1);

				// Check to see if this trigger is below its threshold. If so, the isMet
				// property is set to false.
				isMet = this.checkThreshold(isMet);

				// If the trigger was met and math2 is present, then evaluate
				// further against value2.
				if (isMet && (math2 != null) && (math2.trim().length() > 0)) {
					// math2 is checked only after the threshold step, so thresholdCount tracks the
					// math1 comparison alone. With threshold 3, three straight math1 hits reach
					// count 3 even if math2 then fails each time and the result stays false.
					isMet = isConditionMet(math2, field1, d2);
				}
			}
			// If the second data element is present, then combine math2 and value1 to create the
			// second element; field2 is required.
			else {
				if (field2Str == null) {
					throw new IllegalTriggerConditionException("Unable to evaluate, a value for field2 is required.");
				}

				// If math2 is specified, apply math2 onto (field2, value1)
				if ((math2 != null) && (math2.trim().length() > 0)) {
					// With a second data element, value1 is the operand for math2 and value2 is
					// not used. For example, math2 "*", value1 "1.1" and field2 100 give 110, so
					// math1 ">" is met when field1 exceeds 110. Without math2, field2 is compared
					// directly.
					field2 = this.doArithmetic(math2, field2, d1);
				}

				// Compare the first element with the computed second
				// element using math1.
				isMet = this.isConditionMet(this.math1, field1, field2);

				// Check to see if this trigger is below its threshold. If so, the isMet
				// property is set to false.
				isMet = this.checkThreshold(isMet);
			}
		} catch (ParseException pe) {
			evalLog.debug(errorMsg + pe.getMessage());
			// Parse failures are rewrapped so callers handle only
			// IllegalTriggerConditionException.
			throw new IllegalTriggerConditionException(errorMsg, pe);
		} catch (NumberFormatException nfe) {
			evalLog.debug(errorMsg + nfe.getMessage());
			throw new IllegalTriggerConditionException(errorMsg, nfe);
		} catch (IllegalTriggerConditionException itce) {
			evalLog.debug(errorMsg + itce.getMessage(), itce);
			throw itce;
		}

		evalLog.debug("-- " + this.toString() + ", met? " + isMet);

		return isMet;

	}

	/**
	 * Returns true if (value operator condition) equals true.
	 * @param operator the operator, i.e., the middle variable in the equation: (aValue operator condition)
	 * @param value the value to test
	 * @param condition the condition against which value will be evaluated.
	 * @return true if (value operator condition) equals true.
	 */
	public boolean isConditionMet(String operator, double value, double condition) throws IllegalTriggerConditionException {
		if (operator.equals(">") && (value > condition)) {
			return true;
		} else if (operator.equals("<") && (value < condition)) {
			return true;
		} else if (operator.equals(">=") && (value >= condition)) {
			return true;
		} else if (operator.equals("<=") && (value <= condition)) {
			return true;
		} else if (operator.equals("=") && (value == condition)) {
			// Equality is exact on doubles, so values that differ only by rounding are not equal.
			return true;
		} else if (operator.equals("<>") && (value != condition)) {
			return true;
		} else if (" > < >= <= = <> ".indexOf(" " + operator + " ") < 0) {
			throw new IllegalTriggerConditionException("Unsupported logical operator: " + operator);
		} else {
			return false;
		}
	}

	/**
	 * Returns the result of the operation (value operator condition)
	 * @param operator the operator, i.e., the middle variable in the equation: (aValue operator condition)
	 * @param value the value to test
	 * @param condition the condition against which value will be evaluated.
	 * @return the result of (value operator condition)
	 */
	public double doArithmetic(String operator, double value, double condition) throws IllegalTriggerConditionException {
		if (operator.equals("+")) {
			return value + condition;
		} else if (operator.equals("-")) {
			return value - condition;
		} else if (operator.equals("*")) {
			return value * condition;
		} else if (operator.equals("/")) {
			// Double division never throws. Dividing by 0 gives Infinity, or NaN for 0/0, and NaN
			// then fails every comparison except "<>".
			return value / condition;
		} else {
			throw new IllegalTriggerConditionException("Unsupported arithmetic operator: " + operator);
		}
	}

	/**
	 * Checks to see if the thresholdCount has reached the specified threshold. If not, the trigger is considered to have not been met.
	 * @param isMet if true, then the trigger is considered to have been met.
	 */
	private boolean checkThreshold(boolean isMet) {

		// Only triggers with a symbol1 are subject to the threshold. Each met
		// evaluation increments the count, each unmet one decrements it.
		if (this.symbol1 != null) {
			if (isMet) {
				// The count rises by one per met evaluation and falls by one per miss, never below
				// 0, with no upper cap. With threshold 3, the sequence met, met, miss, met gives
				// counts 1, 2, 1, 2, all reported unmet. After ten straight hits (count 10), one
				// miss gives 9 and the next hit is reported met at once.
				thresholdCount++;

				if (thresholdCount < this.threshold) {
					isMet = false;
				}
			} else {
				if (thresholdCount > 0) {
					thresholdCount--;
				}
			}
		}

		return isMet;

	}

	/**
	 * Sets the key representing this trigger. The key is based on this trigger's child number, and the child numbers of its ancestor nodes.
	 * @exception NullPointerException if the owning strategy is null when a strategy ancestor is reached.
	 */
	public void setKey() {
		key = ":" + this.getChildNum();
		COStrategyElement se = this.getParent();

		// Walk up the ancestors until the owning strategy is reached.
		while (se != null) {
			if (se instanceof COStrategy) {
				// The strategy key comes from this trigger's strategy field, not from the ancestor
				// found. For a trigger with child 2 under a group with child 1 under a strategy
				// keyed "S", the key is "S:Trigger:1:2". Without a COStrategy ancestor, the key
				// stays ":1:2".
				key = this.getStrategy().getKey() + ":" + KEY_PREFIX + key;
				break;
			} else {
				key = ":" + se.getChildNum() + key;
			}

			se = se.getParent();
		}

	}

	/**
	 * Returns the XML representation of this trigger.
	 */
	@Override
	public String getAsXML(String indent) {
		StringBuilder sbuf = new StringBuilder();

		DefaultMutableTreeNode node = COSModel.getNode(this.getKey());
		sbuf.append(indent + "<" + COSTRIGGER_LID + " ");
		sbuf.append("version=\"1.0\" ");
		if (this.getParent() != null) {
			sbuf.append("parent=\"" + this.getParent().getKey() + "\" ");
		}
		sbuf.append("conjunction=\"" + this.getConjunction() + "\" ");
		sbuf.append("childNum=\"" + this.getChildNum() + "\" ");

		if (node != null) {
			// The start tag is closed only here, so the trigger must already be in COSModel under
			// its key before serializing.
			sbuf.append("childCount=\"" + node.getChildCount() + "\">\r\n");
		}
		this.appendElement(sbuf, indent + indent, "key", this.getKey());
		this.appendElement(sbuf, indent + indent, COSTRIGGER_ECON_IND_1_LID, String.valueOf(this.isEconomicIndicator1()));
		this.appendElement(sbuf, indent + indent, COSTRIGGER_SYMBOL_1_LID, this.getSymbol1());
		this.appendElement(sbuf, indent + indent, COSTRIGGER_DATA_ELEMENT_1_LID, this.getDataElement1());
		this.appendElement(sbuf, indent + indent, COSTRIGGER_ECON_IND_FIELD_1_LID, this.getEconomicIndicatorField1());
		this.appendElement(sbuf, indent + indent, COSTRIGGER_THRESHOLD_LID, String.valueOf(this.getThreshold()));
		this.appendElement(sbuf, indent + indent, COSTRIGGER_ECON_IND_2_LID, String.valueOf(this.isEconomicIndicator2()));
		this.appendElement(sbuf, indent + indent, COSTRIGGER_SYMBOL_2_LID, this.getSymbol2());
		this.appendElement(sbuf, indent + indent, COSTRIGGER_DATA_ELEMENT_2_LID, this.getDataElement2());
		this.appendElement(sbuf, indent + indent, COSTRIGGER_ECON_IND_FIELD_2_LID, this.getEconomicIndicatorField2());
		// Operators are escaped so the XML stays well formed, and loadFromElement reverses this
		// with convertHTMLToMath. Only the four comparison forms are escaped.
		this.appendElement(sbuf, indent + indent, COSTRIGGER_MATH_1_LID, this.convertMathToHTML(this.getMath1()));
		this.appendElement(sbuf, indent + indent, COSTRIGGER_MATH_2_LID, this.convertMathToHTML(this.getMath2()));
		this.appendElement(sbuf, indent + indent, COSTRIGGER_VALUE_1_LID, this.getValue1());
		this.appendElement(sbuf, indent + indent, COSTRIGGER_VALUE_2_LID, this.getValue2());

		sbuf.append(indent + "</" + COSTRIGGER_LID + ">\r\n");

		return sbuf.toString();
	}

	/**
	 * Populates this trigger with the contents of the specified Element.
	 */
	@Override
	public void loadFromElement(Element e) throws IllegalArgumentException {
		try {
			if (!e.getName().equals(COSTRIGGER_LID)) {
				throw new IllegalArgumentException("Expecting element named " + COSTRIGGER_LID + ", received= " + e.getName());
			}

			// A missing version attribute fails here as well.
			String version = e.getAttribute("version").getValue();
			if (!version.equals("1.0")) {
				throw new IllegalArgumentException("Unsupported version= " + version);
			}

			DefaultMutableTreeNode parentNode = null;
			if (e.getAttribute("parent") != null) {
				String parentKey = e.getAttribute("parent").getValue();
				parentNode = COSModel.getNode(parentKey);

				if (parentNode == null) {
					throw new IllegalArgumentException("Parent node not found= " + parentKey);
				}

				this.setParent((COStrategyElement) parentNode.getUserObject());

				// strategy is assigned only when the direct parent is a COStrategy.
				if (this.getParent() instanceof COStrategy) {
					this.setStrategy((COStrategy) parentNode.getUserObject());
				}
			}

			this.setChildNum(e.getAttribute("childNum").getIntValue());
			Conjunction c = Conjunction.valueOf(e.getAttribute("conjunction").getValue());
			this.setConjunction(c);

			// Get the key; if a node with this key is already in the model, it is
			// updated, otherwise one must be created.
			Element e1 = e.getChild("key");
			// The stored key is used as is, not rebuilt from child numbers.
			this.setKey(e1.getValue());

			// Try to get this trigger node from the tree.
			DefaultMutableTreeNode node = COSModel.getNode(this.getKey());

			// Creating a node needs a parent attribute, since parentNode is dereferenced here. The
			// node is appended as the parent's last child.
			if (node == null) {
				// The node doesn't exist. Add it.
				COSModel.insertNodeInto(this, parentNode, parentNode.getChildCount());
			} else {
				// The node exists, so update it.
				node.setUserObject(this);
				// Both the tree node and the triggers map are pointed at this instance.
				COSModel.getTriggers().put(this.getKey(), this);
			}

			String b = e.getChild(COSTRIGGER_ECON_IND_1_LID).getValue();

			// Any text other than "true", ignoring case, means false.
			this.setEconomicIndicator1(false);
			if ((b != null) && b.equalsIgnoreCase("true")) {
				this.setEconomicIndicator1(true);
			}

			this.setDataElement1(this.getElementValue(e, COSTRIGGER_DATA_ELEMENT_1_LID));

			// Only one of the two fields is read; the other keeps its prior value.
			if (this.isEconomicIndicator1()) {
				this.setEconomicIndicatorField1(this.getElementValue(e, COSTRIGGER_ECON_IND_FIELD_1_LID));
			} else {
				this.setSymbol1(this.getElementValue(e, COSTRIGGER_SYMBOL_1_LID));
			}
			// The threshold must be integer text, or a NumberFormatException is raised.
			this.setThreshold(Integer.parseInt(this.getElementValue(e, COSTRIGGER_THRESHOLD_LID)));

			this.setMath1(this.convertHTMLToMath(this.getElementValue(e, COSTRIGGER_MATH_1_LID)));
			this.setValue1(this.getElementValue(e, COSTRIGGER_VALUE_1_LID));

			b = e.getChild(COSTRIGGER_ECON_IND_2_LID).getValue();

			this.setEconomicIndicator2(false);
			if ((b != null) && b.equalsIgnoreCase("true")) {
				this.setEconomicIndicator2(true);
			}

			this.setDataElement2(this.getElementValue(e, COSTRIGGER_DATA_ELEMENT_2_LID));

			if (this.isEconomicIndicator2()) {
				this.setEconomicIndicatorField2(this.getElementValue(e, COSTRIGGER_ECON_IND_FIELD_2_LID));
			} else {
				this.setSymbol2(this.getElementValue(e, COSTRIGGER_SYMBOL_2_LID));
			}
			this.setMath2(this.convertHTMLToMath(this.getElementValue(e, COSTRIGGER_MATH_2_LID)));
			this.setValue2(this.getElementValue(e, COSTRIGGER_VALUE_2_LID));
		} catch (Exception e1) {
			e1.printStackTrace();
			throw (e1 instanceof IllegalArgumentException) ? (IllegalArgumentException) e1 : new IllegalArgumentException(e1.getMessage(), e1);
		}

	}

	/**
	 * @param isEconomicIndicator the isEconomicIndicator1 to set
	 */
	public void setEconomicIndicator1(boolean isEconomicIndicator) {
		this.isEconomicIndicator1 = isEconomicIndicator;
	}

	/**
	 * @return the isEconomicIndicator1
	 */
	public boolean isEconomicIndicator1() {
		return isEconomicIndicator1;
	}

	/**
	 * @param symbol the symbol1 to set
	 */
	public void setSymbol1(String symbol) {
		this.symbol1 = symbol;
	}

	/**
	 * @return the symbol1
	 */
	public String getSymbol1() {
		return symbol1;
	}

	/**
	 * @param dataElement the dataElement1 to set
	 */
	public void setDataElement1(String dataElement) {
		this.dataElement1 = dataElement;
	}

	/**
	 * @return the dataElement1
	 */
	public String getDataElement1() {
		return dataElement1;
	}

	/**
	 * @param economicIndicatorField1 the economicIndicatorField1 to set
	 */
	public void setEconomicIndicatorField1(String economicIndicatorField1) {
		this.economicIndicatorField1 = economicIndicatorField1;
	}

	/**
	 * @return the economicIndicatorField1
	 */
	public String getEconomicIndicatorField1() {
		return economicIndicatorField1;
	}

	/**
	 * @param isEconomicIndicator the isEconomicIndicator2 to set
	 */
	public void setEconomicIndicator2(boolean isEconomicIndicator) {
		this.isEconomicIndicator2 = isEconomicIndicator;
	}

	/**
	 * @return the isEconomicIndicator2
	 */
	public boolean isEconomicIndicator2() {
		return isEconomicIndicator2;
	}

	/**
	 * @param symbol the symbol2 to set
	 */
	public void setSymbol2(String symbol) {
		this.symbol2 = symbol;
	}

	/**
	 * @return the symbol2
	 */
	public String getSymbol2() {
		return symbol2;
	}

	/**
	 * @param dataElement the dataElement2 to set
	 */
	public void setDataElement2(String dataElement) {
		this.dataElement2 = dataElement;
	}

	/**
	 * @return the dataElement2
	 */
	public String getDataElement2() {
		return dataElement2;
	}

	/**
	 * @param economicIndicatorField2 the economicIndicatorField2 to set
	 */
	public void setEconomicIndicatorField2(String economicIndicatorField2) {
		this.economicIndicatorField2 = economicIndicatorField2;
	}

	/**
	 * @return the economicIndicatorField2
	 */
	public String getEconomicIndicatorField2() {
		return economicIndicatorField2;
	}

	/**
	 * @param math1 the math1 to set
	 */
	public void setMath1(String math1) {
		this.math1 = math1;
	}

	/**
	 * @return the math1
	 */
	public String getMath1() {
		return math1;
	}

	/**
	 * @param math2 the math2 to set
	 */
	public void setMath2(String math2) {
		this.math2 = math2;
	}

	/**
	 * @return the math2
	 */
	public String getMath2() {
		return math2;
	}

	/**
	 * @param value1 the value1 to set
	 */
	public void setValue1(String value1) {
		this.value1 = value1;
	}

	/**
	 * @return the value1
	 */
	public String getValue1() {
		return value1;
	}

	/**
	 * @param value2 the value2 to set
	 */
	public void setValue2(String value2) {
		this.value2 = value2;
	}

	/**
	 * @return the value2
	 */
	public String getValue2() {
		return value2;
	}

	/**
	 * @param strategy the strategy to set
	 */
	public void setStrategy(COStrategy strategy) {
		this.strategy = strategy;
	}

	/**
	 * @return the strategy
	 */
	public COStrategy getStrategy() {
		return strategy;
	}

	/**
	 * @param threshold the threshold to set
	 */
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	/**
	 * @return the threshold
	 */
	public int getThreshold() {
		return threshold;
	}
}
