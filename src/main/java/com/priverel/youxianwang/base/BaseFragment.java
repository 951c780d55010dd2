/*
 * The fragments' counterpart of BaseActivity: launch helpers, a toast helper and a lazily built
 * preferences helper with the logged-in user id.
 */
package com.priverel.youxianwang.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.priverel.youxianwang.constant.Constants;
import com.priverel.youxianwang.utils.SharedPreferencesHelper;

public class BaseFragment extends Fragment {

    private SharedPreferencesHelper sharedPreferencesHelper;

    public void start(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Started through the fragment, so the result comes back to this fragment's onActivityResult.
     */
    public void start(Class<?> cls, Bundle bundle, int requestcode) {
        Intent intent = new Intent(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestcode);
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Works from onAttach on, since it only needs the host context.
     */
    public SharedPreferencesHelper getSpHelper() {
        if (sharedPreferencesHelper == null)
            sharedPreferencesHelper = new SharedPreferencesHelper(getContext());
        return sharedPreferencesHelper;
    }

    public int getMember() {
        int member = (int) getSpHelper().getSharedPreference(Constants.USERIDKEY, 0);
        return member;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sharedPreferencesHelper != null) {
            sharedPreferencesHelper.emancipate();
        }
    }
}
