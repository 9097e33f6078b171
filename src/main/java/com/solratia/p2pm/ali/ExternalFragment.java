/*
 * Fragment whose whole view is the pay_external layout, inflated against its container without
 * attaching to it.
 */
package com.solratia.p2pm.ali;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solratia.p2pm.util.J;

public class ExternalFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(J.layoutId("pay_external"), container, false);
	}
}
