/*
 * Callbacks a ticket builder offers the field list and its fields. The list calls isFieldRemovable
 * and then removeTicketField when a field name is dropped back onto it.
 */
package com.rentazo.fa.view.unused.customTicket;

import java.awt.Color;
import java.awt.Point;

public interface ICustomTicketBuilder {

   public void removeTicketField(String fieldName);

   public void moveTicketField(String fieldName, Point newLocation);

   public void setSelectedField(CustomTicketField field);

   public CustomTicketField getAvailableField(String fieldName);

   public void removeAvailableField(String fieldName);
   
   public Color getBackgroundColor();
   
   public CustomTicketField.LabelStyle getLabelStyle();
   
   public boolean isFieldRemovable(String fieldName);
}
