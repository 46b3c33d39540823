package com.rentazo.fa.view.filter;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.util.RentazoHelp;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;

/**
 * Action that when performed will display the help on managing filters.
 */
public class FilterHelpAction extends ViewAction
{
   /**
    * Loaded once, when the class is initialised, and shared by every instance.
    */
   protected static ResourceHandler helpBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.HelpBundle",
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   /**
    * called when the action is performed 
    */
   public void actionPerformed( ActionEvent e )
   {
      // get the general filter help URL  
      String newHelpExtURL = helpBundle.getString("FilterF");
      // The key is looked up on every action, so the URL is not cached.
      RentazoHelp.launchURL( newHelpExtURL );
   }
}
