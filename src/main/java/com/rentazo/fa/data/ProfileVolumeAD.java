package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The average volume profile of the parent: the average volume of each 15-minute interval of
 * the session over the last days, as the server sends it ("v1|v2|..."; "ERR" for an interval
 * without data).
 */
public class ProfileVolumeAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    private static final String PIPE = "\\|";
    private static final String ERR = "ERR";

    public ProfileVolumeAD()
    {
    }

    public ProfileVolumeAD(int inID)
    {
        super(inID);
    }

    public ProfileVolumeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The average volume of each interval, in order; intervals without data count as 0.
     */
    public List<Long> getAverageVolumeList()
    {
        List<Long> volumes = new ArrayList<>();
        String profile = value;
        if (profile != null && !profile.isEmpty())
        {
            for (String token : profile.split(PIPE))
            {
                String volume = token.trim();
                if (!volume.isEmpty())
                {
                    long average = 0L;
                    if (!volume.equals(ERR))
                    {
                        try
                        {
                            average = Long.parseLong(volume);
                        }
                        catch (NumberFormatException nfe)
                        {
                            // an unreadable interval counts as one without data
                        }
                    }
                    volumes.add(average);
                }
            }
        }
        return volumes;
    }

    /**
     * The largest of the volumes; 0 for none.
     */
    public long getMaxVolume(List<Long> inVolumes)
    {
        long max = 0L;
        for (Long volume : inVolumes)
        {
            if (volume != null && volume > max)
            {
                max = volume;
            }
        }
        return max;
    }
}
