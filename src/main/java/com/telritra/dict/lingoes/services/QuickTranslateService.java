/*
 * Shows a floating translate icon over other apps, with a full-screen layer under it that holds a
 * "catching" target at the bottom center for dismissing it. onCreate reads sizes and preferences,
 * adds both overlay windows and routes the icon's touches to handleTouch. A tap hides the icon and
 * starts QuickTranslateContentService. A drag moves the icon within the screen and shows the
 * target after 200 ms; being within twice catchingRadius of the bottom center switches to the
 * catching look, and releasing there stops the service. Releasing elsewhere slides the icon to the
 * nearest side and saves its position, and a quick downward fling animates it into the target and
 * then stops the service. The drag code and both animators all change the same iconLayoutParams.
 */
package com.telritra.dict.lingoes.services;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.utils.Analytics;
import com.telritra.dict.lingoes.utils.DensityUtils;

public class QuickTranslateService extends Service {
    private SharedPreferences prefs;
    private WindowManager windowManager;
    private FrameLayout iconContainer;
    private View closeView;
    private ImageView floatingIcon;
    private View catchingBackground;
    private ImageView fakeHead;
    private View layoutCatching;
    private WindowManager.LayoutParams iconLayoutParams;
    private WindowManager.LayoutParams closeLayoutParams;
    private FrameLayout.LayoutParams catchingLayoutParams;
    private GestureDetector tapDetector;
    private GestureDetector flingDetector;
    private Handler handler;

    private int screenWidth;
    private int screenHeight;
    /**
     * Pixel sizes read from dimension resources in initResources; the layout params and the
     * catching geometry need them.
     */
    int iconSize;
    int catchingIconSize;
    int catchingRadius;

    /**
     * Finger position, icon position and time at ACTION_DOWN; each move is measured from these.
     */
    private long touchDownTime;
    private Point touchDownPos;
    private Point dragStartPos;

