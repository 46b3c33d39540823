/*
 * Shows an error dialog when a spread-timeout event arrives, turning the event's raw text into an
 * HTML summary of the timed-out options strategy. doEvent accepts only SynOptReceivedEvent
 * instances, converts the message's type data to a String and passes it to getDisplayString.
 * getDisplayString parses the wave fields, leg sides, symbols, multipliers and order IDs, then
 * lays them out as HTML. The dialog is parented on the event source when that source is a
 * Component. The main method runs two sample messages through the same formatter and shows the
 * results.
 */
package com.rentazo.fa.event;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.oe.SynOptReceivedEvent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class SynOptReceivedListener extends EREventListener
{
   private static final String TITLE = "Options Spread Timeout";

   // constants
   private static final String TOKEN_1 = "SPREAD_TIMEOUT: Non-lean leg ";
   /**
    * Marks the end of the non-lean order ID: the text between the end of TOKEN_1 and this token is
    * taken as that ID.
    */
   private static final String TOKEN_2 = " canceled:";
   private static final String HTML_START = "<html><body>";
   private static final String HTML_BUY_START = "<font color=\"green\">";
   private static final String HTML_SIDE_END = "</font>";
   private static final String HTML_SELL_START = "<font color=\"red\">";
   private static final String HTML_LINE_END = "<br />";
   private static final String HTML_LEFT = "<p align=\"left\">";
   private static final String HTML_END = "</body></html>";

   /**
    * Stays null when the source is not a Component, and JOptionPane then falls back to its default
    * frame.
    */
   private Component parent;

  public SynOptReceivedListener(Object insource)
  {
    super(insource);

    if (insource instanceof Component)
      parent = (Component) insource;
  }

  @Override
  public void doEvent(EventObject inEvent)
  {
    if (inEvent instanceof SynOptReceivedEvent)
    {
      OEMessage message = ((SynOptReceivedEvent) inEvent).getMessage();
      String displayText = getDisplayString(new String(message.getType().getData()));
      JOptionPane.showMessageDialog(parent, displayText, TITLE, JOptionPane.ERROR_MESSAGE);
    }
  }

   /**
    * Builds the HTML text shown for a spread timeout message: the wave and
    * order type, each leg's side, quantity and symbol (marking the non-lean leg),
    * and the list of order IDs.
    *
    * @param string the raw spread timeout message
    * @return the display string, or an error text if the message can't be parsed
    */
  private static String getDisplayString(final String string)
  {
	List<String> sides = new ArrayList<>();//Buy & Sell
	List<Integer> qtys = new ArrayList<>();
	List<String> symbols= new ArrayList<>();  

	List<String> orderIDs = new ArrayList<>();
	List<Boolean> isNonLeans = new ArrayList<>();
  
    String error = "Unable to parse: " + string + ". ";

    // Only the length is compared here; the prefix text itself is skipped by offset when the order
    // ID is cut out below.
    if (string.length() < TOKEN_1.length())
    {
      return "" + error + "Expecting it to start with " + TOKEN_1;
    }

    int idx = string.indexOf(TOKEN_2);
    if (idx < 0)
    {
      return "" + error + "Expecting the word " + TOKEN_2;
    }

    String orderId = string.substring(TOKEN_1.length(), idx);
    // Fields are colon-separated, so the message needs at least five of them; in the first sample,
    // tokens 2, 3 and 4 are "2", "10" and "LMT @ 3.41".
    String[] tokens = string.split(":");
    String waveNumber = tokens[2];
    String waveSize = tokens[3];
    String waveOrderType = tokens[4];

    String nonLeanLegOrderId = orderId;

    int length = 0;

    // Adds up the five leading fields plus one colon each, giving the offset just past the fifth
    // colon; the first sample is left as
    // "70;B_JPMD211235.0000;B_JPMP211245.0000;1:1:YMK43FQBLTW:YMK43FQBLTX".
    for (int i = 0; i < 5; i++)
    {
      length += tokens[i].length() + 1;
    }

    // trim the left
    String rawString = string.substring(length);
    StringTokenizer tok2 = new StringTokenizer (rawString,";");
    // The semicolon tokens are the base quantity, one token per leg and a trailing colon list, so
    // the leg count is the token count minus two: four tokens in the first sample give two legs.
    int POS_SIZE = tok2.countTokens()-2;

    if (POS_SIZE < 2)
    {
      return "" + error + "Expecting side and symbol data for at least two legs";
    }

    String buyQuantity = tok2.nextToken();
    // The first token is the base quantity that each leg's multiplier scales.
    int BUY_QUANTITY = Integer.parseInt(buyQuantity);

    // each leg token is B_ or S_ followed by the symbol
    for (int i=0; i<POS_SIZE ; i++)
    {
    	String legToken=tok2.nextToken();
    	// Any token not starting with B counts as a sell, and substring(2) drops the side letter
    	// and underscore; " Buy" has a leading space so it lines up with "Sell" inside the pre
    	// block.
    	if (legToken.startsWith("B")) sides.add(" Buy");
    	else sides.add("Sell");
    	String symbol = legToken.substring(2);
    	symbols.add(symbol);
    }
    // The last semicolon token holds the leg multipliers and then the leg order IDs, both in leg
    // order; with multipliers 1:1 and base 70, each leg shows 70.
    tok2 = new StringTokenizer (tok2.nextToken(),":");
    for (int i=0; i<POS_SIZE;i++)
    {
    	int multiplier = Integer.parseInt(tok2.nextToken());
    	qtys.add(multiplier * BUY_QUANTITY);
    }
    for (int i=0; i<POS_SIZE; i++)
    {
      String id = tok2.nextToken();
      orderIDs.add(id);
      // The leg whose ID equals the one named after TOKEN_1 gets the non-lean marker in the table
      // below.
      isNonLeans.add(id.equals(nonLeanLegOrderId));
    }

    StringBuffer sbuf = new StringBuffer();
    sbuf.append(HTML_START);
    sbuf.append("" + "Wave #" + waveNumber + "'s non-lean leg order, a " + waveOrderType + " for " + waveSize + " contracts, ");
    sbuf.append(HTML_LINE_END);
    sbuf.append("" + "of the following strategy timed-out:");
    sbuf.append(HTML_LINE_END);
    sbuf.append(HTML_LEFT);
    sbuf.append(HTML_LINE_END);
    sbuf.append("<pre>");

    for (int i=0; i<POS_SIZE; i++)
    {
      // The colour follows the padded side label built above, so " Buy" is green and "Sell" is
      // red.
      String tag = sides.get(i).endsWith("Buy") ?  HTML_BUY_START : HTML_SELL_START;

      sbuf.append(tag + sides.get(i) + HTML_SIDE_END);
      sbuf.append(" " + qtys.get(i) + " " + symbols.get(i));
      // The escaped "&lt;" makes the HTML show a literal "<--".
      if (isNonLeans.get(i))
        sbuf.append(" &lt;-- non-lean leg");
      sbuf.append(HTML_LINE_END);
    }

    sbuf.append("</pre>");
    sbuf.append(HTML_LEFT);
    sbuf.append(HTML_LINE_END);
    sbuf.append("Portions of the strategy will remain un-covered.");
    sbuf.append(HTML_LEFT);
    sbuf.append(HTML_LINE_END);
    sbuf.append("<font size=\"-1\">");
    // Joins the IDs as "(Order IDs: a, b)" in a smaller font.
    for (int x = 0; x < POS_SIZE; x++)
    {
      if (x == 0)
        sbuf.append("(Order IDs: ");
      else
        sbuf.append(", ");
      sbuf.append(orderIDs.get(x));
    }
    sbuf.append(")</font>");
    sbuf.append(HTML_LINE_END);
    sbuf.append(HTML_END);
    return sbuf.toString();
  }

  // test code
  public static void main(String[] strings)
  {
    try
    {
      // Uses the platform look and feel for the sample dialogs; if setting it fails, the default
      // look is kept.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ignored)
    {
    }

    String string0 = "SPREAD_TIMEOUT: Non-lean leg YMK43FQBLTX canceled:2:10:LMT @ 3.41:70;B_JPMD211235.0000;B_JPMP211245.0000;1:1:YMK43FQBLTW:YMK43FQBLTX";
    String html = getDisplayString(string0);
    System.out.println(html);
    JOptionPane.showMessageDialog(null, html, TITLE, JOptionPane.ERROR_MESSAGE);

    // A four-leg sample with two sell legs brings in the red styling and a longer ID list.
    String string1 = "SPREAD_TIMEOUT: Non-lean leg YMK43FQBLTX canceled:2:10:LMT @ 3.41:70;B_JPMD211235.0000;B_JPMP211245.0000;S_JPMP211247.0000;S_JPMP211250.0000;1:1:1:1:YMK43FQBLTW:YMK43FQBLTX:YMK43FQBLTY:YMK43FQBLTZ";
    html = getDisplayString(string1);
    System.out.println(html);
    JOptionPane.showMessageDialog(null, html, TITLE, JOptionPane.ERROR_MESSAGE);
  }
}
