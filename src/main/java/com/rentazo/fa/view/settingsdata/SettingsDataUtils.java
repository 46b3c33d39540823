/*
 * Builds the HTML messages for save-result dialogs and shows them with JOptionPane. The list
 * formatters put each entry on its own <br> line, stop after twenty entries and append a count of
 * the rest; error text also has each line stripped of the SQL exception prefix. The show methods
 * queue the dialog on the Swing event thread with invokeLater and first clear the status component
 * when one is given. getCopyType picks a copy mode from a destination container's server name and
 * table flag.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SettingsDataUtils
{
   private static final String COMMA_BR = "<br>";
   private static final String SQL_ERROR = "java.sql.SQLException: ";
   private static final int SQL_ERROR_LEN = SQL_ERROR.length();
   /**
    * Index of the last item listed, so a dialog shows at most twenty items.
    */
   private static final int MAX_DLG_DISPLAY = 19;

   /**
    * Throws so the utility class cannot be instantiated, not even by reflection.
    */
   private SettingsDataUtils() { throw new AssertionError(); }

   /**
    * Removes the first occurrence of the SQL_ERROR prefix when the text contains it. For example,
    * "java.sql.SQLException: bad key" becomes "bad key".
    */
   private static String trimErrorString(String errStr)
   {
      String retval = errStr;
      int idx = errStr.indexOf(SQL_ERROR);
      if(idx >= 0)
         retval = errStr.substring(0, idx) + errStr.substring(idx + SQL_ERROR_LEN);
      return retval;
   }

   /**
    * Counts the items left out after the first twenty: a size of 29 gives "...(9 more) ...".
    */
   private static String theresMore(int size) { return "...(" + (size-(MAX_DLG_DISPLAY+1)) + " more) ..."; }

   /**
    * Starts with a line break so the names begin below the caller's heading. For 25 containers,
    * the names at indices 0 to 19 are each followed by <br>, then "...(5 more) ..." ends the text;
    * exactly 20 names end with no such note.
    */
   public static String getStringFromList(List<SettingsDataContainer> list)
   {
      StringBuilder retval = new StringBuilder(COMMA_BR);
      int size = list.size();
      for(int ii = 0; ii < size; ii++)
      {
         retval.append(list.get(ii).getDisplayName());
         if(ii != size - 1)
            retval.append(COMMA_BR);
         if(ii == MAX_DLG_DISPLAY) //limited number of dialog lines
         {
            if(size != MAX_DLG_DISPLAY+1)
               retval.append(theresMore(size));
            break;
         }
      }
      return retval.toString();
   }

   /**
    * Same layout as getStringFromList, but each line is a SettingsData name with two leading dots.
    */
   public static String getStringFromList2(List<HasASettingsData> list)
   {
      StringBuilder retval = new StringBuilder(COMMA_BR);
      int size = list.size();
      for(int ii = 0; ii < size; ii++)
      {
         SettingsData origSD = list.get(ii).getSettingsData();
         retval.append( ".." + origSD.getName());
         if(ii != size - 1)
            retval.append(COMMA_BR);
         if(ii == MAX_DLG_DISPLAY) //limited number of dialog lines
         {
            if(size != MAX_DLG_DISPLAY+1)
               retval.append(theresMore(size));
            break;
         }
      }
      return retval.toString();
   }

   /**
    * Splits each item on newlines and puts every line on its own row after removing the SQL
    * exception prefix. The twenty-item cap counts items, not lines, and when items are cut off the
    * total follows listSizeMsg, for example "<br>Total errors=29".
    */
   private static String getStringFromStringList(List<String> list, String listSizeMsg)
   {
      StringBuilder retval = new StringBuilder(COMMA_BR);
      int size = list.size();
      for(int ii = 0; ii < size; ii++)
      {
         String item = list.get(ii);

         String[] errorA = item.split("\\n");
         int size2 = errorA.length;
         for(int jj = 0; jj < size2; jj++)
         {
            retval.append(trimErrorString(errorA[jj]));
            if(jj != size2 - 1)
               retval.append(COMMA_BR);
         }

         if(ii != size - 1)
            retval.append(COMMA_BR);
         if(ii == MAX_DLG_DISPLAY) //limited number of dialog lines
         {
            if(size != MAX_DLG_DISPLAY+1)
            {
               retval.append(theresMore(size));
               retval.append(listSizeMsg + list.size());
            }
            break;
         }
      }
      return retval.toString();
   }

   /**
    * Lists the updated users only when there are no errors and the user list is non-empty;
    * otherwise the message is the heading alone.
    */
   public static String getSaveResultsDialogMessage(List<SettingsDataContainer> destUserList, List<String> errorList)
   {
      String retval = "<html>Successful updates of user(s):"; //HTML is required for multi-line text
      if((errorList == null || errorList.isEmpty()) && destUserList != null && !destUserList.isEmpty())
         retval += getStringFromList(destUserList);
      retval += "</html>";
      return retval;
   }

   public static void showSaveResultsDialogLater(String dlgMsg, List<String> errorList, StatusComponent statusComp)
   {
      SwingUtilities.invokeLater(() -> showSaveResultsDialog(dlgMsg, errorList, statusComp));
   }

   /**
    * With errors, shows an error dialog joining dlgMsg and the error list, adding " - Except for"
    * when dlgMsg contains "Success"; without errors, logs dlgMsg and shows it as a plain message.
    */
   private static void showSaveResultsDialog(String dlgMsg, List<String> errorList, StatusComponent statusComp)
   {
      if(statusComp != null)
         statusComp.clearStatus();
      if(errorList != null && !errorList.isEmpty())
      {
         String message = "<html>Errors:"; //HTML is required for multi-line text
         message += getStringFromStringList(errorList, "<br>Total errors=");
         message += "</html>";
         if(dlgMsg.contains("Success"))
            dlgMsg += " - Except for \n";
         else
            dlgMsg += "\n";
         JOptionPane.showMessageDialog(null, dlgMsg + message, "Errors", JOptionPane.ERROR_MESSAGE);
      }
      else
      {
         LogFile2.println(dlgMsg);
         JOptionPane.showMessageDialog(null, dlgMsg);
      }
   }

   public static void showSaveResultsDialogLater(List<String> resultsList, StatusComponent statusComp)
   {
      SwingUtilities.invokeLater(() -> showSaveResultsDialog(resultsList, statusComp));
   }

   /**
    * An empty results list shows "No changes made." in place of the list.
    */
   private static void showSaveResultsDialog(List<String> resultsList, StatusComponent statusComp)
   {
      if(statusComp != null)
         statusComp.clearStatus();
      String message = "<html>Results: "; //HTML is required for multi-line text
      message += resultsList.isEmpty() ? "No changes made." : getStringFromStringList(resultsList, "<br>Total changes=");
      message += "</html>";
      JOptionPane.showMessageDialog(null, message);
   }

   /**
    * A null server name or the text "null" means no server is set, and the table flag then picks
    * COPY_2017 or COPY_AUTH; any other name gives COPY_SS.
    */
   public static SSUserInfoPanel.CopyType getCopyType(SettingsDataContainer destData)
   {
      String ssServerName = destData.getSSServerName();
      if(ssServerName == null || ssServerName.equals("null"))
      {
         return destData.getUses2017Tables() ? SSUserInfoPanel.CopyType.COPY_2017 : SSUserInfoPanel.CopyType.COPY_AUTH;
      }
      return SSUserInfoPanel.CopyType.COPY_SS;
   }

   /**
    * Builds 29 errors and 29 results and shows both dialogs, which exercises the twenty-item cap
    * and the remaining-count notes.
    */
   public static void main(String[] args)
   {
      StatusComponent statusComp = null;
      ArrayList<String> errorList = new ArrayList<>();
      for(int ii = 0; ii < MAX_DLG_DISPLAY + 10; ii++)
      {
         errorList.add("some error " + ii);
      }
      showSaveResultsDialogLater("some msg", errorList, statusComp);
      ArrayList<String> resultsList = new ArrayList<>();
      for(int ii = 0; ii < MAX_DLG_DISPLAY + 10; ii++)
      {
         resultsList.add("some result" + ii);
      }
      showSaveResultsDialogLater(resultsList, statusComp);
   }
}
