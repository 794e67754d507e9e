/*
 * Inflates the custom layout and shows a title read from SessionStore. getTitle is the hook that
 * subclasses override to choose which stored title appears.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.R;

// The custom tab: a page with the title the settings give it
public class CustomTabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom, container, false);
        ((TextView) rootView.findViewById(R.id.title)).setText(getTitle(new SessionStore(getActivity())));
        return rootView;
    }

    /**
     * Defaults to the custom tab title; CustomFragment returns the custom page title instead.
     */
    String getTitle(SessionStore settings) {
        return settings.getCustomTabTitle();
    }
}
