// Stand-in for the support library's ViewPager (obfuscated names kept) over the platform's internal ViewPager.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends com.android.internal.widget.ViewPager {

    /** Page callbacks: a(position, offset) while pages scroll, b(position) when a page is selected, a(state) when the scroll state changes. */
    public interface e {
        void a(int position, float offset);

        void b(int position);

        void a(int state);
    }

    public Object e;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the page at item, scrolling smoothly or not. */
    public void a(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    public void setOnPageChangeListener(final e listener) {
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Unlike the support ViewPager, offsetPixels never reaches the listener.
                listener.a(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                listener.b(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.a(state);
            }
        });
    }
}
