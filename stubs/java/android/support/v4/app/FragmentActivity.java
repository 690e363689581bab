// Stand-in for the support library's android.support.v4.app.FragmentActivity, named by an ACRA 4.11.1 annotation default (ACRA.init fails without it): the androidx FragmentActivity.
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
