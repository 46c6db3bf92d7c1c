// Stand-in for com.smarteist.autoimageslider.SliderView (smarteist AutoImageSlider, JitPack-only,
// not served here). A FrameLayout hosting an androidx ViewPager that shows the pages of a
// SliderViewAdapter, a row of dots as page indicator, simple page transitions and auto-cycling
// (a delayed task on the main looper while cycling and attached; stopAutoCycle() ends it).
// Layout attributes of the real widget are not read; configure it from code.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    public static final int AUTO_CYCLE_DIRECTION_LEFT = 1;
    public static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private SliderViewAdapter<?> adapter;
    private boolean autoCycle;
    private boolean cycling;
    private boolean forward = true;
    private int autoCycleDirection = AUTO_CYCLE_DIRECTION_RIGHT;
    private int scrollTimeInSec = 2;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = 0x88FFFFFF;
    private boolean indicatorEnabled = true;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateIndicator();
        }
    };

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            if (!cycling) return;
            slideToNextPosition();
            postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(12);
        addView(indicator, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    // Adapter

    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = sliderAdapter;
        pager.setAdapter(sliderAdapter);
        if (sliderAdapter != null) sliderAdapter.registerDataSetObserver(observer);
        updateIndicator();
    }

    /** The real widget can wrap the adapter to scroll endlessly; here pages wrap only when cycling. */
    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter, boolean infiniteAdapter) {
        setSliderAdapter(sliderAdapter);
    }

    public PagerAdapter getSliderAdapter() {
        return adapter;
    }

    // Pages

    public int getCurrentPagePosition() {
        return pager.getCurrentItem();
    }

    public void setCurrentPagePosition(int position) {
        pager.setCurrentItem(position, true);
    }

    public void slideToNextPosition() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) return;
        int current = pager.getCurrentItem();
        int next;
        if (autoCycleDirection == AUTO_CYCLE_DIRECTION_BACK_AND_FORTH) {
            if (forward && current == count - 1) forward = false;
            else if (!forward && current == 0) forward = true;
            next = forward ? current + 1 : current - 1;
        } else if (autoCycleDirection == AUTO_CYCLE_DIRECTION_LEFT) {
            next = current == 0 ? count - 1 : current - 1;
        } else {
            next = current == count - 1 ? 0 : current + 1;
        }
        pager.setCurrentItem(next, true);
    }

    public void slideToPreviousPosition() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) return;
        int current = pager.getCurrentItem();
        pager.setCurrentItem(current == 0 ? count - 1 : current - 1, true);
    }

    // Transitions

    public void setSliderTransformAnimation(SliderAnimations animation) {
        pager.setPageTransformer(false, transformerFor(animation));
    }

    private static ViewPager.PageTransformer transformerFor(SliderAnimations animation) {
        if (animation == null) return null;
        switch (animation) {
            case FADETRANSFORMATION:
                return (page, position) -> {
                    // Pages stay in place and cross-fade.
                    page.setTranslationX(-position * page.getWidth());
                    page.setAlpha(Math.abs(position) >= 1f ? 0f : 1f - Math.abs(position));
                };
            case DEPTHTRANSFORMATION:
                return (page, position) -> {
                    if (position <= 0f || position >= 1f) {
                        page.setTranslationX(0f);
                        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
                        page.setScaleX(1f);
                        page.setScaleY(1f);
                    } else {
                        float scale = 0.75f + 0.25f * (1f - position);
                        page.setTranslationX(-position * page.getWidth());
                        page.setAlpha(1f - position);
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                    }
                };
            case ZOOMOUTTRANSFORMATION:
                return (page, position) -> {
                    float scale = Math.max(0.85f, 1f - Math.abs(position));
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    page.setAlpha(Math.abs(position) >= 1f ? 0f : 0.5f + 0.5f * (scale - 0.85f) / 0.15f);
                };
            case SIMPLETRANSFORMATION:
            default:
                return (page, position) -> {
                    page.setTranslationX(0f);
                    page.setAlpha(1f);
                    page.setScaleX(1f);
                    page.setScaleY(1f);
                };
        }
    }

    public void setSliderAnimationDuration(int duration) {
        // The pager's own scroll duration is used.
    }

    // Auto cycle

    public boolean isAutoCycle() {
        return autoCycle;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        if (!autoCycle) stopAutoCycle();
    }

    public void startAutoCycle() {
        autoCycle = true;
        cycling = true;
        removeCallbacks(cycleTask);
        postDelayed(cycleTask, scrollTimeInSec * 1000L);
    }

    public void stopAutoCycle() {
        cycling = false;
        removeCallbacks(cycleTask);
    }

    public int getScrollTimeInSec() {
        return scrollTimeInSec;
    }

    public void setScrollTimeInSec(int time) {
        scrollTimeInSec = Math.max(1, time);
    }

    public int getAutoCycleDirection() {
        return autoCycleDirection;
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            removeCallbacks(cycleTask);
            postDelayed(cycleTask, scrollTimeInSec * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycleTask);
        super.onDetachedFromWindow();
    }

    // Indicator

    public void setIndicatorMargins(int left, int top, int right, int bottom) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        indicator.setLayoutParams(lp);
    }

    public void setIndicatorGravity(int gravity) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.gravity = gravity;
        indicator.setLayoutParams(lp);
    }

    public void setIndicatorAnimation(IndicatorAnimationType animationType) {
        // The dots do not animate.
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        updateIndicator();
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        updateIndicator();
    }

    public void setIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
        updateIndicator();
    }

    public void setIndicatorVisibility(boolean visible) {
        indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateIndicator() {
        int count = adapter == null || !indicatorEnabled ? 0 : adapter.getCount();
        if (indicator.getChildCount() != count) {
            indicator.removeAllViews();
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.setMargins(dp(3), 0, dp(3), 0);
                indicator.addView(dot, lp);
            }
        }
        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? selectedColor : unselectedColor);
            indicator.getChildAt(i).setBackground(shape);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
