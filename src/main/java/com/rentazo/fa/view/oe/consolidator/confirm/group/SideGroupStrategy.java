/*
 * A grouping strategy whose groups are keyed by SideActionGroupKey.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

public class SideGroupStrategy
   extends ActionGroupStrategy
{

   @Override
   public Class getKeyClass()
   {
      return SideActionGroupKey.class;
   }
}
