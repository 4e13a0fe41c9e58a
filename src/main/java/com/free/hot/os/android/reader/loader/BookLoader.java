/*
 * Opens or downloads a book from one of two content sources, named Wo and He here, and
 * ReaderSession.resolveSource picks which one. Each public entry point switches on the resolved
 * SourceType. CHOOSE shows a SourceDialog and carries on from its callback. WOREADER goes straight
 * to DownloadManager2. HEREADER first logs in through ContentManager and carries on from the login
 * callback. Any path that reaches a source first records it in ReaderSession's flow state (1 for
 * Wo, 2 for He). Results reach the caller only through the ResultCallback that was passed in.
 */
package com.free.hot.os.android.reader.loader;

import android.annotation.SuppressLint;
import android.content.Context;

import com.free.hot.cache.BookRecord;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.view.SourceDialog;

public class BookLoader {
    /**
     * Both source managers are shared singletons, fetched once when the single BookLoader is
     * built. This class keeps no other state.
     */
    private DownloadManager2 woReader= DownloadManager2.getInstance();

    private ContentManager heReader= ContentManager.getInstance();

    private static BookLoader instance;

    private BookLoader(){}

    /**
     * The getter is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized BookLoader getInstance(){
        if(instance==null){
            instance=new BookLoader();
        }

        return instance;
    }

    @SuppressLint("NewApi")
    public void openBook(final NBSBookInfo book,
                         final LoadingDialog loadingDialog,
                         final Context context,
                         final ResultCallback callback){
        try {
            // resolveSource returns null only when the book has neither a heid nor a woid. In that
            // case the method returns without touching the dialog or calling the callback.
            SourceType type=ReaderSession.resolveSource(book);

            if(type==null) return;

            switch (type){
                case CHOOSE:
                    showSourceDialog(book,loadingDialog,context,callback);
                    break;
                case WOREADER:
                    // The Wo path shows the loading dialog before the load starts. The He path
                    // shows it only once the login callback has fired.
                    loadingDialog.showLoading();
                    openWoReader(book,callback,false);
                    break;
                case HEREADER:
                    openHeReader(book,context,loadingDialog,callback,false);
                    break;
            }
        }catch (Exception e){
            // Any exception thrown while resolving or dispatching ends here. The callback is not
            // called.
            System.out.println("");
        }
    }

    private void showSourceDialog(final NBSBookInfo book,
                                  final LoadingDialog loadingDialog,
                                  final Context context,
                                  final ResultCallback callback){
        SourceDialog dialog=new SourceDialog(context);

        dialog.setCallback(new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                // The dialog's result is cast to Integer. 1 selects Wo and any other value selects
                // He. This code runs later, inside the dialog callback, so openBook's try block
                // does not cover it.
                int source=(Integer)result;

                if(source==1){
                    loadingDialog.showLoading();
                    openWoReader(book,callback,false);
                }else{
                    openHeReader(book, context, loadingDialog, callback, false);
                }
            }
        });

        dialog.show();
    }

    private void openWoReader(NBSBookInfo book
            ,ResultCallback callback
            ,boolean local
    ){
        // Marks Wo (1) as the active source before handing off. The local flag and the callback go
        // to loadBook unchanged.
        ReaderSession.setFlowState(1);
        woReader.loadBook(book,local,callback);
    }

    private void openHeReader(final NBSBookInfo book,
                              final Context context,
                              final LoadingDialog loadingDialog,
                              final ResultCallback callback
            ,final boolean local
    ){
        ResultCallback loginCallback=null;
        // Only the non-local case does anything here. It logs in with a null second argument, then
        // loads the volumes once the login callback fires, whatever result that callback carries.
        if(!local){
            loginCallback=new ResultCallback() {
                @Override
                public void onFinished(Object result) {
                    loadingDialog.showLoading();

                    loadHeVolumes(book,context,loadingDialog,callback,local);
                }
            };

            heReader.login(context, null, loginCallback);
        }
    }

    private void loadHeVolumes(NBSBookInfo book,
                               Context context,
                               final LoadingDialog loadingDialog,
                               ResultCallback callback
            ,boolean local
    ){
        ReaderSession.setFlowState(2);
        // Marks He (2) as the active source, then asks ContentManager for the book's volumes with
        // fixed query arguments. The callback receives the answer.
        heReader.loadVolumes(book, "asc", "1", "20", true,local,callback, null);
    }

    @SuppressLint("NewApi")
    public void openBookWithDownload(final LoadingDialog loadingDialog,
                                     final Context context,
                                     final NBSBookInfo book,
                                     final BookRecord record,
                                     final ResultCallback callback){
        try {
            // Uses the same source resolution as openBook. Here each branch downloads the
            // BookRecord instead of opening the book.
            SourceType type=ReaderSession.resolveSource(book);

            if(type==null) return;

            switch (type){
                case CHOOSE:
                    showDownloadDialog(loadingDialog,context,record,callback);
                    break;
                case WOREADER:
                    loadingDialog.showLoading();
                    startWoDownload(record,callback);
                    break;
                case HEREADER:
                    startHeDownload(context, record, loadingDialog, callback);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showDownloadDialog(LoadingDialog loadingDialog,Context context,BookRecord record,ResultCallback callback){
        SourceDialog dialog=new SourceDialog(context);

        dialog.setCallback(new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                int source=(Integer)result;

                // Same choice rule as in showSourceDialog: 1 selects Wo and any other value
                // selects He.
                if(source==1){
                    loadingDialog.showLoading();
                    startWoDownload(record,callback);
                }else{
                    startHeDownload(context, record, loadingDialog, callback);
                }
            }
        });

        dialog.show();
    }

    private void startHeDownload(final Context context,
                                 final BookRecord record,
                                 final LoadingDialog loadingDialog,
                                 final ResultCallback callback){
        // The He download waits for login. The loading dialog, the flow state 2 and the download
        // call all run inside this callback, whatever result it receives.
        ResultCallback loginCallback=new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                loadingDialog.showLoading();

                ReaderSession.setFlowState(2);
                heReader.download(record, callback);
            }
        };

        heReader.login(context, null, loginCallback);
    }

    private void startWoDownload(BookRecord record,ResultCallback callback){
        ReaderSession.setFlowState(1);
        woReader.download(record,callback);
    }

    @SuppressLint("NewApi")
    public void openLocalBook(NBSBookInfo book){
        try {
            SourceType type=ReaderSession.resolveSource(book);

            if(type==null) return;

            switch (type){
                case WOREADER:
                    openWoReader(book,null,true);
                    break;
                case HEREADER:
                    // Passes null for the context, the dialog and the callback. Only the flow
                    // state and the local flag matter on this path.
                    loadHeVolumes(book,null,null,null,true);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
