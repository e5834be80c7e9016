package info.lorronix.fragment;

/**
 * Shows the scientists page: the HTML that the server keeps under the page key "scientists".
 */
public class ScientistsFragment extends ResourcesFragment {

    public ScientistsFragment() {
    }

    @Override
    protected String pageKey() {
        return "scientists";
    }
}
