/*
 * Callbacks for spoken reading: onSpeakProgress passes a percentage with a flag for the first
 * report, onSpeakCut tells whether the cut part was the last, and onSpeakBegin carries an index.
 */
package com.free.hot.os.android.vicereading;

/**
 * Told by VoiceCache how listening goes: begin, pause, resume, progress, the end of what it was
 * given to read (word null: the page or the text part is read through), cut, close, and when a
 * voice file must be fetched first.
 */
public interface VoiceReadingListener {

    void onSpeakBegin(int productionIndex);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int currentPercent, boolean isFirstEntry);

    void onCompleted(String word);

    void onSpeakCut(boolean isLast);

    void onSpeakClose();

    void onSpeakDown();
}
