/*
 * Names the three product types, each with a numeric id, the key name used in package data and a
 * display name, and maps ids or strings back to a constant, falling back to OTHER when nothing
 * matches.
 */
package com.rentazo.updater.launcher;

public enum ProductTypeEnum
{
	DEFAULT(2, "default", "Default"),
	RELEASE(1, "dynamic", "Release"),
	OTHER(0, "static", "Other");

	public final int id;
	public final String keyName;
	public final String displayName;

	ProductTypeEnum(int id, String keyName, String displayName)
	{
		this.id = id;
		this.keyName = keyName;
		this.displayName = displayName;
	}

	public int getProductTypeId()
	{
		return this.id;
	}

	public String getProductTypeName()
	{
		return this.keyName;
	}

	public String getProductTypeDisplayName()
	{
		return this.displayName;
	}

	/**
	 * Linear scan over the constants; an id other than 0, 1 or 2 yields OTHER.
	 */
	public ProductTypeEnum lookup(int id)
	{
		ProductTypeEnum matchedProductType = OTHER;
		for (ProductTypeEnum productType : values())
		{
			if (productType.getProductTypeId() == id)
			{
				matchedProductType = productType;
				break;
			}
		}
		return matchedProductType;

	}

	/**
	 * Matches either name case-insensitively, so "dynamic" and "RELEASE" both give RELEASE, while
	 * null or unknown text gives OTHER.
	 */
	public ProductTypeEnum lookup(String key)
	{
		ProductTypeEnum matchedProductType = OTHER;

		if (key == null)
			return matchedProductType;

		for (ProductTypeEnum productType : values())
		{
			if (key.equalsIgnoreCase(productType.getProductTypeName()))
			{
				matchedProductType = productType;
				break;
			}
			if (key.equalsIgnoreCase(productType.getProductTypeDisplayName()))
			{
				matchedProductType = productType;
				break;
			}
		}
		return matchedProductType;

	}
}
