package com.rentazo.fa.data.cos;

import org.jdom2.Element;

/**
 * One element of a contingent order strategy tree: a strategy, a trigger or an action. Each has
 * a key, a parent, its place among its parent's children, the conjunction that joins it to the
 * element before it, and the number of groups (parentheses) it opens and closes. Each element is
 * stored as XML.
 */
public abstract class COStrategyElement {

	/**
	 * How an element is joined to the element before it.
	 */
	public enum Conjunction {
		NONE, IF, THEN, AND, OR, ELSE
	}

	protected String key;

	private COStrategyElement parent;

	private int childNum;

	private Conjunction conjunction = Conjunction.NONE;

	private int openGroupCount;

	private int closeGroupCount;

	/**
	 * @return this element as XML, each line starting with the indent
	 */
	public abstract String getAsXML(String indent);

	/**
	 * Takes this element's settings from its XML.
	 */
	public abstract void loadFromElement(Element e) throws IllegalArgumentException;

	/**
	 * Places this element in the tree.
	 *
	 * @param parent the element it belongs to, null for a top-level strategy
	 * @param conjunction how it joins the element before it
	 * @param childNum its place among the parent's children
	 * @param openGroupCount the groups it opens
	 * @param closeGroupCount the groups it closes
	 */
	public void setLink(COStrategyElement parent, Conjunction conjunction, int childNum, int openGroupCount,
			int closeGroupCount) {
		this.parent = parent;
		this.conjunction = conjunction;
		this.childNum = childNum;
		this.openGroupCount = openGroupCount;
		this.closeGroupCount = closeGroupCount;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public COStrategyElement getParent() {
		return parent;
	}

	public void setParent(COStrategyElement parent) {
		this.parent = parent;
	}

	public int getChildNum() {
		return childNum;
	}

	public void setChildNum(int childNum) {
		this.childNum = childNum;
	}

	public Conjunction getConjunction() {
		return conjunction;
	}

	public void setConjunction(Conjunction conjunction) {
		this.conjunction = conjunction;
	}

	public int getOpenGroupCount() {
		return openGroupCount;
	}

	public void setOpenGroupCount(int openGroupCount) {
		this.openGroupCount = openGroupCount;
	}

	public int getCloseGroupCount() {
		return closeGroupCount;
	}

	public void setCloseGroupCount(int closeGroupCount) {
		this.closeGroupCount = closeGroupCount;
	}

	/**
	 * Appends a line "&lt;name&gt;value&lt;/name&gt;"; a null value is left out.
	 */
	public static void appendElement(StringBuilder sbuf, String indent, String name, String value) {
		if (value == null) {
			return;
		}
		sbuf.append(indent).append('<').append(name).append('>');
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			switch (c) {
			case '&':
				sbuf.append("&amp;");
				break;
			case '<':
				sbuf.append("&lt;");
				break;
			case '>':
				sbuf.append("&gt;");
				break;
			default:
				sbuf.append(c);
			}
		}
		sbuf.append("</").append(name).append(">\r\n");
	}

	/**
	 * @return the text of the named child, null when there is none
	 */
	protected String getElementValue(Element e, String name) {
		final Element child = e.getChild(name);
		return child == null ? null : child.getValue();
	}
}
