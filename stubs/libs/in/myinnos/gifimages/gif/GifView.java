// Stand-in for in.myinnos.gifimages.gif.GifView: a View; the code only declares a field of this type.
package in.myinnos.gifimages.gif;

import android.content.Context;
import android.view.View;

/**
 * Shows nothing, since no GIF is loaded or drawn.
 */
public class GifView extends View {

    public GifView(Context context) {
        super(context);
    }
}
