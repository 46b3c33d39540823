package com.rentazo.fa.data;

/**
 * A security question the user can answer to prove who he is, as the server lists it.
 */
public class SecureQuestion
{
    private final int id;
    private final String question;
    private final boolean isActive;

    public SecureQuestion(int inID, String inQuestion, boolean inIsActive)
    {
        id = inID;
        question = inQuestion;
        isActive = inIsActive;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Whether the question may still be chosen.
     */
    public boolean getIsActive()
    {
        return isActive;
    }

    @Override
    public String toString()
    {
        return "SecureQuestion[" + id + ", " + question + (isActive ? "" : ", inactive") + "]";
    }
}
