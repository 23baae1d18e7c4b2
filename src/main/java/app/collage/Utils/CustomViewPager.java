package app.collage.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipes can be turned off, so that its pages change only through code (Library
 * pages through its tabs).
 */
public class CustomViewPager extends ViewPager {

    /**
     * On by default, so it behaves as a plain ViewPager until disabled.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits, so ViewPager never sees the touch and no drag starts.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves every touch to the page's own views, which still scroll and take
        // taps.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * With false, touches are neither intercepted nor handled, so a swipe does not change the
     * page; setCurrentItem still does.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
