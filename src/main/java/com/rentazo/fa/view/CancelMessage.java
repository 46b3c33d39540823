/*
 * Builds a cancel request from an existing OEMessage. The factory's message type depends on
 * whether the source is done away, and then several groups of the source's field objects are added
 * to the new message. Order matters: the order ID, action and required fields come first, then the
 * parent order data, then fixed id ranges, then the reference ID replaces any earlier field 104,
 * and trade messages also get every field 571.
 */
package com.rentazo.fa.view;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;

import java.util.Collection;
import java.util.Vector;

public class CancelMessage {

  private final OEMessage message;
  private final String refID;


  /**
   * Throws NullPointerException for a null message. The reference ID is read only once, here, so
   * later settings changes are not seen by get().
   */
  public static CancelMessage of(OEMessage message) {
    Preconditions.checkNotNull(message, "message");
    final String refID = OESettingsData.getRefID(message);

    return new CancelMessage(message, refID);
  }

  private CancelMessage(OEMessage message,
                        String refID) {
    this.message = message;
    this.refID = refID;
  }

  /**
   * Builds a new message on every call, adding the source's field objects instead of new ones.
   */
  public OEMessage get() {

    final int messageID = message.isDoneAway() ? 497 : 23;

    OEMessage orderMessage = OEMessageFactory.createOEMessage(messageID);

    addRequiredFields(orderMessage);
    addParentOrderData(message, orderMessage);

    // copy the fields of these id ranges when present
    for (int i = 352; i < 361; i++) {
      // Upper bounds are exclusive, so this loop covers ids 352 through 360; ids absent from the
      // source are skipped.
      OEField f = message.findField(i);
      if (f != null) {
        orderMessage.addField(f);
      }
    }

    for (int i = 401; i < 429; i++) {
      OEField f = message.findField(i);
      if (f != null) {
        orderMessage.addField(f);
      }
    }

    for (int i = 1400; i < 1409; i++) {
      OEField f = message.findField(i);
      if (f != null) {
        orderMessage.addField(f);
      }
    }

    for (int i = 841; i < 855; i++) {
      OEField f = message.findField(i);
      if (f != null) {
        orderMessage.addField(f);
      }
    }

    // replaceField lets the reference ID override any field 104 copied earlier; a null or empty ID
    // leaves that field as copied.
    if (!Strings.isNullOrEmpty(refID)) {
      orderMessage.replaceField(new OEFieldString(104, this.refID));

    }

    // Only trade messages contribute their repeated 571 fields, and all of them are added.
    if (message instanceof OETradeMessage) {
      Vector<OEField> altIDs = ((OETradeMessage)message).findFieldsVector(571);
      orderMessage.addAll(altIDs);
    }

    return orderMessage;

  }

  /**
   * The parameter hides the field: this.message is the source and message is the target being
   * filled.
   */
  private void addRequiredFields(OEMessage message) {
    final OEFieldOrderID orderID = new OEFieldOrderID(this.message.findField(17));
    message.addField(orderID);
    message.addField(new OEFieldAction(4));

    for (int fieldID : getRequiredFieldIDs()) {

      OEField field = this.message.findField(fieldID);
      if (field != null) {
        message.addField(field);
      }
    }
  }

  /**
   * ImmutableSet keeps insertion order, so the fields are added in the order they are listed.
   */
  private Collection<Integer> getRequiredFieldIDs() {
    return ImmutableSet.of(24, 60, 87,
                           19, 49, 106,
                           1244, 27, 31,
                           26, 51, 440,
                           441, 245, 22,
                           61, 37, 350,
                           29, 810);
  }

  /**
   * Copies every occurrence of each id, skipping fields whose data is null or whose display string
   * is empty.
   */
  private void addParentOrderData(OEMessage sourceMessage, OEMessage orderMessage) {
    Collection<Integer> fieldIDs = getFieldIDs();

    for (final int fieldID : fieldIDs) {
      Vector<OEField> fields = sourceMessage.findFieldsVector(fieldID);
      for (final OEField field : fields) {
        if (field != null && field.getData() != null && !Strings.isNullOrEmpty(field.getDisplayString())) {
          orderMessage.addField(field);
        }
      }
    }
  }

  private Collection<Integer> getFieldIDs() {
    return ImmutableSet.of(684, 683, 681,
                           678, 682, 672);
  }


}
