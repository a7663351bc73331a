package com.dev.beautydiary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * Toasts and the custom-view dialog.
 */
public class DialogUtils {

	public interface CustomListener {
		void onClicked(DialogInterface dialog, View view, int which);

		void init(View view);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows view in a dialog. A click on one of clickIds goes to listener.onClicked with its index
	 * and closes the dialog, unless listener.init (called last) sets its own click listener on
	 * that view.
	 *
	 * @param type unused: the dialog style is the same for every caller
	 */
	public static AlertDialog showCustomDialog(Context context, String title, int type, View view,
			final CustomListener listener, int[] clickIds) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		if (clickIds != null) {
			for (int i = 0; i < clickIds.length; i++) {
				final int which = i;
				View child = view.findViewById(clickIds[i]);
				if (child != null) {
					child.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onClicked(dialog, v, which);
							dialog.dismiss();
						}
					});
				}
			}
		}
		listener.init(view);
		dialog.show();
		return dialog;
	}
}
