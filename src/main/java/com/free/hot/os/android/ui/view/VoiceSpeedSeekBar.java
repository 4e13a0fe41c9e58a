/*
 * A SeekBar that listens to itself and passes its progress to the SpeedChangeListener only when a
 * drag ends, so movement during the drag reports nothing.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** Slider of the listen bar for the speaking speed; tells its SpeedChangeListener the new value. */
public class VoiceSpeedSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface SpeedChangeListener {
        void onSpeedChanged(int currentSpeed);
    }

    /**
     * Null until set; drags then report nothing.
     */
    private SpeedChangeListener changeListener;

    public VoiceSpeedSeekBar(Context context) {
        this(context, null);
    }

    public VoiceSpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setChangeListener(SpeedChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** The speed is taken when the finger lifts. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Changes made by setProgress or by keys never reach the listener, because only this
        // callback reports.
        if (changeListener != null) {
            changeListener.onSpeedChanged(seekBar.getProgress());
        }
    }
}
