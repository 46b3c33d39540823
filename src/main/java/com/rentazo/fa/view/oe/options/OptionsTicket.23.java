package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.util.Util;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate
{
  private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
  private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);

  private boolean openPosEnabled = true;
  private boolean closePosEnabled = true;
  private final List<QuickTradeButton> quickTradeButtonList = new ArrayList<QuickTradeButton>();

  private boolean isCustomTicket;
  private final boolean noMarketData;

  protected class PriceButton extends NColoredButton
  {
    String priceString = null;
    double price = 0;

    public PriceButton(String text)
    {
      super(text);
      setPaintDisabledGray(true);
      setUseMargins(false);
    }

    public void setPrice(double price, String priceString)
    {
      this.price = price;
      this.priceString = priceString;
      // An empty price is shown as a single space so the button keeps its text height, while
      // getPriceString still returns the raw value, which may be null or empty.
      if (Util.isEmpty(priceString))
        priceString = " ";
      super.setText(priceString);
    }

    public double getPrice()
    {
      return price;
    }

    public String getPriceString()
    {
      return priceString;
    }

    public Dimension getPreferredSize()
    {
      Dimension pref = super.getPreferredSize();
      FontMetrics fm = getFontMetrics(getFont());
      // The width is fixed to fit a sample price such as "99,999.99" plus 6 pixels, so the button
      // does not resize as prices change.
      int w = fm.stringWidth("99,999.99");
      if (pref.width < w + 6)
        pref.width = w + 6;
      return pref;
    }

    public Dimension getMinimumSize()
    {
      // Layouts cannot shrink the button below the width that fits a price.
      return getPreferredSize();
    }
  }

  private class QuickTradeButton extends NColoredButton
  {
    private Integer tradeType = null;
    private Integer orderType = null;
    private Integer openCloseType = null;
    private TradeTypeButton tradeButton = null;
    private PriceButton priceButton = null;
    private boolean isMkt;
    private boolean isLmt;
    private boolean isBid;
    private boolean isAsk;
    private double price = 0.0;
    private String baseText = null;
    private JLabel dummyLabel = new JLabel(" Join Ask (Close) 123.45 ");

    public QuickTradeButton(int inTradeType, TradeTypeButton inTradeButton, Integer inOpenClose)
    {
      this(inTradeType, inTradeButton, inOpenClose, null, null, false);
    }

    public QuickTradeButton(int inTradeType, TradeTypeButton inTradeButton, Integer inOpenClose, Integer inOrderType)
    {
      this(inTradeType, inTradeButton, inOpenClose, inOrderType, null, false);
    }

    public QuickTradeButton(
      int inTradeType,
      TradeTypeButton inTradeButton,
      Integer inOpenClose,
      Integer inOrderType,
      PriceButton inPriceButton,
      boolean isBidPrice)
    {
      tradeType = inTradeType;
      tradeButton = inTradeButton;
      openCloseType = inOpenClose;
      // A null order type makes a plain Buy or Sell button. Type 0, or any type with no price
      // button, makes a market button. Anything else makes a limit button that reads its price
      // from the price button, on the bid or ask side as isBidPrice says.
      if (inOrderType == null)
      {
        orderType = null;
        priceButton = null;
        isMkt = false;
        isLmt = false;
        isBid = false;
        isAsk = false;
      }
      else if ((inOrderType.intValue() == 0) || (inPriceButton == null))
      {
        // order type 0: market
        orderType = 0;
        priceButton = null;
        isMkt = true;
        isLmt = false;
        isBid = false;
        isAsk = false;
      }
      else
      {
        // order type 1: limit
        orderType = 1;
        priceButton = inPriceButton;
        isMkt = false;
        isLmt = true;
        if (isBidPrice)
        {
          isBid = true;
          isAsk = false;
        }
        else
        {
          isBid = false;
          isAsk = true;
        }
      }
      init();
    }

    private void init()
    {
      setPaintDisabledGray(true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          doTrade();
        }
      });
      updateState();
      updateColors();
    }

    public boolean isLimit()
    {
      return isLmt;
    }

    private void doTrade()
    {
      if (!isCustomTicket)
        return;

      // A limit order sends the price cached by the last updatePrice call, not a fresh read of the
      // price button.
      if (isMkt)
        resetFocusAndSendOrder(tradeType, openCloseType, orderType, null, true);
      else if (isLmt)
        resetFocusAndSendOrder(tradeType, openCloseType, orderType, price, true);
      else
        resetFocusAndSendOrder(tradeType, openCloseType, null, null, true);
    }

    public void updateState()
    {
      updateEnabledState();
      updatePrice();
    }

    public void updatePrice()
    {
      String priceString = null;
      if (priceButton != null)
      {
        price = priceButton.getPrice();
        priceString = priceButton.getPriceString();
        if (priceString != null)
          priceString = priceString.trim();
      }
      boolean enabled = isEnabled();
      String text = getBaseText();
      // The price is appended only when the button is enabled, quotes a bid or ask, and market
      // data is present, for example "Join Bid  1.25".
      if (enabled && (isBid || isAsk))
      {
        if (!noMarketData)
        {
          if (Util.isNotEmpty(priceString))
            text += "  " + priceString;
        }
      }
      super.setText(text);
    }

    public void updateColors()
    {
      setBackground(tradeButton.getBackground());
      setForeground(tradeButton.getForeground());
    }

    private boolean updateEnabledState()
    {
      boolean doToggleSideCheck = isToggleTradeButtonsWithSide();
      boolean sideMatches = true;
      boolean enabled = tradeButton.isEnabled() && isCustomTicket;
      if (enabled && (orderType != null))
      {
        if (!supportsOrderType(orderType))
          enabled = false;
      }

      if (enabled)
      {
        // Open/close values other than 0 and 1 leave the enabled state unchanged.
        if (openCloseType != null)
        {
          // 0: open, 1: close
          switch (openCloseType)
          {
            case 0:
              enabled = enabled && openPosEnabled;
              break;
            case 1:
              enabled = enabled && closePosEnabled;
              break;
          }
        }
      }

      // With side toggling on, a button whose side does not match the selected radio is both
      // disabled and hidden. The return value ignores this side check.
      if (doToggleSideCheck)
      {
        if (isBuy())
        {
          if (sellRadio.isSelected())
            sideMatches = false;
        }
        else if (isSell())
        {
          if (buyRadio.isSelected())
            sideMatches = false;
        }
        setEnabled(enabled && sideMatches);
        setVisible(sideMatches);
      }
      else
      {
        setEnabled(enabled);
        setVisible(true);
      }
      return enabled;
    }

    public boolean isBuy()
    {
      // Trade type 1 is buy and 2 is sell. Other values are neither, so the side check never hides
      // them.
      return (tradeType == 1);
    }

    public boolean isSell()
    {
      return (tradeType == 2);
    }

    public void setText(String defaultText)
    {
      // Blank text clears the base text so that getBaseText rebuilds the default label, such as
      // "Take (Open)".
      if (Util.isNotEmpty(defaultText, true))
        baseText = defaultText.trim();
      else
        baseText = null;
      updateDummyLabel();
      updateState();
    }

    private void updateDummyLabel()
    {
      if (dummyLabel != null)
      {
        String text = getBaseText();
        // A sample price is added to the sizing label so that width is reserved for a price even
        // before one is shown.
        if (noMarketData)
          dummyLabel.setText(text + "  ");
        else
          dummyLabel.setText(text + "  12345.6789  ");
      }
    }

    private Dimension getPrototypePreferredWidth()
    {
      Dimension dim = null;
      if (dummyLabel != null)
        dim = dummyLabel.getPreferredSize();
      return dim;
    }

    public void resetBaseText()
    {
      // The visible text is not refreshed here; it changes on the next updateState.
      baseText = null;
      updateDummyLabel();
    }

    private String getBaseText()
    {
      if ((baseText == null) || (baseText.length() == 0))
      {
        String text = null;
        if (isMkt)
        {
          switch (tradeType)
          {
            case 1:
              text = "Buy MKT";
              break;
            case 2:
              text = "Sell MKT";
              break;
          }
        }
        else if (isLmt)
        {
          switch (tradeType)
          {
            case 1:
              text = isBid ? "Join Bid" : "Take";
              break;
            case 2:
              text = isBid ? "Hit" : "Join Ask";
              break;
          }
          if (openCloseType != null)
          {
            switch (openCloseType)
            {
              case 0:
                text += " (Open)";
                break;
              case 1:
                text += " (Close)";
                break;
            }
          }
        }
        else
        {
          switch (tradeType)
          {
            case 1:
              text = "Buy";
              break;
            case 2:
              text = "Sell";
              break;
          }
          if (openCloseType != null)
          {
            switch (openCloseType)
            {
              case 0:
                text += " to Open";
                break;
              case 1:
                text += " to Close";
                break;
            }
          }
        }
        baseText = text;
      }
      // An unknown trade type leaves no text, so an empty string is stored instead of null.
      if (baseText == null)
        baseText = "";
      return baseText;
    }

    public void setFont(Font font)
    {
      // The null check covers calls made before this class's field initializers have run, such as
      // from the superclass constructor.
      if (dummyLabel != null)
        dummyLabel.setFont(font);
      super.setFont(font);
    }

    public Dimension getPreferredSize()
    {
      Dimension pref = getSuperPreferredSize();
      // Limit buttons take the widest width among the other limit buttons in the same group,
      // meaning all of them either have or lack open/close, so the columns line up.
      if (isLmt)
      {
        for (QuickTradeButton button : quickTradeButtonList)
        {
          if (button != this)
          {
            if (button.isLimit())
            {
              if (((openCloseType == null) && (button.openCloseType == null))
                || ((openCloseType != null) && (button.openCloseType != null)))
              {
                Dimension dim = button.getSuperPreferredSize();
                if (dim.width > pref.width)
                  pref.width = dim.width;
                dim = button.getPrototypePreferredWidth();
                if ((dim != null) && (dim.width > pref.width))
                  pref.width = dim.width;
              }
            }
          }
        }
        if (dummyLabel != null)
        {
          Dimension pref2 = dummyLabel.getPreferredSize();
          if (pref.width < pref2.width)
            pref.width = pref2.width;
        }
      }
      else if (orderType == null)
      {
        // Plain Buy/Sell buttons match the widest of the other plain buttons and add 4 pixels of
        // padding.
        for (QuickTradeButton button : quickTradeButtonList)
        {
          if (button != this)
          {
            if (button.orderType == null)
            {
              Dimension dim = button.getSuperPreferredSize();
              if (dim.width > pref.width)
                pref.width = dim.width;
            }
          }
        }
        pref.width += 4;
      }
      else
        pref.width += 4;
      // Every quick trade button is at least 60 pixels wide.
      if (pref.width < 60)
        pref.width = 60;
      return pref;
    }

    public Dimension getSuperPreferredSize()
    {
      return super.getPreferredSize();
    }
  }

  private void debugTargetCycling(String msg)
  {
  }

  protected String getSymbolDescription()
  {
    String symbolDesc = super.getSymbolDescription(getOrderSymbolData());
    if (Util.isEmpty(symbolDesc))
      symbolDesc = getExchangeDescription(true);
    if (symbolDesc == null)
      symbolDesc = "";
    OptionData optionData = getCurrentOptionData();
    if (optionData != null)
    {
      String root = optionData.getChainConflictRootSymbol();
      String underlier = optionData.getUnderlierDisplayString();
      String underlierSymbolDesc =  super.getSymbolDescription(getUnderlierSymbolData());
      // When the underlier equals the root, only its description is appended, so the symbol is not
      // repeated.
      if (Util.isNotEmpty(underlier))
      {
        if (underlier.equalsIgnoreCase(root))
        {
          if (Util.isNotEmpty(underlierSymbolDesc))
            symbolDesc += " - " + underlierSymbolDesc;
        }
        else
        {
          if (Util.isNotEmpty(underlierSymbolDesc))
            symbolDesc += " - " + underlier + " " + underlierSymbolDesc;
          else
            symbolDesc += " - " + underlier;
        }
      }

    }
    if (Util.isNotEmpty(symbolDesc))
    {
      // Collapse runs of spaces into a single space
      while (symbolDesc.contains("  "))
        symbolDesc = symbolDesc.replace("  ", " ");
    }
    return symbolDesc;
  }

  public String getExchangeDescription(boolean showRootForm)
  {
    OptionData optionData = getCurrentOptionData();
    if (optionData != null)
    {
      String putCallString = OptionsStrings.PUT_LABEL;
      if (optionData.isCall())
        putCallString = OptionsStrings.CALL_LABEL;
      putCallString = putCallString.toUpperCase();
      String optionTypeString = OptionTypeAD.findOptionTypeString(optionData.getOptionType());
      if (Util.isNotEmpty(optionTypeString))
      {
        // The "Standard" type adds no tag. Other types are bracketed, for example "[Weekly]" for
        // an option type string "Weekly".
        if (!optionTypeString.equalsIgnoreCase("Standard"))
          optionTypeString = "[" + optionTypeString + "]";
        else
          optionTypeString = "";
      }
      if (optionTypeString == null)
        optionTypeString = "";
      // The root form starts with the chain-conflict root instead of the underlier. Both forms end
      // with a space when the type tag is empty.
      if (showRootForm)
        return optionData.getChainConflictRootSymbol()
        + " " + optionData.getExpireDateString()
        + " " + putCallString
        + " " + optionData.getStrikePriceString()
        + " " + optionTypeString;
      return optionData.getUnderlierDisplayString()
        + " " + optionData.getExpireDateString()
        + " " + putCallString
        + " " + optionData.getStrikePriceString()
        + " " + optionTypeString;
    }
    return null;
  }
}
