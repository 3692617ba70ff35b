// Stand-in for the support library's Fragment (obfuscated name), handing the work on to the framework's fragments.
package android.support.v4.b;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A framework {@link DialogFragment} that is shown as a dialog only when it is added without a
 * container, so it serves as a plain fragment too.
 */
public class p extends DialogFragment {
    private u childFragmentManager;
    private ac loaderManager;

    /** Arguments, created on first use. */
    public Bundle j() {
        if (getArguments() == null)
            setArguments(new Bundle());
        return getArguments();
    }

    public Context k() {
        return getActivity();
    }

    public q l() {
        return (q) getActivity();
    }

    public Resources m() {
        return getResources();
    }

    public u n() {
        return new u(getFragmentManager());
    }

    /** The child fragment manager; kept so that it still answers after this fragment is gone. */
    public u o() {
        if (childFragmentManager == null)
            childFragmentManager = new u(getChildFragmentManager());
        return childFragmentManager;
    }

    public boolean p() {
        return isAdded();
    }

    public boolean q() {
        return isDetached();
    }

    public boolean r() {
        return isRemoving();
    }

    public boolean s() {
        return isResumed();
    }

    public ac v() {
        if (loaderManager == null)
            loaderManager = new ac(getLoaderManager());
        return loaderManager;
    }

    public View w() {
        return getView();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** Creates the view. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The view was created. */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** The activity was created. */
    public void d(Bundle savedInstanceState) {
    }

    public void d() {
    }

    public void x() {
    }

    public void y() {
    }

    public void e() {
    }

    public void z() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        d();
    }

    @Override
    public void onResume() {
        super.onResume();
        x();
    }

    @Override
    public void onPause() {
        y();
        super.onPause();
    }

    @Override
    public void onStop() {
        e();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        z();
        super.onDestroy();
    }
}
