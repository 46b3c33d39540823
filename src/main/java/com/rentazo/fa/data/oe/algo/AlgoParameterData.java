/*
 * Declares how an algo strategy's parameter values move between settings data, order attributes,
 * order messages and other strategies, with methods to load, save, transfer, validate and list
 * them. Validation and printing report into an AlgoLog, whose entries are each typed error,
 * warning or info. Batch editing is a round trip of one type: getBatchEditableParameters yields
 * AlgoBatchEditParameter entries, each a display name paired with its parameter value object, and
 * applyBatchEditUpdates takes such a list back.
 */
package com.rentazo.fa.data.oe.algo;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;

import java.util.List;
import java.util.Map;

/**
 * The parameter values of an algo strategy, and how they are read from and written to settings,
 * order attributes and order messages.
 */
public interface AlgoParameterData {
    void dispose();

    void clearParameterValues();

    boolean loadFrom(SettingsData settingsData);

    void loadFrom(OrderAttributes attributes);

    void loadFrom(OrderMessage message, boolean isChangeOrder);

    void loadFrom(AlgoStrategy strategy);

    boolean resetDateTimeValuesIfNeeded(SymbolData sd, boolean isChangeOrder);

    void printParameterValues(AlgoLog log);

    void saveTo(SettingsData settingsData);

    void saveTo(OrderAttributes attributes, SymbolData symbolData);

    void saveTo(OEMessage message, SymbolData symbolData, boolean isChangeTicket, boolean adjustDatesToNextDayIfAfterMarket);

    void transfer(OrderAttributes fromAttributes, OEMessage toMessage, SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket);

    void prepareValuesForOrder(SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket);

    /**
     * Any findings can only be added to the given AlgoLog as error, warning or info entries, the
     * three kinds it keeps.
     */
    boolean validate(AlgoLog log, boolean isTemplate, TicketBridge ticketBridge);

    List<Integer> getAllParameterFieldIDs();

    Map<String, String> getDisplayNameValueMap(boolean adjustForSendIfNeeded, boolean includeEmptyAndNull, boolean markRequiredNamesWithAsterisk);

    boolean hasAlgoParameters();

    List<AlgoBatchEditParameter> getBatchEditableParameters(boolean isChangeTicket, boolean markRequiredNamesWithAsterisk);

    void applyBatchEditUpdates(List<AlgoBatchEditParameter> batchEditedParameters);

    boolean setSDKParameterValue(String parmName, Object value);

    boolean loadFromPipedImport(String algoValues);

    boolean loadFromPipedImport(String algoValues, boolean dateTimeValuesUseLocalTimeZone);

    String getExamplePipedImportString();
}
