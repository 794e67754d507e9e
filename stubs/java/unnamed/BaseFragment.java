// Stands in for the support library's Fragment (renamed): r7's Fragment with onAttach(Context).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttach((Context) activity);
    }

    public void onAttach(Context context) {
    }
}
