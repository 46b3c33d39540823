package com.rentazo.fa.view;

/**
 *
 * Interface for components that do not want to use grid snap
 *
 */
public interface GridSnapExempt
{
}
