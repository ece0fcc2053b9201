// Stand-in for com.guardanis.sigcap.SignatureDialogBuilder (1.x): a dialog, built in code, to draw
// a signature; "save" writes it as a PNG file in the cache dir.
package com.guardanis.sigcap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SignatureDialogBuilder {

    public interface SignatureEventListener {
        void onSignatureEntered(File savedFile);

        void onSignatureInputCanceled();

        void onSignatureInputError(Throwable e);
    }

    public void show(final Activity activity, final SignatureEventListener listener) {
        final SignatureView view = new SignatureView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(200 * activity.getResources().getDisplayMetrics().density)));
        new AlertDialog.Builder(activity)
                .setTitle("Firma")
                .setView(view)
                .setPositiveButton("Guardar", (dialog, which) -> save(activity, view, listener))
                .setNegativeButton("Cancelar", (dialog, which) -> listener.onSignatureInputCanceled())
                .setOnCancelListener(dialog -> listener.onSignatureInputCanceled())
                .show();
    }

    private void save(Activity activity, SignatureView view, SignatureEventListener listener) {
        if (!view.drawn || view.getWidth() == 0 || view.getHeight() == 0) {
            listener.onSignatureInputError(new NoSignatureException("No signature was entered"));
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(activity.getCacheDir(), "signature_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            listener.onSignatureInputError(e);
            return;
        }
        listener.onSignatureEntered(file);
    }

    /** Draws what the finger traces, in black on white. */
    private static class SignatureView extends View {
        private final Path path = new Path();
        boolean drawn;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
                path.lineTo(event.getX() + 0.1f, event.getY());
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            drawn = true;
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
