/* Stand-in for Google+'s PlusOneButton: a plain "+1" TextView on a solid red background. initialize
 * logs the URL it +1s with the size and annotation given. */
package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class PlusOneButton extends TextView {
	private int size;
	private int annotation;

	public PlusOneButton(Context context) {
		super(context);
		setText("+1");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0xDD, 0x4B, 0x39));
		setGravity(Gravity.CENTER);
		setPadding(12, 6, 12, 6);
	}

	public void setSize(int size) { this.size = size; }

	public void setAnnotation(int annotation) { this.annotation = annotation; }

	/**
	 * Only logs here; clicking this stub opens no +1 activity, unlike Google+'s button.
	 */
	public void initialize(String url, int activityRequestCode) {
		Log.i("PlusOneButton", "initialize " + url + " (request code " + activityRequestCode + ", size " + size + ", annotation " + annotation + ")");
	}
}
