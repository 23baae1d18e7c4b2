package app.collage.magic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling strip of tabs, one per page of a ViewPager, titled by the adapter's
 * page titles. The selected tab is underlined; the underline follows the pager while it is being
 * swiped, and the strip scrolls so the selected tab stays in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the underline colour for the tab at a position.
     */
    public interface TabColorizer {
        /**
         * position is the page index, which is also the tab's index in the strip.
         */
        int getIndicatorColor(int position);
    }

    // The selected tab is kept this far from the left edge, so part of the previous tab shows.
    private static final int TITLE_OFFSET_DIPS = 24;

    /**
     * In pixels, for example 24 dp at density 3 gives 72 px.
     */
    private final int titleOffset;
    /**
     * 0 until setCustomTabView sets it. populateTabStrip inflates this id, so setCustomTabView
     * must come before setViewPager.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    private ViewPager viewPager;
    private final PageListener pageListener = new PageListener();
    private final TabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // A strip narrower than the screen is stretched to its width, and the tabs share the
        // extra space through their weights.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // A null colorizer draws every underline in the default colour.
        tabStrip.setTabColorizer(tabColorizer);
    }

    /**
     * Sets the layout each tab is inflated from. textViewId names the TextView for the title
     * inside it; 0 means the layout's root view is that TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager's page changes. Call
     * it after the adapter is set.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old tabs go, and the old pager no longer drives this strip. Calling this again
        // rebuilds the tabs.
        tabStrip.removeAllViews();
        if (this.viewPager != null)
            this.viewPager.removeOnPageChangeListener(pageListener);

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter no tabs are built. Setting an adapter later needs another setViewPager.
        if (adapter == null)
            return;
        View.OnClickListener tabClickListener = new TabClickListener();

        // The page count and titles are read once, here. Later adapter changes do not show until
        // setViewPager is called again.
        for (int i = 0; i < adapter.getCount(); i++) {
            // The tab layout of setCustomTabView; text view id 0 means its root is the title.
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            // The view found must be a TextView, or the cast throws.
            TextView tabTitleView = (TextView) (tabViewTextViewId != 0 ? tabView.findViewById(tabViewTextViewId) : tabView);
            tabTitleView.setText(adapter.getPageTitle(i));

            tabView.setOnClickListener(tabClickListener);
            tabView.setSelected(i == viewPager.getCurrentItem());
            // The tab keeps its layout's height; its width is its content plus a share of any
            // room left over when all tabs fit the screen.
            LinearLayout.LayoutParams lp = tabView.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) tabView.getLayoutParams()
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The width is forced to wrap content whatever the tab layout says. Weight 1 gives
            // every tab an equal share of spare room.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.weight = 1f;
            tabStrip.addView(tabView, lp);
        }
        // The underline starts under the current page before any page change arrives.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Brings the current tab into view each time the strip is attached.
        if (viewPager != null)
            scrollToTab(viewPager.getCurrentItem(), 0);
    }

    /**
     * Scrolls so the tab, moved on by positionOffset pixels, sits titleOffset from the left edge
     * (the first tab at the very start).
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild == null)
            return;
        // For example, a tab at left 300 with titleOffset 72 scrolls to 228. The first tab at rest
        // scrolls to 0. HorizontalScrollView keeps scrollTo within its scroll range.
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0)
            targetScrollX -= titleOffset;
        scrollTo(targetScrollX, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A position past the built tabs is ignored.
            if (position < 0 || position >= tabStrip.getChildCount())
                return;
            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // For example, halfway (offset 0.5) across a 200 px tab scrolls 100 px further.
            int extraOffset = selectedTitle != null
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell a swipe from a jump.
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe has already moved the indicator through onPageScrolled; a jump without
            // scrolling (a tab tap, setCurrentItem) moves it here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // The selected state changes on every selection, whether the page was swiped or jumped
            // to.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Tabs are matched by identity. A view that is not in the strip does nothing.
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The row of tabs. It draws the underline, in the selected tab's colour, under the selected
     * tab, moved towards the next tab's place while the pager is between the two.
     */
    private static class TabStrip extends LinearLayout {

        private static final int INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

        private final int indicatorThickness;
        private final Paint indicatorPaint = new Paint();

        private int selectedPosition;
        private float selectionOffset;
        private TabColorizer tabColorizer;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless this is cleared, and the underline is drawn
            // there.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void setTabColorizer(TabColorizer tabColorizer) {
            this.tabColorizer = tabColorizer;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        private int indicatorColor(int position) {
            return tabColorizer != null ? tabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            if (childCount == 0 || selectedPosition >= childCount)
                return;

            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = indicatorColor(selectedPosition);

            // The last tab has no next tab, so its underline never moves.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear blend between the two tabs: offset 0.25 from left 0 towards left 200
                // gives 50.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            indicatorPaint.setColor(color);
            int height = getHeight();
            // onDraw runs before the children draw. A tab with an opaque background covers this
            // bar.
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }
    }
}
