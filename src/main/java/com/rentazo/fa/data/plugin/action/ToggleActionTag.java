package com.rentazo.fa.data.plugin.action;

/**
 * Marks the actions whose button toggles (switches on and off) instead of firing once, such as
 * filters; a button may hold only one of them.
 */
public interface ToggleActionTag
{
}
