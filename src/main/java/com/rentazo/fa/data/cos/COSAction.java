/*
 * Holds one action node of a contingent order strategy tree: its plug-in, symbol, the size, price
 * and limit overrides with their on/off flags, and its order messages. setKey builds the node's
 * key by walking up the parents to the strategy. getAsXML writes the fields as child elements and
 * the messages as base 64 text, and loadFromElement reads that back, hooks the action into the
 * COSModel tree through its parent key and then fills the fields. putStrategyNameInMessages stamps
 * each message so that incoming order events can be traced back to the strategy.
 */
package com.rentazo.fa.data.cos;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom2.Element;

/**
 * The action of a strategy: the plug-in action that is run once the strategy's triggers are met,
 * on a symbol, with the size, price and limit price it may override, and the order messages the
 * action sends.
 */
public class COSAction extends COStrategyElement {

	/**
	 * This is placed between the strategy key and the child-number path.
	 */
	protected static final String KEY_PREFIX = "Action";

	/**
	 * These names are written by getAsXML and read by loadFromElement.
	 */
	protected static final String COSACTION_LID = "COSAction";
	protected static final String COSACTION_PLUGIN_ID_LID = "pluginID";
	protected static final String COSACTION_ACTION_NAME_LID = "actionName";
	protected static final String COSACTION_SYMBOL_LID = "symbol";
	protected static final String COSACTION_USE_SIZE_LID = "useSize";
	protected static final String COSACTION_SIZE_LID = "size";
	protected static final String COSACTION_USE_PRICE_LID = "usePrice";
	protected static final String COSACTION_PRICE_TYPE_LID = "priceType";
	protected static final String COSACTION_PRICE_DESC_LID = "priceDesc";
	protected static final String COSACTION_PRICE_OFFSET_LID = "priceOffset";
	protected static final String COSACTION_USE_LIMIT_PRICE_LID = "useLimitPrice";
	protected static final String COSACTION_LIMIT_PRICE_LID = "limitPrice";
	protected static final String COSACTION_OE_MESSAGE_LID = "oeMessage";

	private COStrategy strategy;
	private String pluginID;
	private String actionName;
	private String symbol;
	/**
	 * Each use flag decides whether its value is shown by toString; getAsXML writes the flag and
	 * the value independently of each other.
	 */
	private boolean useSize;
	private String size;
	private boolean usePrice;
	private String priceType;
	private String priceDesc;
	private String priceOffset;
	private boolean useLimitPrice;
	private String limitPrice;
	/** the order messages the action sends */
	private Object[] oeMessages;

	/**
	 * Sets the key of this action from its child number and its ancestors' child numbers, after
	 * the key of its strategy, as for a trigger.
	 */
	public void setKey() {
		// Worked example: an action with child number 2, under an element with child number 1,
		// under a strategy keyed "S" starts as ":2", becomes ":1:2", and ends as "S:Action:1:2".
		key = ":" + this.getChildNum();
		COStrategyElement se = this.getParent();

		while (se != null) {
			if (se instanceof COStrategy) {
				// The prefix comes from the strategy field, not from se, so setStrategy must have
				// been called before setKey reaches the strategy.
				key = this.getStrategy().getKey() + ":" + KEY_PREFIX + key;
				break;
			} else {
				key = ":" + se.getChildNum() + key;
			}
			se = se.getParent();
		}
	}

	/**
	 * Marks each order message with the strategy it belongs to and its place in the action, in
	 * the order field id, so the strategy can follow the orders' status.
	 */
	public void putStrategyNameInMessages(String strategyName) {
		// When no messages are set there is nothing to mark.
		if (oeMessages == null) {
			return;
		}
		// The index counts every slot, including entries that are not OEMessage, so with strategy
		// "S" the messages in slots 0 and 2 get "S:0" and "S:2"; the order listener cuts at the
		// last colon to find the strategy.
		for (int i = 0; i < oeMessages.length; i++) {
			if (oeMessages[i] instanceof OEMessage) {
				((OEMessage) oeMessages[i]).replaceField(new OEFieldString(COSModel.ORDER_FIELD_ID, strategyName + ":" + i));
			}
		}
	}

