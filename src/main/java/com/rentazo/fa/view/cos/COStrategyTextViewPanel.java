/*
 * Renders one strategy as a read-only HTML page in a scrolling editor pane. setStrategy writes
 * header rows from the strategy's own fields. It then looks at the strategy's tree node: if the
 * node's first child is a strategy, each child strategy found before the first trigger node gets a
 * numbered leg section from getActionText; otherwise the strategy itself gets a single section
 * numbered 0. setFont stores the font and re-renders, so the stylesheet from getStylesheet follows
 * font changes. A null or deleted strategy shows NULL_MESSAGE instead.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COSTrigger;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.view.action.PriceTypes;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class COStrategyTextViewPanel extends JPanel {
	/**
	 * The HTML content type makes the pane render the built markup as formatted text rather than
	 * showing the tags.
	 */
	JEditorPane txtView = new JEditorPane("text/html", "");
	JScrollPane scrollPane;

	/**
	 * Spacer row put before the section of a strategy that has no legs.
	 */
	public static final String BLANK_LINE = "<tr><td colpsan=2>&nbsp</td></tr>";
	/**
	 * Static but reassigned by every constructor, so all panels share the page built by the most
	 * recently created one.
	 */
	public static String NULL_MESSAGE;

	/**
	 * Turns the numeric price type of an action into its display name in getActionText.
	 */
	PriceTypes priceTypes = new PriceTypes(0);

	static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");

	Font currentFont;
	COStrategy strategy;

	public COStrategyTextViewPanel() {
		NULL_MESSAGE = "<html>"+getStylesheet()+"<body><h3 align=\"center\">No strategy selected.</h3></body></html>";
		txtView.setEditable(false);
		scrollPane = new JScrollPane(txtView);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// A one-cell grid makes the scroll pane fill the whole panel.
		setLayout(new GridLayout(1, 1));
		add(scrollPane);
	}

	/**
	 * Sizes the panel to its parent, so it needs a parent by the time layout asks.
	 */
	public Dimension getPreferredSize() {
		return getParent().getSize();
	}

	/**
	 * Re-renders the current strategy so the page picks up a stylesheet built from the new font.
	 */
	public void setFont(Font f) {
		super.setFont(f);
		this.currentFont = f;
		setStrategy(strategy);
	}

	public void setStrategy(COStrategy s) {
		strategy = s;
		// Deleted strategies get the same empty page as null.
		if (s != null && !s.getStatusCode().equals(COStrategy.State.DELETED)) {
			eventLog.debug("setting text view to strategy= " + s.getKey());
			StringBuilder sbuf = new StringBuilder();
			try {
				Font font = new Font("Papyrus", Font.PLAIN, 24);
				// Medium date with short time, used for the start time.
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
				String durationStr = s.getDuration() + " " + s.getDurationType();
				sbuf.append("<html>");
				sbuf.append(getStylesheet());
				sbuf.append("<body>");
				sbuf
				    .append("<table width=\"100%\" cellpadding=\"1\" cellspacing=\"1\">");
				String nameStr = COStrategy.replaceBrackets(s.getName(), true);
				sbuf.append("<tr><td width=\"10%\"></td><td width=\"15%\">Strategy Name: </td><td><b>"
				                +nameStr+"</b></td>");
				sbuf.append("<td>Starts At: </td><td><b>" + df.
				            format(new java.util.Date(s.getStartTime()))
				            +"</b></td></tr>");
				sbuf
				    .append("<tr><td></td><td>Current Status: </td><td><b>"
				            +s.getStatusCode()+"</b></td>");
				sbuf.append("<td>Monitored For: </td><td><b>" + durationStr
				            +"</b></td></tr>");
				sbuf.append("<tr><td></td><td>&nbsp</td><td colspan=\"3\"><b>"
				            +s.getStatusDescription()+"</b></td></tr>");

				// If the node has no children, getChildAt throws; the catch below logs it and the
				// page keeps only the header rows.
				DefaultMutableTreeNode node = COSModel.getNode(s);
				if (((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject() instanceof
				    COStrategy) {
					Enumeration e = node.breadthFirstEnumeration();
					// Skips the root, which is the strategy already described in the header.
					e.nextElement();

					// Legs are numbered from 1, because getActionText treats 0 as a strategy with
					// no legs.
					int count = 1;
					for ( ; e.hasMoreElements();) {
						DefaultMutableTreeNode n =
						        (DefaultMutableTreeNode) e.nextElement();
						// Breadth-first order visits child strategies before any deeper nodes, and
						// the loop stops at the first trigger node, so only the nodes reached
						// before it are numbered.
						if (n.getUserObject() instanceof COSTrigger) { break; }
						sbuf.append(getActionText((COStrategy) n.getUserObject(),
						                          count++));
					}
				} else {
					sbuf.append(BLANK_LINE);
					sbuf.append(getActionText(s, 0));
				}

			} catch (Exception e) {
				// Whatever rows were built before the failure are kept, and the closing tags below
				// are still added so the page ends well-formed.
				if (e.getMessage() != null) {
					eventLog.debug("Unable to complete describing strategy, ex= "
					               +e.getMessage());
				}
			}
			sbuf.append("</table>");
			sbuf.append("</body></html>");
			txtView.setText(sbuf.toString());
			// Scrolls back to the top after the text is replaced.
			txtView.setCaretPosition(0);
		} else {
			eventLog.debug("setting text view to null (no strategy)");
			// setFont can run from the superclass constructor before txtView is assigned, and it
			// calls this method with no strategy.
			if (txtView != null) {
				txtView.setText(NULL_MESSAGE);
			}

		}
	}

	public COStrategy getStrategy() {
		return strategy;
	}

	/**
	 * Returns table rows for one strategy: a heading, which reads "Leg #n" when legNum is
	 * non-zero, the trigger description that COSModel writes into triggerText, and, when a first
	 * action exists, rows for its symbol, action name and any size, price or limit overrides.
	 */
	public String getActionText(COStrategy s, int legNum) {
		StringBuilder sbuf = new StringBuilder();

		String tense = "is";
		String tense2 = "will be";
		String tensePlural = "are";

		StringBuilder triggerText = new StringBuilder();
		COSModel.getTriggerCountAndDescription(triggerText, s.getKey(), true);
		if (legNum == 0) {
			sbuf.append("<tr><td></td><td colspan=4>This condition to trigger this strategy "+tense+":");
			sbuf.append("<tr><td></td><td></td><td colspan=\"3\"><b>"
			            +triggerText.toString()+"</b></td></tr>");
		} else {
			sbuf.append("<tr><td colspan=\"5\">Leg #"+legNum+":");
			sbuf.append("<tr><td></td><td colspan=\"4\"><b>"
			            +triggerText.toString()+"</b></td></tr>");
		}

		if (s.getFirstAction() != null) {
			sbuf
			    .append("<tr><td></td><td colspan=\"3\" align=\"right\">Once activated, the following symbol "
			            +tense2+" traded: &nbsp &nbsp</td>");
			sbuf.append("<td><b>" + s.getFirstAction().getSymbol()
			            +"</b></td></tr>");
			sbuf
			    .append("<tr><td></td><td colspan=\"3\" align=\"right\">using action: &nbsp &nbsp</td>");
			sbuf.append("<td><b>" + s.getFirstAction().getActionName()
			            +"</b></td></tr>");

			if (s.getFirstAction().isUseSize()) {
				sbuf
				    .append("<tr><td></td><td colspan=\"3\" align=\"right\">with the size overidden to:  &nbsp &nbsp</td>");
				sbuf.append("<td><b>" + s.getFirstAction().getSize()
				            +"</b></td></tr>");
			}

			if (s.getFirstAction().isUsePrice()) {
				String tmp = "";
				// When a size row was already written, the price row starts with "and ".
				if (s.getFirstAction().isUseSize()) { tmp = "and "; }

				sbuf
				    .append("<tr><td></td><td colspan=\"3\" align=\"right\">"
				            +tmp
				            +"with the price overidden to:  &nbsp &nbsp</td>");

				// The price type is stored as text and parsed here; a non-numeric value throws
				// NumberFormatException, which reaches the catch in setStrategy.
				String price =
				        priceTypes.getPriceTypeString(Integer.parseInt(s
				                                                       .getFirstAction()
				                                                       .getPriceType()));
				sbuf.append("<td><b>" + price+" ");
				// Positive offsets get an explicit sign: "0.05" shows as "+0.05" while "-0.05"
				// stays as is.
				if (!s.getFirstAction().getPriceOffset().startsWith("-")) {
					sbuf.append("+");
				}
				sbuf.append(s.getFirstAction().getPriceOffset()+"</b></td></tr>");
			}

			if (s.getFirstAction().isUseLimitPrice()) {

				sbuf
				    .append("<tr><td></td><td colspan=\"3\" align=\"right\">at a limit price of:  &nbsp &nbsp</td>");
				sbuf.append("<td><b>" + s.getFirstAction().getLimitPrice()
				            +"</b></td></tr>");
			}
		}

		return sbuf.toString();
	}

	/**
	 * Returns an empty string until a font is known, leaving the pane's default styling.
	 */
	private String getStylesheet() {
		String s = "";
		if (currentFont != null) {
			s =
			        "<head><style type=\"text/css\">"
			                +"body {"
			                +"font-family:\""
			                +currentFont.getFontName()
			                +"\"; "
			                +"font-weight:\""
			                +"normal"
			                +currentFont.getStyle()
			                +"\"; "
			                +"font-size: \""
			                +currentFont.getSize()
			                +"\"}"
			                +"</style></head>";
		}
		return s;
	}
}
