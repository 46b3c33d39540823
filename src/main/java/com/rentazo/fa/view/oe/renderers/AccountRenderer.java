package com.rentazo.fa.view.oe.renderers;

/**
 * List cell renderer of the account combo boxes: an account shows its display name, without its
 * company, in italics when its type is disabled, with the account name as tooltip.
 */
public class AccountRenderer extends AllAccountRenderer
{
   public AccountRenderer()
   {
      super(false);
   }
}
