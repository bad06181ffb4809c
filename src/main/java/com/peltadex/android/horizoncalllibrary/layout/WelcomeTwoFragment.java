/*
 * Inflates the middle welcome step. Its back button calls WelcomeActivity.showStepOne(false) and
 * its next button calls showStepThree(true). Both are static calls, so stepping depends on
 * WelcomeActivity's shared state rather than on this fragment.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class WelcomeTwoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutResources.welcome_two_fragment, container, false);
		root.findViewById(IdResources.buttonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WelcomeActivity.showStepOne(false);
			}
		});
		// The same id as the next button in the first step, but here it leads on to step three.
		root.findViewById(IdResources.buttonWelcomeNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WelcomeActivity.showStepThree(true);
			}
		});
		return root;
	}
}
