// Stand-in for in.myinnos.gifimages.gif.GifView: the code only declares a field of this type.
package in.myinnos.gifimages.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
