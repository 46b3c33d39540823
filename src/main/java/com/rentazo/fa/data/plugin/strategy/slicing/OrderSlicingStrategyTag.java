package com.rentazo.fa.data.plugin.strategy.slicing;

/**
 * Marks a helper plugin that slices the order it helps into parts; the order message is then
 * told to carry the slicing parameters.
 */
public interface OrderSlicingStrategyTag
{
}
