/*
 * Downloads one chapter as a zip archive, saves it under the chapter's folder, unpacks it there
 * and loads the chapter's words into the SQL database. process builds the URL, adding either the
 * "unlock_all" purchase proof or the stored voucher parameters. It streams the body to disk,
 * calling publishProgress as the percentage rises, then hands the file to unzip. ResultError turns
 * server error codes into title and message resources. A returned Bundle holding
 * PARCELABLE_DATA_KEY reports an error, null means unzipping failed, and an empty Bundle means
 * success or cancellation.
 */
package com.draritia.bildwoerterbuch.dashboard.processors;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.ResultProcessor;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.utils.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ChapterDownloader extends ResultProcessor {

    /**
     * Bytes per mebibyte (1024 * 1024), used by publishProgress to turn byte counts into whole
     * megabytes.
     */
    private static final int MB = 1_048_576;

    /**
     * Name of the field in the JSON body of a non-200 response that carries the numeric error
     * code.
     */
    private static final String JSON_ERROR_CODE_PARAMETER = "errorCode";

    public static final String ARG_CHAPTER = "arg_chapter";

    /**
     * Result key for the raw error code string; PARCELABLE_DATA_KEY holds the matching
     * ResultError.
     */
    public static final String ERROR_CODE_KEY = "ERROR_CODE_KEY";

    public static final String PARCELABLE_DATA_KEY = "PARCELABLE_DATA_KEY";

    private static final String TAG = "ChapterDownloader";

    private static final int NOTIFICATION_ID = 59;

    @Override
    public Bundle process(Bundle arguments) {

        // The caller must put a DashboardChapter under ARG_CHAPTER; if it is absent, the next line
        // fails outside the try block and the exception escapes process.
        DashboardChapter chapter = (DashboardChapter) arguments.getSerializable(ARG_CHAPTER);
        String downloadUrl = chapter.downloadUrl;
        // A stored "unlock_all" purchase takes precedence, so voucher parameters are sent only
        // when no such purchase exists.
        if(BillingPreferences.hasItem("unlock_all")){
            Purchase purchase = BillingPreferences.getPurchase("unlock_all");
            try {
                // URL-encoding keeps characters such as '&' or '=' in the purchase JSON and
                // signature from splitting the query.
                downloadUrl += "?signedData=" + URLEncoder.encode(purchase.getOriginalJson(),"UTF-8")
                        + "&signature=" + URLEncoder.encode(purchase.getSignature(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The exception is thrown before the assignment completes, so downloadUrl is
                // unchanged and the download goes ahead without purchase parameters.
                e.printStackTrace();
            }
        } else {
            if(BillingPreferences.hasVoucherEntries()){
                String params = BillingPreferences.getVoucherEntries().toUrlQueryParameter();
                // An empty voucher query adds nothing, so no bare '?' is appended.
                if(!TextUtils.isEmpty(params)){
                    downloadUrl += "?" + params;
                }
            }
        }

        File chapterPath = ChapterUtils.getChapterPath(chapter);

        // The directory must exist before the zip is written into it; the return value is ignored
        // because the directory may already exist.
        chapterPath.mkdirs();

        try {
            Request request = new Request.Builder().url(downloadUrl).build();
            final Call call = HttpUtils.createHttpClient().newCall(request);
            final Response response = call.execute();
            int statusCode = response.code();
            Timber.d("Download Status: %d",statusCode);

            if (statusCode != 200) {
                // Every non-200 status is read as a JSON error body; a body that is not JSON
                // throws JSONException, which the generic catch maps to SOMETHING_WENT_WRONG.
                JSONObject json = new JSONObject(response.body().string());
                Bundle bundle = new Bundle();
                // String.valueOf accepts errorCode sent as a number or a string; for example -2
                // becomes "-2" and then WRONG_APP_VERSION, while a non-numeric value throws
                // NumberFormatException and is mapped to SOMETHING_WENT_WRONG.
                String errorCode = String.valueOf(json.get(JSON_ERROR_CODE_PARAMETER));
                ResultError error = ResultError.getValueByErrorCode(Integer.valueOf(errorCode));
                // For these two errors the stored vouchers are cleared, so later downloads no
                // longer send them.
                if(error == ResultError.INVALID || error == ResultError.WRONG_APP_VERSION) {
                    try {
                        BillingPreferences.setVoucherEntries(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bundle.putSerializable(PARCELABLE_DATA_KEY, error);
                bundle.putString(ERROR_CODE_KEY, errorCode);
                return bundle;
            } else {
            final InputStream inputStream = response.body().byteStream();
            // contentLength is -1 when the server gives no length; then percent is negative, never
            // exceeds lastPercent, and only the initial progress of 0 is published.
            final long length = response.body().contentLength();

            File targetPath = new File(chapterPath, chapter.id + ".zip");
            OutputStream outputStream = new FileOutputStream(targetPath);

            byte[] buffer = new byte[2048];
            int read;
            long total = 0;

            int lastPercent = 0;
            publishProgress(0, 0, length);

            while ((read = inputStream.read(buffer)) != -1) {
                total += read;
                // For example, 524,288 of 2,097,152 bytes gives 52,428,800 / 2,097,152 = 25;
                // publishing only when the value rises limits updates to about one per percent.
                int percent = (int) ((total * 100) / length);
                if (percent > lastPercent) {
                    publishProgress(percent, total, length);
                    lastPercent = percent;
                }
                outputStream.write(buffer, 0, read);
                // Cancellation is checked after each 2048-byte chunk; the streams are closed and
                // the call is cancelled, and the partial zip stays on disk.
                if (isDestroyed()) {
                    outputStream.close();
                    inputStream.close();
                    call.cancel();
                    return new Bundle();
                }
            }
            Timber.d("finished download");
                // All bytes must be flushed and the file closed before unzip reads it.
                outputStream.flush();
                outputStream.close();
                inputStream.close();

                // Unzip
                if (!unzip(targetPath)) {
                    // Some unzipping error occured
                    return null;
                }

                // The words are added only after the archive has been unpacked.
                Chapter mChapter = ChapterUtils.getChapterFromDashboardChapter(chapter);
                PonsApp.getSQLHelper().addWordsFromChapter(mChapter);

            }
        } catch (UnknownHostException e) {
            // UnknownHostException is caught before the generic handler so that a failed host
            // lookup is reported as NETWORK_ERROR.
            e.printStackTrace();

            Bundle bundle = new Bundle();
            bundle.putSerializable(ChapterDownloader.PARCELABLE_DATA_KEY, ResultError.NETWORK_ERROR);
            return bundle;

        } catch (Exception e) {
            e.printStackTrace();

            Bundle bundle = new Bundle();
            bundle.putSerializable(ChapterDownloader.PARCELABLE_DATA_KEY, ResultError.SOMETHING_WENT_WRONG);
            return bundle;
        }
        // Reached only after a full download, unzip and database insert.
        return new Bundle();
    }

    /**
     * @return whether unzipping was successful
     */
    public boolean unzip(File zipPath) {
        Timber.d("Unzipping: %s", zipPath.getAbsolutePath());

        // Entries are unpacked into the folder that holds the zip, which is the chapter path.
        File sourcePath = zipPath.getParentFile();

        ZipInputStream in = null;
        try {
            FileInputStream fileStream = new FileInputStream(zipPath);
            in = new ZipInputStream(fileStream);

            ZipEntry entry;
            String entryName;

            byte[] buffer = new byte[2048];
            int bytesRead;

            while ((entry = in.getNextEntry()) != null) {
                entryName = entry.getName();

                File path = new File(sourcePath, entryName);
                // skip entries that would end up outside the target directory
                if (!path.getCanonicalPath().startsWith(sourcePath.getCanonicalPath() + File.separator)) {
                    in.closeEntry();
                    continue;
                }
                Timber.d("Unzipping: %s", path.getAbsolutePath());

                // Parent folders are created for each entry because an archive can list files
                // without separate directory entries.
                File dir = new File(path.getParent());
                dir.mkdirs();

                // Only file entries are written; directory entries, and paths that already exist
                // as directories, are only closed and marked readable.
                if (!entry.isDirectory() && !path.isDirectory()) {
                    try (OutputStream out = new FileOutputStream(path)) {
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                    }
                }
                in.closeEntry();
                // setReadable(true, false) makes each extracted path readable by all users, not
                // only the owner.
                path.setReadable(true, false);
            }
            in.close();
            fileStream.close();

            // The .ready marker is created only after every entry was read without an IOException.
            File readyFile = new File(sourcePath, ".ready");
            if (!readyFile.exists()) {
                readyFile.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            // The zip is deleted in every case, so a failed unzip leaves no archive to retry from.
            zipPath.delete();
        }

        return true;
    }

    /**
     * Error codes the download server may return, each paired with a dialog title and message
     * string; the constructor takes the title before the message.
     */
    public enum ResultError {
        INVALID(-1, R.string.voucher_error_pons_title, R.string.voucher_error_pons_message),
        WRONG_APP_VERSION(-2, R.string.voucher_error_wrong_app_version_title, R.string.voucher_error_wrong_app_version_message),
        NETWORK_ERROR(-3, R.string.voucher_error_network_title, R.string.voucher_error_network_message),
        SOMETHING_WENT_WRONG(0, R.string.voucher_error_something_went_wrong_title, R.string.voucher_error_something_went_wrong_message);

        public int getErrorCode() {
            return errorCode;
        }

        private int errorCode;
        private int errorMessageId;
        private int errorTitleId;

        ResultError(int errorCode, int errorTitleId, int errorMessageId) {
            this.errorCode = errorCode;
            this.errorTitleId = errorTitleId;
            this.errorMessageId = errorMessageId;
        }

        public int getErrorTitleId() {
            return errorTitleId;
        }

        public int getErrorMessageId() {
            return errorMessageId;
        }

        /**
         * Any code not listed, including 0 and positive values, falls back to
         * SOMETHING_WENT_WRONG.
         */
        public static ResultError getValueByErrorCode(int errorCode){
            if(errorCode == INVALID.errorCode){
                return INVALID;
            } else if(errorCode == WRONG_APP_VERSION.errorCode){
                return WRONG_APP_VERSION;
            } else if(errorCode == NETWORK_ERROR.errorCode){
                return NETWORK_ERROR;
            } else {
                return SOMETHING_WENT_WRONG;
            }
        }
    }

    /**
     * Sends progress to the listener as a copy of the original arguments plus progress, currentMB
     * and totalMB, so the receiver still finds ARG_CHAPTER.
     */
    void publishProgress(int percent, long currentSize, long totalSize) {
        Timber.d(TAG, "Progress: %d", percent);
        // Once the processor is destroyed, no further progress is sent.
        if (isDestroyed()) {
            return;
        }
        // Integer division truncates, for example 2,500,000 / 1,048,576 = 2.
        int currentSizeMB = (int) currentSize / MB;
        int totalSizeMB = (int) totalSize / MB;

        // Make new arguments
        Bundle newArgs = new Bundle();
        // The original arguments are copied so they are not changed.
        newArgs.putAll(arguments);
        newArgs.putInt("progress", percent);
        newArgs.putInt("currentMB", currentSizeMB);
        newArgs.putInt("totalMB", totalSizeMB);

        this.publishProgress(newArgs);
    }
}