	@Override
	public String toString() {
		// For example, "Buy", "IBM", size "100", price "Bid" and offset "0.05" give "Buy IBM size
		// 100 at Bid +0.05".
		final StringBuilder sbuf = new StringBuilder();
		sbuf.append(actionName == null ? "" : actionName);
		if (symbol != null) {
			sbuf.append(' ').append(symbol);
		}
		if (useSize && size != null) {
			sbuf.append(" size ").append(size);
		}
		if (usePrice && priceDesc != null) {
			sbuf.append(" at ").append(priceDesc);
			if (priceOffset != null) {
				// A negative offset already carries its sign, so only a space is added before it,
				// as in "at Bid -0.05".
				sbuf.append(priceOffset.startsWith("-") ? " " : " +").append(priceOffset);
			}
		}
		if (useLimitPrice && limitPrice != null) {
			sbuf.append(" limit ").append(limitPrice);
		}
		return sbuf.toString();
	}

	/**
	 * Returns the XML representation of this action; its order messages are kept as the base 64
	 * text of their bytes.
	 */
	@Override
	public String getAsXML(String indent) {
		final StringBuilder sbuf = new StringBuilder();

		// The node is looked up only to count its children; an action not yet in the tree reports
		// childCount 0.
		final DefaultMutableTreeNode node = COSModel.getNode(this.getKey());
		sbuf.append(indent + "<" + COSACTION_LID + " ");
		sbuf.append("version=\"1.0\" ");
		// A top-level element has no parent attribute; loadFromElement reads this attribute to
		// find the parent node.
		if (this.getParent() != null) {
			sbuf.append("parent=\"" + this.getParent().getKey() + "\" ");
		}
		sbuf.append("conjunction=\"" + this.getConjunction() + "\" ");
		sbuf.append("childNum=\"" + this.getChildNum() + "\" ");
		sbuf.append("childCount=\"" + (node == null ? 0 : node.getChildCount()) + "\">\r\n");

		// Child elements use the indent doubled, and appendElement leaves out null values, so they
		// come back as null when the XML is loaded.
		appendElement(sbuf, indent + indent, "key", this.getKey());
		appendElement(sbuf, indent + indent, COSACTION_PLUGIN_ID_LID, pluginID);
		appendElement(sbuf, indent + indent, COSACTION_ACTION_NAME_LID, actionName);
		appendElement(sbuf, indent + indent, COSACTION_SYMBOL_LID, symbol);
		// Flags are always written, so a loaded action keeps false rather than leaving them unset.
		appendElement(sbuf, indent + indent, COSACTION_USE_SIZE_LID, String.valueOf(useSize));
		appendElement(sbuf, indent + indent, COSACTION_SIZE_LID, size);
		appendElement(sbuf, indent + indent, COSACTION_USE_PRICE_LID, String.valueOf(usePrice));
		appendElement(sbuf, indent + indent, COSACTION_PRICE_TYPE_LID, priceType);
		appendElement(sbuf, indent + indent, COSACTION_PRICE_DESC_LID, priceDesc);
		appendElement(sbuf, indent + indent, COSACTION_PRICE_OFFSET_LID, priceOffset);
		appendElement(sbuf, indent + indent, COSACTION_USE_LIMIT_PRICE_LID, String.valueOf(useLimitPrice));
		appendElement(sbuf, indent + indent, COSACTION_LIMIT_PRICE_LID, limitPrice);
		if (oeMessages != null) {
			for (Object message : oeMessages) {
				// Entries that are not OEMessage are dropped here and do not come back on load.
				if (message instanceof OEMessage) {
					appendElement(sbuf, indent + indent, COSACTION_OE_MESSAGE_LID,
							Base64.getEncoder().encodeToString(((OEMessage) message).getBytes()));
				}
			}
		}

		sbuf.append(indent + "</" + COSACTION_LID + ">\r\n");
		return sbuf.toString();
	}

