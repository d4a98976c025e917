package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.Assert;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * An application wide sound playing manager. The intent is to be able to easily
 * play a sample wav as an audio feedback.
 */
public class AgoApplicationSoundHelper {

    /**
     * Plays the wav file.
     * 
     * @param sound wav file.
     * @return true, if all goes well, false otherwise.
     */
    public static boolean playSound( InputStream sound ) {
        boolean bReturn = true;
        try {
            Clip aplay = AudioSystem.getClip();
            aplay.open( AudioSystem.getAudioInputStream( new BufferedInputStream( sound ) ) );
            aplay.addLineListener( new LineListener() {
                @Override
                public void update( LineEvent event ) {
                    if ( event.getType() == LineEvent.Type.STOP ) {
                        event.getLine().close();
                    }
                }
            } );
            // start() returns without waiting for playback, so true means only that nothing threw
            // while starting.
            aplay.start();
        } catch ( Exception e ) {
            // Any failure, including an unreadable stream, is reported through Assert and turned
            // into a false return instead of propagating.
            Assert.exception( e, "Couldn't play sound." );
            bReturn = false;
        }
        return bReturn;
    }
}
