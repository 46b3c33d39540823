/*
 * Holds the filter values symbol, account, side, user name, order size and order price. Each has a
 * public flag that its setter raises when the new value differs from the old one. A flag only goes
 * back to false through clearChanged, and hasChanges reports whether any flag is still raised.
 * getCopy duplicates the values and the flags field by field, so the copy shares the same
 * SymbolData reference.
 */
package com.rentazo.fa.plugin.targetManager;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.Util;

public class TargetPluginFilterCriteria implements Cloneable
{
  /**
   * These property names are not referenced by this class's own methods.
   */
  public static final String SYMBOL_DATA_PROPERTY = "symbolData";
  public static final String ACCOUNT_NAME_PROPERTY = "accountName";
  public static final String SIDE_PROPERTY = "side";
  public static final String USERNAME_PROPERTY = "userName";
  public static final String ORDER_SIZE_PROPERTY = "orderSize";
  public static final String ORDER_PRICE_PROPERTY = "orderPrice";

  private String accountName = "";
  /**
   * Size and price start at -1 and side at 0, so the first real value set counts as a change.
   */
  private long orderSize = -1;
  private double orderPrice = -1;
  private int side = 0;
  private SymbolData symbolData = null;
  private String userName = "";
  /**
   * Setting a value and then setting the old value back leaves its flag true. For example,
   * setSide(2) followed by setSide(0) still reports sideChanged.
   */
  public boolean accountNameChanged = false;
  public boolean orderSizeChanged = false;
  public boolean orderPriceChanged = false;
  public boolean sideChanged = false;
  public boolean symbolDataChanged = false;
  public boolean userNameChanged = false;

  public TargetPluginFilterCriteria()
  {
    super();
  }

  public TargetPluginFilterCriteria getCopy()
  {
    TargetPluginFilterCriteria copy = null;
    try
    {
      // Works because the class implements Cloneable. If the exception were thrown, null would be
      // returned.
      copy = ( TargetPluginFilterCriteria ) this.clone();
    }
    catch( CloneNotSupportedException e )
    {
      e.printStackTrace();
    }
    return copy;
  }

  /**
   * Passing false keeps the symbol and account flags, so only size, price, side and user flags are
   * reset.
   */
  public void clearChanged( boolean clearSymbolAndAccountToo )
  {
    if( clearSymbolAndAccountToo )
    {
      symbolDataChanged = false;
      accountNameChanged = false;
    }
    orderSizeChanged = false;
    orderPriceChanged = false;
    sideChanged = false;
    userNameChanged = false;
  }

  public boolean hasChanges()
  {
    return accountNameChanged ||
           orderSizeChanged ||
           orderPriceChanged ||
           sideChanged ||
           symbolDataChanged ||
           userNameChanged;
  }

  public SymbolData getSymbolData()
  {
    return symbolData;
  }

  /**
   * The new reference is always stored, but a non-null to non-null change counts only when
   * equalsIgnoreCenter says they differ. Null to null raises no flag. An existing true flag is
   * never lowered here.
   */
  public void setSymbolData( SymbolData symbolData )
  {
    SymbolData oldSymbolData = this.symbolData;
    this.symbolData = symbolData;
    if( oldSymbolData == null )
    {
      symbolDataChanged = ( symbolData != null );
    }
    else if( symbolData == null )
    {
      symbolDataChanged = true;
    }
    else if( !oldSymbolData.equalsIgnoreCenter( symbolData ) )
    {
      symbolDataChanged = true;
    }
  }

  public int getSide()
  {
    return side;
  }

  public void setSide( int side )
  {
    int oldSide = this.side;
    this.side = side;
    if( oldSide != side )
      sideChanged = true;
  }

  public String getAccountName()
  {
    return accountName;
  }

  /**
   * Unlike the other setters, this one returns whether this particular call changed the value.
   */
  public boolean setAccountName( String accountName )
  {
    String oldAccountName = this.accountName;
    this.accountName = accountName;
    boolean changed = Util.notEqual( oldAccountName, accountName );

    if( changed )
      accountNameChanged = true;

    return changed;
  }

  public long getOrderSize()
  {
    return orderSize;
  }

  public void setOrderSize( long orderSize )
  {
    long oldOrderSize = this.orderSize;
    this.orderSize = orderSize;
    if( oldOrderSize != orderSize )
      orderSizeChanged = true;
  }

  public double getOrderPrice()
  {
    return orderPrice;
  }

  public void setOrderPrice( double orderPrice )
  {
    double oldOrderPrice = this.orderPrice;
    this.orderPrice = orderPrice;
    if( oldOrderPrice != orderPrice )
    orderPriceChanged = true;
  }

  public String getUserName()
  {
    return userName;
  }

  public void setUserName( String userName )
  {
    String oldUserName = this.userName;
    this.userName = userName;
    if( Util.notEqual( oldUserName, userName ) )
      userNameChanged = true;
  }

  public String debugString()
  {
    StringBuffer sb = new StringBuffer( "Filter Criteria: " );
    sb.append( "<symbol=" ).append( symbolData );
    sb.append( ", side=" ).append( side );
    sb.append( ", accountName=" ).append( accountName );
    sb.append(", orderSize=").append( Long.toString(orderSize));
    sb.append(", orderPrice=").append( Double.toString(orderPrice));
    sb.append( ", userName=" ).append( userName ).append( ">" );
    return sb.toString();
  }
}
