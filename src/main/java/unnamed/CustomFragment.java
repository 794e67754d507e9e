package unnamed;

// The custom page: CustomTabFragment's page with the custom page's title
public class CustomFragment extends CustomTabFragment {

    @Override
    String getTitle(SessionStore settings) {
        return settings.getCustomPageTitle();
    }
}
