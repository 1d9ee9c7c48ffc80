package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Small working replacement for Jason Fry's SwipeView library, which can't be had here.
 * Pages sit side by side in a horizontal container, each as wide as the view; a swipe moves one
 * page, scrollToPage moves to a page, and the page-changed listener hears of every change of page.
 */
public class SwipeView extends HorizontalScrollView
{
    public interface OnPageChangedListener
    {
        void onPageChanged(int oldPage, int newPage);
    }

    private static final int SWIPE_MIN_DISTANCE = 30;

    private final LinearLayout _container;
    private OnPageChangedListener _listener = null;
    private int _currentPage = 0;
    private float _downX = 0;

    public SwipeView(Context context)
    {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        _container = new LinearLayout(context);
        _container.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(_container, -1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangedListener(OnPageChangedListener listener)
    {
        _listener = listener;
    }

    public LinearLayout getChildContainer()
    {
        return _container;
    }

    @Override
    public void addView(View child)
    {
        _container.addView(child, new LinearLayout.LayoutParams(getPageWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void scrollToPage(int page)
    {
        if (_container.getChildCount() == 0)
            return;
        int newPage = Math.max(0, Math.min(page, _container.getChildCount() - 1));
        int oldPage = _currentPage;
        _currentPage = newPage;
        scrollTo(newPage * getPageWidth(), 0);
        if (_listener != null && newPage != oldPage)
            _listener.onPageChanged(oldPage, newPage);
    }

    /** A swipe that starts on a clickable page reaches onTouchEvent only once it is intercepted, so it starts here. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            _downX = event.getX();
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                _downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float distance = _downX - event.getX();
                if (distance > SWIPE_MIN_DISTANCE)
                    scrollToPage(_currentPage + 1);
                else if (distance < -SWIPE_MIN_DISTANCE)
                    scrollToPage(_currentPage - 1);
                else
                    scrollTo(_currentPage * getPageWidth(), 0);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < _container.getChildCount(); i++)
            _container.getChildAt(i).getLayoutParams().width = w;
        _container.requestLayout();
    }

    /** A page chosen before the first layout is shown once the pages have their width. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        scrollTo(_currentPage * getPageWidth(), 0);
    }

    private int getPageWidth()
    {
        int width = getWidth();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }
}
