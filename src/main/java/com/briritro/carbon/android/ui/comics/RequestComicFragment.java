/*
 * Inflates the request screen and sets its prompt text. It then wires the send button to a
 * RequestClickListener, bound to this fragment and its host activity, which shows the
 * disabled-feature dialog on each press.
 */
package com.briritro.carbon.android.ui.comics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briritro.carbon.R;

public class RequestComicFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_request_comic, container, false);
		
		TextView txt = (TextView) v.findViewById(R.id.label);
		Button btnSend = (Button) v.findViewById(R.id.button_sendRequest);
		
		txt.setText("Do you want other webcomics to be added to the Carbon collection?");
		
		// The activity is captured once, while the view is created, and the listener shows its
		// dialog in that activity.
		final FragmentActivity activity = getActivity();
		
		btnSend.setOnClickListener(new RequestClickListener(this, activity));
		
		return v;
	}
}
