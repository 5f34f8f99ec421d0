package com.wellaren.auth.login;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;

/** The base of the sign-in screens: toasts, and telling the host that loading has started. */
public abstract class AuthBaseFragment extends Fragment {

    protected AuthOnLoadingListener onLoadingListener;

    protected void showToast(int id) {
        showToast(getString(id));
    }

    protected void showToast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    protected void showLoading() {
        if (this.onLoadingListener != null) {
            this.onLoadingListener.onLoadingStart();
        }
    }
}
