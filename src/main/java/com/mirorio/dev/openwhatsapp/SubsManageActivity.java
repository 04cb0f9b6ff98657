/*
 * Runs the subscription screen, which offers a monthly and a yearly subscription plus a one-time
 * purchase, each tied to a product ID read from string resources. onCreate binds the views and IDs
 * before initBilling, because initBilling builds the ID lists from those fields and its callbacks
 * write to the buttons; bindClickListeners comes after it, so every click finds billingConnector
 * set. Billing callbacks put prices into the button labels, store fetched products and purchases
 * in the two lists, and switch state through setSubscribed or setNotSubscribed. Those two methods
 * persist "is_subs" in the "isSubs" preferences and enable or disable the two subscription
 * buttons.
 */
package com.mirorio.dev.openwhatsapp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import billing.BillingCallbacks;
import billing.BillingManager;

import enums.ConnectionStatus;
import enums.PurchaseStatus;

import java.util.ArrayList;
import java.util.List;

import models.BillingFailure;
import models.ProductItem;
import models.PurchaseRecord;

import app.ui.AppUtils;

public class SubsManageActivity extends AppCompatActivity {

	private static final String TAG = "BillingConnector";

	private Button monthlyButton;
	private Button yearlyButton;
	private Button purchaseButton;
    private TextView subOptionDetails;
    private String monthlySku;
	private String yearlySku;
	private String purchaseSku;
	private String optionText;
	private String monthlyButtonText;
	private String yearlyButtonText;
	private String purchaseButtonText;
	private String purchasePrice;
    private String monthlyPrice;
    private String yearlyPrice;
	/**
	 * Mirrors the last value written to the "is_subs" preference; it stays false until a billing
	 * result arrives.
	 */
	private Boolean isSubscribed = false;
	private BillingManager billingConnector;
	/**
	 * Filled only by onProductsFetched and read by checkPurchases, which asks the billing manager
	 * for each product's purchase status.
	 */
	private final List<ProductItem> productDetails = new ArrayList<>();
	/**
	 * Every purchase reported through onProductsPurchased is appended here, whatever its ID, and
	 * checkPurchases acknowledges each one.
	 */
	private final List<PurchaseRecord> purchases = new ArrayList<>();

	/**
	 * Each YES or NO status overwrites the subscribed state, so with two products where the first
	 * is YES and the second NO, the screen ends up not subscribed; the other two statuses only
	 * log. A DISCONNECTED client resets to not subscribed, but the loops still run. Both lists
	 * start empty, so the loops do nothing until the callbacks have added entries.
	 */
	private void checkPurchases() {
		if (billingConnector.getConnectionStatus() == ConnectionStatus.DISCONNECTED) {
			setNotSubscribed();
			Log.d(TAG, "Device subscription support: client DISCONNECTED");
		}
		for (ProductItem product : productDetails) {
			if (billingConnector.getPurchaseStatus(product) == PurchaseStatus.YES) {
				setSubscribed();
				Log.d(TAG, "The SKU: " + product.getProductId() + " is purchased");
			} else if (billingConnector.getPurchaseStatus(product) == PurchaseStatus.NO) {
				setNotSubscribed();
				Log.d(TAG, "The SKU: " + product.getProductId() + " is not purchased");
			} else if (billingConnector.getPurchaseStatus(product) == PurchaseStatus.CLIENT_NOT_READY) {
				Log.d(TAG, "Cannot check: " + product.getProductId() + " because client is not ready");
			} else if (billingConnector.getPurchaseStatus(product) == PurchaseStatus.PURCHASED_PRODUCTS_NOT_FETCHED_YET) {
				Log.d(TAG, "Cannot check: " + product.getProductId() + " because purchased products are not fetched yet");
			}
		}
		for (PurchaseRecord purchase : purchases) {
			final PurchaseRecord finalPurchase = purchase;
			billingConnector.acknowledgePurchase(finalPurchase);
		}
	}
	private void bindClickListeners() {
		monthlyButton.setOnClickListener(this::onMonthlyClick);
		yearlyButton.setOnClickListener(this::onYearlyClick);
		purchaseButton.setOnClickListener(this::onPurchaseClick);
	}

