package com.rentazo.fa.data;

/**
 * A country the user can pick: its code and its name, which is what is shown. Countries sort by
 * name, the order the list is offered in.
 */
public class Country implements Comparable<Country>
{
    private final String countryCode;
    private final String name;

    public Country(String inCountryCode, String inName)
    {
        countryCode = inCountryCode;
        name = inName;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public int compareTo(Country other)
    {
        return name.compareToIgnoreCase(other.name);
    }
}
