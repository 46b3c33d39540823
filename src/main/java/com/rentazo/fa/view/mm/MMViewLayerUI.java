/*
 * Paints an overlay on a montage table while an order ticket is shown. The overlay estimates the
 * average price of walking the book's levels for a share of the ticket size. It draws a box over
 * the levels used and a label with that price, its distance from top of book and that distance in
 * basis points. A CycleWindowListener registered under "CycleWindow" receives ticket events,
 * copies side, size and company from the ticket message into the fields, and raises the "show"
 * property. applyPropertyChange turns that property into shouldShow and repaints. paint then calls
 * calculateValues, which must set sweepLevel before the drawing code uses it to size the box.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JTable;
import javax.swing.plaf.LayerUI;

public class MMViewLayerUI extends LayerUI<JComponent> {
   private IMMParentView parentView;
   private boolean isBuy;
   /**
    * Ticket quantity taken from field 22 of the ticket message; it is scaled by
    * montageDisplayFactor to give the quantity walked through the book.
    */
   private int size = 0;
   private CustomerFieldID montageDisplayFactorFieldID;
   private CustomerFieldCompanyID companyID;
   private boolean shouldShow = false;
   private boolean asianMontageMM = false;
   private boolean showSweepMM = false;
   /**
    * Default share of the ticket size to walk, 0.68; calculateValues replaces it with the symbol's
    * customer field value whenever that field is found, and the replacement persists for later
    * calls.
    */
   private double montageDisplayFactor = 68.0d / 100d;
   /**
    * Table row used to place the box; calculateValues sets it only when a level covers the target
    * quantity, otherwise the previous value stays.
    */
   private int sweepLevel = 1;
   private Color buyBG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
   private Color sellBG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
   Color buyFG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND);
   Color sellFG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND);
   private final CycleWindowListener cycleWindowListener = new CycleWindowListener(this);


   /**
    * The listener is registered here, so events can arrive before the layer is installed;
    * removeCycleListener undoes this.
    */
   public MMViewLayerUI(IMMParentView parentView) {
      super();
      this.parentView = parentView;
      EventRegistry.addListener("CycleWindow", cycleWindowListener);
   }


   public void installUI(JComponent c) {
      super.installUI(c);
   }


   public void uninstallUI(JComponent c) {
      super.uninstallUI(c);
   }


   /**
    * Draws only when both the "show" property and showSweepMM are on and calculateValues yields a
    * non-empty label; calculateValues runs first because it sets sweepLevel, which picks the row
    * rectangle.
    */
   public void paint(Graphics g, JComponent layer) {
      super.paint(g, layer);
      if (shouldShow && showSweepMM) {
         String message = calculateValues();
         if (message.length() > 0) {
            Graphics2D g2 = (Graphics2D) g;
            Font font = new Font(g2.getFont().getName(), Font.BOLD, g2.getFont().getSize());
            g2.setFont(font);
            FontMetrics metrics = g2.getFontMetrics(font);

            MMViewModel mmModel = parentView.getMmView().getTableModel();
            JTable mmTable = parentView.getMmView().getTable();
            // column IDs of the model: 2500 for the Asian montage, 3010 on buy, 1010 on sell
            int columnIndex = asianMontageMM ? mmModel.getColumnIndexFromID(2500) : (isBuy ? mmModel.getColumnIndexFromID(3010) : mmModel.getColumnIndexFromID(1010));
            Rectangle cellRect = mmTable.getCellRect(sweepLevel, columnIndex, true);
            if (cellRect.height == 0) {
               // calling mmTable.getCellRect(int,int,boolean) at row 0 returns 0 for cellRect.height on first paint
               cellRect.height = mmTable.getRowHeight();
            }
            int borderStrokeThickness = 1;
            final int headerHeight = mmTable.getTableHeader().getHeight();
            // Centres the label on the chosen column, e.g. a column centre at x 200 and a 60-pixel
            // message give 170.
            int leftPos = (int) (cellRect.getCenterX() - (metrics.stringWidth(message) / 2));
            // In the Asian layout the anchor is the top edge of row getAskLength(), the boundary
            // below the ask rows; otherwise it is the top of the table body under the header.
            int topPos = asianMontageMM ? mmTable.getCellRect(mmModel.getAskLength(), columnIndex, true).y + mmTable.getBounds().y + headerHeight : headerHeight + mmTable.getBounds().y;

            int filledBoxWidth = metrics.stringWidth(message) + (borderStrokeThickness * 3);
            int filledBoxHeight = (metrics.getHeight()) + (metrics.getDescent());
            int filledBoxX = leftPos + borderStrokeThickness;
            // The label sits just under the header for Asian buys and at the bottom of the layer
            // in every other case.
            int filledBoxY = asianMontageMM && isBuy ? headerHeight + borderStrokeThickness : layer.getHeight() - filledBoxHeight;
            int emptyBoxWidth = cellRect.width;
            // Asian layout: the height spans the rows from sweepLevel to the ask boundary, e.g.
            // 18-pixel rows, 10 asks and sweepLevel 7 give 54 plus 1; otherwise it runs from the
            // table top to the start of row sweepLevel, which is why the forward loop stores i +
            // 1.
            int emptyBoxHeight = asianMontageMM ? Math.abs((cellRect.height * (mmModel.getAskLength() - sweepLevel))) + borderStrokeThickness : cellRect.y + borderStrokeThickness;
            int emptyBoxX = cellRect.x - borderStrokeThickness;
            // Asian buy boxes grow upward from the anchor; all others grow downward from it.
            int emptyBoxY = asianMontageMM && isBuy ? topPos - emptyBoxHeight : topPos;

            // Clips the box so it never starts above the header, shrinking the height by the same
            // amount so its bottom edge stays in place.
            if (emptyBoxY < headerHeight) {  // might need to still handle screen bottom
               emptyBoxHeight = emptyBoxHeight - (headerHeight - emptyBoxY);
               emptyBoxY = headerHeight;

            }
            // Stroke is twice the border thickness, giving a 2-pixel outline.
            g2.setStroke(new BasicStroke(borderStrokeThickness * 2));
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
            if (isBuy) {
               g2.setColor(buyBG);
            }
            else {
               g2.setColor(sellBG);
            }
            // Outline and label background share the side's background colour; the text then uses
            // the side's foreground colour.
            g2.drawRect(emptyBoxX, emptyBoxY, emptyBoxWidth, emptyBoxHeight);
            g2.fillRect(filledBoxX, filledBoxY, filledBoxWidth, filledBoxHeight);

            if (isBuy) {
               g2.setColor(buyFG);
            }
            else {
               g2.setColor(sellFG);
            }
            // Offsetting the baseline by one font height places the text inside the filled box.
            g2.drawString(message, filledBoxX + 2, filledBoxY - borderStrokeThickness + metrics.getHeight());

            setVisible(true);
         }
      }
   }


   /**
    * Called by the JLayer when this UI fires a property change; only a Boolean "show" value is
    * taken, and it decides whether paint draws the overlay.
    */
   public void applyPropertyChange(PropertyChangeEvent pce, JLayer l) {
      if ("show".equals(pce.getPropertyName())) {
         Object value = pce.getNewValue();
         if (value instanceof Boolean) {
            shouldShow = (Boolean) value;
            l.repaint();
         }
      }
   }


   public void setIsBuy(boolean isBuy) {
      this.isBuy = isBuy;
   }


   public void setSize(int size) {
      this.size = size;
   }


   public void setCompanyID(CustomerFieldCompanyID companyID) {
      this.companyID = companyID;
   }


   public void setMontageDisplayFactorFieldID(CustomerFieldID montageDisplayFactorFieldID) {
      this.montageDisplayFactorFieldID = montageDisplayFactorFieldID;
   }


   public void setAsianMontageMM(boolean asianMontageMM) {
      this.asianMontageMM = asianMontageMM;
   }


   public void setShowSweepMM(boolean showSweepMM) {
      this.showSweepMM = showSweepMM;
   }


   public void setMontageDisplayFactor(double montageDisplayFactor) {
      this.montageDisplayFactor = montageDisplayFactor;
   }


   /**
    * The old value 0 is an Integer and never equals the Boolean new value, so the change is fired
    * every time, even when visibility is unchanged.
    */
   public void setVisible(boolean shouldShow) {
      firePropertyChange("show", 0, shouldShow);
   }


   /**
    * Counterpart of the registration in the constructor; it passes the listener's target, which is
    * this layer UI.
    */
   public void removeCycleListener() {
      EventRegistry.removeListener("CycleWindow", cycleWindowListener.getTarget());
   }


   /**
    * Returns "" when there is no top of book on the opposite side or no level reaches the target
    * quantity; buys walk the asks, sells the bids.
    */
   private String calculateValues() {
      double topOfBookPx;
      double messageAvgPx;
      double cps;
      String message = "";
      MMViewModel mmModel = parentView.getMmView().getTableModel();
      int decimalPrecision = mmModel.getSymbolDecimalPrecision();
      MontageEntry topBidOrAsk = isBuy ? mmModel.getTopAsk(false) : mmModel.getTopBid(false);
      if (topBidOrAsk == null) {
         return "";                       // could still display number of cents and ... instead of prices
      }
      topOfBookPx = Util.round(topBidOrAsk.getPriceDoubleValue(), decimalPrecision);
      SymbolData sd = parentView.getCurrentSymbolData();
      if (sd != null) {
         SymbolAttributeData montageDisplayFactorAD = sd.findCustomerField(montageDisplayFactorFieldID, companyID, true);
         if (montageDisplayFactorAD != null) {
            montageDisplayFactor = (Double) montageDisplayFactorAD.getValue();
         }
      }
      // Integer truncation: a size of 1000 with the default factor gives 680.
      int sweepSize = (int) (size * montageDisplayFactor);
      long messageQty = 0;
      messageAvgPx = 0;
      double messageTotalValue = 0;
      cps = 0;
      int bps = 0;
      int remainingQty;
      double remainingPx;
      double remainingValue;
      int totalQty;
      double totalValue;
      int rowCount = isBuy ? mmModel.getAskLength() : mmModel.getBidLength();
      int i;
      // Asian buys walk the ask rows from index getAskLength() - 1 down to 0; every other case
      // walks forward, starting after the ask rows in the Asian layout.
      if (asianMontageMM && isBuy) {
         for (i = (asianMontageMM ? mmModel.getAskLength() : 0) - 1; i >= 0; i--) {
            totalQty = (int) (isBuy ? mmModel.getAskTotalSize(i) : mmModel.getBidTotalSize(i));
            totalValue = (isBuy ? mmModel.getAskTotalValue(i) : mmModel.getBidTotalValue(i));
            if (totalQty > 0) {
               if (totalQty >= sweepSize) {
                  // An exact match takes the model's average price for this level as is.
                  if (totalQty == sweepSize) {
                     messageAvgPx = (isBuy ? mmModel.getAskAvgPx(i) : mmModel.getBidAvgPx(i));
                     sweepLevel = i;
                     break;
                  }
                  else {
                     // The level passes the target, so only the shortfall is priced at this level:
                     // target 680 after 500 worth 5000, at a level priced 10.01, adds 180 worth
                     // 1801.8 for an average of 6801.8 / 680, about 10.0026.
                     remainingQty = (int) (sweepSize - messageQty);
                     remainingPx = (isBuy ? mmModel.getAskPriceDouble(i) : mmModel.getBidPriceDouble(i));
                     remainingValue = remainingQty * remainingPx;
                     messageQty += remainingQty;
                     messageTotalValue += remainingValue;
                     messageAvgPx = messageTotalValue / messageQty;
                     sweepLevel = i;
                     break;
                  }
               }
               else {
                  // A level short of the target replaces the running quantity and value with its
                  // own totals rather than adding to them, so the next level that reaches the
                  // target tops up from these totals.
                  messageQty = totalQty;
                  messageTotalValue = totalValue;
               }
            }
         }
      }
      else {
         for (i = (asianMontageMM ? mmModel.getAskLength() : 0); i < rowCount; i++) {
            totalQty = (int) (isBuy ? mmModel.getAskTotalSize(i) : mmModel.getBidTotalSize(i));
            totalValue = (isBuy ? mmModel.getAskTotalValue(i) : mmModel.getBidTotalValue(i));
            if (totalQty > 0) {
               if (totalQty >= sweepSize) {
                  if (totalQty == sweepSize) {
                     messageAvgPx = (isBuy ? mmModel.getAskAvgPx(i) : mmModel.getBidAvgPx(i));
                     sweepLevel = i + 1;
                     break;
                  }
                  else {
                     // As in the Asian branch, only the shortfall is priced at this level;
                     // sweepLevel becomes i + 1 so the box ends below this row.
                     remainingQty = (int) (sweepSize - messageQty);
                     remainingPx = (isBuy ? mmModel.getAskPriceDouble(i) : mmModel.getBidPriceDouble(i));
                     remainingValue = remainingQty * remainingPx;
                     messageQty += remainingQty;
                     messageTotalValue += remainingValue;
                     messageAvgPx = messageTotalValue / messageQty;
                     sweepLevel = i + 1;
                     break;
                  }
               }
               else {
                  messageQty = totalQty;
                  messageTotalValue = totalValue;
               }
            }
         }
      }
      // An average of zero means no level reached the target, so the message stays empty.
      if (messageAvgPx != 0) {
         messageAvgPx = Util.round(messageAvgPx, decimalPrecision);
         // Distance from top of book, made positive for both sides; e.g. an average of 10.05
         // against a top of 10.00 gives 0.05, and the next line turns that into 50 bps.
         cps = Math.abs(Util.round(messageAvgPx - topOfBookPx, decimalPrecision));
         bps = (int) Math.round((cps / topOfBookPx) * 10000);
         message = messageAvgPx + "    " + NumberFormatUtil.roundDoubleTo(cps, decimalPrecision) + "    " + bps + "bps";
      }
      return message;
   }


   /**
    * Handles CycleWindow event sent by a JDialog like a OEMMTicket that is being displayed or has been hidden.
    */
   class CycleWindowListener extends EREventListener {

      public CycleWindowListener(Object target) {
         super(target);
      }


      /**
       * Defers handling through InvokeLater, which then calls the typed overload below with the
       * same event.
       */
      public void doEvent(EventObject event) {
         new InvokeLater(event) {
            public void run() {
               EventObject event = (EventObject) getObject();
               CycleWindowListener.this.doEvent((CycleEventManager.CycleWindowEvent) event);
            }
         }.invoke();
      }


      /**
       * Ignores events without an ILFrame source or when this view has no frame; an event from its
       * own frame counts only when that frame is an OEMMParentFrame. The event's window number
       * must match this view's linked value, unless that value is 1.
       */
      public void doEvent(CycleEventManager.CycleWindowEvent event) {
         ILFrame frame = View.getParentILFrame(parentView);
         ILFrame sourceFrame = event.getSource() instanceof ILFrame ? (ILFrame) event.getSource() : null;
         if (frame != null && sourceFrame != null && (!frame.equals(sourceFrame) || frame instanceof OEMMParentFrame)) {
            int myLinkedValue = parentView.getLinked();
            int eventLinkedValue = event.windowNum();
            if (myLinkedValue == eventLinkedValue || myLinkedValue == 1) {
               OEMessage message = event.drMessage();
               if (message != null) {
                  String msgSymbol = message.getSymbol();
                  // A "ticketDisposed" symbol marks a closed ticket and hides the overlay.
                  if ("ticketDisposed".equals(msgSymbol)) {
                     setVisible(false);
                  }
                  else {
                     if (showSweepMM) {
                        // select current symbol in MM
                        String prevSymbol = parentView.getSymbol();
                        // Sets the symbol only when none is set or it differs ignoring case, so an
                        // unchanged symbol is not set again.
                        if (prevSymbol == null || !prevSymbol.equalsIgnoreCase(event.symbol())) {
                           parentView.setActiveSymbol(event.symbol());
                        }
                     }

                     // Sides 1 and 99 count as buy; any other side counts as sell.
                     setIsBuy(message.getSide() == 1 || message.getSide() == 99);
                     // Field 22 must be present and be an OEFieldLong, or this line throws before
                     // the overlay is shown.
                     setSize(((OEFieldLong) message.findField(22)).getInteger());
                     setCompanyID(OEUtil.getCompanyName(message));
                     setMontageDisplayFactorFieldID((CustomerFieldID) FieldIDList.get(30111, 4));
                     // Raises "show" so the layer repaints with the new side and size.
                     setVisible(true);
                  }
               }
            }
         }
      }
   }
}