	/**
	 * Subscriptions go in skuList and the one-time product goes in purchaseList; the manager is
	 * connected first and the listener is attached afterwards, then checkPurchases runs once
	 * against whatever state exists at that point.
	 */
	private void initBilling() {
		final List<String> skuList = new ArrayList<>();
		skuList.add(monthlySku);
		skuList.add(yearlySku);

		final List<String> purchaseList = new ArrayList<>();
		purchaseList.add(purchaseSku);

		billingConnector = new BillingManager(this, getString(R.string.iab_license))
				.setProductIds(purchaseList)
				.setSubscriptionIds(skuList)
				.autoAcknowledge()
				.autoConsume()
				.enableLogging()
				.connect();
		billingConnector.setListener(new BillingCallbacks() {
			// Opens the Play Store subscription URL through a chooser; a missing handler is caught
			// and only printed.
			private void openPlayStore(DialogInterface dialogInterface, int i) {
				try {
					Uri uri = Uri.parse(getResources().getString(R.string.subs_playstore_url));
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(Intent.createChooser(launchBrowser, "Playstore"));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

			private void dismissDialog(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}

			@Override
			public void onPurchaseAcknowledged(PurchaseRecord purchase) {
				String sku = purchase.getProductId();

				if (sku.equalsIgnoreCase(monthlySku) || sku.equalsIgnoreCase(yearlySku) || sku.equalsIgnoreCase(purchaseSku)) {
					Log.d(TAG, "Acknowledged: " + sku);
					setSubscribed();
				} else {
					setNotSubscribed();
				}
			}

			@Override
			public void onBillingError(BillingManager client, BillingFailure error) {
				// Only three error types are handled. A cancel shows a toast, ITEM_NOT_OWNED
				// clears the subscribed state, and ERROR opens a blocking dialog whose message
				// ends with the type name and whose positive button leads to the Play Store; any
				// other type is ignored.
				switch (error.getErrorType()) {
					case USER_CANCELED:
						AppUtils.showToast("Cancelled", SubsManageActivity.this);
						break;
					case ITEM_NOT_OWNED:
						setNotSubscribed();
						break;
                    case ERROR:
                        AlertDialog.Builder dialog = new AlertDialog.Builder(SubsManageActivity.this);
                        dialog.setMessage(getString(R.string.sub_error) + "\n\n" + getString(R.string.sub_error_default)+ error.getErrorType())
                                .setTitle(getString(R.string.sub_error_title))
                                .setIcon(getApplicationInfo().icon)
                                .setCancelable(false).setPositiveButton(getString(R.string.sub_check_1), (dialog1, which) -> this.openPlayStore(dialog1, which))
                                .setNegativeButton(getString(R.string.cancel), (dialog1, which) -> dismissDialog(dialog1, which));
                        dialog.create().show();
						break;
				}
			}

			@Override
			public void onProductsPurchased(List<PurchaseRecord> purchases) {
				// Only the one-time product flips the screen to subscribed and shows the thank-you
				// toast; subscription purchases are just kept. The outer list is named through
				// SubsManageActivity.this because the parameter shadows the field.
				for (PurchaseRecord purchase : purchases) {
					String sku = purchase.getProductId();

					if (sku.equalsIgnoreCase(purchaseSku)) {
						Log.d(TAG, "Product purchased: " + sku);
						setSubscribed();
						AppUtils.showToast("Thank you for purchasing Mesej Je and supporting indie developer, enjoy ads-free experience", SubsManageActivity.this);
					}

					//keep the purchases
					SubsManageActivity.this.purchases.add(purchase);

				}
			}

			@Override
			public void onPurchasedProductsFetched(List<PurchaseRecord> purchases) {
                Log.d(TAG, "onPurchasedProductsFetched: ");
				// An empty list means nothing is owned and clears the state. In a non-empty list,
				// any entry with a known ID sets subscribed, and unknown IDs leave the state as it
				// was. The purchase state is only logged, not tested.
				if (!purchases.isEmpty()) {
					for (PurchaseRecord purchase : purchases) {
						int state = purchase.getPurchaseState();
						String sku = purchase.getProductId();

						if (sku.equalsIgnoreCase(monthlySku) || sku.equalsIgnoreCase(yearlySku) || sku.equalsIgnoreCase(purchaseSku)) {
							Log.d(TAG, "Purchased product fetched: " + sku + state);
							setSubscribed();
						}
					}
				} else {
                    Log.d(TAG, "onPurchasedProductsFetched: ");
					setNotSubscribed();
				}
			}

			@Override
			public void onPurchaseProcessed(PurchaseRecord purchase) {
			}

			@Override
			public void onProductsFetched(List<ProductItem> products) {
				// Each matching product stores its price, then all three labels are rebuilt from
				// the three price fields, so after the loop each label shows the price of the last
				// product seen with that ID. Every product, matched or not, is kept for
				// checkPurchases.
				for (ProductItem p : products) {
					String sku = p.getProductId();
					String price = p.getPrice();

					if (sku.equalsIgnoreCase(purchaseSku)) {
						Log.d(TAG, "Product fetched: " + sku);
						Log.d(TAG, "Product price: " + price);
						purchasePrice = price;
					}

					if (sku.equalsIgnoreCase(monthlySku)) {
						Log.d(TAG, "Product fetched: " + sku);
						Log.d(TAG, "Product price: " + price);
						monthlyPrice = price;
					}

					if (sku.equalsIgnoreCase(yearlySku)) {
						Log.d(TAG, "Product fetched: " + sku);
						Log.d(TAG, "Product price: " + price);
						yearlyPrice = price;
					}
					purchaseButtonText = getResources().getString(R.string.iab_7) + " (" + purchasePrice + ")";
					monthlyButtonText = getResources().getString(R.string.iab_5) + " (" + monthlyPrice + ")";
					yearlyButtonText = getResources().getString(R.string.iab_6) + " (" + yearlyPrice + ")";

					purchaseButton.setText(purchaseButtonText);
					monthlyButton.setText(monthlyButtonText);
					yearlyButton.setText(yearlyButtonText);

					productDetails.add(p);
				}
			}
		});
		checkPurchases();
	}

	/**
	 * Starts the subscription flow for the monthly ID; the yearly handler differs only in the ID,
	 * and the one-time product uses purchase instead of subscribe.
	 */
	private void onMonthlyClick(View v) {
		try {
			billingConnector.subscribe(this, monthlySku);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void onYearlyClick(View v) {
		try {
			billingConnector.subscribe(this, yearlySku);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void onPurchaseClick(View v) {
		try {
			billingConnector.purchase(this, purchaseSku);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

    private void onNavigationClick(View view) {
        finish();
    }

    private void onPolicyClick(View view) {
        try {
            Uri uri = Uri.parse(getResources().getString(R.string.sub_policy_url));
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(Intent.createChooser(launchBrowser, "Google Play Policy"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onPlayStoreClick(View view) {
        try {
            Uri uri = Uri.parse(getResources().getString(R.string.subs_playstore_url));
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(Intent.createChooser(launchBrowser, "Google PlayStore"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes true to "is_subs" with apply, which returns before the write reaches disk, and
     * disables only the two subscription buttons; the one-time purchase button stays enabled.
     */
    private void setSubscribed() {
		isSubscribed = true;
		@SuppressLint("CommitPrefEdits") SharedPreferences.Editor isSubs = getSharedPreferences("isSubs", Context.MODE_PRIVATE).edit();
		isSubs.putBoolean("is_subs", isSubscribed);
		isSubs.apply();
		monthlyButton.setEnabled(false);
		yearlyButton.setEnabled(false);
	}

	/**
	 * Inverse of setSubscribed: writes false and re-enables the monthly and yearly buttons.
	 */
	private void setNotSubscribed() {
		isSubscribed = false;
		@SuppressLint("CommitPrefEdits") SharedPreferences.Editor isSubs = getSharedPreferences("isSubs", Context.MODE_PRIVATE).edit();
		isSubs.putBoolean("is_subs", isSubscribed);
		isSubs.apply();
		monthlyButton.setEnabled(true);
		yearlyButton.setEnabled(true);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		final Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subs_manage);
		Toolbar myChildToolbar = findViewById(R.id.app_bar);
		setSupportActionBar(myChildToolbar);

		// Get a support ActionBar corresponding to this toolbar
		ActionBar ab = getSupportActionBar();
		// The up arrow is wired only when the toolbar became the action bar; tapping it just
		// finishes the screen.
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
			myChildToolbar.setNavigationOnClickListener(view -> this.onNavigationClick(view));
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Button openPolicy = findViewById(R.id.sub_open_policy);
        Button openPlayStore = findViewById(R.id.sub_open_playstore);
        monthlyButton = findViewById(R.id.sub_montly);
		yearlyButton = findViewById(R.id.sub_yearly);
		purchaseButton = findViewById(R.id.sub_purchase);
        subOptionDetails = findViewById(R.id.suboptiondetails);
		// These IDs must be set before initBilling, which copies them into the lists passed to the
		// billing manager and compares callback results against them.
		monthlySku = getResources().getString(R.string.iab_sku_subs_monthly);
		yearlySku = getResources().getString(R.string.iab_sku_subs_yearly);
		purchaseSku = getString(R.string.iab_sku_purchase);
        initBilling();
        bindClickListeners();
		optionText = getResources().getString(R.string.sub_option_1);
		subOptionDetails.setText(optionText);

		openPolicy.setOnClickListener(this::onPolicyClick);
		openPlayStore.setOnClickListener(this::onPlayStoreClick);
        AppUtils.logAppOpen("mesej_je_sub_activity",SubsManageActivity.this);
    }
}
