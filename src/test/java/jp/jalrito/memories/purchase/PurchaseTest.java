/*
 * Drives PurchaseActivity and UtilPurchaseActivity through their execute commands against the
 * billing stub IabHelper and checks the engine calls they log. launch gives each test the same
 * store: gem100 and gem500 on sale, setup answering OK, nothing owned, three products on the
 * purchase side and one on the util side, then a log mark. Results arrive through the stub's
 * main-thread handler, so tests wait on EngineLog rather than on return values, and re-mark before
 * a call whose expected line an earlier step already logged. clearStore empties the store and
 * deletes any stored receipt so no test sees another's state.
 */
package jp.jalrito.memories.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.vending.util.IabHelper;
import com.android.vending.util.Purchase;

import java.util.Arrays;
import java.util.Collections;

import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** J13 purchases and J14 remaining receipts, on the billing stand-in that answers unpaid. */
@RunWith(HostRunner.class)
public class PurchaseTest {

	private PurchaseActivity purchase;
	private UtilPurchaseActivity util;
	/**
	 * Log position that engine() searches from; tests move it forward between steps.
	 */
	private long mark;

	@Before
	public void launch() {
		// setCatalogue also drops purchases an earlier test marked as owned.
		IabHelper.setCatalogue(Arrays.asList("gem100", "gem500"));
		IabHelper.setSetupResponse(IabHelper.BILLING_RESPONSE_RESULT_OK);
		purchase = Host.child(Host.launchGroup(), "TOS_PurchaseActivity");
		util = Host.child(Host.launchGroup(), "TOS_UtilPurchaseActivity");
		purchase.execute("clearProducts", 0);
		purchase.setProduct("gem100", 100, 120, "100 gems");
		// gem999 is not in the catalogue, so the store has no details for it and the inventory
		// leaves it out.
		purchase.setProduct("gem999", 999, 9800, "not sold");
		purchase.setProduct("gem500", 500, 480, "500 gems");
		util.clearProducts();
		util.setProduct("gem100", 100, 120, "100 gems");
		mark = EngineLog.mark();
	}

	@After
	public void clearStore() {
		IabHelper.setCatalogue(Collections.<String>emptyList());
		purchase.deleteReceipt();
	}

	private static void own(String sku) {
		// Empty developer payload; order id and signature carry the sku, so a sent receipt can be
		// traced back, as with order-gem100.
		IabHelper.addOwnedPurchase(new Purchase(sku, "order-" + sku, "", "sig-" + sku));
	}

	private void storeReceipt(String sku) {
		// Writes a pending receipt into remain_product_receipt, with fixed order-9 and sig-9 to
		// tell it apart from an owned purchase.
		purchase.getSharedPreferences("remain_product_receipt", Context.MODE_PRIVATE).edit()
				.putString("receipt_data", "{receipt}").putString("product_id", sku)
				.putString("order_id", "order-9").putString("signature", "sig-9").commit();
	}

	private String engine(String call) {
		// Blocks until the call appears after mark and returns the log since then, for further
		// checks.
		return EngineLog.await(mark, call);
	}

	@Test
	public void engineListsProductsAndABuyEndsUnpaid() {
		assertTrue(purchase.execute("getInventry", 0));
		String log = engine("PurchaseActivity.getInventryEnd()");
		// Indexes follow setProduct order: gem100 is 0 and gem500 is 2, while gem999 at 1 is
		// skipped.
		assertTrue(log, log.contains("PurchaseActivity.initializeInventryData()\ntos: PurchaseActivity.addInventryData(0, 100, 120, \"100 gems\", false)\n"
				+ "tos: PurchaseActivity.addInventryData(2, 500, 480, \"500 gems\", true)\ntos: PurchaseActivity.getInventryEnd()"));
		// Buying index 2 (gem500) reaches the stub, which cancels anything not owned, so
		// purchaseCancel follows.
		assertTrue(purchase.execute("buy", 2));
		engine("PurchaseActivity.purchaseCancel()");
		assertFalse(purchase.execute("refund", 0));
	}

