package com.rentazo.fa.printing;

/**
 * This is tag interface that we can put on objects that there are sub class instances of
 * Components in swing that we don't want to print and so don't want to travers to find
 *
 *
 */
public interface PrintExcluded
{
}
