package com.rentazo.fa.data;

import com.rentazo.fa.data.audio.Sound;

import java.io.File;
import java.nio.file.Path;

/**
 * The sound played for one kind of event (an alert type, an order status...): whether it is on
 * and the sound file.
 */
public class SoundOptions
{
    private final String type;
    private boolean enabled;
    private File soundFile;
    private Sound sound;

    public SoundOptions(String inType)
    {
        type = inType;
    }

    public String getType()
    {
        return type;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean inEnabled)
    {
        enabled = inEnabled;
    }

    public void setEnabled(Boolean inEnabled)
    {
        enabled = inEnabled != null && inEnabled.booleanValue();
    }

    public Sound getSound()
    {
        return sound;
    }

    public void setSound(File inSoundFile)
    {
        soundFile = inSoundFile;
        sound = inSoundFile != null ? new Sound(inSoundFile) : null;
    }

    public void setSound(Path inSoundFile)
    {
        setSound(inSoundFile != null ? inSoundFile.toFile() : null);
    }

    /**
     * The path of the sound file; "" when there is none.
     */
    public String getFullSoundPath()
    {
        return soundFile != null ? soundFile.getAbsolutePath() : "";
    }

    public boolean soundFileExists()
    {
        return soundFile != null && soundFile.isFile();
    }

    /**
     * Drops the sound and turns it off.
     */
    public void reset()
    {
        enabled = false;
        soundFile = null;
        sound = null;
    }

    /**
     * Plays the sound when its file is there.
     */
    public void playSound()
    {
        if (soundFileExists() && sound != null)
        {
            sound.play();
        }
    }

    /**
     * The value shown in a column of the sound options table: whether it is on, the event type
     * and the name of the sound file; the button columns show nothing.
     */
    public Object getValue(int inColumn)
    {
        switch (inColumn)
        {
            case 0:
                return Boolean.valueOf(enabled);
            case 1:
                return type;
            case 2:
                return soundFile != null ? soundFile.getName() : "";
            default:
                return null;
        }
    }
}
