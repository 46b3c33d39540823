package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioMessageReceivedEvent;

/**
 * Builds the event a message received from the OE server is posted as. The service the message
 * came from decides its class, and so the event key its listeners register under; messages of
 * the order entry service (17) and of the services read straight from "OEMessageReceivedEvent"
 * (reports, FX, alerts, algo child orders and the like) stay OEMessageReceivedEvents.
 */
public final class OEMessageEventFactory
{

    /** positions and risk (PositionDataCollection, RiskControlDataModel) */
    private static final int OMS_POSITION_SERVICE = 1003;
    /** targets (NTargetCollection) */
    private static final int TMS_SERVICE = 1008;
    /** indications of interest (IOICollection) */
    private static final int IOI_SERVICE = 1011;
    /** order analytics (Analytics) */
    private static final int ANALYTICS_SERVICE = 1013;
    /** position queries: buying power, roll ups, resent orders (BuyPower, ResendOrderIDAction) */
    private static final int POSITION_SERVICE = 1017;
    /** pending orders (PendingDataCollection, PendingService) */
    private static final int PENDING_SERVICE = 1021;
    /** portfolio of the trade manager, and the one of the target plugin (PortfolioService) */
    private static final int PORTFOLIO_SERVICE = 1022;
    private static final int PORTFOLIO_PLUGIN_SERVICE = 1030;

    private OEMessageEventFactory()
    {
    }

    /**
     * @param source    the event's source
     * @param message   the message received
     * @param key       the event name the caller posts the message under when it stays an
     *                  OEMessageReceivedEvent; the class is chosen by service alone
     * @param serviceID the service the message came from
     */
    public static OEMessageReceivedEvent createOEMessageEvent(Object source, OEMessage message, String key, int serviceID)
    {
        switch (serviceID)
        {
            case OMS_POSITION_SERVICE:
            case POSITION_SERVICE:
                return new OMSPositionMessageReceivedEvent(source, message);
            case TMS_SERVICE:
                return new TMSMessageReceivedEvent(source, message);
            case IOI_SERVICE:
                return new OEIOIMessageReceivedEvent(source, message);
            case ANALYTICS_SERVICE:
                return new AnalyticsMessageReceivedEvent(source, message);
            case PENDING_SERVICE:
                return new OEPendingServerMessageReceivedEvent(source, message);
            case PORTFOLIO_SERVICE:
            case PORTFOLIO_PLUGIN_SERVICE:
                return new PortfolioMessageReceivedEvent(source, message, serviceID);
            default:
                return new OEMessageReceivedEvent(source, message);
        }
    }
}
