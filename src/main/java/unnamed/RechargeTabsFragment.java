/*
 * Builds the recharge tab screen. onCreate loads settings and initialises the shared image loader
 * if needed; onCreateView inflates the layout, fills a pager with one fragment per service enabled
 * in settings and links the tab strip to it. Tabs appear in the fixed order of checks in
 * populateTabs, with fixed titles except the two custom tabs, whose titles come from settings.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvinix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RechargeTabsFragment extends BaseFragment {

    /**
     * Tag written to the logger before exceptions caught in onCreateView.
     */
    private static final String TAG = "bas";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    View rootView;
    private SessionStore settings;

    // Adds only the tabs that are enabled in the stored settings
    private void populateTabs(ViewPager viewPager) {
        // Each flag must equal the exact string "true"; any other value leaves its tab out, and
        // with none enabled the pager gets an empty adapter.
        TabPagerAdapter adapter = new TabPagerAdapter(getActivity().getSupportFragmentManager());
        if (settings.getPrepaidEnabled().equals("true")) {
            adapter.addFragment(new PrepaidFragment(), "Prepaid");
        }
        if (settings.getPostpaidEnabled().equals("true")) {
            adapter.addFragment(new PostpaidFragment(), "Postpaid");
        }
        if (settings.getDataCardEnabled().equals("true")) {
            adapter.addFragment(new DataCardFragment(), "DataCard");
        }
        if (settings.getDthEnabled().equals("true")) {
            adapter.addFragment(new DthFragment(), "DTH");
        }
        if (settings.getElectricityEnabled().equals("true")) {
            adapter.addFragment(new ElectricityFragment(), "Electricity");
        }
        if (settings.getUtilitiesEnabled().equals("true")) {
            adapter.addFragment(new UtilitiesFragment(), "Utilities");
        }
        if (settings.getInsuranceEnabled().equals("true")) {
            adapter.addFragment(new InsuranceFragment(), "Insurance");
        }
        if (settings.getCustomTabEnabled().equals("true")) {
            adapter.addFragment(new CustomTabFragment(), settings.getCustomTabTitle());
        }
        if (settings.getCustomPageEnabled().equals("true")) {
            adapter.addFragment(new CustomFragment(), settings.getCustomPageTitle());
        }
        viewPager.setAdapter(adapter);

    }

    /**
     * Keeps fragments and titles in two parallel lists filled together by addFragment, so index i
     * in one always matches index i in the other.
     */
    class TabPagerAdapter extends FragmentPagerBase {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(BaseFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.activity_custom_view_icon_text_tabs_recharge, container, false);

        try {
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpagerrecharge);
            // The adapter is set before setupWithViewPager, so the tabs are created from its page
            // titles.
            populateTabs(viewPager);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        settings = new SessionStore(getActivity());
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton, so it is configured with defaults only if
        // no earlier screen has done so.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }


    }

}
