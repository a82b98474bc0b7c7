// TEMPORARY, issue-B branch only: stands in for BrowserFragment until issue E lands; drop on merge.
package app.lock.fragment;

import androidx.fragment.app.Fragment;

public class BrowserFragment extends Fragment {
}
