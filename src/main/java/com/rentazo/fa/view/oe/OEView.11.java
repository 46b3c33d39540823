package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.Highlighter;

/**
 * Base order entry view. The cancel actions build one cancel message from the current account,
 * confirm with the user where settings require it, then send it.
 */
public abstract class OEView extends View implements OEViewBaseline, OEViewListener, OEToolBarHandler, NSymbolChangedListener, OrderTypeFilter, PackVertically
{
   private OrderEntryDefaults defaults = null;
   private boolean isActionTicket = false;

   protected JButton jbCancelLast    = null;
   protected JButton jbCancelSymbol  = null;
   protected JButton jbCancelAll     = null;
   protected JButton jbCancelSymbolBuys    = null;
   protected JButton jbCancelSymbolSells   = null;

   /**
    * Only jbCancelLast is null-checked, so the five cancel buttons must be created together or not
    * at all.
    */
   protected void resetCancelButtonLabels()
   {
       if ( jbCancelLast != null )
       {
           jbCancelLast.setText(  OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
           jbCancelSymbol.setText(OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
           jbCancelAll.setText(   OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);
           jbCancelSymbolBuys.setText(    OrderEntryStrings.CANCEL_BUYS_BUTTON_STRING);
           jbCancelSymbolSells.setText(   OrderEntryStrings.CANCEL_SELLS_BUTTON_STRING);
       }
   }

   /** Cancel button that can share a common preferred width with the
    * other cancel buttons.
    */
   private class CxlButton extends NColoredButton
   {
       /**
        * When false, this button keeps its own width and other buttons also leave its width out of
        * their common size.
        */
       boolean doCommonPreferredSize = true;
       public CxlButton(String text)
       {
           this(text, true);
       }

       public CxlButton(String text, boolean commonPrefSize)
       {
           super(text);
           doCommonPreferredSize = commonPrefSize;
           setName(text);

           // Slightly smaller margins.
           Insets buttonMargin = new Insets(1, 2, 1, 3);
           this.setMargin(buttonMargin);
           this.setPaintDisabledGray(true);
       }

       // The cancel buttons share the widest preferred width; the buys and
       // sells buttons are only included if they want the common size.
       @Override
       public Dimension getPreferredSize()
       {
           // Each width is read through getSuperPreferredSize rather than getPreferredSize.
           // Calling the overridden method on the other buttons would recurse back into this one
           // without end.
           Dimension pref = getSuperPreferredSize();
           if (doCommonPreferredSize)
           {
               // All five cancel fields must hold CxlButton instances before layout asks for a
               // size, or these casts fail. Example: widths 60, 72, 65 and 80 give every
               // common-size button a width of 80.
               Dimension pref1 = ((CxlButton)jbCancelLast).getSuperPreferredSize();
               Dimension pref2 = ((CxlButton)jbCancelAll).getSuperPreferredSize();
               Dimension pref3 = ((CxlButton)jbCancelSymbol).getSuperPreferredSize();
               if (pref1.width > pref.width)
               {
                   pref.width = pref1.width;
               }
               if (pref2.width > pref.width)
               {
                   pref.width = pref2.width;
               }
               if (pref3.width > pref.width)
               {
                   pref.width = pref3.width;
               }

               // Buys and sells count toward the shared width only if they take part in it
               // themselves.
               if (((CxlButton)jbCancelSymbolBuys).doCommonPreferredSize)
               {
                   Dimension pref4 = ((CxlButton)jbCancelSymbolBuys).getSuperPreferredSize();
                   if (pref4.width > pref.width)
                   {
                       pref.width = pref4.width;
                   }
               }
               if (((CxlButton)jbCancelSymbolSells).doCommonPreferredSize)
               {
                   Dimension pref5 = ((CxlButton)jbCancelSymbolSells).getSuperPreferredSize();
                   if (pref5.width > pref.width)
                   {
                       pref.width = pref5.width;
                   }
               }
           }
           return pref;
       }

       @Override
       public Dimension getMinimumSize()
       {
           // The minimum width is capped at 40 so a narrow panel can shrink the buttons. A width
           // below 40 is left as is.
           Dimension min = super.getMinimumSize();
           if (min.width > 40)
           {
               min.width = 40;
           }
           return min;
       }

       public Dimension getSuperPreferredSize()
       {
           return super.getPreferredSize();
       }
   }

   /**
    * Updates the background and foreground colors of the cancel last,
    * cancel symbol and cancel all buttons from OEColorDefaults.
    */
   protected void updateCancelButtonColors() {
       // Only the last, symbol and all buttons are recoloured here; buys and sells keep their
       // colours.
       if (jbCancelLast != null) {
           jbCancelLast.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELLAST, OEColorDefaults.COLOR_TYPE.BACKGROUND));
           jbCancelLast.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELLAST, OEColorDefaults.COLOR_TYPE.FOREGROUND));

