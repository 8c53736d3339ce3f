/*
 * Shows the chapter grid and routes each tap. Chapters already on the device open in
 * ChapterActivity, owned but absent ones go to DashboardDownloadHandler, and locked ones lead to a
 * dialog offering voucher entry, purchase or restore. Chapter data arrives asynchronously:
 * onResume requests LoadDashboardProcessor under request code 0, and onRequestFinished either
 * hands the model to DashboardAdapter or offers a retry. The fields lastSelectedChapter and
 * voucher carry state from the tap through the voucher dialog to the download callback, so a
 * voucher download that does not start reopens the entry dialog with the same code in it.
 */
package com.draritia.bildwoerterbuch.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.AsyncResultListener;
import com.draritia.bildwoerterbuch.async.ResultRequest;
import com.draritia.bildwoerterbuch.billing.helper.BillingActivity;
import com.draritia.bildwoerterbuch.billing.voucher.VoucherData;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.dashboard.processors.LoadDashboardProcessor;
import com.draritia.bildwoerterbuch.databinding.DialogAccessOptionItemBinding;
import com.draritia.bildwoerterbuch.databinding.DialogChapterAccessChooserBinding;
import com.draritia.bildwoerterbuch.databinding.DialogVoucherEdittextBinding;
import com.draritia.bildwoerterbuch.helpscreen.HelpScreenActivity;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Receives grid taps and long presses, async load results, and the purchase, inventory and restore
 * callbacks that BillingActivity declares.
 */
public class DashboardActivity extends BillingActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AsyncResultListener {

    private static final String TAG = "DashboardActivity";

    /**
     * The order matters: the access dialog tags each row with the ordinal of its option, and
     * onChapterAccessOptionItemClick looks the option up by that same index in values().
     */
    private enum ChapterAccessOptions{
        VOUCHER,
        PURCHASE,
        RESTORE
    }

	GridView grid;

	DashboardAdapter mAdapter;

    private MenuController menuController;

	boolean isInGameMode = false;

	/**
	 * Set by onRestoreSuccess when a restore found nothing; the next onBuySuccess only clears it
	 * and returns, so no success dialog follows the "no items" message.
	 */
	private boolean noItemsFound = false;

	private DashboardDownloadHandler downloadHandler;

    /**
     * Stops quick repeated taps on a locked chapter from opening a second access dialog; it is
     * cleared two seconds after the access or voucher dialog appears.
     */
    private boolean dialogAlreadyGetsShown = false;

    /**
     * Chapter from the most recent tap, which startDownloadByVoucher downloads; it is cleared when
     * a download starts or when no voucher is pending.
     */
    private DashboardChapter lastSelectedChapter = null;

    /**
     * Last voucher the user submitted, kept so the download callback can offer it again if the
     * download did not start.
     */
    private String voucher;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		// Restores the mode saved in onSaveInstanceState; on a first launch it stays false.
		if(savedInstanceState != null){
			isInGameMode = savedInstanceState.getBoolean("is_in_game_mode");
		}

        // The callback reports whether a download started. If it started or no voucher is pending,
        // the selection is dropped. If it did not start and a voucher is pending, the voucher
        // dialog reopens prefilled, and the voucher is cleared so it is offered only once.
        downloadHandler = new DashboardDownloadHandler(this, started -> {
            if (started || TextUtils.isEmpty(voucher)) {
                lastSelectedChapter = null;
            } else {
                showVoucherEntryDialog(voucher);
                voucher = null;
            }
        });

		grid = (GridView) findViewById(R.id.gridview);
		// Starts with no model, so the grid stays empty until onRequestFinished hands over the
		// loaded chapters.
		mAdapter = new DashboardAdapter(this, null);

		grid.setAdapter(mAdapter);

