package com.rentazo.fa.data.audio;

import com.rentazo.util.StringOut;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * A sound file, loaded once, that can be played from its start again and again.
 */
public class Sound {

    private final File file;
    private Clip clip;

    /**
     * Loads the file; a file that can't be played leaves the sound without a clip.
     */
    public Sound(File file) {
        this.file = file;
        try (AudioInputStream stream = AudioSystem.getAudioInputStream(file)) {
            clip = AudioSystem.getClip();
            clip.open(stream);
        } catch (Exception e) {
            StringOut.println("Unable to load sound " + file + ": " + e);
            clip = null;
        }
    }

    /**
     * @return the loaded sound, null when the file couldn't be played
     */
    public Clip getClip() {
        return clip;
    }

    /**
     * Plays the sound from its start; a sound still playing starts over.
     */
    public void play() {
        if (clip != null) {
            clip.stop();
            clip.setFramePosition(0);
            clip.start();
        }
    }

    @Override
    public String toString() {
        return file == null ? "" : file.getName();
    }
}
