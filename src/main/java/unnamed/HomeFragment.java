package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.R;
import com.alvinix.activity.ReportActivity;
import com.alvinix.ipaydmr.activity.MoneyIPayActivity;

import java.util.ArrayList;
import java.util.List;

// The Home tab: a list of the screens that the More menu does not open, each added when the login allows it
public class HomeFragment extends BaseFragment {

    private RecyclerView recyclerView;
    MoreListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Entries are optional, so clicks go by fixed id, not position. With iPay off, the two DMR
        // entries sit at positions 1 and 2 but keep ids 2 and 3.
        final List<MenuItem> menuItems = new ArrayList<>();

        menuItems.add(new MenuItem(0, "\uf080", AppConstants.TITLE_REPORTS));
        SessionStore session = new SessionStore(getActivity());
        // Session flags are strings, and only exactly "true" adds an entry.
        if (session.getIpay().equals("true")) {
            menuItems.add(new MenuItem(1, "\uf0ec", getString(R.string.title_ipay)));
        }
        if (session.isDmrEnabled().equals("true")) {
            menuItems.add(new MenuItem(2, "\uf0ec", getString(R.string.rbl_title)));
            // Both DMR entries come together; this one's label is the name stored in the session.
            menuItems.add(new MenuItem(3, "\uf0ec", session.getSpName()));
        }

        View view = inflater.inflate(R.layout.tablist, container, false);
        recyclerView = view.findViewById(R.id.more_list);
        adapter = new MoreListAdapter(getActivity(), menuItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int id = menuItems.get(position).getId();

                Intent intent;
                if (id == 0) {
                    intent = new Intent(getActivity(), ReportActivity.class);
                } else if (id == 1) {
                    intent = new Intent(getActivity(), MoneyIPayActivity.class);
                } else if (id == 2) {
                    // Ids 2 and 3 open a lookup dialog and return before the activity start and
                    // transition below.
                    new RblSenderLookup(getActivity()).show();
                    return;
                } else if (id == 3) {
                    new SpCustomerLookup(getActivity()).show();
                    return;
                } else {
                    // Any other id does nothing.
                    return;
                }

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
            }
        }));

        return view;
    }
}
