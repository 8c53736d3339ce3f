/*
 * Drives the progress dialog and the result dialogs for a chapter download that runs through the
 * app's async manager under request code 2. startDownload builds the dialog and submits a
 * ChapterDownloader request with this object as listener. onRequestProgress updates the bar from
 * each progress bundle, and onRequestFinished dismisses it and then shows a failure dialog, shows
 * an error dialog, or refreshes the owner's adapter. onResume reattaches to a request that is
 * still running, and outcomes reach the DownloadStateListener through setDownloadState.
 */
package com.draritia.bildwoerterbuch.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.AsyncProgressListener;
import com.draritia.bildwoerterbuch.async.ResultRequest;
import com.draritia.bildwoerterbuch.dashboard.processors.ChapterDownloader;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;

public class DashboardDownloadHandler implements AsyncProgressListener
{

    /**
     * Created lazily, so it may be null until a download starts or a progress update arrives;
     * createProgressDialog replaces it.
     */
    ProgressDialog progress;
    DashboardActivity owner;
	int status = 0;

	public interface DownloadStateListener
	{
		void downloadDone(boolean success);
	}

	private DownloadStateListener downloadStateListener = null;

	public DashboardDownloadHandler(DashboardActivity owner, DownloadStateListener downloadStateListener)
    {
        this.owner = owner;
		this.downloadStateListener = downloadStateListener;
    }

    public void onResume(){
        if(PonsApp.getAsyncManager().isRequestInProgress(2)) {
            PonsApp.getAsyncManager().addRequestListener(this, 2);
			// Passing null as the request works because onRequestProgress reads only the bundle;
			// if there is no stored progress it returns early, and the null check below still
			// creates the dialog.
			this.onRequestProgress(null, PonsApp.getAsyncManager().getLastProgress(2));
            if(progress == null){
                createProgressDialog();
            }
            progress.show();
        }
    }

    public void createProgressDialog(){
        if(progress != null){
            progress.dismiss();
            progress = null;
        }
        progress = new ProgressDialog(this.owner);
        progress.setMessage(this.owner.getString(R.string.download_chapter));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgressNumberFormat("0 MB / 0 MB");
        progress.setMax(100);
        // Back presses and outside touches do not close it, so the button below is the only way
        // out, and that button stops every request in the async manager, not only the download.
        progress.setCancelable(false);
		progress.setIndeterminate(false);

		progress.setButton(DialogInterface.BUTTON_POSITIVE, this.owner.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				PonsApp.getAsyncManager().stopAllRequests();
				dialog.dismiss();
			}
		});
	}

    public void startDownload(DashboardChapter passedChapter){
		createProgressDialog();
        progress.show();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ChapterDownloader.ARG_CHAPTER, passedChapter);
		ResultRequest request = new ResultRequest(ChapterDownloader.class, 2, bundle);
		request.setStoreLastResult(false);
		PonsApp.getAsyncManager().getOrExecute(request, this);
    }

    @Override
    public void onRequestProgress(ResultRequest request, Bundle resultProcess)
    {
        if(resultProcess == null)
            return;
        this.status = resultProcess.getInt("progress");
		int currentMB = resultProcess.getInt("currentMB");
		int totalMB = resultProcess.getInt("totalMB");
		if (progress == null)
		{
			createProgressDialog();
			progress.show();
		}
		progress.setProgress(status);
        progress.setProgressNumberFormat(currentMB + " MB / " + totalMB + " MB");
        // Once the reported percentage reaches 100 the bar turns indeterminate until the finish
        // callback arrives; for example, progress 99 shows 99 of 100, while progress 100 shows a
        // moving bar.
        if(status >= 100){
            progress.setIndeterminate(true);
        }else{
            progress.setIndeterminate(false);
        }
    }

    @Override
    public void onRequestFinished(ResultRequest request, Bundle resultData)
	{
        if(request.getRequestCode() != 2)
            return;
		// Caught so that a null or already-detached dialog does not stop result handling.
		try
		{
			progress.setProgress(0);
			progress.dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        // A null result shows the failure dialog only when the owner is alive and the "unlock_all"
        // item is recorded; the return leaves the listener call to the OK button, and if building
        // the dialog throws, the method ends without notifying the listener.
        if(resultData == null && this.owner != null
				&& !this.owner.isFinishing()
				&& BillingPreferences.hasItem("unlock_all"))
		{
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.owner);
				builder.setTitle(R.string.download_failed);
				builder.setMessage(this.owner.getString(R.string.chapter_download_failed_message));
				builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setDownloadState(false);
					}
				});
				builder.show();
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (resultData != null && resultData.containsKey(ChapterDownloader.PARCELABLE_DATA_KEY))
		{
			ChapterDownloader.ResultError error = (ChapterDownloader.ResultError)
					resultData.getSerializable(ChapterDownloader.PARCELABLE_DATA_KEY);
			if (error != null)
			{
				// Prefers a non-empty string code from the result bundle; otherwise it uses the
				// error's numeric code, so 42 becomes "42".
				String errorCode = resultData.containsKey(ChapterDownloader.ERROR_CODE_KEY) &&
								!TextUtils.isEmpty(resultData.getString(ChapterDownloader.ERROR_CODE_KEY, "")) ?
						resultData.getString(ChapterDownloader.ERROR_CODE_KEY) :
						"" + error.getErrorCode();

                AlertDialog.Builder errorDia = new AlertDialog.Builder(this.owner);
                errorDia.setTitle(this.owner.getString(error.getErrorTitleId()));
                // Only the generic something-went-wrong message takes the code as a format
                // argument.
                errorDia.setMessage(error.getErrorMessageId()== R.string.voucher_error_something_went_wrong_message ?
						this.owner.getString(error.getErrorMessageId(), errorCode) :
						this.owner.getString(error.getErrorMessageId()));
				errorDia.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setDownloadState(false);
					}
				});
                errorDia.show();
            }
        }
		else if(this.owner != null)
		{
			this.owner.mAdapter.notifyDataSetChanged();
            setDownloadState(true);
        }
    }

	private void setDownloadState(boolean downloadState)
	{
		if (downloadStateListener != null)
		{
			downloadStateListener.downloadDone(downloadState);
		}
	}

}
