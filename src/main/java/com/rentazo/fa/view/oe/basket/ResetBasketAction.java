package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.TabbedViewContainer;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * Action used to copy the selected basket into a new basket.
 */
public class ResetBasketAction extends ViewAction
{
   /**
    * String bundle used to get the localized strings.
    */
   protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                         IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

   /**
    * These markers both build and recognise copy names: "Copy of X" for the first copy, "Copy (n)
    * of X" for n of 2 or more.
    */
   private static final String COPY_OF = "Copy of ";

   private static final String COPY_PAREN = "Copy (";

   private static final String PAREN_OF = ") of ";

   protected BasketFrame parentFrame;

   public void setParentFrame( BasketFrame parentFrame )
   {
      this.parentFrame = parentFrame;
   }

   protected BasketFrame findParentFrame( ActionEvent e )
   {
      BasketFrame foundParentFrame = null;

      ILFrame container = getRootILFrame();

      if ( container instanceof BasketFrame )
      {
         foundParentFrame = (BasketFrame)container;
      }

      if ( foundParentFrame == null )
      {
         Object source = e.getSource();

         if ( source instanceof JButton )
         {
            JButton button = (JButton)source;
            foundParentFrame = (BasketFrame)View.getParentILFrame( button );
         }
         else if ( source instanceof JMenuItem )
         {
            JMenuItem jmItem = (JMenuItem)source;
            foundParentFrame = (BasketFrame)View.getParentILFrame( jmItem );
         }
      }

      return foundParentFrame;
   }

   /**
    * Create a basket name that will be a copy of the passed in basketName.
    * 
    * @param basketName -
    *           the name of the basket to be copied.
    * @param viewNameList -
    *           a list of the names of the current views
    * @param copyNumber -
    *           the numerical count of the number of copies of this basket being
    *           created
    * @return the generated name for the basket to be copied.
    */
   protected String createCopyName( String basketName, List viewNameList, int copyNumber )
   {
      boolean found = false;
      // Only a marker at index 0 counts as a copy prefix; a marker later in the name is ignored.
      int copyOfIndex = basketName.indexOf( COPY_OF );
      int copyParenIndex = basketName.indexOf( COPY_PAREN );
      int parenOfIndex = basketName.indexOf( PAREN_OF );

      // Example: copying "Copy of Report" strips to "Report". The candidate "Copy of Report" is
      // already taken, so the result is "Copy (2) of Report".
      if ( ( copyOfIndex == 0 ) || ( copyParenIndex == 0 ) )
      {
         if ( copyOfIndex == 0 )
         {
            // Strip the copy prefix so numbering starts again from the
            // original name
            basketName = basketName.substring( copyOfIndex + COPY_OF.length() );
         }
         else
            if ( copyParenIndex == 0 )
         {
            // Example: "Copy (3) of Report" has ") of " at 7, and 7 + 5 = 12, so the result is
            // substring(12), "Report".
            basketName = basketName.substring( parenOfIndex + PAREN_OF.length() );
         }
      }

      String newBasketName;
      if ( copyNumber == 1 )
      {
         newBasketName = COPY_OF + basketName;
      }
      else
      {
         newBasketName = "Copy (" + copyNumber + ") of " + basketName;
      }

      // A view name clashes only if it is exactly the candidate: the right prefix at 0, the basket
      // name right after it, and nothing after the basket name.
      Iterator it = viewNameList.iterator();

      while ( it.hasNext() )
      {
         String name = it.next().toString();
         copyOfIndex = name.indexOf( COPY_OF );
         copyParenIndex = name.indexOf( COPY_PAREN );
         parenOfIndex = name.indexOf( PAREN_OF );
         // indexOf finds the first occurrence, so the position checks below decide whether the
         // match is really the suffix.
         int nameIndex = name.indexOf( basketName );
         boolean nameEndMatches = ( nameIndex + basketName.length() == name.length() );
         if ( ( copyOfIndex == 0 ) && ( nameIndex == ( COPY_OF.length() ) ) && ( nameEndMatches )
               && ( copyNumber == 1 ) )
         {
            found = true;
            break;
         }

         // A name starting with "Copy (" is only compared if it has an integer followed by
         // ") of "; other names are skipped.
         if ( ( copyParenIndex == 0 ) && ( parenOfIndex > 0 ) )
         {
            int numStart = copyParenIndex + COPY_PAREN.length();
            int numEnd = parenOfIndex;
            String numStr = name.substring( numStart, numEnd );
            int number;
            try
            {
               number = Integer.parseInt( numStr );
            }
            catch ( NumberFormatException nfe )
            {
               continue;
            }

            // The basket name must start right after the ") of " marker.
            if ( ( copyParenIndex == 0 )
                  && ( nameIndex == parenOfIndex + PAREN_OF.length() )
                  && ( nameEndMatches ) && ( copyNumber == number ) )
            {
               found = true;
               break;
            }
         }
      }

      // On a clash, retry with the next number until an unused name is found; the view list is
      // finite, so this ends.
      if ( found )
      {
         newBasketName = createCopyName( basketName, viewNameList, copyNumber + 1 );
      }

      return newBasketName;
   }

   protected void copySelectedBasket( BasketFrame parentFrame )
   {
      TabbedViewContainer tvc = parentFrame.getTabbedViewContainer();

      // Must be read before addNewBasket, which changes the selection.
      BasketView originalBasketView = (BasketView)tvc.getSelectedView();

      // The new basket is expected to become the selected view. The selected view read later is
      // treated as the copy, and the name list read next includes the new basket.
      parentFrame.addNewBasket();

      String basketName = originalBasketView.getCurrentBasketName();

      List viewNameList = tvc.getViewNameList();

      String newBasketName = createCopyName( basketName, viewNameList, 1 );

      BasketView newBasketView = (BasketView)tvc.getSelectedView();
      newBasketView.setCurrentBasketName( newBasketName );
      // Refreshes the tab title after the rename.
      tvc.updateCurrentViewName();

      // copy the list of basketEntries from the originalblotterTable to the new
      // blotterTable
      BasketTable originalBlotterTable =
            originalBasketView.getBasketExplorerView().getBasketCardTable().getBlotterTable();

      BasketEntryList clonedBasketEntryList =
            originalBlotterTable.generateClonedBasketEntryList();

      // Ensure that no child basketEntries from the original basket are
      // transferred
      Iterator it = clonedBasketEntryList.iterator();
      BasketEntry basketEntry;
      while ( it.hasNext() )
      {
         basketEntry = (BasketEntry)it.next();
         basketEntry.clearChildren();
      }

      BasketTable newBlotterTable =
            newBasketView.getBasketExplorerView().getBasketCardTable().getBlotterTable();
      // The new table gets the entries from the original table's generated clone list, without
      // children.
      newBlotterTable.setBasketEntryList( clonedBasketEntryList );
   }

   public void actionPerformed( ActionEvent e )
   {
      if ( parentFrame == null )
      {
         parentFrame = findParentFrame( e );
      }

      if ( parentFrame != null )
      {
         copySelectedBasket( parentFrame );
      }
   }

}
