// Stands in for design's android.support.design.widget.TabLayout: a row of tabs, one per ViewPager page, each switching to its page when clicked.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    private final List<Tab> tabs = new ArrayList<>();

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the library, this adds no page-change listener, so swiping pages never marks a tab
     * selected.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            Tab tab = new Tab(getContext(), viewPager, position);
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(position));
            title.setGravity(Gravity.CENTER);
            tab.setCustomView(title);
            tabs.add(tab);
            addView(tab.view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public Tab getTabAt(int index) {
        // An index out of range throws here, unlike the library's getTabAt, which returns null.
        return tabs.get(index);
    }

    public static final class Tab {
        private final FrameLayout view;

        private Tab(Context context, final ViewPager viewPager, final int position) {
            view = new FrameLayout(context);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }

        public Tab setCustomView(View customView) {
            view.removeAllViews();
            view.addView(customView);
            return this;
        }
    }
}
