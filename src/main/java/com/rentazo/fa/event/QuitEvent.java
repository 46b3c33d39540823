package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * Asks the program to quit; posted as "QuitEvent". Unless told otherwise the user is asked to
 * confirm first.
 */
public class QuitEvent extends EventObject
{

    private final boolean prompt;

    public QuitEvent(Object source)
    {
        this(source, true);
    }

    public QuitEvent(Object source, boolean prompt)
    {
        super(source);
        this.prompt = prompt;
    }

    public boolean isPrompt()
    {
        return prompt;
    }
}
