/*
 * Supplies the English text for the AlgoGenetics screens as a ListResourceBundle: a fixed table
 * pairs each String key with the text shown for it. The ResourceBundle machinery calls getContents
 * on first lookup and copies the pairs into its own key map, so later getString calls never touch
 * the array again. The class name has no locale suffix, so getBundle can fall back to it as the
 * base bundle for this name when no closer locale match exists. Keys are grouped by the screen
 * that uses them, and several related entries are fragments that callers join together.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resources specific to AlgoGenetics.
 */
public class AlgoGeneticsLangBundle extends ListResourceBundle {
    /**
     * ListResourceBundle calls this when a key is first looked up or the key set is first asked
     * for, and it builds its lookup map from the result. Every row must be a two-element pair with
     * a non-null String key and a non-null value, or that load throws. The same array instance is
     * returned each time, so any change a caller makes to it before that first load changes what
     * the bundle serves.
     */
    @Override
    public Object[][] getContents() {
        // The instance initializer fills the field before any caller can reach this method,
        // because ListResourceBundle's constructor does not call getContents.
        return contents;
    }

    /**
     * Each row is {key, text}, and a key's prefix marks the screen group written in the comment
     * above its block, for example AGDP_ for diagram rule messages and AGSOR_ for algorithm option
     * labels and help. Spaces at the start or end of a value are deliberate, because many values
     * are pieces that callers join. For example, AGIED_OverwritePrompt1 + name +
     * AGIED_OverwritePrompt2 gives one html string only when the two pieces are used together.
     * Values containing {0} or {1}, such as AGE_DeletePrompt, are positional patterns that must be
     * formatted with arguments before display. Keys must stay unchanged for lookups to find them.
     */
    private final Object[][] contents = {

            {"OK_Str", "OK"}
            , {"Cancel_Str", "Cancel"}
            , {"Wait_Str", "Wait"}
            , {"Proceed_Str", "Proceed"}
            , {"Yes_Str", "Yes"}
            , {"No_Str", "No"}

            /* AlgoGenetics.ConditionalLabel.java */
            , {"AG_CondLabel", "Cond"}
            , {"AG_Symbol1Label", "Symbol1"}
            , {"AG_Data1Label", "Field1"}
            , {"AG_Symbol2Label", "Symbol2"}
            , {"AG_Data2Label", "Field2"}
            , {"AG_Math1Label", "Math"}
            , {"AG_Math2Label", "And"}
            , {"AG_ValueLabel", "Value"}
            , {"AG_Value1Label", "Value1"}
            , {"AG_Value2Label", "Value2"}
            , {"AG_ThresholdPrefix", "Must be true"}
            , {"AG_ThresholdSuffix", " consecutive time(s)"}

            /* AlgoGenetics.data.strategyflex.* */
            , {"AGFlex_AlgoName", "Algo Name:"}
            , {"AGFlex_BaseAlgo", "Base Algorithm:"}
            , {"AGFlex_Save", "Save"}
            , {"AGFlex_Edit", "Edit Algorithm"}
            , {"AGFlex_AlgoParam", "Algo Param"}
            , {"AGFlex_BaseDefault", "Base Default"}
            , {"AGFlex_Default", "Default"}
            , {"AGFlex_Value", "Value"}
            , {"AGFlex_Display", "Display"}
            , {"AGFlex_NewDefault", "New Default"}
            , {"AGFlex_MissingNameTitle", "Algorithm Name Required"}
            , {"AGFlex_MissingNameMsg", "Please name this algorithm before saving."}

            /* AlgoGenetics.data.docs.PopupMenu */
            , {"AGM_AlgoGenetics", "AlgoGenetics"}
            , {"AGM_Flex", "ACME-BESPOKE"}
            , {"AGM_NewFlexAlgo", "New ACME-BESPOKE Algo..."}
            , {"AGM_UnnamedFlexAlgo", "{Unnamed ACME-BESPOKE Algo}"}
            , {"AGM_EnteringNode", "entering node"}
            , {"AGM_LeavingNode", "leaving node"}
            , {"AGM_ErrorPrefix", "an error occurred"}
            , {"AGM_SubmitToDest", "sent to destination"}
            , {"AGM_SequenceComplete", "sequence complete"}

            /* AlgoGenetics.data.docs.ActionDndConstructor.java */
            , {"AGDN_Field", "Field"}
            , {"AGDN_Constant", "Constant"}

            /* AlgoGenetics.data.docs.ErrorListDialog.java */
            , {"AGEL_DefaultMsg", "There were system errors handling the sequence graph data.\r\nCheck the log for details"}

            /* AlgoGenetics.data.docs.InputParameter.java */
            , {"AGIP_Text", "Text"}
            , {"AGIP_WholeNum", "Whole Number (ex: 1)"}
            , {"AGIP_Number", "Number (ex: 1.01)"}
            , {"AGIP_Time", "Time (hh:mm 24hr, ex: 15:30)"}
            , {"AGIP_TimeOffset", "Time Offset (hh:mm:ss)"}
            , {"AGIP_List", "List"}

            /* AlgoGenetics.data.docs.operand.DestNameDndConstructor.java */
            , {"DND_Unchanged", "Unchanged"}
            , {"DND_Fixed", "Fixed"}
            , {"DND_Market", "Market"}
            , {"DND_Order", "Order"}

            /* AlgoGenetics.data.docs.operand.LogicOpDndConstructor.java */
            , {"LOD_And", "AND"}
            , {"LOD_Or", "OR"}

            /* AlgoGenetics.data.docs.operand.MarketNameDndConstructor.java */
            , {"PND_LastPrice", "Last Price"}
            , {"PND_LastSize", "Last Size"}
            , {"PND_BidPrice", "Bid Price"}
            , {"PND_BidSize", "Bid Size"}
            , {"PND_AskPrice", "Ask Price"}
            , {"PND_AskSize", "Ask Size"}
            , {"PND_Open", "Open"}
            , {"PND_High", "High"}
            , {"PND_Low", "Low"}
            , {"PND_Volume", "Volume"}
            , {"PND_Net", "Net"}
            , {"PND_PClose", "PClose"}
            , {"PND_VWAP", "VWAP"}

            /* AlgoGenetics.data.docs.operand.SidedDndConstructor.java */
            , {"SIDED_AllSidesLabel", "ALL SIDES"}
            , {"SIDED_BuyCoverLabel", "BUY / COVER"}
            , {"SIDED_SellShortLabel", "SELL / SHORT"}
            , {"SIDED_BuySellShortLabel", "BUY / SELL / SHORT"}
            , {"SIDED_BuyLabel", "BUY"}
            , {"SIDED_CoverLabel", "COVER"}
            , {"SIDED_SellLabel", "SELL"}
            , {"SIDED_ShortLabel", "SHORT"}

            /* AlgoGenetics.data.docs.operand.TimeNameDndConstructor.java */
            , {"TND_Open", "Open"}
            , {"TND_Close", "Close"}
            , {"TND_TimeOfDay", "Time of Day"}
            , {"TND_Within", "Within"}
            , {"TND_Duration", "Duration"}
            , {"TND_Time", "Time"}
            , {"TND_MinutesBefore", "minutes before"}

            /* AlgoGenetics.AlgoGenEditor.java */
            , {"AGE_MissingNameTitle", "Sequence Name Required"}
            , {"AGE_MissingNameMsg", "Please name this sequence"}
            , {"AGE_NameTakenMsg", "Name already taken, try again"}
            , {"AGE_NameTooLongMsg", "Name exceeds 23 characters, try again"}
            , {"AGE_DeleteTitle", "Confirm Delete"}
            , {"AGE_NothingToDelete", "This sequence has not been saved.\r\nThere is nothing to delete."}
            , {"AGE_DeletePrompt", "Are you sure you want to delete sequence \"{0}\"?"}
            , {"AGE_CopyPrefix", "CopyOf"}
            , {"AGE_SaveTitle", "Confirm Changes"}
            , {"AGE_SaveMsg", " Sequence has changed. Do you want to save changes?"}
            , {"AGE_EmptyTitle", "Graph is Empty"}
            , {"AGE_EmptyMsg", "There is nothing to save"}
            , {"AGE_Rename", "Rename"}
            , {"AGE_RenameMsg", "Rename the current sequence?\n\n(Note: to save this as a new sequence, use the 'Save As' tool.)"}
            , {"AGE_Graph", "Graph"}
            , {"AGE_History", "History"}
            , {"AGE_AGTitle", "Prototype - AlgoGenetics Editor"}

            /* AlgoGenetics.AlgoGenFontPanel.java */
            , {"AGFP_GraphFontString", "Graph"}
            , {"AGFP_PropertiesFontString", "Properties"}

            /* AlgoGenetics.AlgoGenetics.java */
            , {"AGF_TitleString", "AlgoGenetics"}
            , {"AGF_Delete", "Delete"}
            , {"AGF_Create", "Create"}
            , {"AGF_Edit", "Edit"}

            /* AlgoGenetics.AlgoGraphGenPreferencesPanel.java */
            , {"AGGPP_LineColorsString", "Connector Colors"}
            , {"AGGPP_TrueColorString", "True"}
            , {"AGGPP_FalseColorString", "False"}
            , {"AGGPP_NeutralColorString", "Neutral"}
            , {"AGGPP_LineStyleString", "Connector Style"}
            , {"AGGPP_CurvedStyleString", "Curved"}
            , {"AGGPP_StraightStyleString", "Straight"}
            , {"AGGPP_TradingGroupString", "My Trading Group"}
            , {"AGGPP_TradingGroupMsg", "The users included below will be notified of sequence prompts if a prompt is not responded to within the specified delay time."}
            , {"AGGPP_DelayString", "Delay:"}
            , {"AGGPP_SecondsString", "sec."}
            , {"AGGPP_UserName", "User Name:"}
            , {"AGGPP_Add", "Add"}
            , {"AGGPP_Remove", "Remove"}

            /* AlgoGenetics.AlgoGenIEDialog.java */
            , {"AGIED_Import", "Import"}
            , {"AGIED_Export", "Export"}
            , {"AGIED_XmlDesc", "Extensible Markup Language (XML)"}
            , {"AGIED_OverwritePromptTitle", "Duplicate Sequence Name"}
            , {"AGIED_OverwritePrompt1", "<html><body>A sequence named \""}
            , {"AGIED_OverwritePrompt2", "\" already exists.<p>To overwrite the existing sequence, click \"Overwrite\"<br/>To import with a new name, enter the name below and click \"Rename\"</body></html>"}
            , {"AGIED_RenamePrompt", "New name: "}
            , {"AGIED_RenameError", "When choosing \"Rename,\" you must enter a new name for the sequence."}
            , {"AGIED_Overwrite", "Overwrite"}
            , {"AGIED_Rename", "Rename"}
            , {"AGIED_ImportError", "Unable to import sequence.\r\nThe file does not contain a valid sequence"}
            , {"AGIED_FileNotFound", "Unexpected error. File not found."}
            , {"AGIED_Error", "Error"}
            , {"AGIED_ExportIOError", "Cannot access file. Is another program using it?"}
            , {"AGIED_NoFileName", "Please enter a valid file name."}
            , {"AGIED_StrategyNameError", "Please enter a valid sequence name."}
            , {"AGIED_OverwriteExportTitle", "File Exists"}
            , {"AGIED_OverwriteExport1", "File \""}
            , {"AGIED_OverwriteExport2", "\" already exists. Overwrite?"}
            , {"AGIED_Open", "Open"}
            , {"AGIED_Update", "Update"}
            , {"AGIED_Convert", "Convert"}
            , {"AGIED_TimeZoneTitle", "Time Zone Discrepancies"}
            , {"AGIED_TimeZoneMsg1", "\r\nThis sequence contains time conditions defined for: "}
            , {"AGIED_TimeZoneMsg2", "\r\n\r\nPlease choose either:\r\n  - Update timezone only, leave time alone (ie, 2pm New York -> 2pm Los Angeles), or\r\n  - Convert to equivalent time (ie, 2pm New York -> 11am Los Angeles)"}
            , {"AGIED_ErrorConverting", "Error convereting time conditions. Invalid sequence"}

            /* AlgoGenetics.data.docs.AlgoGenLogTableConstructor.java */
            , {"AGLTP_Time", "Time"}
            , {"AGLTP_Node", "Node"}
            , {"AGLTP_Text", "Text"}
            , {"AGLTP_ErrorTitle", "System Error"}
            , {"AGLTP_BadXML", "An error occurred retrieving the order's sequence data.\r\nPlease contact your system administrator."}

            /* AlgoGenetics.gui.properties.panels.primitivecomponents.AGFieldButton.java */
            , {"AGFieldButton_OrderField", "Order Field"}
            , {"AGFieldButton_MarketData", "Market Data"}
            , {"AGFieldButton_Analytics", "Analytics"}
            , {"AGFieldButton_Constants", "Constant..."}
            , {"AGFieldButton_InputParam", "Input Parameter..."}
            , {"AGFieldButton_Variable", "Variable..."}
            , {"AGFieldButton_DefineNew", "Define New Parameter..."}
            , {"AGFieldButton_EditParam", "Edit Parameter..."}
            , {"AGFieldButton_forSymbol", "for Symbol..."}
            , {"AGFieldButton_forField", "for Field..."}
            , {"AGFieldButton_OptDialog1", "Please enter a constant value:\r\n(Indicate basis points for price values by adding 'bp')"}
            , {"AGFieldButton_OptDialog2", "Constant Input"}

            /* AlgoGenetics.data.docs.AlgoGenOrderSummaryPanel.java */
            , {"AGOSP_Title", "Order Summary"}
            , {"AGOSP_ParamTitle", "Input Parameter Values"}
            , {"AGOSP_OrderIdLabel", "Order ID: "}
            , {"AGOSP_StrategyNameLabel", "Sequence: "}
            , {"AGOSP_SymbolLabel", "Symbol: "}
            , {"AGOSP_TradeTypeLabel", "Trade Type: "}
            , {"AGOSP_OrderTypeLabel", "Order Type: "}
            , {"AGOSP_StatusLabel", "Status: "}
            , {"AGOSP_SharesLabel", "Quantity: "}
            , {"AGOSP_FilledLabel", "Quantity Filled: "}

            /* AlgoGenetics.gui.AGPAlgoPalette.java */
            , {"AGPaP_DestsName", "Algos/Dests"}
            , {"AGPaP_MyDna", "My DNA"}
            , {"AGPaP_CustomActions", "Custom Actions"}
            , {"AGPaP_ActionButtonsMsg", "Action buttons go here..."}
            , {"AGPaP_Conditionals", "Conditionals"}
            , {"AGPaP_Operators", "Operators"}
            , {"AGPaP_BadStrategyTitle", "Error"}
            , {"AGPaP_BadStrategyMsg1", "Unable to open saved sequence:"}
            , {"AGPaP_BadStrategyMsg2", "Do you want to delete it?"}

            /* AlgoGenetics.data.docs.AlgoGenPrefsDialog.java */
            , {"AGPD_GeneralTabString", "General"}
            , {"AGPD_FontTabString", "Font"}
            , {"AGPD_TitleString", "Preferences"}

            /* AlgoGenetics.gui.testpanel.AGTestPanel.java */
            , {"AGTP_Jpm", "JPM"}
            , {"AGTP_Buy", "BUY"}
            , {"AGTP_Sell", "SELL"}
            , {"AGTP_SShort", "SSHORT"}
            , {"AGTP_Refresh", "Refresh Model"}
            , {"AGTP_Evaluate", "Evaluate"}
            , {"AGTP_Side", "Side: "}
            , {"AGTP_TestData", "Test Data"}
            , {"AGTP_Strategy", "Strategy Data Model"}
            , {"AGTP_FieldSymbol", "Field/Symbol"}
            , {"AGTP_CurrentValue", "Current Value"}
            , {"AGTP_TestValue", "Test Value"}

            /* AlgoGenetics.gui.properties.panels.primitivecomponents.PauseHandlerPanel.java */
            , {"PH_Prompt", " Prompt"}
            , {"PH_NoSelectionTitle", "Error"}
            , {"PH_NoSelectionMsg", "Please select next branch of sequence from list"}
            , {"PH_SendLabel", "Send Choice"}
            , {"PH_ContinueLabel", " - Continue to "}
            , {"PH_StopLabel", " - Stop"}
            , {"PH_PleaseSelect", "Please select:"}
            , {"PH_Prompt1", "The "}
            , {"PH_Prompt2", " sequence:"}
            , {"PH_Prompt3", "is notifying you about an order for:"}
            , {"PH_Prompt4", "is prompting you about an order for:"}
            , {"PH_Prompt5", "on behalf of "}
            , {"PH_ErrorPrompt", "The sequence encountered an error.\r\nPlease select action to take:"}
            , {"PH_CloseTitle", "Confirm Close"}
            , {"PH_CloseText", "Closing this window can leave the sequence in\r\na paused state waiting for a reply.\r\nAre you sure you want to close?"}
            , {"PH_StalledCancelHeaderPrefix", "Please contact Examplesoft support.\r\n\r\nAlgoGenetics order ID {0} reports that it has attempted to cancel the following child order IDs, "
                    + "but cancellation has not been confirmed after {1} seconds so they appear to be stalled:"}
            , {"PH_StalledCancelHeaderSuffix", "The parent order will wait until all child order cancels are verified before canceling itself."}
            , {"USER_VERIFICATION_Prompt", "USER VERIFICATION PROMPT: "}
            , {"USER_VERIFICATION_Response", "USER VERIFICATION RESPONSE: "}

            /* AlgoGenetics.notification.AlgoGenetics.ProcessOrderErrorHandlerImpl */
            , {"AGPHL_Error1", "The sequence has encountered errors or rejections.\r\nThe error policy "}
            , {"AGPHL_Error2", " has been applied.\r\n"}
            , {"AGPHL_ErrorCancel", "Any order has been canceled and the sequence has been stopped."}
            , {"AGPHL_ErrorSubmit", "An order for remaining quantity has been sent to: "}
            , {"AGPHL_ErrorDoNothing", "No action has been taken, the sequence is suspended."}

            /* CO strings */
            ,{"AGPHL_CanceledDueToFailover", "canceled due to strategy server fail-over"  }

            /* States.AlgoGenetics.AlgoGenetics.java */
            , {"AGPA_AlgoGenetics", "AlgoGenetics"}
            , {"AGPA_StrategyString", "AlgoGenetics Sequence: "}

            /* AlgoGenetics.data.strategy.ConditionalPopup.java */
            , {"AGPP_ChangeToAND", "Change to AND"}
            , {"AGPP_ChangeToOR", "Change to OR"}
            , {"AGPP_AddAND", "Add AND..."}
            , {"AGPP_AddOR", "Add OR..."}
            , {"AGPP_Remove", "Remove"}
            , {"AGPP_GroupWithAbove", "Group with Above"}
            , {"AGPP_GroupWithBelow", "Group with Below"}
            , {"AGPP_Ungroup", "Ungroup"}
            , {"AGPP_MoveUp", "Move Up"}
            , {"AGPP_MoveDown", "Move Down"}

            /* AlgoGenetics.data.gui.panels.primitiveComponents.DestNode.java */
            , {"DN_LeaveUnchanged", "Leave Unchanged"}
            , {"DN_ChangeTo", "Change To: "}
            , {"DN_LimitPrice", "Limit Price"}
            , {"DN_Instruction", "Instruction"}
            , {"DN_TIF", "TIF"}
            , {"DN_DisplayQuantity", "Display Quantity"}
            , {"DN_OrderType", "Order Type"}
            , {"DN_DisplayPrice", "Display Price"}
            , {"DN_StopPrice", "Stop Price"}
            , {"DN_Unchanged", "Unchanged"}
            , {"DN_Edit", "Edit"}
            , {"DN_Field", "Field"}
            , {"DN_Setting", "Setting"}
            , {"DN_OrderFields", "Order Fields"}
            , {"DN_BrokerStrategyParameters", "Broker Strategy Parameters"}
            , {"DN_FieldSettings", "Field Settings"}

            /* AlgoGenetics.gui.properties.panels.primitivecomponents.DestinationNodePropertiesPanel.java */
            , {"DNPSP_BasedOnOrder", "Based On Order"}
            , {"DNPSP_BasedOnMarket", "Based On Market"}
            , {"DNPSP_FixedValue", "Fixed Value"}

            /* AlgoGenetics.gui.properties.panels.primitivecomponents.EditInputPanel.java */
            , {"EIPP_Name", "Name: "}
            , {"EIPP_DataType", "Data Type: "}
            , {"EIPP_DefaultValue", "Default Value: "}
            , {"EIPP_Choices", "Choices:"}
            , {"EIPP_ValidName", "Please enter a valid parameter name.\r\n"}
            , {"EIPP_DuplicateName", "Duplicate Parameter Name"}
            , {"EIPP_DupNameMsg1", "A parameter named \""}
            , {"EIPP_DupNameMsg2", "\" already exists.\r\nPlease choose a different name for this parameter."}
            , {"EIPP_Include", "Include?"}
            , {"EIPP_Option", "Option"}
            , {"EIPP_True", "True"}
            , {"EIPP_False", "False"}

            /* AlgoGenetics.gui.properties.panels.primitivecomponents.InputField.java */
            , {"IF_AssignParamToolTip", "Assign value to an input parameter"}
            /* AlgoGenetics.gui.properties.panels.primitivecomponents.InputFieldDialog.java */
            , {"IFD_CreateNewParam", "Create New Parameter: "}
            , {"IFD_UseExistingParam", "Use Existing Parameter: "}
            , {"IFD_Edit", "Edit..."}
            , {"IFD_DefineStrategyParam", "Define Sequence Parameter"}
            , {"IFD_ParamName", "Parameter Name: "}
            , {"IFD_EditPram", "Edit Parameter"}
            , {"IFD_TypeMismatch", "Parameter Data Type Mismatch"}
            , {"IFD_TypeMsg1", "'s data type of "}
            , {"IFD_TypeMsg2", " may\r\n"}
            , {"IFD_TypeMsg3", "not be compatible with this field.\r\n"}
            , {"IFD_TypeMsg4", "\r\nAre you sure you want to use "}
            , {"IFD_TypeMsg5", " in this context?"}

            /* AlgoGenetics.gui.properties.panels.primitivecomponents.PromptNodePropertiesPanel.java */
            , {"PN_PromptText", "Prompt Text: "}
            , {"PN_NotifyOnly", "Notify Only"}
            , {"PN_PromptForChoice", "Prompt For Choice"}
            , {"PN_Username", "Username"}
            , {"PN_Ticker", "Ticker"}
            , {"PN_OriginalQty", "Original Quantity"}
            , {"PN_LeavesQty", "Leaves Quantity"}
            , {"PN_AvgPrice", "Average Price"}
            , {"PN_OrderID", "Order ID"}
            , {"PN_Test", "Test"}

            /* AlgoGenetics.gui.properties.panels.primitivecomponents.ResubmitNodePropertiesPanel.java */
            , {"RN_Resubmit", "Resubmit"}

            /* AlgoGenetics.gui.properties.panels.primitivecomponents.StopNodePropertiesPanel.java */
            , {"SN_CancelOrder", "Cancel Order and Stop"}
            , {"SN_SubmitToDest", "Submit to Dest"}
            , {"SN_DoNothing", "Do Nothing"}
            , {"SN_PromptForChoice", "Prompt For Choice"}
            , {"SN_OnError", "On Error: "}
            , {"SN_ErrorDest", "Error Dest: "}

            /* AlgoGenetics.gui.properties.panels.SetVariablesPanel.java */
            , {"SN_ErrorHandling", "Error Handling"}
            , {"SN_InputParameters", "Input Parameters"}
            , {"SN_Exchanges", "Exchanges"}
            , {"SN_Edit", "Edit..."}
            , {"SN_Delete", "Delete"}
            , {"SN_EditParameter", "Edit Parameter"}
            , {"SN_DeleteParamMsg", "Are you sure you want to delete this parameter?"}
            , {"SN_DeleteParamTitle", "Confirm Parameter Deletion"}
            , {"SN_Name", "Name"}
            , {"SN_Type", "Type"}
            , {"SN_DefaultValue", "Default Value"}
            , {"SN_MoveUp", "Move Up"}
            , {"SN_MoveDown", "Move Down"}
            , {"SN_InvalidDest", "The following destinations used in this sequence may not be valid:"}

            /* AlgoGenetics.gui.properties.panels.primitivecomponents.TimeNodePropertiesPanel.java */
            , {"TN_pMinutes", "(minutes)"}
            , {"TN_Time", "Time: "}
            , {"TN_HHMM", "(hh:mm 24hr)"}
            , {"TN_HHMMSS", "(hh:mm:ss)"}

            /* AlgoGenetics.gui.editor.AlgoGenDiagramPopup.java
             * AlgoGenetics.gui.editor.AlgoGenDiagramPopup.java
             * AlgoGenetics.gui.editor.LinkPopup.java
             * AlgoGenetics.gui.editor.LinkPopupMulti.java
             * AlgoGenetics.gui.editor.LinksPopup.java
             * AlgoGenetics.gui.editor.NodesPopup.java
             */
            , {"AGDP_DestOnlyCondOrOp", "A destination may only have a conditional or an operator for a descendent"}
            , {"AGDP_DestDescMustBeNeutral", "A destination can only connect to a descendent with a neutral"}
            , {"AGDP_DestTooManyDesc", "A destination may have only one descendent"}
            , {"AGDP_PauseOnlyCondDesc", "A pause can only link to a conditional"}
            , {"AGDP_PauseMustHaveDesc", "A pause must have a descendent"}
            , {"AGDP_PromptCannotFollowPrompt", "A prompt may not have another prompt for a descendent"}
            , {"AGDP_PromptOnlyNeutralDesc", "A prompt can only connect to a descendent with a neutral"}
            , {"AGDP_PromptNotifyOnlyOneDesc", "A \"Notify Only\" prompt must have only one descendent"}
            , {"AGDP_PromptMustHaveDesc", "A prompt must have a descendent"}
            , {"AGDP_PauseUnknownError", "Unable to navigate diagram, problem with \"Pause Order\""}
            , {"AGDP_PauseMustFollowDest", "Cannot have a \"Pause Order\" that doesn't follow a destination"}
            , {"AGDP_PauseNoDestDesc", "A \"Pause Order\" may not have a destination as its descendent"}
            , {"AGDP_PauseNoTFDesc", "A \"Pause Order\" may not have any true or false links to descendents"}
            , {"AGDP_PauseTooManyDesc", "A \"Pause Order\" may not have more than one neutral link to descendents"}
            , {"AGDP_PauseMustBeNeutral", "A \"Pause Order\" must have a neutral link to a descendent"}
            , {"AGDP_StopCannotHaveDesc", "A \"Stop Node\" cannot have any descendents"}
            , {"AGDP_CondNoTF", "A conditional must have a true link, a false link, or both"}
            , {"AGDP_CondTwoTF", "A conditional's outward links cannot contain multiple trues or falses"}
            , {"AGDP_CondNoNeutrals", "A conditional's outward links cannot include neutrals"}
            , {"AGDP_StartOpOnlyPrompt", "Start cannot be connected directly to an operator except for prompt"}
            , {"AGDP_StartMustBeNeutral", "Start must be connected to its descendent by a neutral link"}
            , {"AGDP_StartTooManyDesc", "Start has too many descendents"}
            , {"AGDP_StartNoDesc", "Start doesn't have a descendent"}
            , {"AGDP_SetVariablesNoDesc", "Set Variables must have a neutral link to a descendent"}
            , {"AGDP_SetVariablesWrongDesc", "Set Variables may not have true or false outgoing links"}
            , {"AGDP_SetVariablesTooManyDesc", "Set Variables may not have more than one descendent"}
            , {"AGDP_MaxDests1", "More than "}
            , {"AGDP_MaxDests2", " Destinations in one logic path"}
            , {"AGDP_EmptyGraph", "Empty graph"}
            , {"AGDP_NoConnectingLines", "No connecting lines"}
            , {"AGDP_IsolatedNodeSet", "Isolated node set"}
            , {"AGDP_IsolatedNode", "Isolated node"}
            , {"AGDP_AutoDrawConnector", "Auto Draw Connector"}
            , {"AGDP_Start", "START"}
            , {"AGDP_End", "END"}
            , {"AGDP_Delete", "Delete"}
            , {"AGDP_ShowAsProperties", "Show as Properties"}
            , {"AGDP_ShowAsIcon", "Show as Icon"}
            , {"AGDP_SwitchToTrue", "Switch to True"}
            , {"AGDP_SwitchToNeutral", "Switch to Neutral"}
            , {"AGDP_SwitchToFalse", "Switch to False"}
            , {"AGDP_SwitchDirection", "Switch Direction"}
            , {"AGDP_New", "New..."}
            , {"AGDP_NewTrue", "New True..."}
            , {"AGDP_NewFalse", "New False..."}
            , {"AGDP_SwitchTo", "Switch To..."}
            , {"AGDP_Dest", "Dest"}
            , {"AGDP_ResubmitTo", "Resubmit to "}
            , {"AGDP_LotsSelected", "Lots of stuff selected"}
            , {"AGDP_EditLabel", "Enter text to display: "}
            , {"AGDP_EditAnswer", "Edit Display Text"}
            , {"AGDP_EditDisplay", "Edit Display Text..."}
            , {"AGDP_UseDefaultDisplay", "Use Default Display Text"}

            /* AlgoGenetics.gui.editor.AlgoGenEditToolbar.java */
            , {"AGPD_RestoreDefaults", "Restore Defaults"}
            , {"AGET_Undo", "Undo"}
            , {"AGET_Redo", "Redo"}
            , {"AGET_Connect", "Connect"}
            , {"AGET_Layout", "Layout"}
            , {"AGET_SnapToGrid", "Snap To Grid"}
            , {"AGET_Name", "Name: "}
            , {"AGET_Valid", "This sequence is valid"}
            , {"AGET_Invalid", "Invalid sequence.  Click for details"}
            , {"AGET_True", "True"}
            , {"AGET_False", "False"}
            , {"AGET_Neutral", "Neutral"}
            , {"AGET_ShowRules", "Show Rules"}

            /* AlgoGenetics.destinfoAlgoStratParams.StrategyOptionsPanel.User Interface Field Names */
            /** destinfo params */
            , {"AGSOR_MinRebalanceLabel", "Ignore Liquidity"}
            , {"AGSOR_MaxRebalanceLabel", "Chase Liquidity"}
            , {"AGSOR_UseRebalancing", "Use Rebalancing"}
            , {"AGSOR_UseRoundRobin", "Use Round Robin"}
            , {"AGSOR_HelpRoundRobin", "Controls whether or not to switch from the the rebalance algorithm to the<br />round-robin algorithm as the leaves quantity approaches the order-splitting<br />threshold. If checked then the RebalanceAgent will spawn a new RoundRobinAgent<br />when it determines that the leaves quantity is below the threshold, effectively<br />switching algorithms. Note that the RebalanceAgent does not check the leaves<br />quantity except when rebalancing its orders. Thus the switch will rarely take place<br />right at the threshold, but rather will occur when the leaves quantity is significantly<br />lower than the threshold."}
            , {"AGSOR_HelpRoundRobinThreshold", "The order size, in shares, at which target orders will switch from using the rebalance<br />algorithm to using the round-robin algorithm for filling child orders at the specified<br />destinations. Orders for quantities at or above this threshold use the rebalancing algorithm;<br />orders for quantities below this threshold use the round-robin algorithm."}
            , {"AGSOR_HelpRebalanceFlag", "Determines whether or not to rebalance child orders. If checked, a rebalance will be<br />performed at the specified interval. If un-checek, no rebalance will be performed."}
            , {"AGSOR_HelpRebalanceInterval", "Period, in seconds, between forced rebalance operations. In practice,<br />this is a minimum delay between rebalance operations as the RebalanceAgent<br />will not rebalance orders until at least one destination has completed its<br /> assigned portion of the order in any given rebalance interval. Thus, if no<br />destinations have completed their order after this period expires then the <br />RebalanceAgent will wait for the first destination to complete its order and<br /> rebalance immediately thereafter. If, however, one or more destinations have<br />completed their orders before this period expires then the RebalanceAgent<br />will wait until the period expires before rebalancing the order."}
            , {"AGSOR_HelpRebalanceFactor", "Factor that determines how aggressively the child order ratios will be adjusted when<br/>rebalancing occurs. A value of 0 (\"{0}\") prevents adjustments from<br/>occurring; i.e., when a rebalance occurs the remaining shares are split up among the<br/>destinations according to the originally specified ratios, ignoring perceived liquidity.<br/><br/>A value of 1 (\"{1}\") causes the originally specified ratios to be ignored<br/>and the remaining shares to be split up based solely on the percentage of shares filled<br/>by each destination in the last rebalance period. For example, if destination A provided<br/>2" + IdeaLinkBundle.PERCENT_CHAR + " of the shares filled in the last period, it would be assigned 2" + IdeaLinkBundle.PERCENT_CHAR + " of the remaining<br/>shares in the next period.<br/><br/>A value of 0.5 takes both perceived liquidity and assigned percentage into account<br/>in equal measure. Hence, this factor attenuates or amplifies the tendency to 'chase'<br/>perceived liquidity in the market during rebalancing \u2013 lower values tend to ignore<br/>perceived liquidity, while higher values tend to focus only on perceived liquidity."}
            , {"AGSOR_HelpResweepFlag", "Determines whether or not to re-sweep orders (limit the time for the highest liquidity destination to <br />fill the remaining shares). If un-checked then the order issued to the 'best performer' <br />destination will be allowed to stay in the market until the market closes. If checked then the 'best<br />performer' order will be allowed to fill only as long as specified by the Re-sweep Period."}
            , {"AGSOR_HelpResweepInterval", "Period, in seconds, which the RoundRobinAgent allows the 'best performer' destination to fill its<br />good-for-day order. If there are shares remaining to be filled at the end of this period then the<br />'best performer' order will be cancelled and the round-robin phase will be repeated."}
            , {"AGSOR_HelpIOCInterval","Used to simulate immediate-or-cancel (IOC) orders on destinations that do not support IOC orders. An<br />IOC order is simulated by sending a good-for-day order quickly followed by a cancellation. This parameter<br />specifies the delay between the new order and the cancellation. Care should be taken when choosing this<br />delay; if too short, then no destinations will be able to fill any shares and the entire order will be rejected."}


            , {"AGSOR_HelpParam", "Used to defer choice of algorithm until an order is sent using this sequence."}

            , {"AGSOR_RbRebalance", "        Rebalance: "}
            , {"AGSOR_Seconds", " seconds "}
            , {"AGSOR_RbFactor", "Factor: "}
            , {"AGSOR_RbInterval", "      Period: "}
            , {"AGSOR_Resweep", "Re-sweep: "}
            , {"AGSOR_ResweepInterval", "Re-sweep Period: "}
            , {"AGSOR_IOCInterval", "        IOC Simulation Delay: "}

            , {"AGSOR_HelpTitleRbInterval",  "Rebalance Period"}
            , {"AGSOR_HelpTitleFactor",      "Rebalancing Aggressiveness Factor"}
            , {"AGSOR_HelpTitleResweepFlag", "Re-sweep"}
            , {"AGSOR_HelpTitleResweepInterval", "Re-sweep Period"}
            , {"AGSOR_HelpTitleIOCInterval", "IOC Simulation Delay"}

            ,{"AGSOR_ParamChoice", "Parameterize Algo Choice"}
            , {"AGSOR_ParamName", "        Parameter Name: "}
            , {"AGSOR_ParamDefault", "Default: "}
            , {"AGSOR_RbAlgo", "Rebalance Algo"}
            , {"AGSOR_RrAlgo", "Round-robin Algo"}

            /** Prototype menu/button names */
            , {"AG_NewActionName", "New"}
            , {"AG_OpenActionName", "Open"}
            , {"AG_SaveActionName", "Save"}
            , {"AG_CopyActionName", "Copy"}
            , {"AG_DeleteActionName", "Delete"}
            , {"AG_PrintActionName", "Print"}
            , {"AG_ShareActionName", "Share"}
            , {"AG_PrefsActionName", "Preferences"}

    };
}
