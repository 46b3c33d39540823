package com.rentazo.fa.view.oe.algo.fixatdl;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoParameterSummary;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NPairsT;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompPairs;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXComponent;

import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * View:
 * <p><ul>
 * <li>Figure out what kind of view is appropriate based on the associated strategy</li>
 * <li>Create view panel of appropriate type</li>
 * <li>Map UI elements to  parameter element fields</li>
 * </ul></p>
 *
 */
@SuppressWarnings("Duplicates")
public class AlgoStrategyViewPairsXml extends AlgoStrategyViewFixXml {

    /**
     * This is the same object passed to the base constructor, kept here under its pairs type.
     */
    private AlgoStrategyPairsXml algoStrategyPairs = null;

    public AlgoStrategyViewPairsXml(AlgoStrategyPairsXml inStrategy) {
        super(inStrategy);
        algoStrategyPairs = inStrategy;
        //Make sure the Single Summary Map is created
        super.createAlgoPanel(ViewType.NEW_ORDER, null, null, null);
        // Both calls are made only for their side effect of creating the maps. Their results are
        // discarded.
        initLazyLoadedStuff();
    }

    /**
     * make sure both single order parameter Maps (basket and each security) are created
     */
    private void initLazyLoadedStuff() {
        // After dispose fxStrategy is null, so nothing is created.
        if(fxStrategy != null) {
            fxStrategy.getPairsParameterComponentMap();
            fxStrategy.getPairs();
        }
    }


    /* -------------------------------------- single-level basket -------------------------------------------- */
    /**
     * Get the basket parameter active field component map
     *
     * @return component map
     */
    public Map<String, FXComponent> getParameterComponentMap() {
        // This is the basket-level map. It returns null only once the view has been disposed.
        if(fxStrategy != null) {
            return fxStrategy.getPairsParameterComponentMap();
        }
        return null;
    }

    /**
     * Get the basket parameter active field component; null if not active or not present.
     *
     * @param parameterName the parameter name
     * @return the component
     */
    public FXComponent getParameterComponent(String parameterName) {
        if(fxStrategy != null) {
            // This returns null for a parameter that is not active or not present, and also after
            // dispose.
            return fxStrategy.getPairsParameterComponent(parameterName);
        }
        return null;
    }

    /* -------------------------------------- single-level security -------------------------------------------- */
    /**
     * Get the parameter component map for a specific leg.
     *
     * @param basketIndex the leg index
     * @return the component map
     */
    public Map<String, FXComponent> getParameterComponentMap(int basketIndex) {
        // This is the map for one leg. It returns null after dispose or when the strategy has no
        // pairs component.
        if(fxStrategy != null) {
            FXCompPairs fxCompPairs = fxStrategy.getPairs();
            if(fxCompPairs != null) {
                return fxCompPairs.getParameterComponentMap(basketIndex);
            }
        }
        return null;
    }

    /**
     * Get the parameter component for a specific leg.
     *
     * @param basketIndex the leg index
     * @param parameterName the parameter name
     * @return the component
     */
    public FXComponent getParameterComponent(int basketIndex, String parameterName) {
        if(fxStrategy != null) {
            FXCompPairs fxCompPairs = fxStrategy.getPairs();
            if(fxCompPairs != null) {
                return fxCompPairs.getParameterComponent(basketIndex, parameterName);
            }
        }
        return null;
    }

    /**
     * Get the basket parameter component orderedList
     *
     * @return orderedList
     */
    public List<String> getParameterNameOrderedList() {
        if(fxStrategy != null) {
            // This returns the basket-level parameter names in their defined order.
            FXCompPairs fxCompPairs = fxStrategy.getPairs();
            return fxCompPairs != null ? fxCompPairs.getBasketParameterNameOrderedList() : null;
        }
        return null;
    }

    /**
     * Get a security's orderedList.
     *
     * @param securityIndex      the security index
     * @return the orderedList
     */
    public List<String> getParameterNameOrderedList(int securityIndex) {
        if (fxStrategy != null) {
            // This returns the parameter names in order for one leg, selected by securityIndex.
            FXCompPairs fxCompPairs = fxStrategy.getPairs();
            return fxCompPairs != null ? fxCompPairs.getLegParameterNameOrderedList(securityIndex) : null;
        }
        return null;
    }

    /**
     * The overrides from here down only delegate, so behaviour is the same as the base view,
     * including its disposed checks.
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public AlgoStrategy getAlgoStrategy() {
        return super.getAlgoStrategy();
    }

    @Override
    public void createAlgoPanel(ViewType viewType, OKButtonNotifier okNotifier,
                                SymbolData symbolData, Map<String, Object> customData) {
        super.createAlgoPanel(viewType, okNotifier, symbolData, customData);
    }

    @Override
    public JPanel getAlgoPanel() {
        return super.getAlgoPanel();
    }

    @Override
    public boolean hasAlgoParameters() {
        return super.hasAlgoParameters();
    }

    @Override
    public void printParameterValues(AlgoLog algolog) {
        super.printParameterValues(algolog);
    }

    @Override
    public boolean validate(AlgoLog outputLog, TicketBridge ticketBridge) {
        return super.validate(outputLog, ticketBridge);
    }

    @Override
    public boolean allowEnableSendButton() {
        return super.allowEnableSendButton();
    }

    @Override
    public void resetViewType(ViewType viewType) {
        super.resetViewType(viewType);
    }

    @Override
    public void getParameterSummary(AlgoParameterSummary summary) {
        super.getParameterSummary(summary);
    }

    @Override
    public void loadFromStrategy() {
        super.loadFromStrategy();
    }

    @Override
    public void saveToStrategy() {
        super.saveToStrategy();
    }

    @Override
    public void loadFrom(OEMessage message) {
        super.loadFrom(message);
    }

    @Override
    public void loadFrom(OrderAttributes orderAttributes) {
        super.loadFrom(orderAttributes);
    }

    @Override
    public boolean loadFrom(SettingsData settingsData) {
        return super.loadFrom(settingsData);
    }

    @Override
    public void saveTo(OEMessage message) {
        super.saveTo(message);
    }

    @Override
    public void saveTo(OrderAttributes orderAttributes) {
        super.saveTo(orderAttributes);
    }

    @Override
    public void saveTo(SettingsData settingsData) {
        super.saveTo(settingsData);
    }

    private NPairsT getPairsT() {
        if (fxStrategy != null) {
            FXCompPairs fxCompPairs = fxStrategy.getPairs();
            if (fxCompPairs != null) {
                return fxCompPairs.getPairsT();
            }
        }
        return null;
    }

}
