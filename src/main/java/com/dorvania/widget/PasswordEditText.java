/*
 * EditText subclass that exposes the three standard view constructors so it can be inflated from
 * XML; it adds no behavior of its own.
 */
package com.dorvania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordEditText extends EditText {

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordEditText(Context context) {
		super(context);
	}
}
