package unnamed;

// The API Member's More menu: the retailer's (MoreFragment)
public class ApiMemberMoreFragment extends MoreFragment {
}
