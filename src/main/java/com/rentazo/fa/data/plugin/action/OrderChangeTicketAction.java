package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * Base of the actions that update the values of an open order ticket or change ticket; the class
 * also stands for that kind of action button.
 */
public abstract class OrderChangeTicketAction extends OrderAction
{
	static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	public static final String COMPONENT_NAME = theStringBundle.getString("Component_OrderChangeAction");

	protected OrderChangeTicketAction()
	{
		super(NeoAction.class);
	}

	@Override
	public void initAction()
	{
		setAbilityCollection(createAbilities());
		setAttributes(new OrderAttributes());
	}

	/**
	 * @return the abilities of this kind of ticket action
	 */
	protected abstract PluginAbilityCollection createAbilities();

	/**
	 * @return abilities of the classes named by the prefix and Initialize, Edit, Finish and
	 *         HandleTrigger
	 */
	protected static PluginAbilityCollection createAbilities(String abilityClassPrefix)
	{
		PluginAbilityCollection abilities = new PluginAbilityCollection(NeoAction.class);
		try
		{
			abilities.setInitializeAbility(abilityClassPrefix + "InitializeAbility");
			abilities.setEditAbility(abilityClassPrefix + "EditAbility");
			abilities.setFinishAbility(abilityClassPrefix + "FinishAbility");
			abilities.setHandleTriggerAbility(abilityClassPrefix + "HandleTriggerAbility");
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return abilities;
	}

	/**
	 * @return true if the action holds no values to apply
	 */
	public boolean isEmpty()
	{
		return getAttributes() == null || getAttributes().isEmpty();
	}

	@Override
	public void cleanup()
	{
		getUiComponents().clear();
	}

	@Override
	public String getComponentVarietyDescription()
	{
		return COMPONENT_NAME;
	}

	@Override
	public Class<?> getComponentVarietyClass()
	{
		return OrderChangeTicketAction.class;
	}
}
