package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.OESymbolAttributeID;
import com.rentazo.fa.data.OrderEntryFieldSubscriber;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolAttributeID;

/**
 * A field whose values come from the order server rather than the quote feed. It is subscribed
 * through the order entry data collection. A field may be taken for one aggregation group: its id
 * then carries the group in its upper 16 bits above the message info id, so each group's values
 * are kept apart.
 */
public abstract class OEFieldID extends FieldID
{

  private static final long serialVersionUID = -2238113325451917398L;

  /** the column's id in the order messages and tables */
  private int messageInfoID;

  /** aggregation group the values are taken for, 0 for none */
  private int aggregationGroupID;

  protected OEFieldID(int messageInfoID)
  {
    super();
    this.messageInfoID = messageInfoID;
    setID(messageInfoID);
    setFieldSubscriber(OrderEntryFieldSubscriber.getInstance());
  }

  public int getMessageInfoID()
  {
    return messageInfoID;
  }

  public int getAggregationGroupID()
  {
    return aggregationGroupID;
  }

  /**
   * @param aggregationGroupID the group, 0 for none; the id follows it
   */
  public void setAggregationGroupID(int aggregationGroupID)
  {
    this.aggregationGroupID = aggregationGroupID;
    setID((aggregationGroupID << 16) | (messageInfoID & 0xFFFF));
  }

  /**
   * @return the key of the field's attribute, which carries the field and its group, so the order
   *         entry data collection finds the attributes of each group
   */
  @Override
  public SymbolAttributeID getSymbolAttributeID()
  {
    return new OESymbolAttributeID(this, aggregationGroupID);
  }

  /** @return a new attribute kept under {@link #getSymbolAttributeID()} */
  @Override
  public SymbolAttributeData createNewInstanceOfSAD()
  {
    SymbolAttributeData newSAD = super.createNewInstanceOfSAD();
    if (newSAD != null)
    {
      newSAD.setID(getSymbolAttributeID());
    }
    return newSAD;
  }
}
