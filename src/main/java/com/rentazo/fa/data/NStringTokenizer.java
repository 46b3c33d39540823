package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Splits text at any of the delimiter characters like StringTokenizer, but keeps the empty
 * tokens between two delimiters, so positional fields stay in place: "a||c" gives "a", "" and
 * "c".
 */
public class NStringTokenizer
{
    private final List<String> tokens = new ArrayList<>();
    private int next;

    public NStringTokenizer(String inText, String inDelimiters)
    {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < inText.length(); i++)
        {
            char c = inText.charAt(i);
            if (inDelimiters.indexOf(c) >= 0)
            {
                tokens.add(token.toString());
                token.setLength(0);
            }
            else
            {
                token.append(c);
            }
        }
        if (!inText.isEmpty())
        {
            tokens.add(token.toString());
        }
    }

    public boolean hasMoreTokens()
    {
        return next < tokens.size();
    }

    public String nextToken()
    {
        if (!hasMoreTokens())
        {
            throw new NoSuchElementException();
        }
        return tokens.get(next++);
    }
}