	/**
	 * Populates this action with the contents of the specified Element.
	 */
	@Override
	public void loadFromElement(Element e) throws IllegalArgumentException {
		try {
			if (!e.getName().equals(COSACTION_LID)) {
				throw new IllegalArgumentException("Expecting element named " + COSACTION_LID + ", received= " + e.getName());
			}
			// A missing version attribute throws a NullPointerException here, which the catch
			// below turns into an IllegalArgumentException.
			final String version = e.getAttribute("version").getValue();
			if (!version.equals("1.0")) {
				throw new IllegalArgumentException("Unsupported version= " + version);
			}

			DefaultMutableTreeNode parentNode = null;
			if (e.getAttribute("parent") != null) {
				final String parentKey = e.getAttribute("parent").getValue();
				parentNode = COSModel.getNode(parentKey);
				if (parentNode == null) {
					throw new IllegalArgumentException("Parent node not found= " + parentKey);
				}
				// The parent node must already be in the model, so parents have to be loaded
				// before their actions.
				this.setParent((COStrategyElement) parentNode.getUserObject());
				// The strategy is set only when the direct parent is the strategy; deeper actions
				// keep whatever strategy they already had.
				if (this.getParent() instanceof COStrategy) {
					this.setStrategy((COStrategy) parentNode.getUserObject());
				}
			}

			this.setChildNum(e.getAttribute("childNum").getIntValue());
			this.setConjunction(Conjunction.valueOf(e.getAttribute("conjunction").getValue()));
			// The key is taken as stored rather than rebuilt with setKey, so the tree lookup below
			// matches the saved layout.
			this.setKey(e.getChild("key").getValue());

			final DefaultMutableTreeNode node = COSModel.getNode(this.getKey());
			if (node == null) {
				// A new node is appended after the parent's existing children, which needs the
				// parent attribute, since parentNode is null without it.
				COSModel.insertNodeInto(this, parentNode, parentNode.getChildCount());
			} else {
				// An existing node is reused: it takes this object, and the actions map entry for
				// the key is replaced.
				node.setUserObject(this);
				COSModel.getActions().put(this.getKey(), this);
			}

			pluginID = getElementValue(e, COSACTION_PLUGIN_ID_LID);
			actionName = getElementValue(e, COSACTION_ACTION_NAME_LID);
			symbol = getElementValue(e, COSACTION_SYMBOL_LID);
			// An absent or malformed flag reads as false.
			useSize = "true".equalsIgnoreCase(getElementValue(e, COSACTION_USE_SIZE_LID));
			size = getElementValue(e, COSACTION_SIZE_LID);
			usePrice = "true".equalsIgnoreCase(getElementValue(e, COSACTION_USE_PRICE_LID));
			priceType = getElementValue(e, COSACTION_PRICE_TYPE_LID);
			priceDesc = getElementValue(e, COSACTION_PRICE_DESC_LID);
			priceOffset = getElementValue(e, COSACTION_PRICE_OFFSET_LID);
			useLimitPrice = "true".equalsIgnoreCase(getElementValue(e, COSACTION_USE_LIMIT_PRICE_LID));
			limitPrice = getElementValue(e, COSACTION_LIMIT_PRICE_LID);

			final List<OEMessage> messages = new ArrayList<OEMessage>();
			for (Element messageElement : e.getChildren(COSACTION_OE_MESSAGE_LID)) {
				// The text is trimmed before decoding, since whitespace around the stored base 64
				// would make the decoder fail.
				messages.add(OEMessageFactory.createOEMessage(Base64.getDecoder().decode(messageElement.getValue().trim())));
			}
			// With no message elements this yields an empty array, not null, unlike a new action.
			oeMessages = messages.toArray();
		} catch (Exception e1) {
			// Any failure is rethrown as an IllegalArgumentException, keeping the original as the
			// cause; fields set before the failure stay changed.
			throw e1 instanceof IllegalArgumentException ? (IllegalArgumentException) e1 : new IllegalArgumentException(e1.getMessage(), e1);
		}
	}

	/**
	 * Set by loadFromElement only for direct children of a strategy; setKey depends on it.
	 */
	public COStrategy getStrategy() {
		return strategy;
	}

	public void setStrategy(COStrategy strategy) {
		this.strategy = strategy;
	}

	public String getPluginID() {
		return pluginID;
	}

	public void setPluginID(String pluginID) {
		this.pluginID = pluginID;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public boolean isUseSize() {
		return useSize;
	}

	public void setUseSize(boolean useSize) {
		this.useSize = useSize;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isUsePrice() {
		return usePrice;
	}

	public void setUsePrice(boolean usePrice) {
		this.usePrice = usePrice;
	}

	/**
	 * @return the price type's number, as text
	 */
	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}

	public String getPriceOffset() {
		return priceOffset;
	}

	public void setPriceOffset(String priceOffset) {
		this.priceOffset = priceOffset;
	}

	public boolean isUseLimitPrice() {
		return useLimitPrice;
	}

	public void setUseLimitPrice(boolean useLimitPrice) {
		this.useLimitPrice = useLimitPrice;
	}

	public String getLimitPrice() {
		return limitPrice;
	}

	public void setLimitPrice(String limitPrice) {
		this.limitPrice = limitPrice;
	}

	/**
	 * @return the order messages, null until they are set
	 */
	public Object[] getOEMessages() {
		return oeMessages;
	}

	/**
	 * The array is kept as given, not copied, so putStrategyNameInMessages edits the caller's
	 * messages in place.
	 */
	public void setOEMessages(Object[] oeMessages) {
		this.oeMessages = oeMessages;
	}
}
