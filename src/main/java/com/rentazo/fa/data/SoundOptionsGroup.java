package com.rentazo.fa.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sounds of one group of events (alerts, order entry, system status, target notify), one
 * per event type. A type asked for that the group does not have yet is added, switched off.
 */
public class SoundOptionsGroup
{
    private final String groupName;
    private final List<SoundOptions> soundOptionList = new CopyOnWriteArrayList<>();

    public SoundOptionsGroup(String inGroupName)
    {
        groupName = inGroupName;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public List<SoundOptions> getSoundOptionList()
    {
        return soundOptionList;
    }

    public synchronized SoundOptions getSoundOption(String inType)
    {
        if (inType == null)
        {
            return null;
        }
        for (SoundOptions option : soundOptionList)
        {
            if (option.getType().equals(inType))
            {
                return option;
            }
        }
        SoundOptions option = new SoundOptions(inType);
        soundOptionList.add(option);
        return option;
    }
}
