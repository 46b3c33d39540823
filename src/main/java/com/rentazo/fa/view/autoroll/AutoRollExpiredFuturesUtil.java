/*
 * Detects futures that have expired in open windows, asks the user through an
 * AutoRollExpiredFuturesDialog which later contract to roll to, and applies the choice. The three
 * checkExpiredFutures overloads each handle one symbol entered through a different control: a
 * SymbolTextField, a LinkedPropertyButton, or a plain NTextField with a parent listener. The
 * layout path (checkLoadLayoutExpiredFutures, then doLoadLayoutExpiredFutures) works in batch. It
 * gathers every expired future across the frames that ExpiredFuturesManager tracks, shows a single
 * dialog, pushes the chosen contracts back into each frame by frame type, and then clears the
 * manager's layout state. Two pieces of shared state tie these paths together. The static
 * dialog-running flag blocks any new prompt while it is set, and the manager's layout-loading flag
 * stops the single-symbol checks so the batch prompt handles the layout instead.
 */
package com.rentazo.fa.view.autoroll;

import com.google.common.base.Strings;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.future.spreads.FutureSpreadsFrame;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.qw.QWTable;
import com.rentazo.fa.view.qw.QWView;
import com.rentazo.fa.view.qw.QuoteWatchParentFrame;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.DefaultSymbolViewPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class AutoRollExpiredFuturesUtil
{
    /**
     * Shared by every window: while true, each check in this class skips its prompt. Both
     * createAutoRollExpiredFuturesDialog overloads set it to true, and this class never sets it
     * back to false itself, so clearing it is left to callers of the setter.
     */
    public static boolean autoRollExpiredFuturesDialogRunning = false;

    /**
     * One listener instance is shared by every subscription that getSymbolDataFromString makes, so
     * the subscriptions do not create new listener objects.
     */
    private static final AutoRollSymbolChangedListener autoRollSymbolChangedListener = new AutoRollSymbolChangedListener();

    /**
     * Handles a symbol typed into a SymbolTextField, with the work deferred through InvokeLater.
     * The user is prompted only when all six conditions below hold. Accepting with one selection
     * moves the view to the rolled contract. Declining on a linked field cycles the original
     * symbol to the linked windows.
     */
    public static void checkExpiredFutures(View view, final SymbolData currentSymbolData, final SymbolTextField symbolTextField)
    {
        new InvokeLater()
        {
            @Override
            public void run()
            {
                // A null symbol does nothing at all, and in that case the allowCycleExpiredFutures
                // flag is not cleared either.
                if (currentSymbolData != null)
                {
                    // The gate requires all of these: the user setting is on, no dialog is already
                    // open, the symbol is a future and has expired, the field is not flagged to
                    // let expired futures through, and no layout load is in progress, because a
                    // layout load prompts for all frames at once.
                    if (UserData.isAutoRollExpiredFutures()
                       && !getAutoRollExpiredFuturesDialogRunning()
                       && currentSymbolData.isFuture()
                       && currentSymbolData.isExpired()
                       && !symbolTextField.allowCycleExpiredFutures()
                       && !ExpiredFuturesManager.getInstance().isLayoutLoading())
                    {
                        // The current expired symbol becomes the start side of a single roll
                        // entry, which the dialog fills in with a later contract.
                        AutoRollExpiredFuturesData autoRollExpiredFuturesData = new AutoRollExpiredFuturesData(currentSymbolData);

                        // Creating the dialog sets the shared running flag, so any other check
                        // that runs before the flag is cleared will not stack a second dialog.
                        AutoRollExpiredFuturesDialog autoRollExpiredFuturesDialog = createAutoRollExpiredFuturesDialog(view, autoRollExpiredFuturesData);
                        // The result is read straight after construction. The chosen contract is
                        // applied only when exactly one entry is selected. With zero or several
                        // selected, the dialog is simply hidden and disposed.
                        if (autoRollExpiredFuturesDialog.getUpdateSelectedButtonPressed())
                        {
                            autoRollExpiredFuturesDialog.setVisible(false);
                            List<AutoRollExpiredFuturesData> selectedAutoRollExpiredFuturesDataList = autoRollExpiredFuturesDialog.getSelectedAutoRollExpiredFuturesData();
                            if (selectedAutoRollExpiredFuturesDataList.size() == 1)
                            {
                                autoRollExpiredFuturesData = selectedAutoRollExpiredFuturesDataList.get(0);
                                // The subscribed form of the end symbol, not the display form, is
                                // what gets handed to the view.
                                String endSubscribedSymbolString = autoRollExpiredFuturesData.getEndSymbolData().getSubscribedSymbolString();

                                view.setNextSymbol(endSubscribedSymbolString);
                            }
                            autoRollExpiredFuturesDialog.dispose();
                        }
                            else if ((symbolTextField.getLinkedToolBar() != null && (symbolTextField.getLinkedToolBar().getLinked() != 0))
                            || (symbolTextField.getLinkButton() != null && (symbolTextField.getLinkButton().isLinked())))
                        {
                            CycleEventManager.cycle(symbolTextField, currentSymbolData.getSubscribedSymbolString(), true);
                        }
                    }
                    else
                    {
                        // The allow flag is cleared whenever the gate fails, including the case
                        // where the flag itself made it fail. So setting it suppresses exactly one
                        // prompt. Example: the flag is true, the gate fails on its fourth test,
                        // the flag is reset here, and the next expired entry will prompt.
                        if (symbolTextField != null && symbolTextField.allowCycleExpiredFutures())
                            symbolTextField.setCycleExpiredFutures(false);
                    }
                }
            }
        }.invoke();
    }

    /**
     * Property-button version. Instead of a text-field flag, it reads whether to let expired
     * futures through from the last cycle event stored in the button's model.
     */
    public static void checkExpiredFutures(View view, final SymbolData currentSymbolData, final LinkedPropertyButton linkedSymbolPropertyButton)
    {
        new InvokeLater()
        {
            @Override
            public void run()
            {
                if (currentSymbolData != null)
                {
                    // Defaults to false, so a model other than DefaultSymbolViewPropertyModel, or
                    // one that has no last cycle event, never suppresses the prompt. Unlike the
                    // text-field version, nothing is cleared afterwards.
                    boolean cycleExpiredFutures = false;

                    if (linkedSymbolPropertyButton.getModel() instanceof DefaultSymbolViewPropertyModel)
                    {
                        DefaultSymbolViewPropertyModel model = (DefaultSymbolViewPropertyModel) linkedSymbolPropertyButton.getModel();
                        if (model.getLastCycleEvent() != null)
                            cycleExpiredFutures = model.getLastCycleEvent().cycleExpiredFutures();
                    }

                    // Same gate as the text-field version, except that the suppress test comes
                    // from the model's last cycle event.
                    if (UserData.isAutoRollExpiredFutures()
                        && !getAutoRollExpiredFuturesDialogRunning()
                        && currentSymbolData.isFuture()
                        && currentSymbolData.isExpired()
                        && !cycleExpiredFutures
                        && !ExpiredFuturesManager.getInstance().isLayoutLoading())
                    {
                        AutoRollExpiredFuturesData autoRollExpiredFuturesData = new AutoRollExpiredFuturesData(currentSymbolData);

                        AutoRollExpiredFuturesDialog autoRollExpiredFuturesDialog = createAutoRollExpiredFuturesDialog(view, autoRollExpiredFuturesData);
                        if (autoRollExpiredFuturesDialog.getUpdateSelectedButtonPressed())
                        {
                            autoRollExpiredFuturesDialog.setVisible(false);

                            List<AutoRollExpiredFuturesData> selectedAutoRollExpiredFuturesDataList = autoRollExpiredFuturesDialog.getSelectedAutoRollExpiredFuturesData();
                            if (selectedAutoRollExpiredFuturesDataList.size() == 1)
                            {
                                autoRollExpiredFuturesData = selectedAutoRollExpiredFuturesDataList.get(0);

                                // An OCView takes the new symbol by having the button's text set
                                // and the edit committed. Every other view takes it through
                                // setNextSymbol.
                                if (view instanceof OCView)
                                {
                                    // An OCView is updated through the given property button
                                    linkedSymbolPropertyButton.setText(autoRollExpiredFuturesData.getEndSymbolData().getSubscribedSymbolString());
                                    linkedSymbolPropertyButton.getEditListener().doCommitEdit(true, true);
                                }
                                else
                                {
                                    String endSubscribedSymbolString = autoRollExpiredFuturesData.getEndSymbolData().getSubscribedSymbolString();
                                    view.setNextSymbol(endSubscribedSymbolString);
                                }
                            }

                            autoRollExpiredFuturesDialog.dispose();
                        }
                        else  if (linkedSymbolPropertyButton.isLinkedOn())
                        {
                            CycleEventManager.cycle(linkedSymbolPropertyButton.getToolBar(), currentSymbolData.getSubscribedSymbolString(), true);
                        }
                    }
                }
            }
        }.invoke();
    }

    /**
     * Variant for a bare NTextField whose owner receives the symbol through
     * SymbolExchangeReplyListener. It has no link or cycle handling, so declining leaves
     * everything as it was, and there is no allow-expired flag to consult or clear.
     */
    public static void checkExpiredFutures(Container parentContainer, final SymbolData currentSymbolData, final NTextField symbolTextField,
                                           final SymbolExchangeReplyListener parentSymbolField)
    {
        new InvokeLater()
        {
            @Override
            public void run()
            {
                // Every condition, including the null check, is folded into one test, so no else
                // branch is needed here.
                if (currentSymbolData != null
                    && UserData.isAutoRollExpiredFutures()
                    && !getAutoRollExpiredFuturesDialogRunning()
                    && currentSymbolData.isFuture()
                    && currentSymbolData.isExpired()
                    && !ExpiredFuturesManager.getInstance().isLayoutLoading())
                {
                    AutoRollExpiredFuturesData autoRollExpiredFuturesData = new AutoRollExpiredFuturesData(currentSymbolData);

                    AutoRollExpiredFuturesDialog autoRollExpiredFuturesDialog = createAutoRollExpiredFuturesDialog(parentContainer, autoRollExpiredFuturesData);
                    if (autoRollExpiredFuturesDialog.getUpdateSelectedButtonPressed())
                    {
                        autoRollExpiredFuturesDialog.setVisible(false);
                        List<AutoRollExpiredFuturesData> selectedAutoRollExpiredFuturesDataList = autoRollExpiredFuturesDialog.getSelectedAutoRollExpiredFuturesData();
                        if (selectedAutoRollExpiredFuturesDataList.size() == 1)
                        {
                            autoRollExpiredFuturesData = selectedAutoRollExpiredFuturesDataList.get(0);
                            String endSubscribedSymbolString = autoRollExpiredFuturesData.getEndSymbolData().getSubscribedSymbolString();
                            String displaySymbolString = autoRollExpiredFuturesData.getEndSymbolData().getDisplaySymbolString();
                            // The field shows the display form, while the parent listener receives
                            // the subscribed form, with null passed as the second argument to
                            // updateItem.
                            symbolTextField.setText(displaySymbolString);
                            parentSymbolField.updateItem(endSubscribedSymbolString, null);
                        }
                        autoRollExpiredFuturesDialog.dispose();
                    }
                }
            }
        }.invoke();
    }

    /**
     * Only builds an ExpiredFuturesScheduler for the view and starts it. The batch prompt itself
     * happens in doLoadLayoutExpiredFutures.
     */
    public static void checkLoadLayoutExpiredFutures(View view)
    {
        ExpiredFuturesScheduler expiredFuturesScheduler = new ExpiredFuturesScheduler(view);
        expiredFuturesScheduler.scheduler();
    }

    /**
     * Batch path run after a layout load. It collects expired futures from every tracked frame,
     * prompts once, and applies the selected rolls frame by frame. The layout-loading flag and the
     * frame list are reset at the end whether or not anything was shown.
     */
    public static void doLoadLayoutExpiredFutures(View view)
    {
        if (UserData.isAutoRollExpiredFutures()
        && !getAutoRollExpiredFuturesDialogRunning())
        {
            // Besides returning the unique entries, this call also records each expired symbol on
            // its frame's FrameInfo.
            ArrayList<AutoRollExpiredFuturesData> autoRollExpiredFuturesDataList = getMasterListofExpiredFutures();
            // An empty list skips the dialog and goes straight to the reset at the bottom.
            if (autoRollExpiredFuturesDataList.size() > 0)
            {
                AutoRollExpiredFuturesDialog autoRollExpiredFuturesDialog = createAutoRollExpiredFuturesDialog(view, autoRollExpiredFuturesDataList);
                if (autoRollExpiredFuturesDialog.getUpdateSelectedButtonPressed())
                {
                    ExpiredFuturesManager expiredFuturesManager = ExpiredFuturesManager.getInstance();

                    // Index the selected entries by their start display symbol for the lookups below
                    Hashtable<String, AutoRollExpiredFuturesData> autoRollExpiredFuturesDataHashtable = new Hashtable<String, AutoRollExpiredFuturesData>();
                    List<AutoRollExpiredFuturesData> selectedAutoRollExpiredFuturesDataList = autoRollExpiredFuturesDialog.getSelectedAutoRollExpiredFuturesData();
                    // Selected entries are looked up by the display string of their start symbol.
                    // That string is the same key the frames are matched on below.
                    for (AutoRollExpiredFuturesData autoRollExpiredFuturesData : selectedAutoRollExpiredFuturesDataList)
                    {
                        autoRollExpiredFuturesDataHashtable.put(autoRollExpiredFuturesData.getStartSymbolData().getDisplaySymbolString(), autoRollExpiredFuturesData);
                    }

                    // A null or empty frame list skips the apply step, but the dialog is still
                    // disposed.
                    List<ExpiredFuturesManager.FrameInfo> frameInfoList = expiredFuturesManager.getFrameInfoList();
                    if (frameInfoList != null && frameInfoList.size() > 0)
                    {
                        for (ExpiredFuturesManager.FrameInfo frameInfo : frameInfoList)
                        {
                            MainFrame frame = frameInfo.getFrame();
                            // Frames that load an initial symbol are updated in one of two ways:
                            // per property button when the toolbar uses property buttons,
                            // otherwise through the single active symbol. A null toolbar also
                            // takes the active-symbol path.
                            if (frame instanceof InitialSymbolLoaded)
                            {
                                ToolBar toolBar = ((InitialSymbolLoaded) frame).getToolBar();
                                if (toolBar != null && toolBar.isSetupToUsePropertyButtons())
                                {
                                    LinkedSymbolPropertyButton selectedPropertyButton = null;
                                    int buttonCount = toolBar.getPropertyButtonCount();
                                    // Each button whose "DisplayAsSymbolValue" matches a selected
                                    // start symbol gets the end symbol data. Only buttons of type
                                    // LinkedSymbolPropertyButton are changed, and any other
                                    // matching button is left as it is.
                                    for (int count = 0; count < buttonCount; count++)
                                    {
                                        AbstractPropertyButton propertyButton = toolBar.getPropertyButton(count);
                                        if (propertyButton != null)
                                        {
                                            Object value = propertyButton.getValue("DisplayAsSymbolValue");
                                            if (value != null)
                                            {
                                                String symbol = value.toString();
                                                if (!Strings.isNullOrEmpty(symbol) && autoRollExpiredFuturesDataHashtable.containsKey(symbol))
                                                {
                                                    if (propertyButton instanceof LinkedSymbolPropertyButton)
                                                    {
                                                        AutoRollExpiredFuturesData autoRollExpiredFuturesData = autoRollExpiredFuturesDataHashtable.get(symbol);
                                                        if (autoRollExpiredFuturesData != null)
                                                        {
                                                            LinkedSymbolPropertyButton linkedSymbolPropertyButton = (LinkedSymbolPropertyButton) propertyButton;
                                                            // The matching button that was selected is
                                                            // remembered, and setButtonSelected(true) is called
                                                            // on it once every button has been updated. Example:
                                                            // buttons 0 and 2 match and button 2 is selected, so
                                                            // both receive the new contract and then button 2 is
                                                            // selected again.
                                                            if (linkedSymbolPropertyButton.isSelected())
                                                            {
                                                                selectedPropertyButton = linkedSymbolPropertyButton;
                                                            }
                                                            linkedSymbolPropertyButton.setSymbolData(autoRollExpiredFuturesData.getEndSymbolData());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (selectedPropertyButton != null)
                                    {
                                        selectedPropertyButton.setButtonSelected(true);
                                    }
                                }
                                else
                                {
                                    // Without property buttons, the frame is matched on the first
                                    // symbol stored in its FrameInfo. The frame is cast to
                                    // HasActiveSymbol, so any frame reaching this branch must
                                    // implement that interface.
                                    String symbol = frameInfo.getSymbol(0);
                                    if (symbol != null && autoRollExpiredFuturesDataHashtable.containsKey(symbol))
                                    {
                                        AutoRollExpiredFuturesData autoRollExpiredFuturesData = autoRollExpiredFuturesDataHashtable.get(symbol);
                                        if (autoRollExpiredFuturesData != null)
                                        {
                                            ((HasActiveSymbol) frame).setActiveSymbol(autoRollExpiredFuturesData.getEndSymbolData().getSubscribedSymbolString());
                                        }
                                    }
                                }
                            }
                            else
                            if (frame instanceof FutureSpreadsFrame)
                            {
                                FutureSpreadsFrame futureSpreadsFrame = (FutureSpreadsFrame) frame;
                                // A spreads frame receives the whole table of selections and
                                // applies the matching rolls itself.
                                futureSpreadsFrame.autoRollExpiredFutures(autoRollExpiredFuturesDataHashtable);
                            }
                            else
                            if (frame instanceof  QuoteWatchParentFrame)
                            {
                                QuoteWatchParentFrame quoteWatchParentFrame = (QuoteWatchParentFrame) frame;
                                QWView qwView = quoteWatchParentFrame.getQWView();
                                // For a quote-watch frame, each expired entry the view reports is
                                // matched on the display string of its end symbol. A match copies
                                // the selected contract index and end symbol into the entry and
                                // has the table with that entry's table number roll it. If no
                                // table has that number, the entry is skipped.
                                List<AutoRollExpiredFuturesData> qwAutoRollExpiredFuturesDataList = qwView.getAllExpiredFuturesData();
                                for (AutoRollExpiredFuturesData qwAutoRollExpiredFuturesData : qwAutoRollExpiredFuturesDataList)
                                {
                                    SymbolData symbolData = qwAutoRollExpiredFuturesData.getEndSymbolData();
                                    if (autoRollExpiredFuturesDataHashtable.containsKey(symbolData.getDisplaySymbolString()))
                                    {
                                        AutoRollExpiredFuturesData autoRollExpiredFuturesData = autoRollExpiredFuturesDataHashtable.get(symbolData.getDisplaySymbolString());
                                        qwAutoRollExpiredFuturesData.setContractIndex(autoRollExpiredFuturesData.getContractIndex());
                                        qwAutoRollExpiredFuturesData.setEndSymbolData(autoRollExpiredFuturesData.getEndSymbolData());
                                        QWTable tempTable = qwView.getQWTable(qwAutoRollExpiredFuturesData.getTableNum());
                                        if (tempTable != null)
                                        {
                                            tempTable.autoRollToNextContract_actionPerformed(qwAutoRollExpiredFuturesData);
                                        }
                                    }
                                }
                            }
                            else
                            if (frame instanceof OCFrame)
                            {
                                OCFrame ocFrame = (OCFrame) frame;

                                // Only the currently selected symbol button of an option-chain
                                // frame is considered. Its "SymbolData" value must be a SymbolData
                                // whose display string was selected, and the button must be a
                                // LinkedSymbolPropertyButton.
                                AbstractPropertyButton symbolButton = ocFrame.getOCView().getToolBar().getSelectedPropertyButton();
                                Object objectData = symbolButton.getValue("SymbolData");
                                if (objectData instanceof SymbolData)
                                {
                                    SymbolData symbolData = (SymbolData)objectData;

                                    String symbol = symbolData.getDisplaySymbolString();
                                    if (!Strings.isNullOrEmpty(symbol) && autoRollExpiredFuturesDataHashtable.containsKey(symbol))
                                    {
                                        if (symbolButton instanceof LinkedSymbolPropertyButton)
                                        {
                                            AutoRollExpiredFuturesData autoRollExpiredFuturesData = autoRollExpiredFuturesDataHashtable.get(symbol);
                                            if (autoRollExpiredFuturesData != null)
                                            {
                                                LinkedSymbolPropertyButton linkedSymbolPropertyButton = (LinkedSymbolPropertyButton) symbolButton;
                                                // As in the OCView branch of the button check, the
                                                // subscribed end symbol is written as button text
                                                // and then committed.
                                                linkedSymbolPropertyButton.setText(autoRollExpiredFuturesData.getEndSymbolData().getSubscribedSymbolString());
                                                linkedSymbolPropertyButton.getEditListener().doCommitEdit(true, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    autoRollExpiredFuturesDialog.dispose();
                }
            }
        }

        // Make sure we reset the loadingLayout flag before we exit
        ExpiredFuturesManager expiredFuturesManager = ExpiredFuturesManager.getInstance();
        // This runs on every path, whether the setting is off, a dialog is open, nothing has
        // expired, or the user accepts or declines. It lets the single-symbol checks, which test
        // isLayoutLoading, prompt again, and keeps this load's frame info from carrying into the
        // next one.
        expiredFuturesManager.setLayoutLoading(false);
        expiredFuturesManager.clearFrameInfoList();
    }

    /**
     * Walks the tracked frames, records each expired future on its FrameInfo, and returns one
     * entry per display symbol, with the first occurrence kept. Example: two frames both showing
     * the same expired contract each get it added to their FrameInfo, but the returned list holds
     * one entry for it.
     */
    private static ArrayList<AutoRollExpiredFuturesData> getMasterListofExpiredFutures()
    {
        ArrayList<AutoRollExpiredFuturesData> autoRollExpiredFuturesDataList = new ArrayList<AutoRollExpiredFuturesData>();
        Hashtable<String, AutoRollExpiredFuturesData> autoRollExpiredFuturesDataHashtable = new Hashtable<String, AutoRollExpiredFuturesData>();

        List<ExpiredFuturesManager.FrameInfo> frameInfoList = ExpiredFuturesManager.getInstance().getFrameInfoList();
        for (ExpiredFuturesManager.FrameInfo frameInfo : frameInfoList)
        {
            MainFrame frame = frameInfo.getFrame();

            if (frame instanceof InitialSymbolLoaded)
            {
                // The helper already filters down to expired futures, so each symbol here is added
                // without rechecking.
                List<SymbolData> symbolDataList  = getSymbolDataListFromFrame(frame);
                for (int index=0; index < symbolDataList.size(); index++)
                {
                    SymbolData symbolData = symbolDataList.get(index);
                    frameInfo.addSymbolData(symbolData);

                    String symbol = symbolData.getDisplaySymbolString();
                    if (!autoRollExpiredFuturesDataHashtable.containsKey(symbol))
                    {
                        autoRollExpiredFuturesDataHashtable.put(symbol, new AutoRollExpiredFuturesData(symbolData));
                    }
                }
            }
            else
            if (frame instanceof FutureSpreadsFrame)
            {
                FutureSpreadsFrame futureSpreadsFrame = (FutureSpreadsFrame) frame;
                ArrayList<SymbolData> symbolDataList = futureSpreadsFrame.getSymbolDataList();
                for (SymbolData symbolData : symbolDataList)
                {
                    // Null entries in the spreads list are skipped, and only expired futures are
                    // kept.
                    if (symbolData != null && symbolData.isFuture() && symbolData.isExpired())
                    {
                        frameInfo.addSymbolData(symbolData);

                        String symbol = symbolData.getDisplaySymbolString();
                        if (!autoRollExpiredFuturesDataHashtable.containsKey(symbol))
                        {
                            autoRollExpiredFuturesDataHashtable.put(symbol, new AutoRollExpiredFuturesData(symbolData));
                        }
                    }
                }
            }
            else
            if (frame instanceof  QuoteWatchParentFrame)
            {
                QuoteWatchParentFrame  quoteWatchParentFrame = (QuoteWatchParentFrame)  frame;
                List<AutoRollExpiredFuturesData> qwAutoRollExpiredFuturesDataList = quoteWatchParentFrame.getQWView().getAllExpiredFuturesData();
                for (AutoRollExpiredFuturesData autoRollExpiredFuturesData : qwAutoRollExpiredFuturesDataList)
                {
                    // Quote-watch entries come from the view already built. Their start symbol is
                    // recorded without the future or expired tests that the other branches apply
                    // here.
                    SymbolData symbolData = autoRollExpiredFuturesData.getStartSymbolData();
                    frameInfo.addSymbolData(symbolData);

                    String symbol = symbolData.getDisplaySymbolString();
                    if (!autoRollExpiredFuturesDataHashtable.containsKey(symbol))
                    {
                        autoRollExpiredFuturesDataHashtable.put(symbol, new AutoRollExpiredFuturesData(symbolData));
                    }
                }
            }
            else
            if (frame instanceof OCFrame)
            {
                OCFrame ocFrame = (OCFrame)  frame;
                OCView ocView = ocFrame.getOCView();

                // A frame without an OCView, or without a selected button symbol, contributes
                // nothing.
                SymbolData symbolData = (ocView == null) ? null : ocView.getSelectedButtonSymbolData();
                if (symbolData != null)
                {
                    // This can block the calling thread for up to 2000 ms for each option-chain
                    // frame. If the request is still incomplete afterwards, isFuture and isExpired
                    // are read from whatever data has arrived.
                    if (!symbolData.isRequestComplete())
                    {
                        int millisecondsToTimeout = 2000;
                        waitForSymbolToComplete(symbolData, millisecondsToTimeout);
                    }

                    if (symbolData.isFuture() && symbolData.isExpired())
                    {
                        frameInfo.addSymbolData(symbolData);

                        String symbol = symbolData.getDisplaySymbolString();
                        if (!autoRollExpiredFuturesDataHashtable.containsKey(symbol))
                        {
                            autoRollExpiredFuturesDataHashtable.put(symbol, new AutoRollExpiredFuturesData(symbolData));
                        }
                    }
                }
            }
        }

        // Hashtable.values has no defined order, so the returned list does not follow frame order.
        // An empty table gives an empty list either way.
        if (autoRollExpiredFuturesDataHashtable.size() > 0)
        {
            Collection<AutoRollExpiredFuturesData> autoRollExpiredFuturesCollection = autoRollExpiredFuturesDataHashtable.values();
            for (AutoRollExpiredFuturesData autoRollExpiredFuturesData : autoRollExpiredFuturesCollection)
            {
                autoRollExpiredFuturesDataList.add(autoRollExpiredFuturesData);
            }
        }

        return autoRollExpiredFuturesDataList;
    }

    /**
     * Returns the expired futures shown by one frame's toolbar. A frame that is not an
     * InitialSymbolLoaded, or whose toolbar is null, yields an empty list.
     */
    private static List<SymbolData> getSymbolDataListFromFrame(MainFrame frame)
    {
        List<SymbolData> symbolDataList = new ArrayList<SymbolData>();

        ToolBar toolBar = null;
        if (frame instanceof InitialSymbolLoaded)
        {
            toolBar = ((InitialSymbolLoaded) frame).getToolBar();
        }

        if (toolBar != null)
        {
            if (toolBar.isSetupToUsePropertyButtons())
            {
                int buttonCount = toolBar.getPropertyButtonCount();
                for (int count = 0; count < buttonCount; count++)
                {
                    SymbolData symbolData = null;
                    AbstractPropertyButton propertyButton = toolBar.getPropertyButton(count);
                    // Only a non-empty String stored under "SymbolText" is resolved. Any other
                    // value leaves that button out.
                    Object symbolString = propertyButton.getValue("SymbolText");
                    if (symbolString instanceof String && !((String) symbolString).isEmpty())
                    {
                        // Resolving the text also subscribes it through the portfolio with the
                        // shared listener, so this is not a pure lookup.
                        symbolData = getSymbolDataFromString((String) symbolString);
                        if (symbolData != null)
                        {
                            if (!symbolData.isRequestComplete())
                            {
                                int millisecondsToTimeout = 2000;
                                // Each pending button may wait up to 2000 ms, one after another.
                                // Example: three buttons whose requests never complete hold the
                                // caller for about 6 s.
                                waitForSymbolToComplete(symbolData, millisecondsToTimeout);
                            }

                            if (symbolData.isFuture() && symbolData.isExpired())
                            {
                                symbolDataList.add(symbolData);
                            }
                        }
                    }
                }
            }
            else
            {
                // A toolbar without property buttons takes the frame's current SymbolData as it
                // is, without waiting for its request to complete.
                SymbolData symbolData = frame.getSymbolData();
                if (symbolData != null && symbolData.isFuture() && symbolData.isExpired())
                {
                    symbolDataList.add(symbolData);
                }
            }
        }

        return symbolDataList;
    }

    /**
     * Polls every 50 ms until the request completes or the timeout has elapsed. Example: with a
     * timeout of 2000, the loop runs while now is less than start plus 2000, which is at most
     * about 40 sleeps. A timeout of 0 or less exits before the first sleep. A null symbol returns
     * at once. An interrupt is printed and polling goes on.
     */
    public static void waitForSymbolToComplete(SymbolData symbolData, int timeOut)
    {
        if (symbolData != null)
        {
            long startTime = System.currentTimeMillis();
            long nowTime = startTime;
            // Subtracting the timeout from now, rather than adding it to the start time, gives the
            // same test as now less than start plus timeout.
            while (!hasSymbolCompleted(symbolData) && nowTime - timeOut < startTime)
            {
                try
                {
                    Thread.sleep(50);
                    // The time is refreshed only after a sleep that was not interrupted, so an
                    // interrupted pass re-tests against the previous reading.
                    nowTime = System.currentTimeMillis();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean hasSymbolCompleted(SymbolData symbolData)
    {
        // A null symbol counts as not complete. The wait loop never receives one, because it
        // checks for null before polling.
        boolean completed = false;

        if (symbolData != null)
        {
            completed = symbolData.isRequestComplete();
        }
        return completed;
    }

    public static boolean getAutoRollExpiredFuturesDialogRunning()
    {
        return autoRollExpiredFuturesDialogRunning;
    }

    public static AutoRollExpiredFuturesDialog createAutoRollExpiredFuturesDialog(Container parent, AutoRollExpiredFuturesData autoRollExpiredFuturesData)
    {
        // The flag is raised before the dialog is constructed, so it is already set while the
        // dialog is being built.
        setAutoRollExpiredFuturesDialogRunning(true);

        return new AutoRollExpiredFuturesDialog(parent, autoRollExpiredFuturesData);
    }

    public static AutoRollExpiredFuturesDialog createAutoRollExpiredFuturesDialog(Container parent, List<AutoRollExpiredFuturesData> autoRollExpiredFuturesDataList)
    {
        // Same as the single-entry overload, but the dialog is seeded with a list. The layout path
        // uses this overload.
        setAutoRollExpiredFuturesDialogRunning(true);

        return new AutoRollExpiredFuturesDialog(parent, autoRollExpiredFuturesDataList);
    }

    public static void setAutoRollExpiredFuturesDialogRunning(boolean running)
    {
        autoRollExpiredFuturesDialogRunning = running;
    }

    /**
     * Normalizes the text through SymbologyInfo to its subscribed form, then registers the shared
     * listener with the master user's portfolio for that symbol and returns the SymbolData the
     * portfolio hands back. Null input returns null without subscribing.
     */
    public static SymbolData getSymbolDataFromString(String symbol)
    {
        SymbolData symbolData = null;
        if (symbol != null)
        {
            SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
            // The parameter is overwritten with the subscribed form, and a second SymbologyInfo is
            // built from that form for the subscription.
            symbol = symbologyInfo.getSubscribedString();
            symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), autoRollSymbolChangedListener);
        }
        return symbolData;
    }

    // Used only to subscribe symbols; change events are ignored
    static class AutoRollSymbolChangedListener implements NSymbolChangedListener
    {
        @Override
        public int getChangeTypeMask()
        {
            // A fixed mask value of 1 is reported for every subscription this listener backs.
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
        }
    }
}
