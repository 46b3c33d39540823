package com.rentazo.fa.data.tm;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.util.StringOut;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

/** property object that holds TM view settings together with their default values
 */
public class TMProperties
{
   public static final String DISABLE_ROUNDING = "dash2.view.disable.rounding";

   public static final String QUANTITY_PERCENT1 = "dash2.view.quantity.percent1";// 100%
   public static final String QUANTITY_TRUEUP_PERCENT1 = "dash2.view.quantity.trueup.percent1";// 100%
   public static final String QUANTITY_PERCENT2 = "dash2.view.quantity.percent2";// 75%
   public static final String QUANTITY_TRUEUP_PERCENT2 = "dash2.view.quantity.trueup.percent2";// 75%
   public static final String QUANTITY_PERCENT3 = "dash2.view.quantity.percent3";// 50%
   public static final String QUANTITY_TRUEUP_PERCENT3 = "dash2.view.quantity.trueup.percent3";// 50%
   public static final String QUANTITY_PERCENT4 = "dash2.view.quantity.percent4";// 25%
   public static final String QUANTITY_TRUEUP_PERCENT4 = "dash2.view.quantity.trueup.percent4";// 25%
   public static final String QUANTITY_MIN_SHARES = "dash2.view.quantity.minimum.shares";// 100
   public static final String SHOW_LEFT_ACTION_PANEL = "dash2.view.action.show.left";
   public static final String SHOW_RIGHT_ACTION_PANEL = "dash2.view.action.show.right";
   public static final String SHOW_TOP_ACTION_PANEL = "dash2.view.action.show.top";
   public static final String SHOW_BOTTOM_ACTION_PANEL = "dash2.view.action.show.bottom";
   public static final String ACTION_PANEL_FONT = "dash2.view.action.font";
   public static final String ACTION_PANEL_FONT_SIZE = "dash2.view.action.font.size";
   public static final String ACTION_PANEL_FONT_STYLE = "dash2.view.action.font.style";
   public static final String ACTION_PANEL_FONT_LIST = "dash2.view.action.font.list";
   public static final String ACTION_PANEL_FONT_LIST_SIZE = "dash2.view.action.font.list.size";
   public static final String ACTION_PANEL_FONT_LIST_STYLE = "dash2.view.action.font.list.style";
   public static final String SINGLE_CLICK_CYCLING = "dash2.view.general.single.click.cycling";
   public static final String CYCLE_OPEN_POS_ORD_TICKET = "dash2.view.general.cycle.open.pos.to.ord.ticket";
   public static final String CYCLE_OPEN_POS_CONTRA_SIDE = "dash2.view.general.cycle.open.pos.contra.side";
   public static final String CYCLE_OPEN_POS_REFID = "dash2.view.general.cycle.open.pos.refid";
   public static final String CYCLE_OPEN_POS_ACCOUNT = "dash2.view.general.cycle.open.pos.account";
   public static final String TARGET_EXEC = "tm.general.target.exec";
   public static final String SHOW_HORZ_GRID = "dash2.view.show.horz.grid";
   public static final String SHOW_VERT_GRID = "dash2.view.show.vert.grid";

   /**
    * The field initializer runs before any constructor body, so defaults exist before first use.
    */
   private final Properties defaults = initDefaults(new Properties());

   private Properties initDefaults(final Properties defaults)
   {
      defaults.setProperty(QUANTITY_PERCENT1, "100"); // 100% +
      defaults.setProperty(QUANTITY_PERCENT2, "75"); // 75% +
      defaults.setProperty(QUANTITY_PERCENT3, "50"); // 50% +
      defaults.setProperty(QUANTITY_PERCENT4, "25"); // 25% +
      defaults.setProperty(QUANTITY_TRUEUP_PERCENT1, "100");// 100% +
      defaults.setProperty(QUANTITY_TRUEUP_PERCENT2, "75");// 75% +
      defaults.setProperty(QUANTITY_TRUEUP_PERCENT3, "50");// 50% +
      defaults.setProperty(QUANTITY_TRUEUP_PERCENT4, "25");// 25% +
      defaults.setProperty(QUANTITY_MIN_SHARES, "100");
      defaults.setProperty(TARGET_EXEC, Boolean.FALSE.toString());
      defaults.setProperty(DISABLE_ROUNDING, Boolean.FALSE.toString());
      return defaults;
   }

