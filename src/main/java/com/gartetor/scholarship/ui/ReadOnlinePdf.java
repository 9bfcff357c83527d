/*
 * Downloads the PDF named by the "url" intent extra into the app's download folder on a background
 * thread, then opens it in ReaderEx4Phone and finishes. If a file with the computed name already
 * exists, it is opened without a download. Otherwise the body is written to a temp file and must
 * start with a PDF header before it is renamed into place. DownloadThread reaches the activity
 * only through handler messages, and onDestroy sets a cancel flag that the thread checks before
 * posting its download results.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.util.AppConfig;
import com.chaoxing.widget.ReaderEx4Phone;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastHelper;
import com.gartetor.scholarship.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ReadOnlinePdf extends BaseActivity {
    private DownloadThread downloadTask;
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;
    private String downloadDir;
    private String pdfTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_path);

        // Created on demand so the thread can write both the temp file and the final PDF there.
        downloadDir = AppConfig.BASE_PATH + "/download";
        File downloadFolder = new File(downloadDir);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }

        String url = getIntent().getStringExtra("url");
        pdfTitle = getIntent().getStringExtra("title");
        // A null file name makes the thread derive one from the URL.
        downloadTask = new DownloadThread(url, null);
        downloadTask.start();
    }

    // open the pdf file
    protected void openPdf(String pdfPath) {
        // The title and the incoming deleteAfterRead flag (default false) are forwarded to the
        // reader. The same intent is also set as this activity's result.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("file://" + pdfPath));
        intent.putExtra("fromJCXT", false);
        intent.putExtra("title", pdfTitle);
        intent.putExtra("deleteAfterRead",
                getIntent().getBooleanExtra("deleteAfterRead", false));
        intent.setClass(this, ReaderEx4Phone.class);
        startActivity(intent);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Runs on the main thread. Both outcomes finish the activity, so it only lives for the length
     * of one download.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    openPdf((String) msg.obj);
                    ReadOnlinePdf.this.finish();
                    break;
                case MSG_FAILURE:
                    // A failure without a message falls back to the built-in text.
                    if (msg.obj != null) {
                        ToastHelper.showToast(ReadOnlinePdf.this, (String) msg.obj);
                    } else {
                        ToastHelper.showToast(ReadOnlinePdf.this, "获取文件失败");
                    }
                    ReadOnlinePdf.this.finish();
                    break;
            }
        }
    };

    class DownloadThread extends Thread {
        private String url;
        private String fileName;
        private boolean cancelled = false;
        private boolean downloading = false;

        public DownloadThread(String url, String fileName) {
            super();
            this.url = url;
            this.fileName = fileName;
            this.cancelled = false;
            this.downloading = false;
        }

        @Override
        public void run() {
            if (fileName == null) {
                // The dxid query parameter names the file only if it is non-empty and the resolved
                // path stays inside the download folder. For example, dxid "123" gives "123.pdf";
                // otherwise the name is derived from the whole URL.
                String dxid = NetworkUtils.getUrlParameter(url, "dxid");
                if (dxid != null && !dxid.equals("")
                        && isInsideDownloadDir(new File(downloadDir, dxid + ".pdf"))) {
                    fileName = dxid + ".pdf";
                } else {
                    fileName = FileNameUtils.toFileName(url) + ".pdf";
                }
            }
            File fileSrc = new File(downloadDir, fileName);
            if (fileSrc.exists()) {
                handler.obtainMessage(MSG_SUCCESS, fileSrc.getAbsolutePath()).sendToTarget();
                return;
            }

            // The temp name comes from the URL, so a partial download never sits under the final
            // name that the exists check above trusts.
            File tempFile = new File(downloadDir, FileNameUtils.toFileName(url) + ".temp");
            if (!tempFile.exists()) {
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (cancelled == false && downloading == false) {
                    long downloadSize = NetworkUtils.download(url, tempFile);
                    Log.v("wsg", "downloadSize == " + downloadSize);
                    // A size of zero or less counts as failure, and the finally block below is not
                    // reached on this path.
                    if (downloadSize <= 0) {
                        downloading = true;
                        if (!cancelled) {
                            handler.obtainMessage(MSG_FAILURE).sendToTarget();
                        }
                        return;
                    }

                    downloading = true;
                    // Reads the whole download into memory only to test its first bytes.
                    byte[] bytes = new byte[(int) tempFile.length()];
                    FileInputStream fs = null;
                    try {
                        fs = new FileInputStream(tempFile);
                        fs.read(bytes);
                        String content = new String(bytes);
                        // Only a body starting with "%PDF" or "%pdf" is kept. Anything else is
                        // treated as a server page, and a page holding the given text gets a more
                        // specific message.
                        if (!content.startsWith("%PDF")
                                && !content.startsWith("%pdf")) {
                            if (!cancelled) {
                                String msg = null;
                                if (content.contains("暂不提供全文")) {
                                    msg = getString(R.string.no_online_resource_try_transmit);
                                }
                                handler.obtainMessage(MSG_FAILURE, msg).sendToTarget();
                            }
                        } else {
                            // The rename makes the file visible under its final name, so the next
                            // request for it opens it directly.
                            tempFile.renameTo(fileSrc);
                            if (!cancelled) {
                                handler.obtainMessage(MSG_SUCCESS, fileSrc.getAbsolutePath()).sendToTarget();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fs != null) {
                            try {
                                fs.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // delete temp file
                        tempFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(MSG_FAILURE).sendToTarget();
            }
        }

        public void cancel() {
            cancelled = true;
        }

    }

    private boolean isInsideDownloadDir(File file) {
        try {
            String base = new File(downloadDir).getCanonicalPath();
            // Both paths are made canonical, which resolves ".." and links. The separator is
            // appended so that "/base/download2/x" is not taken as inside "/base/download".
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops later results from being posted to a destroyed activity; the download itself keeps
        // running.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        super.onDestroy();
    }
}
