/*
 * Stand-in for the Piwi/MyCard billing screen, whose SDK is not served: it ends unpaid.
 */
package piwi.tw.inappbilling.ingame;

import android.app.Activity;
import android.os.Bundle;

public class PiwiBillingMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
