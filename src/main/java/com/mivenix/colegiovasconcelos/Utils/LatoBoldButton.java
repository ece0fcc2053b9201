/*
 * Its single constructor applies the default bold typeface and the button_primary drawable as
 * background each time an instance is made.
 */
package com.mivenix.colegiovasconcelos.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;

import com.mivenix.colegiovasconcelos.R;

/**
 * A Button with bold text on the app's primary colour (the app has no Lato font file; the default
 * bold face is used).
 */
public class LatoBoldButton extends Button {

    public LatoBoldButton(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
        setBackgroundResource(R.drawable.button_primary);
    }
}
