package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.plugin.NeoPlugin;

/**
 * A multi order action whose orders are sent as a bundle and managed together afterwards: a
 * change of price, size or a cancel asked for one of its orders is offered for the whole series
 * (see the edit ability), whose choice is kept as the action result.
 */
public class ScaledOrderAction extends MultiOrderAction
{
    public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_OrderScaled");

    /**
     * What the user chose to change after a change was asked for one order of the series.
     */
    public enum ActionResult
    {
        /** nothing changed */
        NO_ACTION,
        /** only the order the change started from */
        SINGLE_ORDER,
        /** every order of the series */
        MULTIPLE_ORDERS
    }

    private ActionResult actionResult = ActionResult.NO_ACTION;

    public ScaledOrderAction()
    {
        super();
    }

    public ScaledOrderAction(String name)
    {
        this();
        setName(name);
    }

    @Override
    protected void initAbilities()
    {
        setAbilityCollection(createAbilities("com.rentazo.fa.view.action.defaultactions.MultiOrderInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.GroupOrderEditAbility",
                "com.rentazo.fa.view.action.defaultactions.MultiOrderConfirmAbility"));
    }

    @Override
    public NeoPlugin clone()
    {
        ScaledOrderAction copy = (ScaledOrderAction) super.clone();
        if (copy != null)
        {
            copy.actionResult = actionResult;
        }
        return copy;
    }

    public ActionResult getActionResult()
    {
        return actionResult;
    }

    public void setActionResult(ActionResult actionResult)
    {
        this.actionResult = actionResult == null ? ActionResult.NO_ACTION : actionResult;
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return ScaledOrderAction.class;
    }
}
