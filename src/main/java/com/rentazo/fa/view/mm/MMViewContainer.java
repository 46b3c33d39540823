package com.rentazo.fa.view.mm;

import com.rentazo.fa.view.ILFrame;

/**
 * Description:  Interface for use by MMView related classes to reference the container of an MMView.
 */
public interface MMViewContainer {
   public int getLinked();
   public void updateTitle();
   /**
    * Gives MMView classes the enclosing frame without depending on the container's concrete type.
    */
   public ILFrame getParentILFrame();
}
