/*
 * Turns a ServerMessageEvent into one table row of four fields: type, severity, time and message.
 * Numeric codes become localised text and background colours. The severity code picks a label and
 * colour, the service type code picks a service name, and the message modifier picks the message
 * colour. The raw severity and modifier codes go along as each field's second value. The
 * no-argument constructor leaves every field null for the setters to fill, and isDisplayable
 * filters rows by the severity field's sort value.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.SoundOptionsBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Color;

public class SystemStatusRow
{
    /**
     * One bundle handler, shared by every row, supplies all the service names resolved once when
     * the class loads.
     */
    private static final ResourceHandler theStringBundle =
        ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                           IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Used for service type 0 and for any code that has no case below, so unmapped services show
     * an empty type column.
     */
    private static final String NO_SERVICE_TYPE = "";
    private static final String AUTH_SERVICE_TYPE = theStringBundle.getString("SSR_AuthService");
    private static final String ROUTER_SERVICE_TYPE = theStringBundle.getString("SSR_RouterService");
    private static final String QUOTE_SERVICE_TYPE = theStringBundle.getString("SSR_QuoteService");
    private static final String NEWS_SERVICE_TYPE = theStringBundle.getString("SSR_NewsService");
    private static final String PRICE_SERVICE_TYPE = theStringBundle.getString("SSR_PriceService");
    private static final String HISTORY_SERVICE_TYPE = theStringBundle.getString("SSR_HistoryService");
    private static final String INTRADAY_SERVICE_TYPE = theStringBundle.getString("SSR_IntradayService");
    private static final String OE_SERVICE_TYPE = theStringBundle.getString("SSR_OEService");
    private static final String FIELD_SERVICE_TYPE = theStringBundle.getString("SSR_FieldService");
    private static final String FILTER_SERVICE_TYPE = theStringBundle.getString("SSR_FilterService");
    private static final String HISTFIELD_SERVICE_TYPE = theStringBundle.getString("SSR_HistFieldService");
    private static final String REMOTE_SERVICE_TYPE = theStringBundle.getString("SSR_RemoteService");
    private static final String MASTER_SERVICE_TYPE = theStringBundle.getString("SSR_MasterService");
    private static final String STATS_SERVICE_TYPE = theStringBundle.getString("SSR_StatsService");
    private static final String DBOOK_SERVICE_TYPE = theStringBundle.getString("SSR_DBookService");
    private static final String OPTCHAIN_SERVICE_TYPE = theStringBundle.getString("SSR_OptChainService");
    private static final String RFILTER_SERVICE_TYPE = theStringBundle.getString("SSR_RFilterService");
    private static final String HOTKEY_SERVICE_TYPE = theStringBundle.getString("SSR_HotKeyService");
    private static final String ANALYTICS_SERVICE_TYPE = theStringBundle.getString("SSR_AnalyticsService");
    private static final String TRANSLATION_SERVICE_TYPE = theStringBundle.getString("SSR_TranslationService");
    private static final String DOB_AT_BEST_SERVICE_TYPE = theStringBundle.getString("SSR_DBookAtBestService");
    private static final String BLOOMBERG_SERVICE_TYPE = theStringBundle.getString("SSR_BloombergService");
    private static final String FOREX_QUOTE_SERVICE_TYPE = theStringBundle.getString("SSR_ForexQuoteService");
    private static final String CUSTOMER_INTERFACE_HTML_TYPE = theStringBundle.getString("SSR_CustomerIntegrationHTML");
    private static final String CUSTOMER_FIELDS_HTML_TYPE = theStringBundle.getString("SSR_CustomerFieldsHTML");
    private static final String TPP_SERVICE_TYPE = theStringBundle.getString("SSR_TppService");

    /**
     * Background colours for the severity field; HIGH_COLOR is a dark red that sits between the
     * pink used for medium and the full red used for critical.
     */
    private static final Color LOW_COLOR = Color.WHITE;
    private static final Color MED_COLOR = Color.PINK;
    private static final Color HIGH_COLOR = new Color(125, 50, 50);
    private static final Color CRITICAL_COLOR = Color.RED;

    /**
     * Background colours for the message field, chosen by the message modifier codes 0 to 3.
     */
    private static final Color NO_MODIFIER_COLOR = Color.WHITE;
    private static final Color GOOD_MODIFIER_COLOR = Color.GREEN;
    private static final Color MARGINAL_MODIFIER_COLOR = Color.PINK;
    private static final Color UNACCEPTABLE_MODIFIER_COLOR = Color.RED;

    private SystemStatusField type;
    private SystemStatusField severity;
    private SystemStatusField time;
    private SystemStatusField message;

    /**
     * Leaves all four fields null; each setter creates its field on first use.
     */
    public SystemStatusRow()
    {
    }

    /**
     * The time text is stored exactly as given, and every other field is derived from the event's
     * severity, service type, message and modifier.
     */
    public SystemStatusRow(String time, ServerMessageEvent messageEvent)
    {
        // The row starts as unknown severity on white, so codes the switch does not list, such as
        // 50, keep these values.
        String severityLevel = SoundOptionsBundle.UNKNOWN_SEVERITY;
        Color severityColor = LOW_COLOR;

        int severity = messageEvent.getMessageSeverity();

        switch (severity)
        {
            case 10:
                severityLevel = SoundOptionsBundle.LOW_SEVERITY;
                severityColor = LOW_COLOR;
                break;
            case 20:
                severityLevel = SoundOptionsBundle.MED_SEVERITY;
                severityColor = MED_COLOR;
                break;
            // Codes 40 and 60 both map to critical with the same red. Code 30 gets the fixed label
            // "High" instead of a bundle value.
            case 40:
                severityLevel = SoundOptionsBundle.CRITICAL_SEVERITY;
                severityColor = CRITICAL_COLOR;
                break;
            case 30:
                severityLevel = "High";
                severityColor = HIGH_COLOR;
                break;
            case 60:
                severityLevel = SoundOptionsBundle.CRITICAL_SEVERITY;
                severityColor = CRITICAL_COLOR;
                break;
            default:
                // We're using defaults.
        }

        String serviceType = NO_SERVICE_TYPE;

        // The codes are not contiguous. 27 and 49 share the RFILTER name, and large codes such as
        // 1013 and 4310 to 4312 sit beside small ones. An unlisted code, for example 26, logs an
        // error line and keeps the empty type.
        switch (messageEvent.getServiceType())
        {

            case 0:
                serviceType = NO_SERVICE_TYPE;
                break;

            case 10:
                serviceType = AUTH_SERVICE_TYPE;
                break;

            case 11:
                serviceType = ROUTER_SERVICE_TYPE;
                break;

            case 12:
                serviceType = QUOTE_SERVICE_TYPE;
                break;

            case 13:
                serviceType = NEWS_SERVICE_TYPE;
                break;

            case 14:
                serviceType = PRICE_SERVICE_TYPE;
                break;

            case 15:
                serviceType = HISTORY_SERVICE_TYPE;
                break;

            case 16:
                serviceType = INTRADAY_SERVICE_TYPE;
                break;

            case 17:
                serviceType = OE_SERVICE_TYPE;
                break;

            case 18:
                serviceType = FIELD_SERVICE_TYPE;
                break;

            case 19:
                serviceType = FILTER_SERVICE_TYPE;
                break;

            case 20:
                serviceType = HISTFIELD_SERVICE_TYPE;
                break;

            case 21:
                serviceType = REMOTE_SERVICE_TYPE;
                break;

            case 22:
                serviceType = MASTER_SERVICE_TYPE;
                break;

            case 23:
                serviceType = STATS_SERVICE_TYPE;
                break;

            case 24:
                serviceType = DBOOK_SERVICE_TYPE;
                break;

            case 25:
                serviceType = OPTCHAIN_SERVICE_TYPE;
                break;

            case 27:
                serviceType = RFILTER_SERVICE_TYPE;
                break;

            case 49:
                serviceType = RFILTER_SERVICE_TYPE;
                break;

            case 28:
                serviceType = HOTKEY_SERVICE_TYPE;
                break;

            case 1013:
                serviceType = ANALYTICS_SERVICE_TYPE;
                break;

            case 37:
                serviceType = TRANSLATION_SERVICE_TYPE;
                break;

            case 106:
                serviceType = DOB_AT_BEST_SERVICE_TYPE;
                break;

            case 74:
                serviceType = BLOOMBERG_SERVICE_TYPE;
                break;

            case 70:
                serviceType = FOREX_QUOTE_SERVICE_TYPE;
                break;

            case 4310:
                serviceType = CUSTOMER_INTERFACE_HTML_TYPE;
                break;

            case 4311:
                serviceType = CUSTOMER_FIELDS_HTML_TYPE;
                break;

            case 4312:
                serviceType = TPP_SERVICE_TYPE;
                break;

            default:
                StringOut.println("Error: SystemStatusViewTableModel.addRow needs abbreviation for service type: " +
                                  messageEvent.getServiceType());
        }

        this.type = new SystemStatusField(serviceType);
        // The severity and message fields carry their raw codes as text as a second value. An
        // event with severity 30 thus gives a field showing "High" with "30" stored alongside it.
        this.severity = new SystemStatusField(severityLevel, Integer.toString(messageEvent.getMessageSeverity()));
        this.time = new SystemStatusField(time);
        this.message = new SystemStatusField(messageEvent.getMessage(), Integer.toString(messageEvent.getMessageModifier()));

        //set background severity color
        this.severity.setBgColor(severityColor);

        // Modifier 0, or any code outside 1 to 3, leaves the message background white.
        Color modifierColor = NO_MODIFIER_COLOR;
        switch (messageEvent.getMessageModifier())
        {
            case 0:
                modifierColor = NO_MODIFIER_COLOR;
                break;

            case 1:
                modifierColor = GOOD_MODIFIER_COLOR;
                break;

            case 2:
                modifierColor = MARGINAL_MODIFIER_COLOR;
                break;

            case 3:
                modifierColor = UNACCEPTABLE_MODIFIER_COLOR;
                break;

            default:
                // We're correctly set at the beginning of the structure. Nothing to do here.
        }

        //set background modifier color
        this.message.setBgColor(modifierColor);

        // Every row built from an event is written to the log output in the toString format.
        StringOut.println(toString());
    }

    public SystemStatusField getMessage()
    {
        return message;
    }

    public SystemStatusField getSeverity()
    {
        return severity;
    }

    public SystemStatusField getTime()
    {
        return time;
    }

    public SystemStatusField getType()
    {
        return type;
    }

    /**
     * When the field already exists only its value text is replaced, so the second value and
     * background colour set by the event constructor are kept. The other three setters follow the
     * same pattern.
     */
    public void setMessage(String message)
    {
        if (this.message == null)
        {
            this.message = new SystemStatusField(message);
            return;
        }
        this.message.value = message;
    }

    public void setSeverity(String severity)
    {
        if (this.severity == null)
        {
            this.severity = new SystemStatusField(severity);
            return;
        }
        this.severity.value = severity;
    }

    public void setTime(String time)
    {
        if (this.time == null)
        {
            this.time = new SystemStatusField(time);
            return;
        }
        this.time.value = time;
    }

    public void setType(String type)
    {
        if (this.type == null)
        {
            this.type = new SystemStatusField(type);
            return;
        }
        this.type.value = type;
    }

    /**
     * A row with no severity field counts as code 10 and is therefore not displayable.
     */
    public boolean isDisplayable()
    {
        SystemStatusField severity = getSeverity();

        int sortValue = severity == null ? 10 : severity.getSortValueInt();

        // Only sort values 30, 40 and 60 pass. With the raw code stored by the event constructor,
        // these are the High and both critical severities, so rows of severity 10 or 20 are
        // filtered out.
        return sortValue == 40
               || sortValue == 30
               || sortValue == 60;
    }

    @Override
    public String toString()
    {
        // Each field is rendered through SystemStatusField's own toString, and a field that was
        // never set prints as null.
        return "type=" + type + ", severity=" + severity + ", time=" + time + ", message=" + message;
    }
}
