/*
 * Basket-level attribute that binds its value to a Swing component, a JTextField by default, and
 * keeps that component's enabled state in step with editability. A separate flag, false by
 * default, controls whether the attribute can be edited during a modify.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class PairsBasketAttribute extends PairsAttribute
{
 private JComponent component;
 // This flag controls if an attribute is editable on modify. By default it is set to false. 
 private AtomicBoolean canEditOnModify = new AtomicBoolean(false);
      
 /**
  * This constructor leaves the component null, so setEditable updates only the flag until
  * setComponent is called.
  */
 public PairsBasketAttribute(Integer tickId, String attrName, int limitIn)
 {
  super(tickId, attrName);
 }

 public PairsBasketAttribute(Integer tickId, String attrName)
 {
  super(tickId, attrName);
  component = new JTextField();
 }

public JComponent getComponent() {
  return component;
}

public void setComponent(JComponent component) {
  this.component = component;
}

public boolean hasSuggestion() { return false; } 
public String getSuggestion() { return null; }

@Override
public void setEditable(boolean isEditable) { 
  super.setEditable(isEditable);
  if (component != null) {
    component.setEnabled(isEditable);
  }
}

public boolean isEditOnModify(){
  return canEditOnModify.get();
}

public void setCanEditOnModify(boolean canEdit) {
  canEditOnModify.set(canEdit);
}

}
