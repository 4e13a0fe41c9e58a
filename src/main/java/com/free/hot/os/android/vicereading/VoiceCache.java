/*
 * Text-to-speech reader driven from a main-thread Handler on top of the platform TextToSpeech. The
 * engine starts asynchronously: until onInit succeeds, speakCurrent only records the text, and
 * onInit speaks it later. In page mode each section is one utterance, and each completion advances
 * to the next section. When the page or file part is done, endOfPart either marks the reading
 * finished or, with auto page turn, schedules onCompleted. Utterance ids carry a sequence number
 * so that completions of cut-off utterances are ignored.
 */
package com.free.hot.os.android.vicereading;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.TextDocument;
import com.free.hot.cache.TextLayout;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Listen: reads the book aloud through android.speech.tts.
 * <p>
 * Page mode reads the page shown, one section (PageRange of the page layout) after the other, and
 * tells the listener onCompleted(null) at the end of the page so it turns the page and calls
 * readPage again. Index mode (after setTxtIndex and startSpeaking, while the reader is in the
 * background) reads the TXT file itself from a character index, about 1000 characters a time.
 * Voice files (name.jet) live in BookDataManager.getVoiceDir(); the names choose the voice's
 * pitch and speed.
 */
public class VoiceCache implements TextToSpeech.OnInitListener {

    /** Folder on the download host that holds the voice files. */
    private static final String VOICE_BASE_URL = "http://downloads.example/help/jet/";
    /** A page is turned this long after its last section is read. */
    private static final long WAKE_DELAY = 300L;

    /**
     * Uses the application context when there is one, so the long-lived engine does not keep an
     * Activity alive.
     */
    private final Context context;
    /**
     * Engine completions, the page-turn delay and the stop timer all run on this main-thread
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    /**
     * Set only by a successful onInit and cleared by stop. While it is false, speakCurrent and
     * applyVoice leave the engine alone.
     */
    private boolean ttsReady = false;

    private TextDocument document;
    private VoiceReadingListener listener;
    private boolean autoTurnPage = false;

    /**
     * "cloud" raises the speech rate in applyVoice; any other type keeps the rate at 1.0.
     */
    private String voiceType = "local";
    private String voiceName;

    /** sections of the page being read */
    private List<PageRange> ranges = new ArrayList<PageRange>();
    /**
     * In page mode this is an index into ranges for the section being read, not a page number.
     */
    private int pageIndex = 0;
    /**
     * One-shot override: the next readPage starts at this section's position and then clears it.
     */
    private PageRange startItem;
    private PageRange readRange;
    /**
     * Added to txtIndex when startSpeaking reads from the file; kept across calls.
     */
    private int startOffset = 0;

    private boolean indexMode = false;
    private long txtIndex = 0;
    /**
     * Value of txtIndex when index mode was entered; getReadProgress measures from it.
     */
    private long indexModeStart = 0;
    private String indexText;

    /**
     * Set by readPage and startSpeaking and cleared only by stop, so it stays true after a part
     * ends or stopReading runs.
     */
    private boolean reading = false;
    private boolean speaking = false;
    private boolean paused = false;
    private boolean finished = false;
    private boolean noReset = false;
    /**
     * True until the first progress report, which hands it to onSpeakProgress once.
     */
    private boolean firstEntry = true;

    /**
     * Last text chosen for speaking, kept even while the engine was not ready; getResumeLink reads
     * it.
     */
    private String currentText;
    /**
     * Each speak uses the id voice plus the incremented number; onUtteranceDone ignores any other
     * id.
     */
    private int utteranceSeq = 0;
    private Runnable pendingWake;
    private Runnable timerStop;

