/*
 * Connects in-app billing through IabHelper to a native game layer: callers fill the product list
 * with setProduct and drive each step through execute with an action name, and progress is
 * reported back through native methods. getInventry sets up the helper and queries the store, and
 * keeps the Inventory that the receipt checks and remain-consume steps read later, so the
 * inventory query must finish before checkReceipt is run. A purchase saves its receipt to
 * preferences, consumes it, then sends the saved receipt to the game server. checkReceipts resends
 * a receipt left in preferences or one still owned in the store. The static product list and the
 * preference file are the state these steps share.
 */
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
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.jalrito.memories.DebugLog;
import jp.jalrito.memories.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends Activity {
	PurchaseActivity m_Instance;
    private static final String TAG = "Purchase"; 
    private final Boolean ENABLE_DEBUG_LOGGING = false;  //ログのオンオフ
    private final String base64EncodedPublicKey = "<public key>";
	/**
	 * Static, so it is shared by every instance and outlives a recreated activity; each entry maps
	 * the key constants to strings, with price and count stored as decimal text.
	 */
	private static ArrayList<HashMap> _productList = new ArrayList<HashMap>();
	
	IabHelper mHelper;		
	Inventory myInventory;
	private boolean isBuyEnd = false;
	private static final String REMAIN_PRODUCT_RECEIPT = "remain_product_receipt";
	private static final String RECEIPT_DATA_JSON_KEY = "receipt_data";
	private static final String ORDER_ID_JSON_KEY = "order_id";
	private static final String SIGNATURE_JSON_KEY = "signature";
	private static final String PRODUCT_ID = "product_id";
	private static final String DESCRIPTION = "description";
	private static final String ITEM_PRICE = "price";
	private static final String ITEM_COUNT = "itemCount";
	private String mPayload = "";
	
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

	/**
	 * Callbacks into native code; the Java side calls them to report results and the ends of the
	 * inventory and receipt steps.
	 */
	private native void addInventryData(int index,int itemCount,int price,String description, boolean isLast);
    private native void SetPurchaseGatewayJavaObject();
    private native void purchaseError();
    private native void purchaseCancel();
    private native void purchaseOwnedError();
	private native void fetchProductsFromGameserver();
	private native void sendReceiptToGameserver(String receipt, String orderId, String price, String signature);
	private native void sendRemainReceiptToGameserver(String receipt, String orderId, String price, String signature);
	private native void initializeInventryData();
	private native void getInventryEnd();
	private native void checkReceiptEnd();
    
    /**
     * Runs in the constructor, so native code has this object before onCreate is reached.
     */
    public PurchaseActivity(){
        SetPurchaseGatewayJavaObject();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * Billing callbacks may arrive off the UI thread, so the dialog is built on it; pressing OK
	 * turns every alert into a purchaseError report.
	 */
	private void alert(String message){
		final String msg = message;
		final PurchaseActivity _Instance = this;
		
		runOnUiThread( new Runnable(){
			public void run() {
		        AlertDialog.Builder bld = new AlertDialog.Builder(_Instance);
		        bld.setMessage(msg);
		        bld.setNeutralButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						execute("purchaseError", 0);
					}
				});
		        bld.create().show();				
			}
		});
	}

	public static boolean isEmpty(String str) {
	        return ((str == null) || (str.length() == 0));
	}

	/**
	 * Returns false only for an unknown action; every known action returns true, including buy,
	 * which returns before the purchase has finished.
	 */
	public boolean execute(String action, int index) {
		boolean result = true ;
		try {
			if ("clearProducts".equals(action)) {
				clearProducts();
			}else if ("getInventry".equals(action)) {
				getInventry();
			}else if ("getInventryEnd".equals(action)) {
				DebugLog.d(TAG, "execute === getInventoryEnd=====================================");
				getInventryEnd();
			}else if ("checkReceipt".equals(action)) {
				checkReceipts();
			}else if ("sendRemainReceipt".equals(action)) {
				sendRemainReceipt();
			}else if ("checkReceiptEnd".equals(action)) {
				checkReceiptEnd();
			}else if ("deleteReceipt".equals(action)) {
				deleteReceipt();
			}else if ("buy".equals(action)) {		
				// index is a position in _productList, as used by addInventryData, so the index
				// reported for a product maps back to its id here.
				final String product_id = (String)_productList.get(index).get(PRODUCT_ID);
				// launchPurchaseFlow starts another activity, so the purchase is started from the
				// UI thread.
				runOnUiThread( new Runnable(){
					public void run() {
						// Another billing operation still running is refused as in the catch below.
						try {
							buy(product_id);
						} catch (IllegalStateException e) {
							alert(e.getMessage());
						}
					}
				});
				return true;
			}else if ("purchaseCancel".equals(action)) {
				purchaseCancel();
			}else if ("alreadyOwnd".equals(action)) {
				purchaseOwnedError();
			}else if ("purchaseError".equals(action)) {
				purchaseError();
			}else{
				result = false ;
			}
		}
		catch (IllegalStateException e) { 
			alert(e.getMessage());
        }
		return result;	
	}
	
	public void clearProducts(){
		_productList.clear();
	}
	
	/**
	 * Values are kept as strings; getPriceByProductId and pushInventryData parse them back to int.
	 */
	public void setProduct(String product_id, int itemCount, int price, String description){
		HashMap product = new HashMap();
			
		product.put(PRODUCT_ID, product_id); 
		product.put(ITEM_COUNT, String.valueOf(itemCount)); 
		product.put(ITEM_PRICE, String.valueOf(price)); 
		product.put(DESCRIPTION, description); 
		_productList.add(product);		
	}
	
	/**
	 * Clears the whole preference file, so checkReceipts afterwards finds no stored receipt and
	 * falls through to the store check.
	 */
	public void deleteReceipt(){
		this.getSharedPreferences(REMAIN_PRODUCT_RECEIPT,MODE_PRIVATE).edit().clear().commit();
	}	

    /**
     * Linear search that stops at the first match; for example, with a product whose id is "a" and
     * price "120", "a" gives "120" and any unknown id gives the default "0".
     */
    public String getPriceByProductId(String productId){
    	String price = "0";
    	for(int i=0;i<_productList.size();i++){
    		HashMap product = (HashMap)_productList.get(i);
    		String pid = (String)product.get(PRODUCT_ID);
    		if(pid.equals(productId)){
    			price = (String)product.get(ITEM_PRICE);
    			break;
    		}
    	}
   		return price;	
    }	
	
	/**
	 * A new helper is created on every call, replacing the field that buy, the consume steps and
	 * onActivityResult read.
	 */
	public void getInventry(){
		mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(ENABLE_DEBUG_LOGGING);		

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Only a helper that is set up can query the inventory; any failed setup ends in
                // purchaseError.
                if (result.isSuccess()) {
                    if (mHelper == null) {
                    	alert("The billing helper has been disposed");
                    }
                    
                    // The query asks the store for details of exactly the product ids in
                    // _productList.
                    List productDesc = new ArrayList();
                    for(HashMap product: _productList)
                    	productDesc.add(product.get(PRODUCT_ID));
                    mHelper.queryInventoryAsync(true, productDesc, mGotInventoryListener);
                } else {
                    execute("purchaseError", 0);
                    return;
                }
            }
        });		
	}
	
	/**
	 * Keys match the preference keys, so saveReceipt copies each value under the same name; null
	 * is returned if reading the purchase throws.
	 */
	private JSONObject getJsonPurchaseResult(Purchase purchase){
		JSONObject json;
        String data = "";
        String orderId = "";
        String productId = "";
        String signature = "";
        try {
            data = purchase.getOriginalJson();
            orderId = purchase.getOrderId();
            productId = purchase.getSku();
            signature = purchase.getSignature();
            
            json = new JSONObject();
            json.put("product_id", productId);
            json.put("receipt_data", data);
            json.put("order_id", orderId);
            json.put("signature", signature);
        } catch (Exception e) {
        	return null;
        }
        return json;
	}	
	
	/**
	 * Only the first owned in-app SKU is handled per call: with owned SKUs "x" and "y", only "x"
	 * is saved and consumed, and "y" waits for a later check.
	 */
	public void checkGoogleRemainReceipt(){
		boolean remainReceipt = false;
		List<String> skus = myInventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP);
        for(String sku : skus) {
        	remainReceipt = true;
        	Purchase purchase = myInventory.getPurchase(sku);
        	saveReceipt(purchase);
        	break;
        }

        if(remainReceipt==false)
        	execute("checkReceiptEnd", 0);
        else{
        	// The product id is read back from the preferences that saveReceipt just wrote.
        	String productId = this.getSharedPreferences(REMAIN_PRODUCT_RECEIPT, MODE_PRIVATE).getString(PRODUCT_ID, "");
			consumeRemainPurchase(productId);
        }    
	}
	
	/**
	 * A receipt stored in preferences takes priority; only when its receipt data is empty does the
	 * check ask the store for owned items.
	 */
	public void checkReceipts(){
    	boolean remainReceipt = false;
		SharedPreferences pref = this.getSharedPreferences(REMAIN_PRODUCT_RECEIPT, MODE_PRIVATE);
		if(!(pref.getString(RECEIPT_DATA_JSON_KEY, "").equals(""))){
			remainReceipt = true;
			DebugLog.d(TAG+"===================RECEIPT_DATA:", pref.getString(RECEIPT_DATA_JSON_KEY, ""));
			DebugLog.d(TAG+"===================ORDER_ID:", pref.getString(ORDER_ID_JSON_KEY, ""));
			DebugLog.d(TAG+"===================PRICE:", getPriceByProductId(pref.getString(PRODUCT_ID, "")));
			DebugLog.d(TAG+"===================SIGNATURE:", pref.getString(SIGNATURE_JSON_KEY, ""));
		}

        if(remainReceipt==true)
        	consumeRemainPurchase(pref.getString(PRODUCT_ID, ""));
        else
        	checkGoogleRemainReceipt();    	
	}
	
	/**
	 * Needs myInventory from a finished inventory query.
	 */
	private void consumeRemainPurchase(String productId){
		DebugLog.d(TAG+"===================preference:", "remain consume purchase");
		// No purchase in the inventory means nothing is left to consume, so the stored receipt is
		// sent straight away.
		final Purchase purchase = myInventory.getPurchase(productId);
		if(purchase!=null){
			runOnUiThread( new Runnable(){
				public void run() {	
			        if (mHelper != null) 
			        	mHelper.consumeAsync(purchase, mRemainConsumeFinishedListener);	
				}
			});
		}else{
			execute("sendRemainReceipt", 0);		
		}
	}
	
	/**
	 * Reads the product id from the saved receipt, so it must run after saveReceipt.
	 */
	public void sendPartyTrack(){				
	   	if(MainActivity.getInstance().IsUsePartyTrack() == true){		           		
			JSONObject json = getPrefReceipt();
			try{		
				String _productId = json.getString("product_id");	
				// An unknown product id gives the price "0", which is reported as 0.
				int price = Integer.parseInt(getPriceByProductId(_productId));
				String testPayment = this.productCurrency;
				Track.payment(_productId, price, testPayment, 1);	
			}catch (JSONException e) {
					e.printStackTrace();
			}
		}	
	}
	
	final int productCount = 1;
	final String productCurrency = "JPY";
	//  googlePlayStoreでイベントがあった場合の処理
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Result order: responses 3 and 7 are both reported as already owned, then a missing
        // purchase or a payload mismatch is reported as a cancel, and only what remains is treated
        // as a success.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            DebugLog.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if ((result.getResponse() == 3) || (result.getResponse() == 7)){
            	execute("alreadyOwnd", 0);
            	return;
            }

            if (purchase == null || !verifyDeveloperPayload(purchase)) {
                execute("purchaseCancel", 0);
            	return;
            }

            // ＝＝購入成功＝＝＝

            DebugLog.d(TAG, "Purchase successful.");                    
            // The receipt is written before consuming, so if sending never happens, checkReceipts
            // later finds it in preferences and sends it by the remain path.
            saveReceipt(purchase);
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            sendPartyTrack();
        }
    };
    
	/**
	 * On success the inventory is kept and the native list is reset before products are pushed; on
	 * failure the user sees two alerts, this one and the one from hasErrorsAndUpdateInventory.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (!hasErrorsAndUpdateInventory(result, inventory)) {
                myInventory = inventory;
                initializeInventryData();
                pushInventryData(inventory);
            }else{
            	alert("Inventory get error");
            }
        }
    };    
    
	/**
	 * Only products for which the store returned details are sent; the loop index is passed, so
	 * the native side receives positions in _productList.
	 */
	private void pushInventryData(Inventory inventory){			
		for(int i= 0;i<_productList.size();i++){
			HashMap product = _productList.get(i);		
    	    String product_id = (String)product.get(PRODUCT_ID);
            try{
            	if(inventory.hasDetails(product_id)){
        	        int price = Integer.parseInt((String)product.get(ITEM_PRICE));
        	        int itemCount = Integer.parseInt((String)product.get(ITEM_COUNT));
		                String description = (String)product.get(DESCRIPTION);
        	        // isLast is based on the position in _productList, so it is true only if the
        	        // final listed product has store details.
        	        boolean isLast = (i == _productList.size() - 1);
        	        addInventryData(i,itemCount,price,description,isLast);  
        	                  
            	}
            }catch(Exception e){
            	// A bad price or count skips that product only; the loop goes on.
            	DebugLog.d(TAG, "PushInventoryData Error has occered    ====== ===== ");
            }
		}
		// Sent after the loop whatever was pushed, so the native side gets an end signal even when
		// no product had details.
		execute("getInventryEnd", 0);
	}
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){
        public void onConsumeFinished(Purchase purchase, IabResult result){
            DebugLog.d(TAG, "Consume finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper != null) {
            	// The saved receipt is sent whatever the consume result was, as long as a helper
            	// exists.
            	sendReceipt();
            }
        }
    };    
    
    /**
     * Second consume listener for the remain path, so its receipt goes through the remain send
     * instead of the normal one.
     */
    IabHelper.OnConsumeFinishedListener mRemainConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){
        public void onConsumeFinished(Purchase purchase, IabResult result){
            DebugLog.d(TAG, "Remain Consume finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper != null) {
            	execute("sendRemainReceipt", 0);            	
            }
        }
    };    
    
    /**
     * Each purchase gets a fresh random payload; verifyDeveloperPayload compares the result
     * against the latest one, so a result carrying an older payload is reported as a cancel.
     */
    public boolean buy(String productID){
    	mPayload = "";
    	mPayload = UUID.randomUUID().toString();
    	if (mHelper == null){
    		alert("Billing plugin was not initialized");
    		return false;
    	}

        mHelper.launchPurchaseFlow(this, productID, RC_REQUEST, mPurchaseFinishedListener, mPayload);
    	return true;
    }
    
	/**
	 * Returns true when there is an error, after alerting; it stores nothing, the caller keeps the
	 * inventory.
	 */
	private Boolean hasErrorsAndUpdateInventory(IabResult result, Inventory inventory){
		if (result.isFailure()) {
			alert("Failed to query inventory: " + result);
			return true;
		}

		if (mHelper == null) {
			alert("The billing helper has been disposed");
			return true;
		}
		return false;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if(mHelper != null)
        {
            // The helper claims results for its own purchase flow, which is how
            // mPurchaseFinishedListener gets called.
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
    
	/**
	 * Overwrites the single stored receipt, so only the most recent purchase is kept until
	 * deleteReceipt clears it.
	 */
	private void saveReceipt(Purchase purchase) {
		JSONObject json = getJsonPurchaseResult(purchase);
		try {
			SharedPreferences prefs = this.getSharedPreferences(REMAIN_PRODUCT_RECEIPT,MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(RECEIPT_DATA_JSON_KEY, json.getString(RECEIPT_DATA_JSON_KEY));
			editor.putString(PRODUCT_ID,json.getString("product_id"));
			editor.putString(ORDER_ID_JSON_KEY,json.getString(ORDER_ID_JSON_KEY));
			editor.putString(SIGNATURE_JSON_KEY,json.getString(SIGNATURE_JSON_KEY));
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Values come from preferences, so saveReceipt must have run first; the price comes from the
	 * product list by id.
	 */
	private void sendReceipt() {
		JSONObject json = getPrefReceipt();
			
		try {
			String receipt = json.getString(RECEIPT_DATA_JSON_KEY);
			String orderId = json.getString(ORDER_ID_JSON_KEY);	
			String price = getPriceByProductId(json.getString("product_id"));
			String signature = json.getString(SIGNATURE_JSON_KEY);
			sendReceiptToGameserver(receipt,orderId,price,signature);	
		} catch (JSONException e) {
					e.printStackTrace();
		}
	}
	
	/**
	 * Same fields as sendReceipt, but reported through the remain-receipt native call, so the
	 * native side can tell recovered receipts from new ones.
	 */
	private void sendRemainReceipt() {
		JSONObject json = getPrefReceipt();
		try {
			String receipt = json.getString(RECEIPT_DATA_JSON_KEY);
			String orderId = json.getString(ORDER_ID_JSON_KEY);
			String price = getPriceByProductId(json.getString("product_id"));
			String signature = json.getString(SIGNATURE_JSON_KEY);
			sendRemainReceiptToGameserver(receipt,orderId,price,signature);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Missing keys come back as empty strings, so with nothing stored the receipt fields are empty
	 * and the price is "0".
	 */
	private JSONObject getPrefReceipt(){
		JSONObject json;
		try {
			SharedPreferences pref = this.getSharedPreferences(REMAIN_PRODUCT_RECEIPT,MODE_PRIVATE);
			json = new JSONObject();
			json.put(RECEIPT_DATA_JSON_KEY, pref.getString(RECEIPT_DATA_JSON_KEY, ""));
			json.put("product_id", pref.getString(PRODUCT_ID, ""));	
			json.put(ORDER_ID_JSON_KEY, pref.getString(ORDER_ID_JSON_KEY, ""));
			json.put(SIGNATURE_JSON_KEY, pref.getString(SIGNATURE_JSON_KEY, ""));
		} catch (JSONException e) {
			json = null;
			e.printStackTrace();
		}
		return json;
	}
	
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
    	String payload = p.getDeveloperPayload();
    	DebugLog.d(TAG, "payload check  mPayload ====" + mPayload);
    	DebugLog.d(TAG, "payload check  payload ====" + payload);
        // mPayload starts as "" and is replaced on every buy, so only a purchase started by the
        // latest buy passes.
        return mPayload.equals(payload); // ペイロードの検証
    }
	
	/**
	 * Joins every run of digits in the string, for example "1,200 yen" gives "1200" and then 1200;
	 * a string with no digits gives 0.
	 */
	private int toMatchInt(String str){
		Pattern p = Pattern.compile("([0-9]*)");
        Matcher m = p.matcher(str);
        String mstring = "";
        while(m.find()) {
        	mstring += m.group().toString();
        }
        return !isEmpty(mstring) ? Integer.parseInt(mstring) : 0;
	}
			
}
