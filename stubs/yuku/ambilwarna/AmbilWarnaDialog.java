// Stand-in for the colour picker library yuku.ambilwarna (not served by Maven Central): a dialog with hue, saturation and value bars.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Three seek bars each write one component of a shared HSV array and repaint the preview on every
 * change; OK hands onOk the colour converted from that array, Cancel calls onCancel, and show()
 * displays the dialog.
 */
public class AmbilWarnaDialog {
    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    private final AlertDialog dialog;
    private final float[] hsv = new float[3];
    private final View preview;

    public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        Color.colorToHSV(color, hsv);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        preview.setBackgroundColor(color);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        // Hue runs 0..360, saturation and value 0..100 percent.
        addBar(layout, 0, 360, 1f);
        addBar(layout, 1, 100, 100f);
        addBar(layout, 2, 100, 100f);
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(AmbilWarnaDialog.this, Color.HSVToColor(hsv));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    private void addBar(LinearLayout layout, final int component, int max, final float scale) {
        SeekBar bar = new SeekBar(layout.getContext());
        bar.setMax(max);
        bar.setProgress(Math.round(hsv[component] * scale));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hsv[component] = progress / scale;
                preview.setBackgroundColor(Color.HSVToColor(hsv));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
    }

    public void show() {
        dialog.show();
    }
}
