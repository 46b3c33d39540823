/*
 * Leg-level attribute that ties a value to one PairsLeg and to popup help choices used in table
 * editing. setValue can limit String input to those choices, and getPopupHelp puts an Unlock item
 * first while the attribute is lockable and locked. Choosing that item through
 * transformPopupHelpSelection clears the lock and notifies listeners. Subclasses supply getCopy,
 * which builds a fresh instance and fills it through copyTo.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Base pairs leg attribute that recognizes association to leg of
 * the basket and stores some textual presentation restrictions for usage
 */

public abstract class PairsLegAttribute extends PairsAttribute
{
  private PairsLeg leg;
  private String[] help;
  private boolean readOnlyRenderer = false;
  private XTableRenditor renditor = new XTableRenditor();
  private boolean allowPopupHelpItemsOnly = false; 
  private boolean useTypeAhead = true; // match input with popup values
  private AtomicBoolean canEditOnModify = new AtomicBoolean(false);
  
  public PairsLegAttribute(Integer tickId,  PairsLeg leg, String name)
  {
   super(tickId, name);
   this.leg = leg;
  }

  public abstract PairsLegAttribute getCopy();

  /**
   * Adds the leg-specific settings to the base copy. The help array and the renditor are shared by
   * reference, while the edit-on-modify flag is copied into the copy's own AtomicBoolean.
   */
  protected PairsLegAttribute copyTo(PairsLegAttribute copy) {
    super.copyTo(copy);
    copy.setPopupHelp(help);
    copy.setReadOnlyRenderer(readOnlyRenderer);
    copy.setValueQuietly(getValue());
    copy.setRenditor(getRenditor());
    copy.setAllowPopupHelpItemsOnly(allowPopupHelpItemsOnly);
    copy.setUseTypeAhead(useTypeAhead);
    copy.setCanEditOnModify(canEditOnModify.get());
    return copy;
  }

  public void setLeg(PairsLeg leg)
  {
   this.leg=leg;
  }
  public PairsLeg getLeg()
  {
   return leg;
  }

  @Override
  public void setValue(Object newValue) {
    // When input is limited, a String must equal a help item exactly (case-sensitive) or it is
    // dropped silently with no event. Null and non-String values always pass, and so does any
    // value when help is null.
    boolean allowNewValue = true;
    if (allowPopupHelpItemsOnly && help != null) {
      if (newValue != null && newValue instanceof String) {
        boolean matched = false;
        for (String item:help) {
          if (item.compareTo((String)newValue) == 0 ) {
            matched = true;
            break;
          }
        }
        if (!matched) {
          allowNewValue=false;
        }
      }
    }
    if (allowNewValue) {
      super.setValue(newValue);
    }
  }
  public boolean isReadOnlyRenderer() {
    return readOnlyRenderer;
  }

  public void setReadOnlyRenderer(boolean readOnlyRenderer) {
    this.readOnlyRenderer = readOnlyRenderer;
  }
  
  
  /**
   * With help {"A","B"} on an attribute that is lockable and locked, the result is
   * {"Unlock","A","B"}, built as a new array on each call. Otherwise the stored array itself is
   * returned, which may be null.
   */
  public String[] getPopupHelp() {
    if (isLockable() && isLocked() ) {
      if (help != null) {
        String [] locked = new String[help.length+1];
        locked[0] = UNLOCK;
        System.arraycopy(help, 0, locked, 1, help.length);
        return locked;
      }
    } else {
      return help;        
    }
    return help;
  }
  
  public int getPreferredColumnWidth () {
    // Sub-classes expected to implement
    return -1;
  }
  
  public void setPopupHelp (String[] help) {
    this.help = help;
  }

  /**
   * The unlock flag is raised only around the notification, so listeners can tell an unlock apart
   * from a value change. Returning the current value keeps the text Unlock out of the cell, and
   * any other selection passes through unchanged.
   */
  public Object transformPopupHelpSelection (Object selectedHelp) {
    if (UNLOCK.equals(selectedHelp)) {
      // Set un-locked and force refresh
      setLocked(false);
      setUnlockEvent(true);
      // Fire event
      PairsAttributeChangeEventManager.notifyListeners(getTicketId(), this);
      setUnlockEvent(false);
      return getValue();
    } 
    return selectedHelp;
  }
  
  public String toString() {
      // Puts the leg number first, or # when there is no leg, for example 2.Price=10.5.
      String str = ((leg == null) ? "#" : leg.getLegNum()) + "." + getDebugName();
      if (getValue() != null) {
        str += "=" + getValue().toString();
      } else {
        str += "=[null]";
      }
      return str;
  }

  public XTableRenditor getRenditor() {
    return renditor;
  }

  public void setRenditor(XTableRenditor renditor) {
    this.renditor = renditor;
  }

  public boolean isAllowPopupHelpItemsOnly() {
    return allowPopupHelpItemsOnly;
  }

  public void setAllowPopupHelpItemsOnly(boolean allowPopupHelpItemsOnly) {
    this.allowPopupHelpItemsOnly = allowPopupHelpItemsOnly;
  }

  public boolean isUseTypeAhead() {
    return useTypeAhead;
  }

  public void setUseTypeAhead(boolean useTypeAhead) {
    this.useTypeAhead = useTypeAhead;
  }

  public boolean isEditOnModify(){
    return canEditOnModify.get();
  }

  public void setCanEditOnModify(boolean canEdit) {
    canEditOnModify.set(canEdit);
  }
}
