/*
 * Opens a document for a ViewerController off the UI thread and reports the outcome back on it.
 * The constructor uses the path's extension to decide whether the file counts as plain text.
 * onPreExecute posts a delayed callback, but only for files that are not plain text. The
 * background step chooses the open call from openMode and from whether the reader reports the KOT
 * format. onPostExecute cancels the callback and hands path, result and mode to
 * reader.onPostOpenFile.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.free.hot.cache.TextPosition;
import com.free.hot.cache.ViewerController;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;

/**
 * Used to open document in an AsyncTask.
 */
public class OpenFileTask extends AsyncTask
{
    private boolean          isPlainText;   // Is opening a plain text file
    private ViewerController reader;        // The reader of the file.
    private String           filePath;      // Path of the file to open.
    private TextPosition        openOptions;   // Options for openning file.
    private int              openMode;      // 105, 106 and 175 open KOT files through openFileStartOrEnd
    private Activity         activity;
    /**
     * Handler() attaches to the Looper of the thread that builds the task, so the task must be
     * created on a thread that has one, normally the UI thread.
     */
    private Handler          handler = new Handler();

    private Runnable delayedTask = new Runnable()
    {
        @Override
        public void run()
        {
        }
    };

    /**
     * Start a task to open a document.
     */
    public static OpenFileTask start(Activity activity, ViewerController reader,
                                     String filePath, TextPosition options, int mode)
    {
        // Returns null without running anything when the activity, reader or path is missing;
        // options may be null.
        if (activity != null && reader != null && filePath != null)
        {
            OpenFileTask task = new OpenFileTask(activity, reader, filePath, options, mode);
            task.execute(new Void[0]);
            return task;
        }

        return null;
    }

    public OpenFileTask(Activity activity, ViewerController reader,
                         String filePath, TextPosition options,int openMode)
    {
        this.reader = reader;
        this.filePath = filePath;
        this.openOptions = options;
        this.activity = activity;
        this.isPlainText = false;
        this.openMode = openMode;

        // Uses the extension of the path inside the parsed archive path, compared without case, so
        // book.txt and BOOK.UMD both count as plain text; an unparsable path or one without an
        // extension leaves the flag false.
        ArchivePath source = ArchivePath.parse(this.filePath);
        if (source != null)
        {
            String type = FileEntry.getExtension(source.path);
            if (type != null)
            {
                isPlainText = (type.equalsIgnoreCase("TXT")
                		|| type.equalsIgnoreCase("UMD"));
            }
        }
    }

    @Override
    protected void onPreExecute()
    {
        if (!this.isPlainText)
        {
            // Post the placeholder task; it is removed once the file is opened
            handler.postDelayed(delayedTask, 1000);
        }
    }

    @Override
    protected Object doInBackground(Object... params) 
    {
        // execute passes a Void[] array, so this cast from the raw Object varargs succeeds at run
        // time.
        return openFile((Void[]) params);
    }

    /**
     * Open the file.
     */
    protected Boolean openFile(Void... params)
    {
        boolean result = false;
        try
        {
            if (this.reader != null && this.filePath != null)
            {
            	// Without the KOT format, every mode, including 105, 106 and 175, falls through to
            	// openFileImpl with the stored options.
            	if (openMode == 105 && reader.isFormat("KOT")){
            		result = this.reader.openFileStartOrEnd(this.filePath, true);
            	} else if ((openMode == 106 || openMode == 175) 
            			&& reader.isFormat("KOT")){
            		result = this.reader.openFileStartOrEnd(this.filePath, false);
            	} else {
            		result = this.reader.openFileImpl(this.filePath, this.openOptions);            		
            	}
            }
        }
        catch (Exception e)
        {
            // Errors such as OutOfMemoryError are caught as well, so any failure becomes a false
            // result instead of an exception on the background thread.
            result = false;
            e.printStackTrace();
        }
        catch (Error e)
        {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        postOpenResult((Boolean)obj);
    }

    protected void postOpenResult(Boolean result)
    {
        if (this.delayedTask != null)
        {
            // removeCallbacks does nothing when no callback was posted, as for plain text files.
            handler.removeCallbacks(delayedTask);
        }

        // Runs on the UI thread; the reader gets the result together with the path and the mode
        // the task was started with.
        this.reader.onPostOpenFile(this.filePath, result, openMode);
    }
}
