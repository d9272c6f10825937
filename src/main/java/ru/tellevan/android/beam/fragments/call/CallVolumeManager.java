package ru.tellevan.android.beam.fragments.call;

import android.content.Context;
import android.media.AudioManager;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.events.CallStateListener;

/**
 * 
 * Класс для управления громкостью во время звонка.<br>
 * Идея заключается в том, что на все время звонка громкость, выставленная во
 * время него (под конкретные наушники/наушник/динамик), должна сохраняться.
 * 
 */
public class CallVolumeManager implements EventNodeContainer {

    // //////////////////////////////////////////////////////////////////////////
    // constants
    // //////////////////////////////////////////////////////////////////////////

    private static final int VOICE = AudioManager.STREAM_VOICE_CALL;

    // //////////////////////////////////////////////////////////////////////////
    // private properties
    // //////////////////////////////////////////////////////////////////////////
    private EventNode eventNode = new SimpleEventNode();

    private int systemVolume;
    private int beamVolume;
    private int volumeMax;
    private AudioManager mgr;

    // //////////////////////////////////////////////////////////////////////////
    // constructor
    // //////////////////////////////////////////////////////////////////////////

    public CallVolumeManager(Context context) {
        // Field initializers run before the constructor body, so callStateListener is already set
        // here; it puts beamVolume back on the stream once the call is Connected.
        eventNode.addEventListener(callStateListener);
        mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Stream level that was in place before this screen; onPause restores it.
        systemVolume = mgr.getStreamVolume(VOICE);
        volumeMax = mgr.getStreamMaxVolume(VOICE);
        beamVolume = BeamPreferenceManager.getBeamVolume(context);
        // A stored value of -1 means no volume has been saved yet. Starting from the current
        // system level means the first call keeps the volume it already had.
        if (beamVolume == -1) {
            beamVolume = systemVolume;
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // public methods
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Запоминаем текущее значение громкости;
     * 
     * @param context
     * 
     */
    public void onResume(Context context) {
        // Taken again on every resume, so onPause restores the level the user set outside the call
        // screen, even if it changed in between.
        systemVolume = mgr.getStreamVolume(VOICE);
    }

    /**
     * Возвращаем громкость на момент перехода в это состояние;
     */
    public void onPause(Context context) {
        // Saved before the system level is restored, so the next call starts from the level chosen
        // during this one.
        BeamPreferenceManager.setBeamVolume(beamVolume, context);
        setVolume(systemVolume);
    }

    /**
     * Увеличиваем громкость на 1/volumeMax. Не забываем проверить не является
     * ли это уже максимальным значением.
     */
    public void increaseVolume() {
        // Upper bound is the stream maximum; for example, with a maximum of 5 a press at 5 does
        // nothing.
        if (beamVolume < volumeMax) {
            beamVolume++;
            setVolume(beamVolume);
        }
    }

    /**
     * Уменьшаем громкость на 1/volumeMax. Не забываем проверить не является
     * ли это уже минимальным значением.
     */
    public void decreaseVolume() {
        // The lower bound is 1, so these buttons never take the call to 0. A level of 0 only
        // appears if the stored or system value was already 0.
        if (beamVolume > 1) {
            beamVolume--;
            setVolume(beamVolume);
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // private methods
    // //////////////////////////////////////////////////////////////////////////

    private void setVolume(int volume) {
        mgr.setStreamVolume(VOICE, volume, 8);
    }

    // //////////////////////////////////////////////////////////////////////////
    // listeners
    // //////////////////////////////////////////////////////////////////////////
    private CallStateListener callStateListener = new CallStateListener() {
        @Override
        public void onEventReceived(Event<MTTPhoneCall.State> e) {
            MTTPhoneCall.State callState = e.getData();
            // Only Connected reapplies the volume; all other states leave the stream untouched.
            if (callState == MTTPhoneCall.State.Connected) {
                setVolume(beamVolume);
            }
        }
    };

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }

}
