package unnamed;

// The insurance tab: ElectricityFragment's form for the Insurance operators
public class InsuranceFragment extends ElectricityFragment {

    public InsuranceFragment() {
        category = "Insurance";
    }
}
