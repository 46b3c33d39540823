/*
 * Receives log-reading progress updates and the final completion count, which the actors forward
 * on the Swing side.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import com.rentazo.fa.data.tm.debug.log.LogEventReader;
import com.rentazo.fa.data.tm.debug.log.StringLogEvents;

public interface LogEventListener {
    void setProgress(LogEventReader.LogEventProgress logEventProgress);
    void setLogEventsComplete(StringLogEvents.LogEventsComplete logEventsComplete);
}