	@Test
	public void ownedItemsAndUnavailableBillingAreReported() {
		own("gem500");
		purchase.execute("getInventry", 0);
		engine("getInventryEnd()");
		purchase.execute("buy", 2);
		// gem500 is owned now, so the stub answers already-owned for the same buy.
		engine("PurchaseActivity.purchaseOwnedError()");

		IabHelper.setSetupResponse(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		purchase.execute("getInventry", 0);
		engine("PurchaseActivity.purchaseError()");
		// Any other failed setup too, with no inventory query on the helper left unset.
		IabHelper.setSetupResponse(6);
		// A fresh mark, or the purchaseError just logged would satisfy the next wait at once.
		mark = EngineLog.mark();
		purchase.execute("getInventry", 0);
		engine("PurchaseActivity.purchaseError()");
	}

	@Test
	public void onlyAPurchaseStartedByTheLatestBuyPasses() {
		Purchase unsolicited = new Purchase("gem100", "order-1", "", "sig");
		// Before any buy, the payload check accepts a purchase with an empty payload.
		assertTrue(purchase.verifyDeveloperPayload(unsolicited));
		purchase.execute("getInventry", 0);
		engine("getInventryEnd()");
		purchase.execute("buy", 0);
		// Runs the posted purchase result; after that the same purchase fails the check.
		ShadowLooper.idleMainLooper();
		assertFalse(purchase.verifyDeveloperPayload(unsolicited));
	}

	@Test
	public void remainingReceiptsAreSentOnceAndDeleted() {
		purchase.execute("getInventry", 0);
		engine("getInventryEnd()");
		// Nothing stored, nothing owned.
		purchase.execute("checkReceipt", 0);
		engine("PurchaseActivity.checkReceiptEnd()");

		storeReceipt("gem500");
		purchase.execute("checkReceipt", 0);
		// The third argument is gem500's third setProduct value, 480, next to the stored order-9
		// and sig-9.
		engine("PurchaseActivity.sendRemainReceiptToGameserver(\"{receipt}\", \"order-9\", \"480\", \"sig-9\")");

		// An owned purchase is stored, consumed, then sent.
		purchase.execute("deleteReceipt", 0);
		// With nothing stored, an owned gem100 is found by getInventry; checkReceipt then stores,
		// consumes and sends it, its price 120 from setProduct.
		own("gem100");
		mark = EngineLog.mark();
		purchase.execute("getInventry", 0);
		engine("getInventryEnd()");
		mark = EngineLog.mark();
		purchase.execute("checkReceipt", 0);
		String sent = engine("PurchaseActivity.sendRemainReceiptToGameserver(");
		assertTrue(sent, sent.contains("\"order-gem100\", \"120\", \"sig-gem100\")"));
		SharedPreferences prefs = purchase.getSharedPreferences("remain_product_receipt", Context.MODE_PRIVATE);
		// The stored receipt names the owned sku until deleteReceipt clears every key.
		assertEquals("gem100", prefs.getString("product_id", ""));
		purchase.execute("deleteReceipt", 0);
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void utilCheckSendsStoredOrOwnedReceiptsElseEnds() {
		util.execute("getInventry", 0);
		// Nothing stored or owned: the util check ends at once.
		engine("UtilPurchaseActivity.checkUtilRemainReceiptEnd()");

		storeReceipt("gem100");
		mark = EngineLog.mark();
		util.execute("getInventry", 0);
		engine("UtilPurchaseActivity.sendRemainReceiptToGameserver(\"{receipt}\", \"order-9\", \"120\", \"sig-9\")");

		util.deleteReceipt();
		own("gem100");
		mark = EngineLog.mark();
		util.execute("getInventry", 0);
		engine("UtilPurchaseActivity.sendRemainReceiptToGameserver(");
		// Once an owned receipt is sent, no end call is logged.
		assertFalse(EngineLog.since(mark).contains("checkUtilRemainReceiptEnd"));

		IabHelper.setSetupResponse(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		mark = EngineLog.mark();
		util.execute("getInventry", 0);
		// A failed setup ends the util check too, instead of reporting a purchase error.
		engine("UtilPurchaseActivity.checkUtilRemainReceiptEnd()");
		// Any other failed setup too, with no inventory query on the helper left unset.
		IabHelper.setSetupResponse(6);
		mark = EngineLog.mark();
		util.execute("getInventry", 0);
		engine("UtilPurchaseActivity.checkUtilRemainReceiptEnd()");
	}

}
