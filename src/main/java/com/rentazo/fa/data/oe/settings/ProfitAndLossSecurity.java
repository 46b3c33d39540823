package com.rentazo.fa.data.oe.settings;

/**
 * One kind of security the profit and loss calculation can be chosen for (stocks, options,
 * futures). The id is the prefix of that security's P&amp;L keys in the order entry defaults
 * ("stocks." gives "stocks.account.view.pandl.last" and so on); the name is the localized text the
 * preferences combo shows.
 */
public class ProfitAndLossSecurity
{
	private final String id;
	private final String name;

	public ProfitAndLossSecurity(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	/** The key prefix, for example "stocks.". */
	public String getId()
	{
		return id;
	}

	/** The display name. */
	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name != null ? name : id;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof ProfitAndLossSecurity))
			return false;
		String otherId = ((ProfitAndLossSecurity) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode()
	{
		return id == null ? 0 : id.hashCode();
	}
}
