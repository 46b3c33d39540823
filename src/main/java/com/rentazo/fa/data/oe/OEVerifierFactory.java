package com.rentazo.fa.data.oe;

/**
 * Holds the maker of new order verifiers the program installs at start up.
 */
public final class OEVerifierFactory
{
    public static OEVerifierCreatorInterface oeVerifierCreator;

    private OEVerifierFactory()
    {
    }
}
