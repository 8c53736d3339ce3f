/*
 * Gathers the app's secondary actions on one screen: sharing the store link, rating, FAQ, privacy
 * policy, imprint, feedback mail, a help reset and restoring purchases. Each action is a public
 * handler taking a View that builds an Intent and starts it, mostly through
 * Intents.maybeStartActivity. Web pages open either in an external viewer or in WebActivity, which
 * gets its address under the "EXTRA_URL" key. Purchase restoring comes from BillingActivity, and
 * this class only overrides the success callback to show a dialog.
 */
package com.draritia.bildwoerterbuch.more;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.draritia.bildwoerterbuch.BuildConfig;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.billing.helper.BillingActivity;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;
import com.draritia.bildwoerterbuch.utils.Intents;
import com.draritia.bildwoerterbuch.utils.Utils;

import java.util.List;

public class MoreActivity extends BillingActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The tablet check runs before setContentView, so whatever Utils.showAsPopup changes on
        // the window is in place before the layout is inflated.
        if (Utils.isTablet(this)) {
            Utils.showAsPopup(this);
        }
		
		setContentView(R.layout.activity_more);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both close controls go through onBackPressed, so closing here behaves the same
                // as the system back key.
                onBackPressed();
            }
        };

        findViewById(R.id.left).setOnClickListener(closeListener);
        findViewById(R.id.back).setOnClickListener(closeListener);

        //setVersionName
        TextView tv = (TextView) findViewById(R.id.version);
        tv.setText("Version: 1.4.0.355");
	}

    /**
     * The unused View parameter gives this the handler signature; the work is done by the
     * inherited restore routine, and onRestoreSuccess below shows its successful outcome.
     */
    public void restore_purchases(View v) {
        restore_purchases();
    }


	public void share_app(View v) {
		String shareSubject = getString(R.string.share_title);
		// The link is built from the application id, so each build shares the listing that matches
		// its own package.
		String shareBody = "http://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		Intents.maybeStartActivity(MoreActivity.this, sharingIntent);
	}

	public void faq(View v) {
        try {
            // The first try opens the FAQ in an external viewer; any exception, such as no app
            // handling the URL, falls through to the in-app WebActivity with the same address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_faq))));
        }
        catch (Exception e) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("EXTRA_URL", getString(R.string.url_faq));
            Intents.maybeStartActivity(MoreActivity.this, intent);
        }
	}

	public void rate_app(View v) {
        try {
            // The market scheme reaches an installed store app; if none handles it,
            // ActivityNotFoundException switches to the web listing URL for the same application
            // id.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
        }
        catch (ActivityNotFoundException anfe) {
            Intents.maybeStartActivity(MoreActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
        }
	}

	public void privacy_policy(View v) {
		// The privacy policy and imprint always open inside WebActivity, so the "EXTRA_URL" key
		// must match the one WebActivity reads.
		Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("EXTRA_URL", getString(R.string.url_policy));
        Intents.maybeStartActivity(MoreActivity.this, intent);
	}

	public void imprint(View v) {
		Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("EXTRA_URL", getString(R.string.url_imprint));
        Intents.maybeStartActivity(MoreActivity.this, intent);
	}

	public void feedback(View v) {
		// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the recipient and
		// subject both come from string resources.
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", getString(R.string.feedback_mail), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject));
		Intents.maybeStartActivity(MoreActivity.this, intent);
	}

	public void more_from_pons(View v) {
		Intents.maybeStartActivity(MoreActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_more_from_pons))));
	}

    public void help(View v){
        // The flag is cleared first, so when the dashboard comes back the help screen counts as
        // not yet shown.
        PonsProperties.setHelpScreenShown(false);
	    Intent intent = new Intent(this, DashboardActivity.class);
	    // CLEAR_TOP with SINGLE_TOP reuses an existing DashboardActivity in the task, finishing
	    // the activities above it, including this one, instead of stacking a new dashboard.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);
    }

    /******************
     * IN-APP PAYMENT/BILLING
     ******************/

    @Override
    public void onRestoreSuccess(List<Purchase> purchases) {
        // The message depends only on the count: an empty list gives the no-items text, and one or
        // more purchases gives the success text.
        int res = R.string.restore_purchases_no_items;
        if (purchases.size() > 0)
            res = R.string.restore_purchases_successful_more;

        // The neutral OK button has a null listener, so tapping it just dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(res)
                .setNeutralButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }
}
