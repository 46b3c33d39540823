package com.rentazo.fa.view;

import java.util.Optional;

/**
 * The Swing container that shows an ILFrame: it leads from a component back to its ILFrame and
 * to the View that frame holds.
 */
public interface NILParentFrame
{
    ILFrame getIlFrame();

    /**
     * The View shown in the ILFrame, if any.
     */
    default Optional<View> getView()
    {
        ILFrame ilFrame = getIlFrame();
        if (ilFrame == null)
            return Optional.empty();
        ViewContainer viewContainer = ilFrame.getViewContainer();
        return viewContainer == null ? Optional.empty() : Optional.ofNullable(viewContainer.getView());
    }
}
