package unnamed;

// The data card tab: PrepaidFragment's form for the DataCard operators
public class DataCardFragment extends PrepaidFragment {

    public DataCardFragment() {
        operatorType = "DataCard";
    }
}
