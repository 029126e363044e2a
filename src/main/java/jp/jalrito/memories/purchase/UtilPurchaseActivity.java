package jp.jalrito.memories.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;

import it.partytrack.sdk.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.jalrito.memories.DebugLog;
import jp.jalrito.memories.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilPurchaseActivity extends Activity {

    private static final String TAG = "Purchase";
    private final Boolean ENABLE_DEBUG_LOGGING = false;
    IabHelper mHelper;
    private static final String REMAIN_PRODUCT_RECEIPT = "remain_product_receipt";
    private static final String RECEIPT_DATA_JSON_KEY = "receipt_data";
    private static final String ORDER_ID_JSON_KEY = "order_id";
    private static final String SIGNATURE_JSON_KEY = "signature";
    private static final String PRODUCT_ID = "product_id";
    private static final String ITEM_COUNT = "itemCount";
    private static final String ITEM_PRICE = "price";
    private static final String DESCRIPTION = "description";

    private final String base64EncodedPublicKey = "<public key>";

    private String mPayload = "";

    /**
     * Static, so registered products are shared by every instance and survive until clearProducts
     * runs.
     */
    private static ArrayList<HashMap> _productList = new ArrayList<HashMap>();
    final int productCount = 1;

    final String productCurrency = "JPY";

//	======================================================================

    //  use all productList's productId to query whether user purchased
    Inventory myInventory;
    UtilPurchaseActivity m_Instance;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (!hasErrorsAndUpdateInventory(result, inventory)) {
                // We query inventory success! Save the Inventory to check user's revenue when purchasing.
                myInventory = inventory;

                // Check if we bought but not sent revenue to server
                execute("checkRemainReceipts", 0);
            } else {
                showDialog("Inventory get error");
            }
        }
    };

	/**
	 * The native hook runs at construction, before onCreate.
	 */
	public UtilPurchaseActivity() {
		SetUtilPurchaseJavaObject();
	}

	private native void SetUtilPurchaseJavaObject();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Instance = this;
	}

	/**
	 * If mHelper is null, the result is dropped and super is not called.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				DebugLog.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

    //  ----------------------------------------------------

    private void consumeRemainPurchase(final String remainProductId) {
        final Purchase remainPurchase = myInventory.getPurchase(remainProductId);
        // Cannot found remain purchase, send to server
        if (remainPurchase == null) {
            execute("sendRemainReceipt", 0);
            return;
        }
        // It's an remain to consume and send to server.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mHelper != null) {
                    mHelper.consumeAsync(remainPurchase, mRemainConsumeFinishedListener);
                }
            }
        });
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Sends the stored receipt whether or not the consume succeeded. Only a disposed helper
        // stops it.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            DebugLog.d(TAG, "Consume finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper != null) {
                execute("sendRemainReceipt", 0);
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mRemainConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Same as mConsumeFinishedListener: the stored receipt is sent whatever the consume result
        // was.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            DebugLog.d(TAG, "Remain Consume finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper != null) {
                execute("sendRemainReceipt", 0);
            }
        }
    };

    /**
     * Returns null if any getter or put throws.
     */
    private JSONObject getJsonPurchaseResult(Purchase purchase) {
        JSONObject result = null;

        try {
            String receiptData = purchase.getOriginalJson();
            String orderId = purchase.getOrderId();
            String productId = purchase.getSku();
            String signature = purchase.getSignature();

            result = new JSONObject();
            result.put(PRODUCT_ID, productId);
            result.put(RECEIPT_DATA_JSON_KEY, receiptData);
            result.put(ORDER_ID_JSON_KEY, orderId);
            result.put(SIGNATURE_JSON_KEY, signature);

        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    //  ----------------------------------------------------

    private void saveReceipt(Purchase purchase) {

        JSONObject jsonResultObj = getJsonPurchaseResult(purchase);

        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = getSharedPreferences(REMAIN_PRODUCT_RECEIPT, MODE_PRIVATE);
        editor = settings.edit();

        try {
            editor.putString(RECEIPT_DATA_JSON_KEY, jsonResultObj.getString(RECEIPT_DATA_JSON_KEY));
            editor.putString(PRODUCT_ID, jsonResultObj.getString(PRODUCT_ID));
            editor.putString(ORDER_ID_JSON_KEY, jsonResultObj.getString(ORDER_ID_JSON_KEY));
            editor.putString(SIGNATURE_JSON_KEY, jsonResultObj.getString(SIGNATURE_JSON_KEY));
            // Persist it
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject getPrefReceipt() {

        JSONObject result = null;
        // Missing keys come back as empty strings, so the object has all four keys even when
        // nothing was saved.
        SharedPreferences settings = getSharedPreferences(REMAIN_PRODUCT_RECEIPT, MODE_PRIVATE);
        try {
            result = new JSONObject();
            result.put(RECEIPT_DATA_JSON_KEY, settings.getString(RECEIPT_DATA_JSON_KEY, ""));
            result.put(PRODUCT_ID, settings.getString(PRODUCT_ID, ""));
            result.put(ORDER_ID_JSON_KEY, settings.getString(ORDER_ID_JSON_KEY, ""));
            result.put(SIGNATURE_JSON_KEY, settings.getString(SIGNATURE_JSON_KEY, ""));

        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    private native void sendRemainReceiptToGameserver(String receiptData, String orderId, String price, String signature);

    // Looks up the registered price of a product, "0" if unknown
    public String getPriceByProductId(String productId) {

        String price = "0";
        for(int i = 0; i < _productList.size(); i++) {
            HashMap map = _productList.get(i);
            if( ((String)map.get("product_id")).equals(productId) ) {
                price = (String)map.get("price");
                break;
            }
        }

        return price;
    }

    private void sendRemainReceipt() {
        JSONObject resultObj = getPrefReceipt();
        try {
            sendRemainReceiptToGameserver(
                    resultObj.getString(RECEIPT_DATA_JSON_KEY),
                    resultObj.getString(ORDER_ID_JSON_KEY),
                    getPriceByProductId(resultObj.getString(PRODUCT_ID)),
                    resultObj.getString(SIGNATURE_JSON_KEY)
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private native void checkUtilRemainReceiptEnd();

    /**
     * Posts to the UI thread because billing callbacks and execute may run on other threads.
     */
    private void showDialog(final String message) {
        DebugLog.d(TAG, "showDialog ====" + message);
        final UtilPurchaseActivity _Instance = this;

        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_Instance);
                builder.setMessage(message);
                // Pressing OK ends the remain-receipt check, so an error still closes the flow.
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        execute("checkUtilRemainReceiptEnd", 0);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }


    /**
     * True on a failed result or a disposed helper. The inventory is not touched here.
     */
    private Boolean hasErrorsAndUpdateInventory(IabResult result, Inventory inventory) {
        if (result.isFailure()) {
            return true;
        } else if (mHelper == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        DebugLog.d(TAG, "payload check  mPayload ====" + mPayload);
        DebugLog.d(TAG, "payload check  payload ====" + payload);

	    /*
         * WARNING: Locally generating a random string when starting a purchase and
         * verifying it here might seem like a good approach, but this will fail in the
         * case where the user purchases an item on one device and then uses your app on
         * a different device, because on the other device you will not have access to the
         * random string you originally generated.
         *
         * So a good developer payload has these characteristics:
         *
         * 1. If two different users purchase an item, the payload is different between them,
         *    so that one user isn't sent another user's purchase, or the same user's purchase
         *    twice to two different devices.
         *
         * 2. The payload must be such that you can verify it even when the app wasn't the
         *    one who initiated the purchase flow (so that items purchased by the user on
         *    one device work on other devices owned by the user).
         *
         * Using your own server to store and verify developer payloads across app
         * installations is recommended.
         */

        return mPayload.equals(payload);
    }



	/////////////////////////////////////////////////////////////////////////////////////
	public void clearProducts() {
		_productList.clear();
	}

    public void deleteReceipt() {
        SharedPreferences settings = getSharedPreferences(REMAIN_PRODUCT_RECEIPT, MODE_PRIVATE);

        // Clears the whole receipt preferences file, not just one key.
        settings.edit().clear().commit();
    }

	public void getInventry() {

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(ENABLE_DEBUG_LOGGING);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				// response 3: billing unavailable; no failed setup can query the inventory
				if (!result.isSuccess()) {
					execute("checkUtilRemainReceiptEnd", 0);
					return;
				}

				// have we been disposed of in the meantime?
				if (mHelper == null) {
					showDialog("The billing helper has been disposed");
				}

				// SKUs come from _productList, so products must be registered with setProduct
				// before this runs.
				List additionalSkuList = new ArrayList();
				for (HashMap data : _productList) {
					additionalSkuList.add(data.get("product_id"));
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
                mHelper.queryInventoryAsync(true, additionalSkuList,
                        mGotInventoryListener);
            }
        });
    }

	/**
	 * Count and price are stored as strings. getPriceByProductId and sendPartyTrack read them back
	 * as strings.
	 */
	public void setProduct(String productID, int itemCount, int price, String description) {
		HashMap data = new HashMap();
		data.put(PRODUCT_ID, productID);
		data.put(ITEM_COUNT, String.valueOf(itemCount));
		data.put(ITEM_PRICE, String.valueOf(price));
		data.put(DESCRIPTION, description);

		_productList.add(data);
	}

	public void checkGoogleRemainReceipts() {
        Boolean hasRemainingProduct = false;
        // Only in-app items are scanned. Subscriptions are not.
        List ownerPurchaseProductIds = myInventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP);
        for (Object ownerProduct : ownerPurchaseProductIds) {
            String itemSKU = (String) ownerProduct;
            Purchase ownerPurchase = myInventory.getPurchase(itemSKU);
            // Stores the receipt before consuming it, so a purchase consumed just before the
            // process dies can still be sent from the stored copy on the next check.
            saveReceipt(ownerPurchase);

            SharedPreferences settings = getSharedPreferences(REMAIN_PRODUCT_RECEIPT, MODE_PRIVATE);
            consumeRemainPurchase(settings.getString(PRODUCT_ID, ""));
            hasRemainingProduct = true;
            // Handles only the first owned item per pass. Any others wait for a later check.
            break;
        }

        // With no owned items and no stored receipt, the remain-receipt check ends here.
        if (!hasRemainingProduct) {
            execute("checkUtilRemainReceiptEnd", 0);
        }
    }

    public void checkRemainReceipts() {
        Boolean hasRemainingProduct = false;
        SharedPreferences settings = getSharedPreferences(REMAIN_PRODUCT_RECEIPT, MODE_PRIVATE);
        // An empty stored receipt_data means nothing is pending. A stored receipt takes priority
        // over asking the store.
        if (!settings.getString(RECEIPT_DATA_JSON_KEY, "").equals("")) {
            hasRemainingProduct = true;
            DebugLog.d(TAG + "===================RECEIPT_DATA:", settings.getString(RECEIPT_DATA_JSON_KEY, ""));
            DebugLog.d(TAG + "===================ORDER_ID:",     settings.getString(ORDER_ID_JSON_KEY, ""));
            DebugLog.d(TAG + "===================PRICE:",  getPriceByProductId(settings.getString(PRODUCT_ID, "")));
            DebugLog.d(TAG + "===================SIGNATURE:",    settings.getString(SIGNATURE_JSON_KEY, ""));

            consumeRemainPurchase(settings.getString(PRODUCT_ID, ""));
        }

        if (!hasRemainingProduct) {
            checkGoogleRemainReceipts();
        }
	}

    //  Send PartyTrack when purchase success
    public void sendPartyTrack() {
        if ( MainActivity.getInstance().IsUsePartyTrack() ) {

    		JSONObject resultObj = getPrefReceipt();
            String productId = "";
    		try {

                productId = resultObj.getString(PRODUCT_ID);
    			// An unregistered product reports a price of 0. The count is always 1 and the
    			// currency is always JPY.
    			Track.payment(productId,
                        Integer.parseInt( getPriceByProductId(productId) ),
                        productCurrency,
    					productCount);

    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	} // end if
    }

	///////////////////////////////////////
	protected void onDestroy() {
		super.onDestroy();
	}

	///////////////////////////////////////

	public boolean execute(String funcName, int nParam) {
		boolean result = true;

        try {
            if ("clearProducts".equals(funcName)) {
                clearProducts();
            }
            else if ("getInventry".equals(funcName)) {
                getInventry();
            }
            else if ("checkRemainReceipts".equals(funcName)) {
                checkRemainReceipts();
            }
            else if ("sendRemainReceipt".equals(funcName)) {
                sendRemainReceipt();
            }
            else if ("checkUtilRemainReceiptEnd".equals(funcName)) {
                checkUtilRemainReceiptEnd();
            }
            else if ("deleteReceipt".equals(funcName)) {
                deleteReceipt();
            }
            else {
                result = false;
            }
        } catch (IllegalStateException e) {
            showDialog(e.getMessage());
        }

		return result;
	}
}
