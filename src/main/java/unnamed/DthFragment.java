package unnamed;

// The DTH tab: PrepaidFragment's form for the DTH operators
public class DthFragment extends PrepaidFragment {

    public DthFragment() {
        operatorType = "DTH";
    }
}
