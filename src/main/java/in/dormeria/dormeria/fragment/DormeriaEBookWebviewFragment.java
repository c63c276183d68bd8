package in.dormeria.dormeria.fragment;

import android.app.Fragment;

/**
 * A web page tab that DormeriaActivity keeps a field for.
 */
public class DormeriaEBookWebviewFragment extends Fragment {
}
