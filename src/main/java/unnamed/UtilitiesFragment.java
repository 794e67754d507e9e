package unnamed;

// The utility (gas) tab: ElectricityFragment's form for the Gas operators
public class UtilitiesFragment extends ElectricityFragment {

    public UtilitiesFragment() {
        category = "Gas";
    }
}