   public String getProperty(final String key, final String defaultValue)
   {
      // defaultValue applies only to keys never stored. Keys filled by initDefaults never reach
      // it.
      return defaults.getProperty(key, defaultValue);
   }

   public boolean getBooleanProperty(final String propertyKey, final boolean defaultValue)
   {
      boolean returnValue = defaultValue;
      final String propertyString = defaults.getProperty(propertyKey);

      // A missing or empty value yields defaultValue. Any other text except "true" (in any case)
      // yields false, not defaultValue.
      if ((null != propertyString) && (propertyString.length() > 0))
      {
         final Boolean b = Boolean.valueOf(propertyString);
         returnValue = b.booleanValue();
      }
      return returnValue;
   }

   public int getIntProperty(final String key, final int defaultValue)
   {
      int intValue = defaultValue;
      final String value = defaults.getProperty(key);
      // On NumberFormatException the error is logged and defaultValue is kept. Any other exception
      // also keeps defaultValue and prints the exception.
      try
      {
         intValue = USNumberFormatUtil.parseInt(value);
      }
      catch (final NumberFormatException ex)
      {
         StringOut.println("Error: Value '" + value + "' for " + key + " is not a integer, using " + defaultValue);
      }
      catch (final Exception e)
      {
         StringOut.printException(e);
      }
      return intValue;
   }

   public void setProperty(final String key, final String value)
   {
      defaults.setProperty(key, value);
   }

   /**
    * Gets the date that was specified by the oe.key.history.log.start.date property. Note that if the property is set to
    * today, then you will get back today
    * 
    * @return the configured start date; return '' if nothing was specified
    */
   public String getHistoricalDate()
   {
      // This key is not among the defaults, so the result is "" unless setProperty stored it.
      return getProperty("oe.key.history.log.start.date", "");
   }

   /**
    * Tells you if we are currently in historical mode (versus being in intra-day). Examines the current value of
    * 'oe.key.history.log.start.date'. We are in historical mode if the start date is anything other then empty String or
    * today's date
    * 
    * @return true if currently in the historical mode
    */
   public boolean isHistoricalDate()
   {
      boolean isHistorical = false;

      final String historicalDate = getHistoricalDate();

      if ((null != historicalDate) && (0 != historicalDate.length()))
      {
         // The default-style format of the JVM's default locale is used, so the accepted date text
         // depends on that locale.
         final DateFormat df = DateFormat.getDateInstance();

         try
         {
            final Date date = df.parse(historicalDate);

            final OEFieldDateTime viewDate = new OEFieldDateTime(date);

            // in historical mode if the date is NOT today and not in the future
            isHistorical = !viewDate.isToday() && (viewDate.getTime() <= System.currentTimeMillis());
         }
         catch (final ParseException pe)
         {
            isHistorical = false;// unparseable date, so not in historical mode
         }
      }

      return isHistorical;
   }


   /**
    * Tells you whether market data is disabled
    * @return  true if market data is disabled, otherwise false.
    */
   public static boolean isMarketDataDisabled()
   {
       // Without a master user, market data counts as enabled.
       DataSource masterUser = UserData.getMasterUser();
       if (masterUser != null)
       {
           return masterUser.isMarketDataDisabled();
       }
       return false;
   }




   public static boolean isFeatureEnabled( Integer featureID )
   {
       // Without a master user, every feature reports disabled.
       DataSource masterUser = UserData.getMasterUser();
       if (masterUser != null)
       {
           return masterUser.isFeatureEnabled(featureID);
       }
       return false;
   }

}
