// Stand-in for the T store IAP SDK (replaces IAPActivity): not the vendor's code;
// no purchase dialog opens and nothing is bought.
package com.feelingk.iap;

import android.app.Activity;

public class IAPActivity extends Activity {

	/** Does nothing: no purchase is made and no callback follows. */
	public void popPurchaseDlg(String productId) {
	}
}