           jbCancelSymbol.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSYMBOL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
           jbCancelSymbol.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSYMBOL, OEColorDefaults.COLOR_TYPE.FOREGROUND));

           jbCancelAll.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELALL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
           jbCancelAll.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELALL, OEColorDefaults.COLOR_TYPE.FOREGROUND));
       }
   }

    protected void cancelSymbolAction()
    {
        try
        {
            // CREATE BASE MESSAGE
            OEMessage orderMessage = createBaseCancelMessage(7) ;
            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null)
            {
                throw new ValueUndefinedException(19, "Symbol", getSymbolTextField());
            }
            orderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(), "Symbol", getSymbolTextField()));
            OEUtil.appendSymbology(symbolData,orderMessage);

            // CONFIRM
            StringBuilder confirmPrompt = new StringBuilder(OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.my.symbol"));
            confirmPrompt.append(": ").append(symbolData.getDisplaySymbolString() );
            if (verifyCancelAction(confirmPrompt.toString()))
            {
                // SEND MESSAGE
                OEServerConnection.sendMessage(orderMessage);
            }
        }
        catch(ValueUndefinedException vue)
        {
            missingValueError(vue);
        }
        catch(Exception ex)
        {
            StringOut.stackTrace("Cancel Symbol exception");
            orderError();
        }
    }

    protected void cancelSymbolBuysAction()
    {
        // Without a symbol, an error is shown and nothing is sent.
        SymbolData symbolData = getOrderSymbolData();
        if (symbolData == null)
        {
            missingValueError(new ValueUndefinedException(19, "Symbol", getSymbolTextField()));
        }
        else
        {
            String prompt;
            String confirm;
            prompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.buy.symbol");
            confirm = MessageFormat.format(prompt, symbolData.getDisplaySymbolString());

            if (verifyCancelAction(confirm.toString()))
            {
                // cancelSymbolSideAction does not confirm on its own, so callers must call
                // verifyCancelAction first.
                cancelSymbolSideAction(symbolData, 1);
            }
        }
    }

    protected void cancelSymbolSellsAction()
    {
        SymbolData symbolData = getOrderSymbolData();
        if (symbolData == null)
        {
            missingValueError(new ValueUndefinedException(19, "Symbol", getSymbolTextField()));
        }
        else
        {
            String prompt;
            String confirm;
            prompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.sell.symbol");
            confirm = MessageFormat.format(prompt, symbolData.getDisplaySymbolString());
            if (verifyCancelAction(confirm.toString()))
            {
                // One confirmation covers two separate messages, for trade types 2 and 3. Each
                // call catches its own errors, so a failure in the first still lets the second
                // run.
                cancelSymbolSideAction(symbolData, 2);
                cancelSymbolSideAction(symbolData, 3);
            }
        }
    }

    /**
     * Sends a symbol cancel limited to one trade type. It does not ask for confirmation.
     */
    protected void cancelSymbolSideAction(SymbolData symbolData, int oeTradeType)
    {
        try
        {
            // CREATE BASE MESSAGE
            OEMessage cancelOrderMessage = createBaseCancelMessage(7);
            cancelOrderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(), "Symbol",getSymbolTextField()));
            OEUtil.appendSymbology(symbolData,cancelOrderMessage);
            // replaceField is used so the message carries only the trade type passed in.
            cancelOrderMessage.replaceField(new OEFieldTradeType(oeTradeType));

            // SEND MESSAGE
            OEServerConnection.sendMessage(cancelOrderMessage);
        }
        catch (ValueUndefinedException vue)
        {
            missingValueError(vue);
        }
        catch (Exception ex)
        {
            StringOut.println("Cancel exception");
            StringOut.printException(ex);
            orderError();
        }
    }

    protected void cancelAllAction()
    {
        try
        {
            // CREATE BASE MESSAGE
            OEMessage orderMessage = createBaseCancelMessage(8) ;

            // CONFIRM
            String confirmPrompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.all.mine");
            if (verifyCancelAction(confirmPrompt))
            {
                // SEND MESSAGE
                OEServerConnection.sendMessage(orderMessage);
            }
        }
        catch(ValueUndefinedException vue)
        {
            missingValueError(vue);
        }
        catch(Exception ex)
        {
            StringOut.stackTrace("Cancel All exception");
            orderError();
        }
    }

   /**
    * Cancel the last order sent.
    * Retrieves the last order from LastOrderSent to build the cancel message.
    */
    protected void cancelLastAction()
    {
        try
        {
            // Retrieve the last order
            OEMessage lastMessageSent = LastOrderSent.getLastOrder();
            // With no recorded last order, a warning is shown before any message is built or
            // confirmation asked.
            if (lastMessageSent == null)
            {
                JOptionPane.showMessageDialog(getParentILFrame(this).getFrame(),
                                              "Cancel Last Order Error\n\n" +
                                              "Unable to determine the last order sent. ",
                                              "Cancel Last Order Error",
                                              JOptionPane.WARNING_MESSAGE);
                return;
            }

            // CREATE BASE MESSAGE
            OEMessage orderMessage = createBaseCancelMessage(19);
            // ADD ORDER ID
            orderMessage.addField(lastMessageSent.findField(29));

            // CONFIRM
            String confirmPrompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.my.last");
            if (verifyCancelAction(confirmPrompt))
            {
                // SEND MESSAGE
                OEServerConnection.sendMessage(orderMessage);
            }
        }
        catch(ValueUndefinedException vue)
        {
            missingValueError(vue);
        }
        catch(Exception ex)
        {
            StringOut.stackTrace("Cancel Last exception");
            orderError();
        }
    }

   /**
    * Create base cancel message
    */
   private OEMessage createBaseCancelMessage(int actionField) throws Exception
   {
      // All cancels share this base. Only the action code and the fields added by the caller
      // differ.
      OEMessage cancelMessage = OEMessageFactory.createOEMessage(23);
      cancelMessage.addField(new OEFieldAction(actionField));

      OEMessageAccount currentAccount = getAccountInfo();
      // A missing account throws with a null component, so no field can be focused for it.
      if (currentAccount == null)
      {
         throw new ValueUndefinedException(24, "Account", null);
      }
      cancelMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
      cancelMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
      cancelMessage.addField(OESettingsData.getIDNum());
      cancelMessage.addField(new OEFieldLong(51, getConnectID()));
      addUserData(cancelMessage);

      return cancelMessage;
   }

   /**
    * Verify cancel action.
    */
   protected boolean verifyCancelAction(String confirmCancelPrompt)
   {
       // Two independent gates, in order: the cancel confirmation dialog, then owner password
       // checking. If neither setting is on, the cancel goes ahead without asking.
       if ( OESettingsData.requireVerify( 4 ) )
       {
           boolean confirmedCancel = OEConfirmPane.confirmCancel(this, confirmCancelPrompt );
           if ( confirmedCancel == false )
           {
               return false;
           }
       }
       if ( OESettingsData.requirePass() )
       {
           switch(OEViewLogUtil.verifyOwner(getParentILFrame(this).getFrame(),
                   "username.password.order.entry.dialog.title" ) )
           {
               // -1 means the owner was not verified. An error is shown and the cancel is refused.
               case -1:
                   OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                   break;
               // 0 refuses the cancel without any message.
               case 0:
                   break;
               // Any other result counts as verified.
               default:
                   return true;
           }
           return false;
       }
       return true;
   }

   public AutoPluginActionEvent getPriceChangedPluginEvent( PriceIncrementEditor priceField)
   {
       AutoPluginActionEvent event = null;
       try
       {
           String strPrice = priceField.getText();
           double dblPrice = priceField.getDouble();
           // Flag as MKT order if we should display as MKT order.
           // this still sends the price to the event.
           if (! "MKT".equals(strPrice))
           {
               // A price typed as a number is still reported as "MKT" when the selected order type
               // displays as market.
               OrderTypeComboBox cb = getOrderTypeCB();
               if (cb != null)
               {
                   Object selectedItem = cb.getSelectedItem();
                   if (selectedItem instanceof OEFieldOrderType)
                   {
                       OEFieldOrderType oeFieldOrderType = (OEFieldOrderType)selectedItem;
                       int orderType = oeFieldOrderType.getInteger();
                       if (OEFieldOrderType.isDisplayAsMKT(orderType))
                       {
                           strPrice = "MKT";
                       }
                   }
               }
           }
           Double price = null;
           if ("MKT".equals(strPrice))
           {
               // Double.MAX_VALUE marks a market price in the event's custom data, so listeners
               // can tell it apart from any real price.
               price = Double.MAX_VALUE;
           }
           else
           {
               // Other prices are rounded to the display price base before being handed to the
               // plugin.
               price = NumberFormatUtil.roundToDollarDisplay(dblPrice, getDisplayPriceBase() );
           }
           event = new AutoPluginActionEvent(priceField, 5, strPrice);
           event.setCustomData(price);

       }
       catch (Exception e)
       {
           // Any failure here returns null, so callers must handle a null event.
           e.printStackTrace();
       }
       return event;
   }


    /**
     * Returns false when the message is at JIT level, the defaults do not
     * cycle and the main frame is an OEMMParentFrame or OCFrame; the click
     * trading size must not be overridden then.
     */
    protected boolean overrideClickTradingSize(OEMessage message)
    {
        boolean allow = true;
        boolean cycleDefaults = defaults.getBooleanProperty(null, "preference.defaults.cycle",
                                true);
        // Level defaults to 1 when field 61773 is missing or is not a long field. Only level 2 can
        // block the override.
        int level = 1;
        OEField field = message.findField(61773);
        if (field instanceof OEFieldLong)
        {
            level = ((OEFieldLong)field).getInteger();
        }
        if (level == 2 && !cycleDefaults &&
            (getMainFrame() instanceof OEMMParentFrame || getMainFrame() instanceof OCFrame))
        {
            allow = false;
        }
        return allow;
    }

    // Panel that shows a summary of the currently selected target.
    protected class TargetSummaryField extends JPanel
    {
        JLabel targetLabel = new JLabel("Target: ");

        /**
         * A single space rather than empty text keeps the label at one text line's height while no
         * target is shown.
         */
        JLabel summaryLabel = new JLabel(" ")
            {
               @Override
               public void updateUI()
               {
                  // Re-applied on every look-and-feel change. The fixed colour is used only when
                  // the look and feel gives no read-only label colour.
                  super.updateUI();
                  Color fg = LAFSettings.getReadOnlyLabelColor();
                  if (fg == null)
                  {
                     fg = new Color(0, 64, 128);
                  }
                  setForeground(fg);
               }
            };
        /**
         * Never added to the panel. It serves only as a width gauge: 15 columns in the panel's
         * current font.
         */
        JTextField dummyField = new JTextField(" ");

        TargetSummaryField()
        {
            this.dummyField.setColumns(15);

            this.targetLabel.setHorizontalAlignment(SwingConstants.LEADING);
            this.targetLabel.setVerticalAlignment(SwingConstants.CENTER);
            this.targetLabel.setMinimumSize(new Dimension(0, 0));

            this.summaryLabel.setHorizontalAlignment(SwingConstants.LEADING);
            this.summaryLabel.setVerticalAlignment(SwingConstants.CENTER);
            this.summaryLabel.setMinimumSize(new Dimension(40, 0));

            CellConstraints cell = new CellConstraints();
            setLayout(new FormLayout("default, 2dlu, fill:default:grow", "center:default"));
            add(targetLabel, cell.xy(1,1));
            add(summaryLabel, cell.xy(3, 1));
        }

        public void clearTargetSummary()
        {
            summaryLabel.setText(" ");
        }

        public void updateTargetSummary()
        {
            NTarget target = getTargetPluginSelectedTarget();
            if (target == null)
            {
                summaryLabel.setText(" ");
            }
            else
            {
                String side = target.getSideString();
                String symbol = target.getPreferredSymbol();
                String size = Integer.toString(target.getOrderQty());
                String leaves = Long.toString(target.getOrderLeaves());
                // Example: side "Buy", symbol "XYZ", qty 500, leaves 200 gives "Buy  XYZ,  Size:
                // 500 Leaves: 200".
                String info = side + "  " +
                              symbol + ",  " +
                              "Size: " + size +
                              " " +
                              "Leaves: " + leaves;
                summaryLabel.setText(info);
            }
            // The new text may differ in width, so layout is redone before repainting.
            summaryLabel.invalidate();
            this.validate();
            this.repaint();
        }

        @Override
        public void setFont(Font font)
        {
            super.setFont(font);
            // setFont can be called from the JPanel constructor before field initializers run,
            // when dummyField is still null.
            if (dummyField != null)
            {
                dummyField.setFont(font);
            }
        }

        // Preferred width follows the dummy text field.
        @Override
        public Dimension getPreferredSize()
        {
            Dimension pref = super.getPreferredSize();
            Dimension textFieldPref = null;
            if (dummyField != null)
            {
                textFieldPref = dummyField.getPreferredSize();
            }
            else
            {
                textFieldPref = pref;
            }
            // Width tracks the gauge field, so the panel grows with the font. Height stays the
            // layout's own.
            pref.width = textFieldPref.width;
            return pref;
        }

        @Override
        public Dimension getMinimumSize()
        {
            Dimension pref = this.getPreferredSize();
            // Keeps the preferred height but allows shrinking to 40 pixels wide.
            pref.width = 40;
            return pref;
        }
    }


    /**
     *  If the user presses Enter in a combo or text field in the OE screen
     *  then send the order without clicking the 'send order' button.
     */
    protected class DoOrderOnEnterKeyListener extends KeyAdapter
    {
        private JButton sendButtonToClickOnEnter = null;

        public DoOrderOnEnterKeyListener(JButton sendButtonToClickOnEnter)
        {
          this.sendButtonToClickOnEnter = sendButtonToClickOnEnter;
        }

        @Override
        public void keyPressed(KeyEvent keyEvent)
        {
            // An Enter already handled by another listener must not send a second order.
            if (keyEvent.isConsumed())
            {
                return;
            }
            if  ( keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
            {
                handleEnterKey(keyEvent);
            }
        }

        /**
         * Handles an Enter key press. Only acts for click trading, change and
         * action tickets. An open combo box popup or a button as source stops
         * the handling. In an unhighlighted, non-empty text field a pending
         * number spinner edit is committed and the focus moved on. Then the
         * send button (or the change order button on a change ticket) is
         * clicked, unless a pinned click trading ticket forbids it.
         */
        private void handleEnterKey(KeyEvent keyEvent)
        {
            // Return immediately unless launched from Click Trading, Change or an action ticket.
            if  (!(launchedByClickTrading() || isChangeTicket()) && !isActionTicket())
            {
                return;
            }
            Object source = keyEvent.getSource();

            // A text field inside a combo box is the combo's editor. With its popup open, Enter
            // picks the list item instead of sending.
            if ( source instanceof JTextField)
            {
                JTextField textField = (JTextField)source;
                Container parent = textField.getParent();
                if (parent instanceof JComboBox)
                {
                    // Is the combo box popup visible.
                    JComboBox jComboBox = (JComboBox)parent;
                    if (jComboBox != null && jComboBox.isPopupVisible())
                    {
                        return;
                    }
                }
                // Commit and focus steps run only for a non-empty field with no highlight. An
                // empty field or one with a highlight goes straight to the send step.
                int textlen = textField.getDocument().getLength();
                if (textlen > 0)   // There is text.
                {
                    Highlighter highlighter = textField.getHighlighter();
                    Highlighter.Highlight[] highlights = null;
                    highlights = highlighter.getHighlights();
                    if (highlights == null || highlights.length == 0)
                    {
                        NumberSpinner numberSpinner = null;
                        int levels = 0;
                        // Checks at most four ancestors, starting with the field's parent, for a
                        // NumberSpinner.
                        Component comp = parent;
                        while (comp != null)
                        {
                            if (comp instanceof NumberSpinner)
                            {
                                numberSpinner = (NumberSpinner)comp;
                                break;
                            }
                            if (++levels >= 4)  //make sure we don't go too deep...
                            {
                                break;
                            }
                            comp = comp.getParent();
                        }
                        if (numberSpinner != null)
                        {
                            // The typed value is committed before the send button is clicked.
                            // Otherwise the order would use the spinner's previous value.
                            numberSpinner.commitEditNotEmpty();
                            // Focus is moved off the field and requested back, so the field's
                            // focus-lost handling can see the value before sending.
                            textField.transferFocus();
                            textField.requestFocusInWindow();
                        }
                        else
                        {
                            textField.transferFocus();
                            textField.requestFocusInWindow();
                        }
                    }
                }
            }
            else if (source instanceof JComboBox)
            {
                JComboBox comboBox = (JComboBox)source;
                // Is the combo box popup visible.
                if (comboBox != null && comboBox.isPopupVisible())
                {
                    return;
                }
            }
            else if (source instanceof JButton)
            {
                // Enter on a button is left to the button. Sending here as well could send a
                // second order.
                return;
            }

            // Action tickets skip the pin check and always go on to the send step.
            if (!isActionTicket())
            {
                if (isClickTradingPushPinSelected() && !isChangeTicket())
                {
                    JOptionPane.showMessageDialog(OEView.this, "<html><b>'Send order when ENTER key is pressed'</b> functionality<br> is not available when the click trading ticket is pinned.", "Click Trading", JOptionPane.WARNING_MESSAGE);
                    // Consumed so no later listener acts on this Enter.
                    keyEvent.consume();
                    return;
                }
            }
            JButton button = sendButtonToClickOnEnter;
            // A change ticket clicks the change order button instead of the send button.
            if (isChangeTicket())
            {
                button = getChangeOrderButton();
            }
            // With no button, nothing is sent and the event stays unconsumed, so other listeners
            // still see it.
            if (button != null)
            {
                button.doClick();
                keyEvent.consume();
            }
        }
    }

   /**
    * Returns true if order ticket supports Do Order on Enter key when master flag
    * doOrderOnEnter is true and there is only one action button
    */
    public boolean isDoOrderOnEnterSupported(OECustomTicket customTicket)
    {
        // return TRUE only if a custom ticket is loaded, it sends orders on Enter,
        // the feature is enabled and there is ONLY ONE action Button
        boolean doOrderOnEnter = false;
        if (customTicket != null)
        {
            // A null ticket gives false. The ticket's own setting is checked first, so the master
            // user is looked up only when it is on.
            doOrderOnEnter = customTicket.isSendOrderOnEnterKey() &&
                             isDoOrderOnEnterFeatureEnabled() && hasOnlyOneTradeButton(customTicket);
        }
        return doOrderOnEnter;
    }

    /**
     * Returns true if order ticket supports "Do Order on Enter key", i.e. the
     * feature is enabled and there is only one action button. Used by the wizard,
     * independent of the ticket's own send-on-Enter setting.
     */
    public static boolean isDoOrderOnEnterSupportedWizard(OECustomTicket customTicket)
    {
        // return TRUE only if a custom ticket is loaded, the feature is enabled
        // and there is ONLY ONE action Button
        boolean doOrderOnEnter = false;
        if (customTicket != null)
        {
            doOrderOnEnter = isDoOrderOnEnterFeatureEnabled() && hasOnlyOneTradeButton(customTicket);
        }
        return doOrderOnEnter;
    }

    /**
     * This method returns true if the master user has the feature "Order Entry - Enter Sends Order" enabled.
     */
    private static boolean isDoOrderOnEnterFeatureEnabled()
    {
        try
        {
            // Any failure to read the master user counts as disabled, so Enter never sends on
            // error.
            if (!UserData.getMasterUser().isFeatureEnabled(113))
            {
                return false;
            }
        }
        catch(Exception e)
        {
            StringOut.stackTrace("Cannot get master user to enable feature Enter Sends Order");
            return false;
        }
        return true;
    }

    /**
     * Only the futures list starts non-null.
     */
    private static List<String> futuresTradeButtons = new ArrayList<>();
    private static List<String> stockTradeButtons;
    private static List<String> optionTradeButtons;
    static int DR_TIMER_DELAY;
}