    /**
     * Changed only by enterCatchingState and exitCatchingState, so the look and vibration change
     * once per crossing of the catching distance.
     */
    private boolean isCatching;
    /**
     * Start and end of the fling animation that moveToSnapPos interpolates between.
     */
    private Point originalPos;
    private Point snapPos;
    /**
     * Start x and signed travel of the edge-snap animation used by slideIcon.
     */
    private int slideStartX;
    private int slideDistance;
    /**
     * Fling thresholds, converted from density-independent pixels so they feel the same on every
     * screen density.
     */
    private int minFlingX;
    private int minFlingY;
    private int minFlingVelocity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Sizes must be loaded before the windows are built, and the views must exist before the
        // touch listener is attached.
        initResources();
        setupFloatingViews();
        setupTouchListener();
    }

    private void initResources() {
        prefs = getSharedPreferences("tl_app", MODE_PRIVATE);
        tapDetector = new GestureDetector(this, new TapGestureListener());
        flingDetector = new GestureDetector(this, new FlingGestureListener());
        handler = new Handler();
        iconSize = getResources().getDimensionPixelSize(R.dimen.float_icon_size);
        catchingIconSize = getResources().getDimensionPixelSize(R.dimen.catching_icon_size);
        catchingRadius = getResources().getDimensionPixelSize(R.dimen.catching_radius);
        minFlingX = (int) DensityUtils.convertDpToPixel(60f, this);
        minFlingY = (int) DensityUtils.convertDpToPixel(120f, this);
        minFlingVelocity = (int) DensityUtils.convertDpToPixel(250f, this);
    }

    private void slideIcon(ValueAnimator animator) {
        try {
            // Moves the icon along x by the animator's interpolated fraction; if the window has
            // been detached, the update throws and the icon is added again.
            iconLayoutParams.x = (int) ((float) slideStartX +
                    (float) slideDistance * animator.getAnimatedFraction());
            windowManager.updateViewLayout(iconContainer, iconLayoutParams);
        } catch (IllegalArgumentException e) {
            windowManager.addView(iconContainer, iconLayoutParams);
        }
    }

    private void checkCatching(Point iconPos) {
        // Distance from the icon's center to the bottom center of the screen, e.g. on a 1080x1920
        // screen a center at (540, 1750) is 170 px away, which is within range when catchingRadius
        // is 100 (limit 200).
        int radius = (int) Math.sqrt(Math.pow(iconPos.x - (screenWidth / 2), 2)
                + Math.pow(iconPos.y - screenHeight, 2));
        if (radius < (catchingRadius * 2)) {
            if (!isCatching) {
                enterCatchingState();
            }
        } else if (isCatching) {
            exitCatchingState();
        }
    }

    private void removeViewSafely(View view) {
        try {
            // removeView throws for a view that is not attached; the exception is swallowed, so
            // onDestroy can remove the icon even after openTranslator already did.
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean handleTouch(View iconView, MotionEvent event) {
        // Checks run in order: a tap the tap detector accepts opens the translator, then a
        // qualifying fling, and only after that the raw down, move and up handling.
        if (tapDetector.onTouchEvent(event)) {
            openTranslator();
        } else if (flingDetector.onTouchEvent(event)) {
            originalPos = new Point(iconLayoutParams.x, iconLayoutParams.y);
            // Centers the icon horizontally with its center catchingRadius above the bottom, e.g.
            // a 1080x1920 screen, 120 px icon and radius 100 gives (480, 1760).
            snapPos = new Point((screenWidth - iconSize) / 2, screenHeight - catchingRadius - (iconSize / 2));
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(350);
            animator.addUpdateListener(this::moveToSnapPos);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the icon sits in the target, the target is hidden and the service
                    // stops.
                    hideCatchingDelayed();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragStartPos = new Point(iconLayoutParams.x, iconLayoutParams.y);
            touchDownPos = new Point((int) event.getRawX(), (int) event.getRawY());
            touchDownTime = System.currentTimeMillis();
            // Returning true for ACTION_DOWN is what keeps the following move and up events coming
            // to this listener.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // New position is the start position plus the finger's travel, clamped so the icon
            // stays fully on screen, e.g. x 900 plus 300 on a 1080 screen with a 120 px icon gives
            // 1200, which is clamped to 960.
            int dx = dragStartPos.x + (int) event.getRawX() - touchDownPos.x;
            int dy = dragStartPos.y + (int) event.getRawY() - touchDownPos.y;
            iconLayoutParams.x = dx < 0 ? 0 : (dx > screenWidth - iconSize ? screenWidth - iconSize : dx);
            iconLayoutParams.y = dy < 0 ? 0 : (dy > screenHeight - iconSize ? screenHeight - iconSize : dy);
            try {
                windowManager.updateViewLayout(iconContainer, iconLayoutParams);
                Point iconPos = new Point(iconLayoutParams.x + iconSize / 2,
                        iconLayoutParams.y + iconSize / 2);
                checkCatching(iconPos);
                // The target appears only after the finger has been down for 200 ms, so quick
                // drags do not flash it.
                if (System.currentTimeMillis() - touchDownTime > 200) {
                    updateCatchingPosition();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Releasing inside the target stops the service; anywhere else the icon slides to a
            // side edge.
            if (isCatching) {
                hideCatchingDelayed();
            } else {
                snapToEdge();
                hideCatchingBackground();
            }
            return true;
        }

        return false;
    }


    private void setupFloatingViews() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        updateScreenSize();

        // Uses the application overlay window type when Analytics.supportsOverlay returns true,
        // otherwise the older system alert type.
        int type = Analytics.supportsOverlay() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        iconContainer = (FrameLayout) inflater.inflate(R.layout.layout_floating_icon, null);
        // Not focusable and not touch modal, so touches outside the icon's window go to the apps
        // underneath.
        iconLayoutParams = new WindowManager.LayoutParams(iconSize, iconSize, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        iconLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Restores the position that snapToEdge saved; the first time, the icon appears at the
        // right edge, 100 px from the top.
        iconLayoutParams.x = prefs.getInt("last_floating_x", screenWidth - iconSize);
        iconLayoutParams.y = prefs.getInt("last_floating_y", 100);

        floatingIcon = iconContainer.findViewById(R.id.img_floating_icon);
        closeView = inflater.inflate(R.layout.layout_close_floating_icon, null);
        catchingBackground = closeView.findViewById(R.id.view_catching_background);
        layoutCatching = closeView.findViewById(R.id.layout_catching);
        fakeHead = closeView.findViewById(R.id.img_fake_head);
        // The full-screen layer is not touchable, so it never takes touches from the screen while
        // it shows the target.
        closeLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // Starts hidden; updateCatchingPosition slides it in the first time a drag needs it.
        catchingBackground.setVisibility(View.INVISIBLE);
        try {
            windowManager.addView(iconContainer, iconLayoutParams);
            windowManager.addView(closeView, closeLayoutParams);
        } catch (SecurityException | WindowManager.BadTokenException e) {
            // Without the overlay permission no window can be added, so the service stops.
            e.printStackTrace();
            stopSelf();
        }
    }

    private void moveToSnapPos(ValueAnimator valueAnimator) {
        // Interpolates both axes linearly, e.g. halfway from (960, 400) to (480, 1760) gives (720,
        // 1080); the catching check runs on each frame, so the fling triggers the catching look
        // and vibration on its way in.
        iconLayoutParams.x = (int) ((float) originalPos.x +
                (float) (snapPos.x - originalPos.x) * valueAnimator.getAnimatedFraction());
        iconLayoutParams.y = (int) ((float) originalPos.y +
                (float) (snapPos.y - originalPos.y) * valueAnimator.getAnimatedFraction());

        try {
            windowManager.updateViewLayout(iconContainer, iconLayoutParams);
        } catch (IllegalArgumentException e) {
            windowManager.addView(iconContainer, iconLayoutParams);
        }

        Point iconPos = new Point(iconLayoutParams.x + iconSize / 2,
                iconLayoutParams.y + iconSize / 2);
        checkCatching(iconPos);
        updateCatchingPosition();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        floatingIcon.setOnTouchListener((iconView, event) -> QuickTranslateService.this
                .handleTouch(iconView, event));
    }

    private synchronized void snapToEdge() {
        slideStartX = iconLayoutParams.x;
        // Picks the edge on the side of the screen where the icon's center is, e.g. x 400 with a
        // 120 px icon on a 1080 screen puts the center at 460, left of 540, so the end is 0 and
        // the travel is -400.
        int slideEndX = slideStartX + iconSize / 2 > screenWidth / 2 ? screenWidth - iconSize : 0;
        slideDistance = slideEndX - slideStartX;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(350);
        animator.addUpdateListener(this::slideIcon);
        animator.setInterpolator(new BounceInterpolator());
        animator.start();
        // The end position is saved as soon as the animation starts, so the restore in
        // setupFloatingViews uses the edge and not a point partway along.
        prefs.edit()
                .putInt("last_floating_x", slideEndX)
                .putInt("last_floating_y", iconLayoutParams.y)
                .apply();
    }

    private void updateScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    private void openTranslator() {
        // The icon's window is removed when the shrink animation ends, but the service keeps
        // running, so a later start command can show the icon again.
        floatingIcon.setVisibility(View.GONE);
        ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeViewSafely(iconContainer);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        floatingIcon.startAnimation(animation);
        hideCatchingBackground();

        // The tap hands off to the content service, marked as coming from the floating icon.
        Intent intent = new Intent(this, QuickTranslateContentService.class);
        intent.setAction("show_layout");
        intent.putExtra("from_floating_icon", true);
        startService(intent);
    }

    private void showIcon() {
        try {
            // Runs on every start command; an icon that is already attached makes addView throw
            // IllegalStateException and just gets its layout updated, while a missing overlay
            // permission stops the service.
            windowManager.addView(iconContainer, iconLayoutParams);
        } catch (IllegalStateException e) {
            windowManager.updateViewLayout(iconContainer, iconLayoutParams);
        } catch (SecurityException | WindowManager.BadTokenException e) {
            stopSelf();
        }
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        animation.setStartOffset(250);
        floatingIcon.setVisibility(View.VISIBLE);
        floatingIcon.startAnimation(animation);
    }

    private synchronized void updateCatchingPosition() {
        // The background slides up from below only when it is not already visible, so repeated
        // calls during a drag do not restart the animation.
        if (catchingBackground.getVisibility() != View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            animation.setDuration(350);
            catchingBackground.setVisibility(View.VISIBLE);
            catchingBackground.startAnimation(animation);
        }

        // Place the catching target on the circle around the bottom center, in the direction of the icon.
        int dx = iconLayoutParams.x + iconSize / 2 - (screenWidth / 2);
        int dy = screenHeight - iconLayoutParams.y - iconSize / 2;
        int radius = (int) Math.sqrt(dx * dx + dy * dy);
        int bottomMargin = catchingRadius * dy / radius - catchingIconSize / 2;
        int leftMargin = catchingRadius * dx / radius;
        // The first call only stores the layout params and does not apply margins; later calls
        // move the target.
        if (catchingLayoutParams == null) {
            catchingLayoutParams = (FrameLayout.LayoutParams) layoutCatching.getLayoutParams();
        } else {
            catchingLayoutParams.leftMargin = leftMargin;
            catchingLayoutParams.bottomMargin = bottomMargin;
            layoutCatching.setLayoutParams(catchingLayoutParams);
            layoutCatching.invalidate();
            closeView.invalidate();
        }

    }

    private synchronized void hideCatchingBackground() {
        if (catchingBackground.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1);
            animation.setDuration(350);
            // Set to invisible before the animation starts, so the visibility check stops a second
            // hide from running the animation again.
            catchingBackground.setVisibility(View.INVISIBLE);
            catchingBackground.startAnimation(animation);
        }
    }

    private void hideCatchingDelayed() {
        hideCatchingBackground();
        // The 350 ms delay matches the slide-out animation, so it finishes before onDestroy
        // removes the windows.
        handler.postDelayed(this::stopSelf, 350);
    }

    private void enterCatchingState() {
        // Clears the icon's image and shows the fake head in the enlarged target, so the icon
        // looks as if it is held inside the target.
        floatingIcon.setImageResource(android.R.color.transparent);
        layoutCatching.setScaleX(1.3f);
        layoutCatching.setScaleY(1.3f);
        fakeHead.setVisibility(View.VISIBLE);
        vibrate();
        isCatching = true;
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pattern of 40 ms off then 10 ms on, with -1 so it does not repeat.
        vibrator.vibrate(new long[]{40, 10}, -1);
    }

    private void exitCatchingState() {
        floatingIcon.setImageResource(R.drawable.ic_float_head);
        layoutCatching.setScaleX(1f);
        layoutCatching.setScaleY(1f);
        fakeHead.setVisibility(View.INVISIBLE);
        vibrate();
        isCatching = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is driven only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showIcon();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation the screen size is read again, and the icon is moved to a side edge of
        // the new width.
        updateScreenSize();
        snapToEdge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeViewSafely(iconContainer);
        removeViewSafely(closeView);
        // When the tap-to-translate setting is off (it defaults to on), the content service is
        // stopped along with this one.
        if (!prefs.getBoolean("tap_to_translate_setting", true)) {
            stopService(new Intent(this, QuickTranslateContentService.class));
        }
    }

    // Detects a fast downward fling that throws the icon into the close area.
    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        private FlingGestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // All three must hold: more than 60 dp of sideways travel, more than 120 dp of
            // downward travel (upward flings never count) and a speed above 250 dp per second.
            return Math.abs(e2.getRawX() - e1.getRawX()) > (float) QuickTranslateService.this.minFlingX
                    && e2.getRawY() - e1.getRawY() > (float) QuickTranslateService.this.minFlingY
                    && Math.hypot(velocityX, velocityY) > (float) QuickTranslateService.this.minFlingVelocity;
        }
    }

    /**
     * Returns true from the single-tap and context-click callbacks, so the detector reports a
     * completed short touch as handled and handleTouch treats it as a tap.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        private TapGestureListener() {
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
