package unnamed;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.R;

// The SPaisa tab host's "Beneficiaries" tab: the customer's beneficiaries (AppData.beneficiaries, filled by BeneficiaryFetcher).
public class SpBeneficiaryListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The layout is chosen once, when the view is created: the list when AppData.beneficiaries
        // has entries, otherwise the tab2_fragment empty state. The view must be rebuilt to switch
        // between them. The adapter is given the shared list itself.
        if (AppData.beneficiaries.size() > 0) {
            view = inflater.inflate(R.layout.fragment_splist, container, false);
            RecyclerView listView = (RecyclerView) view.findViewById(R.id.activity_listview);
            listView.setHasFixedSize(true);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setAdapter(new SpBeneficiaryAdapter(getActivity(), AppData.beneficiaries));
        } else {
            view = inflater.inflate(R.layout.tab2_fragment, container, false);
        }
        return view;
    }
}