    public VoiceCache(Context context, boolean firstVoice) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // firstVoice picks which of the two built-in voice names starts selected.
        this.voiceName = firstVoice ? "xiaoyan" : "xiaochun";
        tts = new TextToSpeech(this.context, this);
    }

    @Override
    public void onInit(int status) {
        // stop() sets tts to null, so an engine that finishes starting after stop is left alone.
        if (tts == null) {
            return;
        }
        if (status != TextToSpeech.SUCCESS) {
            // A failed engine start closes listening through the listener; without a listener,
            // nothing happens.
            if (listener != null) {
                listener.onSpeakClose();
            }
            return;
        }
        ttsReady = true;
        tts.setLanguage(Locale.CHINESE);
        // Applies voice choices made before the engine was ready, because applyVoice skipped them
        // then.
        applyVoice();
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(final String utteranceId) {
                // Progress callbacks arrive on an engine thread; posting moves the handling onto
                // the main handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUtteranceDone(utteranceId);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                // An error is treated as a finished utterance, so reading moves on instead of
                // stalling on a failing section.
                onDone(utteranceId);
            }
        });
        // Listening starts as soon as the speech engine is there: on the page shown, or where
        // startSpeaking / startReading asked before the engine was ready.
        if (reading) {
            speakCurrent();
        } else if (document != null) {
            readPage(document, 0);
        }
    }

    // ----------------------------------------------------------------- voices

    /** A voice is ready when its file (name.jet, or name as the listen bar saves it) is in the voice folder. */
    public static boolean isVoiceReady(String name) {
        // A name such as abc is ready when abc.jet or a plain file abc exists in the voice folder;
        // folders do not count.
        String base = BookDataManager.getVoiceDir() + "/" + name;
        return new File(base + ".jet").isFile() || new File(base).isFile();
    }

    /** The empty name stands for the default voice "xiaoyan". */
    public static boolean isVoiceDownloaded(String name) {
        return isVoiceReady(name == null || name.length() == 0 ? "xiaoyan" : name);
    }

    /** Fetches the common voice file into the voice folder. */
    public static void downloadCommonVoice(RequestCallBack<File> callBack) {
        // Always fetches common.jet and saves it under the same name in the voice folder; the
        // download runs in the background.
        new HttpUtils().download(VOICE_BASE_URL + "common.jet",
                BookDataManager.getVoiceDir() + "/common.jet", callBack);
    }

    public void setCloudVoice(String type, String name) {
        // Unlike setLocalVoice, the voice is applied without looking for its file.
        voiceType = type;
        voiceName = name;
        applyVoice();
    }

    public void setLocalVoice(String type, String name) {
        // The default voice is always accepted. Any other local voice needs its file; otherwise
        // the listener gets onSpeakDown and the current voice stays.
        if (!"xiaoyan".equals(name) && !isVoiceDownloaded(name)) {
            if (listener != null) {
                listener.onSpeakDown();
            }
            return;
        }
        voiceType = type;
        voiceName = name;
        applyVoice();
    }

    /** The boy's voice speaks lower; the cloud voice a little faster. */
    private void applyVoice() {
        if (tts == null || !ttsReady) {
            return;
        }
        // Pitch depends only on the name and rate only on the type. For example, type cloud with
        // the second voice name gives pitch 0.8 and rate 1.1.
        tts.setPitch("xiaochun".equals(voiceName) ? 0.8F : 1.0F);
        tts.setSpeechRate("cloud".equals(voiceType) ? 1.1F : 1.0F);
        // While speaking, the current section restarts from its beginning with the new settings,
        // flushing the old utterance.
        if (speaking && !paused) {
            speakCurrent();
        }
    }

    // ----------------------------------------------------------------- setup

    public void setDocument(TextDocument doc) {
        this.document = doc;
    }

    public void setListener(VoiceReadingListener listener) {
        this.listener = listener;
    }

    public void setAutoTurnPage(boolean autoTurnPage) {
        this.autoTurnPage = autoTurnPage;
    }

    /** Stops listening after the given minutes ("0" or a bad value: no timer). */
    public void setTimer(String minutes) {
        // Any earlier timer is removed first, so only the latest setting counts.
        if (timerStop != null) {
            handler.removeCallbacks(timerStop);
            timerStop = null;
        }
        long m;
        try {
            // Null or non-numeric text lands in the catch and means no timer.
            m = Long.parseLong(minutes.trim());
        } catch (Exception e) {
            m = 0;
        }
        if (m > 0) {
            timerStop = new Runnable() {
                @Override
                public void run() {
                    timerStop = null;
                    // With a listener the close goes through onSpeakClose; only without one does
                    // the timer stop the engine itself.
                    if (listener != null) {
                        listener.onSpeakClose();
                    } else {
                        stop();
                    }
                }
            };
            // Minutes become milliseconds: "15" gives 900000 ms.
            handler.postDelayed(timerStop, m * 60000L);
        }
    }

    // ----------------------------------------------------------------- page mode

    /** Reads the page shown, from its section pos. */
    public void readPage(TextDocument doc, int pos) {
        if (doc != null) {
            // A null doc keeps the document already set.
            document = doc;
        }
        indexMode = false;
        TextLayout layout = document == null ? null : document.getPageLayout();
        // Sections are rebuilt from the layout on every call, so they match the page shown now.
        ranges = layout == null ? new ArrayList<PageRange>() : layout.buildPageBreaks();
        if (startItem != null) {
            pos = startItem.getPosition();
            startItem = null;
        }
        pageIndex = pos;
        reading = true;
        finished = false;
        paused = false;
        // A layout with lines but no breaks becomes a single section: 12 lines give PageRange(0,
        // 0, 11).
        if (ranges.isEmpty() && layout != null && layout.lines.size() > 0) {
            ranges.add(new PageRange(0, 0, layout.lines.size() - 1));
        }
        if (listener != null) {
            listener.onSpeakBegin(pageIndex);
        }
        // pos is not range-checked; a negative pos, or one past the last section, makes
        // speakCurrent end the part at once.
        speakCurrent();
    }

    /** Starts again at section pos of the page shown (after the reader moved the start line). */
    public void startReading(TextDocument doc, int pos) {
        readPage(doc, pos);
    }

    /** Reads on from section pos; fromLink: the page was found again by getResumeLink. */
    public void readFrom(int pos, boolean fromLink) {
        readPage(document, pos);
    }

    public void setPageIndex(int index) {
        // Only moves the cursor; nothing is spoken until speakCurrent runs again, for example from
        // resume.
        pageIndex = index;
    }

    public void setStartItem(PageRange item) {
        // setStartItem and setStartRange both set the one-shot start section for the next
        // readPage.
        startItem = item;
    }

    public void setStartRange(PageRange range) {
        startItem = range;
    }

    public void setReadRange(PageRange range) {
        readRange = range;
    }

    public void setStartOffset(int offset) {
        startOffset = offset;
    }

    /** The section under the point, by the page's first and last line positions. */
    public PageRange findItemAt(int x, int y) {
        TextLayout layout = document == null ? null : document.getPageLayout();
        if (layout == null || layout.lines.size() == 0) {
            return null;
        }
        int count = layout.lines.size();
        // Line height is the average spacing between the first and last line: 11 lines from y 100
        // to y 600 give 50.
        float lineHeight = count > 1 ? (layout.lastLineY - layout.firstLineY) / (float) (count - 1) : 0;
        int line = lineHeight <= 0 ? 0 : Math.round((y - layout.firstLineY) / lineHeight);
        // Points more than half a line above the first line or below the last line find no
        // section.
        if (line < 0 || line >= count) {
            return null;
        }
        // Uses buildPageBreaks directly, without the one-section fallback that readPage adds, so a
        // page with no breaks returns null.
        for (PageRange r : layout.buildPageBreaks()) {
            if (line >= r.startLine && line <= r.endLine) {
                return r;
            }
        }
        return null;
    }

    // ----------------------------------------------------------------- index mode

    public boolean isIndexMode() {
        return indexMode;
    }

    public void setTxtIndex(long index) {
        // Only this method and resetReadPosition change txtIndex, so the caller must advance it
        // between parts.
        txtIndex = index;
    }

    public void resetReadPosition() {
        txtIndex = 0;
        indexModeStart = 0;
        pageIndex = 0;
    }

    /** Reads the TXT file from the character index set by setTxtIndex. */
    public void startSpeaking() {
        // indexModeStart is taken only on entering index mode, so repeated calls for later parts
        // keep the same progress baseline.
        if (!indexMode) {
            indexModeStart = txtIndex;
        }
        indexMode = true;
        reading = true;
        finished = false;
        paused = false;
        // Cleared first, so a document without a file path speaks nothing and the part ends.
        indexText = null;
        if (document != null && document.getFilePath() != null) {
            String path = document.getFilePath().toString();
            // Reads from txtIndex plus startOffset, with the charset guessed from the file's first
            // bytes.
            indexText = TextFileReader.readText(path, txtIndex + startOffset, guessCharset(path));
        }
        if (listener != null) {
            listener.onSpeakBegin(0);
        }
        speakCurrent();
    }

    /** Share of the book read in index mode since it began (indexes count half the length). */
    public float getReadProgress() {
        if (document == null || document.getFilePath() == null) {
            return 0;
        }
        long length = new File(document.getFilePath().toString()).length();
        if (length <= 0) {
            return 0;
        }
        // Started at 10000, now at 60000, in a file of 200000 bytes: 50000 * 2 / 200000 = 0.5.
        return (txtIndex - indexModeStart) * 2.0F / length;
    }

    /** Text to find the page again where index mode stopped: the start of what was read last. */
    public String getResumeLink() {
        if (currentText == null) {
            return null;
        }
        // After trimming, a first line Chapter One followed by a line break gives Chapter One; a
        // first line longer than 20 characters keeps only its first 20.
        String s = currentText.trim();
        int nl = s.indexOf('\n');
        if (nl > 0) {
            s = s.substring(0, nl).trim();
        }
        if (s.length() > 20) {
            s = s.substring(0, 20);
        }
        return s.length() == 0 ? null : s;
    }

    private static String guessCharset(String path) {
        // Only the first 4096 bytes are sampled; a file that cannot be read falls back to UTF-8.
        byte[] head = new byte[4096];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // An empty file returns -1, so none of the checks below run and the result is UTF-8.
            n = in.read(head);
        } catch (IOException e) {
            return "UTF-8";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        // Byte order marks decide first: FF FE means little-endian UTF-16, FE FF means big-endian.
        if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        // valid UTF-8 (a cut sequence at the end of the sample is allowed), else GBK
        int i = 0;
        while (i < n) {
            int b = head[i] & 0xFF;
            // The lead byte gives the number of continuation bytes: under 0x80 none, 110xxxxx one,
            // 1110xxxx two, 11110xxx three. A stray continuation byte or 0xF8 and above gives -1.
            int more = b < 0x80 ? 0 : (b >> 5) == 6 ? 1 : (b >> 4) == 14 ? 2 : (b >> 3) == 30 ? 3 : -1;
            if (more < 0) {
                return "GBK";
            }
            for (int k = 1; k <= more; k++) {
                if (i + k >= n) {
                    return "UTF-8";
                }
                // Every continuation byte must be 10xxxxxx; a lead 0xC4 followed by 0x41 fails, so
                // the file is taken as GBK.
                if ((head[i + k] & 0xC0) != 0x80) {
                    return "GBK";
                }
            }
            // Skips the whole sequence; only a sample in which every sequence is valid reaches
            // UTF-8 below.
            i += more + 1;
        }
        return "UTF-8";
    }

    // ----------------------------------------------------------------- speaking

    private void speakCurrent() {
        // Before a start or while paused nothing is spoken; resume and onInit call back in here
        // later.
        if (!reading || paused) {
            return;
        }
        String text;
        if (indexMode) {
            text = indexText;
        } else {
            // Text and readRange come from the same section; an index outside ranges gives null.
            text = pageIndex >= 0 && pageIndex < ranges.size() ? rangeText(ranges.get(pageIndex)) : null;
            readRange = pageIndex >= 0 && pageIndex < ranges.size() ? ranges.get(pageIndex) : null;
        }
        if (text == null || text.trim().length() == 0) {
            // nothing (more) on the page or in the file part
            if (indexMode || pageIndex >= ranges.size() || pageIndex < 0) {
                endOfPart();
            } else {
                // A blank section is skipped and the next one tried at once, with one recursive
                // call per blank section.
                pageIndex++;
                speakCurrent();
            }
            return;
        }
        // Stored before the ready check, so onInit can speak it and getResumeLink can use it.
        currentText = text;
        if (!ttsReady) {
            return; // onInit speaks it
        }
        // Text longer than the engine's maximum input length is cut to that length, and only the
        // cut text is spoken for this section.
        int max = TextToSpeech.getMaxSpeechInputLength();
        if (text.length() > max) {
            text = text.substring(0, max);
        }
        speaking = true;
        Bundle params = new Bundle();
        // QUEUE_FLUSH cuts whatever was playing, and the fresh id makes that utterance's
        // completion ignored.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "voice" + (++utteranceSeq));
        if (listener != null && document != null) {
            // Progress becomes a whole percent by truncation: 0.457 gives 45.
            listener.onSpeakProgress((int) (document.getProgress() * 100), firstEntry);
            firstEntry = false;
        }
    }

    private String rangeText(PageRange range) {
        TextLayout layout = document == null ? null : document.getPageLayout();
        if (layout == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, range.startLine); i <= range.endLine && i < layout.lines.size(); i++) {
            LineBuffer lb = layout.lines.get(i);
            // Lines are joined with no separator, each contributing its first count characters.
            sb.append(lb.chars, 0, lb.count);
        }
        return sb.toString();
    }

    private void onUtteranceDone(String utteranceId) {
        // Late completions of cut utterances, and any completion while paused or stopped, change
        // nothing.
        if (!("voice" + utteranceSeq).equals(utteranceId) || paused || !reading) {
            return; // an older utterance, cut by a newer one or by pause
        }
        speaking = false;
        // Index mode speaks one block per startSpeaking, so that block's completion ends the part.
        if (indexMode) {
            endOfPart();
            return;
        }
        pageIndex++;
        if (listener != null) {
            // onSpeakCut is told whether the section just finished was the last on the page.
            listener.onSpeakCut(pageIndex >= ranges.size());
        }
        if (pageIndex < ranges.size()) {
            speakCurrent();
        } else {
            endOfPart();
        }
    }

    /** The page or the file part is read: the listener moves on, after a short wait. */
    private void endOfPart() {
        speaking = false;
        // Without auto page turn, reading stops here with finished set; reading itself stays true.
        if (!autoTurnPage) {
            finished = true;
            return;
        }
        // Replaces any earlier wake, so only one page turn is ever pending.
        cancelPendingWake();
        pendingWake = new Runnable() {
            @Override
            public void run() {
                pendingWake = null;
                // Checked when the delay ends, so a pause or stop during those 300 ms prevents the
                // page turn.
                if (reading && !paused && listener != null) {
                    listener.onCompleted(null);
                }
            }
        };
        handler.postDelayed(pendingWake, WAKE_DELAY);
    }

    public boolean hasPendingWake() {
        return pendingWake != null;
    }

    public void cancelPendingWake() {
        if (pendingWake != null) {
            handler.removeCallbacks(pendingWake);
            pendingWake = null;
        }
    }

    // ----------------------------------------------------------------- state

    public void pause() {
        if (!reading || paused) {
            return;
        }
        paused = true;
        speaking = false;
        if (tts != null) {
            // Cuts the current section; resume speaks that same section again from its beginning.
            tts.stop();
        }
        if (listener != null) {
            listener.onSpeakPaused();
        }
    }

    public void resume() {
        // Only undoes a pause; after stop, reading is false and this does nothing.
        if (!reading || !paused) {
            return;
        }
        paused = false;
        if (listener != null) {
            listener.onSpeakResumed();
        }
        speakCurrent();
    }

    /** Stops the current reading; a later startReading or readPage starts again. */
    public void stopReading() {
        // Keeps the engine and leaves reading set, so isReading still returns true and the section
        // cursor stays where it was.
        cancelPendingWake();
        speaking = false;
        paused = false;
        if (tts != null) {
            tts.stop();
        }
    }

    /** Ends listening with a tip, e.g. when the next chapter must be bought first. */
    public void stopWithTip(String tip, VoiceReadingResult result) {
        if (tip != null) {
            ToastUtil2.show(context, tip);
        }
        if (listener != null) {
            // With a listener the close goes through onSpeakClose; without one, this method stops
            // directly.
            listener.onSpeakClose();
        } else {
            stop();
        }
    }

    /** Ends listening and frees the speech engine. */
    public void stop() {
        // Removes both delayed runnables, so neither fires after the stop.
        cancelPendingWake();
        if (timerStop != null) {
            handler.removeCallbacks(timerStop);
            timerStop = null;
        }
        reading = false;
        speaking = false;
        paused = false;
        finished = true;
        if (tts != null) {
            tts.stop();
            // The engine is shut down and dropped. It is created only in the constructor, so this
            // instance cannot speak again and a new VoiceCache is needed.
            tts.shutdown();
            tts = null;
        }
        ttsReady = false;
    }

    public boolean isReading() {
        return reading;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Listening shows its own controls while it runs. */
    public boolean isShowing() {
        return reading;
    }

    public boolean isNoReset() {
        return noReset;
    }

    public void setNoReset(boolean noReset) {
        this.noReset = noReset;
    }
}