		menuController = new MenuController(this);

		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);

		mAdapter.setIsInGameMode(isInGameMode);

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Opens the help screen only while the stored flag says it has not been shown, then sets
		// the flag and closes the menu so it is not left open behind it.
		if (!PonsProperties.isHelpScreenShown()) {
			this.startActivity(new Intent(this, HelpScreenActivity.class));
			PonsProperties.setHelpScreenShown(true);

			menuController.closeMenu();
		}

	}

	@Override
	public void onBuySuccess(Purchase info, Object extrasFromBuy, boolean isCrossPlatformAPIRestore) {
		// The user purchased or restored an item. Now, load his item or restore his purchases
		if(noItemsFound) {
			noItemsFound = false;
			return;
		}
		
		// The purchase is stored before the refresh below so the adapter sees the new ownership; a
		// storage error is only logged.
		if (null != info) {
			try {
				BillingPreferences.putPurchase(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(isCrossPlatformAPIRestore ? R.string.restore_purchases_successful_dashboard : R.string.buy_success_message));
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A chapter passed with the buy is downloaded directly. Otherwise the first
				// non-null chapter not yet on the device is downloaded, and only that one, because
				// of the return; for example, with chapters [A present, null, B absent, C absent]
				// only B starts.
				if (extrasFromBuy instanceof DashboardChapter) {
					DashboardChapter chapter = (DashboardChapter) extrasFromBuy;
					downloadHandler.startDownload(chapter);
				} else {
					DashboardChaptersModel model = PonsApp.getInstance().getDashboardChaptersModel();
					if (model != null) {
						for (DashboardChapter chapter : model.mChapters) {
							if (null == chapter) {
								continue;
							}
							if (!ChapterUtils.isChapterPresent(chapter)) {
								downloadHandler.startDownload(chapter);
								return;
							}
						}
					}
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuController.toggleMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("is_in_game_mode",isInGameMode);
	}

	@Override
	protected void onResume() {
		super.onResume();
System.out.println("ON_RESUME");
		downloadHandler.onResume();

        // Reloads the chapter list on every resume; the result returns to onRequestFinished under
        // request code 0.
        ResultRequest request = new ResultRequest(LoadDashboardProcessor.class, 0, null);
		PonsApp.getAsyncManager().getOrExecute(request, this);

        // Redraws only if ownership of unlock_all changed since the adapter last checked.
        if(mAdapter != null)
            mAdapter.notifyDataSetChangedWhenNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Detaches this activity and the download handler as request listeners while the activity
		// is stopped.
		PonsApp.getAsyncManager().removeRequestListener(this);
		PonsApp.getAsyncManager().removeRequestListener(downloadHandler);
		super.onStop();
	}

	private void showFirstDownloadDialogIfNeeded(DashboardChaptersModel model) {

		// Once the first-download question has been asked, this does nothing. Otherwise, if the
		// help screen has not been shown, it starts with request code 4, and onActivityResult then
		// shows the first-download dialog. If the help screen was already shown, nothing happens
		// either.
		if (PonsProperties.hasAskForFirstDownload()) {
			return;
		}

		else if (!PonsProperties.isHelpScreenShown()) {
			startActivityForResult(new Intent(this, HelpScreenActivity.class), 4);
			PonsProperties.setHelpScreenShown(true);
		}

	}

	private void showFirstDownloadDialog() {

		DashboardChaptersModel model = PonsApp.getInstance().getDashboardChaptersModel();
		if (model == null) {
			return;
		}
		// Picks the first chapter flagged free, in model order; the question is asked only if that
		// chapter is not on the device yet.
		DashboardChapter free_chapter = null;
		for (DashboardChapter ch : model.mChapters) {
			if (ch.isFree) {
				free_chapter = ch;
				break;
			}
		}

		if (free_chapter != null && !ChapterUtils.isChapterPresent(free_chapter)) {

			String titleText = String.format(getString(R.string.ask_for_first_download), free_chapter.translation);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(titleText);

			final DashboardChapter f_free_chapter = free_chapter;

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					downloadHandler.startDownload(f_free_chapter);
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel was clicked
				}
			});
			builder.show();
			// Recorded as soon as the dialog is shown, whatever the user picks, so
			// showFirstDownloadDialogIfNeeded will not start this sequence again.
			PonsProperties.setHasAskForFirstDownload(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Code 4 is the help screen started by showFirstDownloadDialogIfNeeded. The result code is
		// ignored, so however the help screen closes, the first-download dialog follows.
		if (requestCode == 4) {
			showFirstDownloadDialog();
		}
	}

	@Override
	public void onRequestFinished(ResultRequest request, Bundle resultData) {
		switch (request.getRequestCode()) {
		case 0:
			if (resultData != null) {

				// On failure the user can leave the dashboard or retry. A retry uses execute
				// rather than getOrExecute and shows the progress view again until the next result
				// hides it.
				if (!resultData.getBoolean("success", false)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setTitle(R.string.load_data_failed);
					builder.setMessage(getString(R.string.load_data_failed_text));
					builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ResultRequest request = new ResultRequest(LoadDashboardProcessor.class, 0,
									null);
							PonsApp.getAsyncManager().execute(request, DashboardActivity.this);

							findViewById(R.id.dashboard_progress).setVisibility(View.VISIBLE);
						}
					});
					builder.show();
				} else {
					DashboardChaptersModel model = PonsApp.getInstance().getDashboardChaptersModel();
					// The adapter is refreshed only when it holds a different model object or the
					// shared model is flagged as changed; the flag is reset so the next resume
					// does not redraw again.
					if (mAdapter.getDashboardChaptersModel() != model || model.changed) {
						model.changed = false;
						mAdapter.changeModel(model);
					}
					showFirstDownloadDialogIfNeeded(model);
				}

				findViewById(R.id.dashboard_progress).setVisibility(View.GONE);
			}
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Deletion is offered only for chapters present on the device; for a missing or absent
		// item the press is reported as not consumed.
		DashboardChapter ch = mAdapter.getItem(position);

		if (ch == null) {
			return false;
		}

		if (!ChapterUtils.isChapterPresent(ch)) {
			return false;
		}

		String titleText = getString(R.string.delete_question, ch.translation);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(titleText);

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ChapterUtils.deleteChapter(ch);
				// After deletion the redraw shows the tile as absent, with a grey background and a
				// greyscale thumbnail.
				mAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(android.R.string.no, null);
		builder.show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cleared first so a tap on an empty position leaves no stale chapter for a later voucher
        // download.
        lastSelectedChapter = null;

        DashboardChapter ch = mAdapter.getItem(position);

		if(ch == null) {
			return;
		}

        lastSelectedChapter = ch;

        if (ChapterUtils.isChapterPresent(ch)) {
			Intent i = new Intent(DashboardActivity.this, ChapterActivity.class);
			i.putExtra(ChapterActivity.EXTRA_DASHBOARD_CHAPTER, ch);
			i.putExtra(ChapterActivity.EXTRA_GAME_MODE, isInGameMode);

			startActivity(i);
		} else {
			// Owned but absent chapters download at once; chapters not owned get the access
			// dialog, unless one is already pending.
			if (ChapterUtils.isChapterInOwnership(ch, isInGameMode)) {

                downloadHandler.startDownload(ch);

			} else if(!dialogAlreadyGetsShown){

                dialogAlreadyGetsShown = true;

                // With billing ready, the price of the first returned product labels the purchase
                // option. If the query fails or throws, the dialog still opens with an unpriced
                // option. Without billing, buyItem is called with the tapped chapter as extra,
                // which onBuySuccess later downloads.
                if(PonsApp.getBillingHelper() != null && PonsApp.getBillingHelper().isBillingSupported() && PonsApp.getBillingHelper().checkSetupDone()) {
                    try {
                        PonsApp.getBillingHelper().queryProductsAvailableToBuy((billingResult, productDetailsList) -> {

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                String offerText = null;

                                if (!productDetailsList.isEmpty()) {
                                    ProductDetails pd = productDetailsList.get(0);

                                    ProductDetails.OneTimePurchaseOfferDetails offer = pd.getOneTimePurchaseOfferDetails();
                                    if(offer != null) {
                                        offerText = offer.getFormattedPrice();
                                    }
                                }

                                final String finalOfferText = offerText;
                                // Posted to the main looper because the dialog must be built on
                                // the UI thread, and the thread the billing callback runs on is
                                // not relied upon.
                                new Handler(Looper.getMainLooper()).post(() -> offerChapterAccessOptions(finalOfferText));

                            } else {
                                new Handler(Looper.getMainLooper()).post(() -> offerChapterAccessOptions(null));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(() -> offerChapterAccessOptions(null));
                    }
                } else {
                    buyItem("unlock_all", ch);
                }
			}
		}
	}

	private void offerChapterAccessOptions(String offer) {

        // One row is built per option, in enum order, and each row's index is remembered; a click
        // dispatches that index and dismisses the dialog. For example, the RESTORE row maps to
        // index 2.
        List<ChapterAccessOptions> options = Arrays.asList(ChapterAccessOptions.values());
        Map<View, Integer> viewToOptionsIndexMap = new HashMap<>();

        DialogChapterAccessChooserBinding bindings = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_chapter_access_chooser, null, false);

        for(int i=0;i<options.size();i++) {
            ChapterAccessOptions option = options.get(i);
            String optionText = null;

            switch (option) {
                case VOUCHER:
                    optionText = getString(R.string.chapter_access_offer_dialog_option_voucher);
                    break;
                case PURCHASE:
                    // A formatted price fills the placeholder of the purchase label; without one,
                    // a label with no price is used.
                    optionText = offer == null ? getString(R.string.chapter_access_offer_dialog_option_purchase_no_price) : getString(R.string.chapter_access_offer_dialog_option_purchase, offer);
                    break;
                case RESTORE:
                    optionText = getString(R.string.chapter_access_offer_dialog_option_restore);
                    break;
            }

            if(optionText == null) continue;

            DialogAccessOptionItemBinding itemBindings = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_access_option_item, null, false);
            itemBindings.accessOptionItem.setText(optionText);

            viewToOptionsIndexMap.put(itemBindings.getRoot(), i);

            bindings.accessOptionContainer.addView(itemBindings.getRoot());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.chapter_access_offer_dialog_title).setView(bindings.getRoot()).setCancelable(true);
        final AlertDialog dialog = builder.create();

        for(final View view : viewToOptionsIndexMap.keySet()) {
            view.setOnClickListener(view1 -> {
                onChapterAccessOptionItemClick(viewToOptionsIndexMap.get(view1));
                dialog.dismiss();
            });
        }

        // Resets the repeat guard two seconds after the dialog appears, not when it is dismissed,
        // so taps in that window are ignored even if the dialog is closed quickly.
        dialog.setOnShowListener(dialogInterface -> new Handler().postDelayed(() -> {
            dialogAlreadyGetsShown = false;
        }, TimeUnit.SECONDS.toMillis(2)));
        dialog.show();
    }

    private void onChapterAccessOptionItemClick(int whichOptionIndex) {
        List<ChapterAccessOptions> options = Arrays.asList(ChapterAccessOptions.values());

        ChapterAccessOptions option = options.get(whichOptionIndex);

        switch (option) {
            case VOUCHER:
                showVoucherEntryDialog(null);
                break;
            case PURCHASE:
                // Buys with an empty extra, so onBuySuccess falls back to downloading the first
                // absent chapter.
                buyItem("unlock_all", "");
                break;
            case RESTORE:
                restore_purchases();
                break;
        }
    }

    private void showVoucherEntryDialog(String prefill){

        DialogVoucherEdittextBinding bindings = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_voucher_edittext, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.chapter_voucher_dialog_title).setView(bindings.getRoot()).setCancelable(true).setPositiveButton(R.string.chapter_voucher_dialog_positive,(DialogInterface di, int i) -> {
            collectUserVoucherEntry(bindings, (AlertDialog) di);

        }).setNegativeButton(R.string.chapter_voucher_dialog_negative,(DialogInterface di, int i) -> di.dismiss());

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> new Handler().postDelayed(() -> {
            dialogAlreadyGetsShown = false;
        }, TimeUnit.SECONDS.toMillis(2)));
        dialog.show();
        // Focus and the soft keyboard need the dialog on screen, so this waits for it with up to
        // five checks.
        getEdittextReady(bindings, dialog, 5);
        // A prefill comes only from the download callback, after a voucher download did not start.
        if(!TextUtils.isEmpty(prefill)) bindings.voucherEdittext.setText(prefill);

        // The keyboard's Done action submits the entry the same way as the positive button.
        bindings.voucherEdittext.setOnEditorActionListener((v, actionId, event) -> onDoneActionCheck(actionId, dialog, bindings));
    }

    private boolean onDoneActionCheck(int actionId, AlertDialog alertDialog, DialogVoucherEdittextBinding bindings) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            collectUserVoucherEntry(bindings, alertDialog);
            return true;
        } else {
            return false;
        }
    }

    private void collectUserVoucherEntry(DialogVoucherEdittextBinding bindings, AlertDialog alertDialog){
        // The text is read before the dialog is dismissed; an empty entry just closes the dialog.
        String voucher = bindings.voucherEdittext.getText().toString();

        alertDialog.dismiss();

        if(!TextUtils.isEmpty(voucher)) {
            // Kept on the field so the download callback can offer it again. The download is
            // posted so that it runs on a later pass of the main loop, after this click has been
            // handled.
            this.voucher = voucher;
            new Handler(Looper.getMainLooper()).post(() -> startDownloadByVoucher(voucher));
        }
    }

    private void getEdittextReady(final DialogVoucherEdittextBinding bindings, final AlertDialog alertDialog, int retryCounter){

        // Each call uses up one try. Starting from 5, the dialog is checked at most five times
        // with four waits of 500 ms in between, about two seconds in all. Once it is showing,
        // focus and the keyboard are requested on the next loop pass.
        final int remainingRetries = retryCounter - 1;

        if(alertDialog.isShowing()){
            new Handler(Looper.getMainLooper()).post(() -> {
                bindings.voucherEdittext.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(bindings.voucherEdittext, InputMethodManager.SHOW_IMPLICIT);
            });
        } else if(remainingRetries > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> getEdittextReady(bindings, alertDialog, remainingRetries), 500);
        }
    }

    private void startDownloadByVoucher(String voucher) {
        // Gathers the device identifier, model and platform label the voucher is sent with; if any
        // of them, or the voucher, is empty, nothing happens.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String platformVersion = VoucherData.PlatformVersion.ANDROID.toString();
        String deviceName = Build.MODEL;

        if(TextUtils.isEmpty(voucher) || TextUtils.isEmpty(androidId)
                || TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(platformVersion)) {
            return;
        }

        VoucherData voucherData = new VoucherData(voucher, androidId,  deviceName, platformVersion);

        // If the voucher gives no query string, or no selected chapter has a download URL, the
        // user is sent to the purchase flow instead.
        if(TextUtils.isEmpty(voucherData.toUrlQueryParameter()) || lastSelectedChapter == null || TextUtils.isEmpty(lastSelectedChapter.downloadUrl)) {
            buyItem("unlock_all", "");
            return;
        }

        try {
            // The voucher entry is stored before the download starts; a storage error is logged
            // and the download still proceeds.
            BillingPreferences.setVoucherEntries(voucherData);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        downloadHandler.startDownload(lastSelectedChapter);
    }
    
	@Override
	public void onBackPressed() {
		// Back closes the menu first when it is open; only a second press leaves the activity.
		if (menuController.isMenuOpen()) {
			menuController.toggleMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onInventoryUpdated(List<Purchase> inventory) {
		super.onInventoryUpdated(inventory);
		if (null != mAdapter) {
			mAdapter.notifyDataSetChangedWhenNeeded();
		}
	}

	@Override
	public void onRestoreSuccess(List<Purchase> purchases) {
		// Any restored purchase counts as success. Zero sets noItemsFound, which makes the next
		// onBuySuccess return without a dialog.
		int messageId = purchases.size() > 0 ? R.string.restore_purchases_successful_more : R.string.restore_purchases_no_items;
		noItemsFound = messageId == R.string.restore_purchases_no_items;
		new AlertDialog.Builder(this).setMessage(messageId).setNeutralButton(android.R.string.ok, null).create().show();
	}
}
