/*
 * Activity subclass whose onCreate does nothing beyond the platform implementation.
 */
package com.solratia.p2pm.activity;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
