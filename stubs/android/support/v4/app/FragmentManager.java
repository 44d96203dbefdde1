// Stand-in for the support library's FragmentManager: carries the platform fragment manager to the pager adapter.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }
}
