// A small replacement of AndBase's AbDialogUtil, written for this project.
package com.ab.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows a view in a dialog fragment of the view's activity; one such dialog per activity is
 * found again by a fixed tag and removed with removeDialog.
 */
public class AbDialogUtil {

	private static final String TAG = "AbDialogUtil.dialog";

	/** Shows view in a dialog that enters and leaves with the given animator resources. */
	public static AbDialogFragment showDialog(View view, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
		AbDialogFragment fragment = new AbDialogFragment();
		fragment.view = view;
		FragmentTransaction ft = ((Activity) view.getContext()).getFragmentManager().beginTransaction();
		ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
		fragment.show(ft, TAG);
		return fragment;
	}

	/** Shows view in a dialog whose window sits at gravity (a Gravity value). */
	public static AbDialogFragment showDialog(View view, int gravity) {
		AbDialogFragment fragment = new AbDialogFragment();
		fragment.view = view;
		fragment.gravity = gravity;
		fragment.show(((Activity) view.getContext()).getFragmentManager(), TAG);
		return fragment;
	}

	/** Dismisses the dialog shown by this class in the activity context, if any. */
	public static void removeDialog(Context context) {
		Fragment fragment = ((Activity) context).getFragmentManager().findFragmentByTag(TAG);
		if (fragment != null) {
			((DialogFragment) fragment).dismiss();
		}
	}

	/** The dialog: no title, transparent window background, showing the given view. */
	public static class AbDialogFragment extends DialogFragment {

		View view;
		int gravity = Gravity.CENTER;

		public AbDialogFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setGravity(gravity);
			return dialog;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return view;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Recreated by the framework, the fragment has lost its view: nothing to show.
			if (view == null) {
				dismiss();
			}
		}
	}
}
