// Stand-in for the support library's Fragment (shrunken name i): hands on to android.app.Fragment.
// Each framework callback calls its shrunken twin, and the twin calls the framework's own
// version, so a subclass may override either name and call super.
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends Fragment {
    public i() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    // onCreate
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    // onCreateView
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    // onViewCreated
    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        d();
    }

    // onStart
    public void d() {
        super.onStart();
    }

    @Override
    public void onResume() {
        q();
    }

    // onResume
    public void q() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        s();
    }

    // onDestroy
    public void s() {
        super.onDestroy();
    }

    // getActivity
    public Activity k() {
        return getActivity();
    }

    // getArguments
    public Bundle h() {
        return getArguments();
    }

    // setArguments
    public void g(Bundle args) {
        setArguments(args);
    }

    // getContext
    public Context j() {
        return getContext();
    }

    // getResources
    public Resources l() {
        return getResources();
    }

    // getString
    public String a(int resId) {
        return getString(resId);
    }

    // getChildFragmentManager
    public n n() {
        return new n(getChildFragmentManager());
    }
}
