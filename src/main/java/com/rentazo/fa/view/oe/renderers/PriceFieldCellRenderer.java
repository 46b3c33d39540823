package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.editors.PriceFieldCellEditor;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This cell renderer will take a {@link OEFieldPrice price field} and create a button based rendering
 * with the options to paint as a cell rendering or as a cell editor.
 *
 */
@SuppressWarnings({"ClassWithTooManyFields", "OverlyComplexClass"})
public abstract class PriceFieldCellRenderer extends DefaultTableCellRenderer {

    // One button is shared by every cell this renderer paints, so each call must reset its font,
    // text, state and editor look; nothing from the previous cell may carry over.
    private PriceCellButton priceField = new PriceCellButton(false);

    protected abstract SymbolOrderMessage getSymbolOrderMessage(final JTable inTable, final Object inValue, final int inRow, final int inColumn);


    // Returns the shared button set up for this cell. Only an editable order with a matching price
    // field editor is painted as an editor, and then focus is forced on so the frame and arrow get
    // drawn.
    public Component getTableCellRendererComponent(JTable inTable, Object inValue,
                                                   boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {

        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        // In the case the button is going to act as a cell editor we need to use the
        // table font to represent relevant text.
        priceField.setFont(inTable.getFont());

        boolean foundEditor = false;
        // Arrow side used when no editor is found; 2 puts the arrow on the left edge, any other
        // value puts it on the right.
        int uFrameSide = 4;

        SymbolOrderMessage order = getSymbolOrderMessage(inTable, inValue, inRow, inColumn);

        // Apply the price text and check if these type of orders allow editing
        boolean canEdit = priceField.initPriceFieldText(inValue, order);

        if (canEdit) {

            // If we find a matching price field editor then make this look like an editor
            // and use the cell editor to get its frame-side
            final PriceFieldCellEditor foundPriceFieldCellEditor = PriceFieldCellEditor.getOrderEditor(inTable, order);
            if (foundPriceFieldCellEditor != null) {
                uFrameSide = foundPriceFieldCellEditor.getPopupEditorPosition();
                foundEditor = true;
                // Forcing focus is what makes paint draw the focus frame for a cell that has a
                // live editor.
                inHasFocus = true;
            }
        }

        priceField.setPaintAsEditor(foundEditor);
        priceField.setState(inIsSelected, inHasFocus, canEdit, uFrameSide);
        return priceField;
    }

    public static class PriceCellButton extends JButton {

        private static Icon EDIT_ICON;
        private boolean isCellEditor = false;
        private boolean cellIsSelected = false;
        private boolean cellHasFocus = false;
        private boolean canEdit = true;
        private int arrowSide = 4;
        private static Color focusColor1 = null;
        private static Color focusColor2 = null;

        static {
            try {
                EDIT_ICON = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/gedit.svg", ScaleUtil.deriveSize(10));
            }
            catch (Exception ex) {
                // the button is shown without an icon
            }

        }

        /**
         * The focus colours are static, so each new button refreshes them for all buttons from the
         * current look and feel. The second colour is the focus colour at alpha 80 of 255 and is
         * used for the inner frame line.
         */
        public PriceCellButton(final boolean inIsCellEditor) {
            isCellEditor = inIsCellEditor;
            focusColor1 = LAFSettings.getFocusColor();
            focusColor2 = new Color(focusColor1.getRed(),
                    focusColor1.getGreen(),
                    focusColor1.getBlue(),
                    80);
            //make sure there is no margin around rendered button
            NSwingUtils.setMargin(this, new Insets(0, 0, 0, 0));

            //increase to give padding around icon
            setIconTextGap(1);


            setHorizontalAlignment(SwingConstants.LEFT);
            setIcon(EDIT_ICON);
        }

        public void setPaintAsEditor(final boolean inIsCellEditor) {
            isCellEditor = inIsCellEditor;
        }

        public void setState(boolean inIsSelected, boolean inHasFocus, boolean inIsEditable, final int uFrameSide) {
            cellIsSelected = inIsSelected;
            cellHasFocus = inHasFocus;
            canEdit = inIsEditable;
            arrowSide = uFrameSide;
            setEnabled(canEdit);


        }

        /**
         * Sets the button text for the cell and returns whether the price may be edited. Editing
         * needs an order with symbol data that is not multi-leg (unless pairs), FX, FX swap or
         * done-away, allows edits and is pending. Market-type orders qualify only as pairs orders.
         * A null value on a non-market order shows empty text.
         */
        public boolean initPriceFieldText(Object inValue, SymbolOrderMessage inOrderMessage) {

            SymbolData symbolData = null;
            OrderMessage order = null;

            if (inOrderMessage != null) {
                symbolData = inOrderMessage.getSymbolData();
                order = inOrderMessage;
            }

            // Market orders have no values in their price fields.
            // They mean buy at any price, sell at any price. So
            // these guys just fall back to displaying the order type
            boolean orderTypeIsMarketType = isMarketType(order);

            // Multi-leg (non-pairs), FX, FX swap and done-away orders are not editable
            boolean canEdit = false;
            if (order != null && symbolData != null) {
                boolean isPairsOrder = order.isPairsOrder();
                boolean canNotEdit = (OEMultiLegOrderUtils.isMultiLegOrder(order) && !isPairsOrder) ||
                        order.isFx() || order.isFXSwapOrder() || order.isDoneAway();
                canEdit = !canNotEdit && order.canEdit() && PendingCalculators.isPending(order) &&
                        (!orderTypeIsMarketType || isPairsOrder);
            }

            // The cell value will get drawn differently depending on whether this is "an editor".
            setEnabled(canEdit);

            String priceString = null;

            // Market-type orders show the order-type name instead of a price.
            if (orderTypeIsMarketType) {
                priceString = getOrderTypeText(order);
            }
            else if (inValue != null) {

                // get the stop price for stop and stop limit orders
                OEFieldPrice priceField = null;
                if ((inOrderMessage != null) &&
                        ((inOrderMessage.getOrderType() == 2) || (inOrderMessage.getOrderType() == 3))) {
                    priceField = inOrderMessage.getPrice(63);
                }
                else if (inValue instanceof OEFieldPrice) {
                    priceField = (OEFieldPrice)inValue;
                }

                // With symbol data the price is converted from the server price base to the
                // display price base. Without it the field's own display string is used, and a
                // value that is not a price field falls back to toString.
                if (priceField != null) {
                    if (symbolData != null) {
                        double price = priceField.getBasePrice();
                        int serverPriceBase = symbolData.getServerPriceBase();
                        int displayPriceBase = symbolData.getDisplayPriceBase();
                        priceString = NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase);
                    } else {
                        priceString = priceField.getDisplayString();
                    }
                } else {
                    priceString = inValue.toString();
                }

            }
            if (priceString == null) {
                priceString = "";
            }

            setText(priceString);
            return canEdit;
        }

        /**
         * Order types 0 and 4 count as market; a null order does not.
         */
        private boolean isMarketType(final OrderMessage inOrderMessage) {
            boolean isMarketType = false;
            if (inOrderMessage != null) {
                int orderType = inOrderMessage.getOrderType();
                isMarketType = orderType == 0 ||
                               orderType == 4;
            }
            return isMarketType;
        }

        private String getOrderTypeText(final OrderMessage inOrderMessage) {
            String orderTypeText = null;
            if (inOrderMessage != null) {
                int orderType = inOrderMessage.getOrderType();
                orderTypeText = OEFieldOrderType.mapOrderTypeName(orderType);
            }
            return orderTypeText;
        }

        /**
         * Render the readonly price field. The alignment is the default
         * left aligned when rendering in the table.
         *
         * @param inGraphics the graphics element used to draw the contents
         */
        public void paint(Graphics inGraphics) {
            final int x = 0;
            final int y = 0;

            super.paint(inGraphics);

            // The frame is drawn only when painting as an editor with focus, which the renderer
            // forces whenever it finds an editor.
            if (cellHasFocus && isCellEditor) {

                Graphics2D g2d = (Graphics2D)inGraphics;
                int w = getWidth() - 1;
                int h = getHeight() - 1;


                // The frame needs w and h above 6, that is a button of at least 8 by 8 pixels.
                if ((w > 3 + 3) && (h > 3 + 3)) {
                    g2d.setColor(focusColor1);
                    g2d.drawRect(x, y, w, h);

                    g2d.setColor(focusColor2);
                    g2d.drawRect(x + 1, y + 1, w - 2, h - 2);

                    if (isCellEditor && canEdit) {
                        // Width and height are passed back as the full button size so the arrow's
                        // flat edge lands on the last pixel column.
                        paintArrow((Graphics2D)inGraphics, x, y, w + 1, h + 1, focusColor1);
                    }

                }
            }
        }

        /**
         * Fills a triangle whose base lies on the left edge (arrowSide 2) or the right edge and
         * whose tip points inward at mid-height. Example for the right side of a 60 by 20 button,
         * if side is 5: points (59,0), (54,10) and (59,20).
         */
        private void paintArrow(Graphics2D inGraphics, int x, int y, int w, int h, Color inColor) {
            final int side = ScaleUtil.deriveSize(5);

            double x1 = 0.0f;
            double x2 = 0.0f;

            if (arrowSide == 2) {
                x1 = x;
                x2 = x1 + side;
            }
            else {
                x1 = x + w - 1;
                x2 = x1 - side;
            }

            double x3 = x1;
            double y1 = y;
            double y2 = y + (h / 2.0);
            double y3 = h;

            GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            gp.moveTo(x1, y1);
            gp.lineTo(x2, y2);
            gp.lineTo(x3, y3);
            gp.closePath();

            // Antialiasing stays switched on in the passed graphics after this call.
            inGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            inGraphics.setColor(inColor);
            inGraphics.fill(gp);
        }

        /**
         * Gives the displayed price text.
         */
        public String toString() {
            return getText();
        }
    }
}
