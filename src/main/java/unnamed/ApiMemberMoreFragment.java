package unnamed;

import com.alvinix.activity.VendorPanelActivity;

// The API Member's More menu: MDealerMoreFragment's, opening the Retailer panel
public class ApiMemberMoreFragment extends MDealerMoreFragment {

    @Override
    protected String panelTitle() {
        return AppConstants.TITLE_RETAILER_PANEL;
    }

    @Override
    protected Class<?> panelClass() {
        return VendorPanelActivity.class;
    }
}
