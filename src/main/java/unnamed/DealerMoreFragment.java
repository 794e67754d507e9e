package unnamed;

import com.alvinix.activity.DealerPanelActivity;

// The Distributor's More menu: MDealerMoreFragment's, opening the Distributor panel
public class DealerMoreFragment extends MDealerMoreFragment {

    @Override
    protected String panelTitle() {
        return AppConstants.TITLE_DISTRIBUTOR_PANEL;
    }

    @Override
    protected Class<?> panelClass() {
        return DealerPanelActivity.class;
    }
}
