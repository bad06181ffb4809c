/*
 * Inflates the last welcome step. Its back button calls WelcomeActivity.showStepTwo(false) and its
 * finish button calls WelcomeActivity.markSeenAndFinish. As in the other steps, back passes false
 * and forward passes true.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class WelcomeThreeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutResources.welcome_three_fragment, container, false);
		root.findViewById(IdResources.buttonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WelcomeActivity.showStepTwo(false);
			}
		});
		root.findViewById(IdResources.buttonWelcomeFinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In these steps, only this button leaves the sequence; every other button moves
				// between steps.
				WelcomeActivity.markSeenAndFinish();
			}
		});
		return root;
	}
}
