// Stand-in for MaterialShowcaseView (JitPack only): a dimmed overlay with a hole around the target view and a text; a tap dismisses it.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private View target;
    private boolean rectangle;
    private final Rect targetRect = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final LinearLayout textBox;
    private final TextView contentView;
    private final TextView dismissView;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(0xDD000000);
        textBox = new LinearLayout(context);
        textBox.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        textBox.setPadding(pad, pad, pad, pad);
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        dismissView = new TextView(context);
        dismissView.setTextColor(Color.WHITE);
        dismissView.setPadding(0, pad, 0, 0);
        textBox.addView(contentView);
        textBox.addView(dismissView);
        addView(textBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Unlike the library, a tap anywhere on the overlay dismisses it, and it appears without a
     * fade. If the activity is finishing when the delay ends, nothing is shown and onDismiss never
     * runs.
     */
    void show(final Activity activity, long delay, final Runnable onDismiss) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing()) {
                return;
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            int[] loc = new int[2];
            target.getLocationInWindow(loc);
            targetRect.set(loc[0], loc[1], loc[0] + target.getWidth(), loc[1] + target.getHeight());
            boolean below = targetRect.centerY() < decor.getHeight() / 2;
            LayoutParams lp = (LayoutParams) textBox.getLayoutParams();
            lp.gravity = below ? Gravity.TOP : Gravity.BOTTOM;
            lp.topMargin = below ? targetRect.bottom : 0;
            lp.bottomMargin = below ? 0 : decor.getHeight() - targetRect.top;
            setOnClickListener(v -> {
                decor.removeView(this);
                onDismiss.run();
            });
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }, delay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (rectangle) {
            path.addRect(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom, Path.Direction.CW);
        } else {
            path.addCircle(targetRect.exactCenterX(), targetRect.exactCenterY(),
                    Math.max(targetRect.width(), targetRect.height()) / 2f, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setContentText(int textRes) {
            view.contentView.setText(textRes);
            return this;
        }

        public Builder setDismissText(int textRes) {
            view.dismissView.setText(textRes);
            return this;
        }

        public Builder withRectangleShape() {
            view.rectangle = true;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
