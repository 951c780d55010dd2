/*
 * Gives every screen a shared shell: a status bar offset app bar with back, title, right action
 * and search controls, plus a ViewFlipper that receives each subclass's own layout. onCreate
 * installs the shell layout and binds the bar views before any subclass code runs, so subclasses
 * must call super.onCreate before setContentView or any bar setter. The overridden setContentView
 * methods put subclass content inside the container instead of replacing the shell. It also
 * supplies activity launch helpers, a toast helper, keyboard dismissal on touch, and a lazily
 * built preferences helper that is released in onDestroy.
 */
package com.priverel.youxianwang.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.constant.Constants;
import com.priverel.youxianwang.utils.SharedPreferencesHelper;
import com.priverel.youxianwang.utils.StatusBarManager;

public abstract class BaseActivity extends AppCompatActivity {

    public Bundle bundle;

    /**
     * Created on first use by getSpHelper; it stays null if nothing asks for it before onDestroy.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;

    private AppBarLayout appBarLayout;
    private ImageView ivBack;
    private TextView tvCenter;
    private TextView tvRight;
    private EditText edSearch;
    private ViewFlipper vfContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because this class's own setContentView overrides only add
        // views into vfContainer, which does not exist until this shell layout is set.
        super.setContentView(R.layout.activity_base);
        StatusBarManager.setStutasBar(this);
        StatusBarManager.StatusBarLightMode(this);
        // Must run after the shell layout is set, because it looks up the bar views and container
        // inside that layout.
        initNav();
    }

    public abstract void initView();

    private void initNav() {
        appBarLayout = (AppBarLayout) super.findViewById(R.id.appbar);
        ivBack = (ImageView) super.findViewById(R.id.iv_back);
        tvCenter = (TextView) super.findViewById(R.id.tv_center);
        tvRight = (TextView) super.findViewById(R.id.tv_rigth);
        edSearch = (EditText) super.findViewById(R.id.ed_search);
        vfContainer = (ViewFlipper) super.findViewById(R.id.layout_container);
        // Pads the app bar's top by the status bar height so its controls start below the status
        // bar set up above.
        appBarLayout.setPadding(0, StatusBarManager.getStatusBarHeight(this), 0, 0);
        // Default back action closes the screen; setIvBack(listener) replaces it.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hides the back arrow entirely; its click listener stays attached.
     */
    public void setIvBack() {
        ivBack.setVisibility(View.GONE);
    }

    public void setIvBack(View.OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setTvCenter(String title) {
        tvCenter.setText(title);
    }

    public void setTvRight(final View.OnClickListener listener) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(listener);
    }

    public void setTvRight(String text, final View.OnClickListener listener) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(text);
        tvRight.setOnClickListener(listener);
    }

    /**
     * Only toggles enabled state; visibility and text stay as the other setTvRight overloads left
     * them.
     */
    public void setTvRight(boolean isEnabled){
        tvRight.setEnabled(isEnabled);
    }

    /**
     * Clears the search text without changing the hint, listener or visibility.
     */
    public void setEdSearch() {
        edSearch.setText("");
    }

    /**
     * Swaps the centered title for the search field, so one bar shows either a title or a search
     * box.
     */
    public void setEdSearch(String hint, final TextView.OnEditorActionListener listener) {
        edSearch.setVisibility(View.VISIBLE);
        tvCenter.setVisibility(View.GONE);
        edSearch.setHint(hint);
        edSearch.setOnEditorActionListener(listener);
    }

    public String getEdSearchValue() {
        return edSearch.getText().toString();
    }

    public void setAppBar(boolean isHide) {
        if (isHide) {
            appBarLayout.setVisibility(View.GONE);
        } else {
            appBarLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null bundle starts the target with no extras instead of failing.
     */
    public void start(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Same as start(cls, bundle), but the result comes back to onActivityResult under requestcode.
     */
    public void start(Class<?> cls, Bundle bundle, int requestcode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestcode);
    }

    @Override
    public void setContentView(View view) {
        // Weight 1 with MATCH_PARENT makes the content fill the space the shell leaves below the
        // app bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        vfContainer.addView(view, lp);

    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root drops the layout params of the XML root; setContentView(View)
        // supplies full-size params instead.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //有焦点时抬起手指即收起软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b;
        // Any touch that is not a finger lift, or any touch while nothing has focus, goes through
        // normal handling.
        if (getCurrentFocus() == null || event.getAction() != MotionEvent.ACTION_UP) {
            b = super.onTouchEvent(event);

        } else {
            InputMethodManager mInputMethodManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            // On that path the superclass handler is skipped; the method returns true only if the
            // keyboard was actually hidden.
            b = mInputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        return b;

    }

    /**
     * Builds the helper lazily on first call, then hands back the same instance to every later
     * caller.
     */
    public SharedPreferencesHelper getSpHelper() {
        if (sharedPreferencesHelper == null)
            sharedPreferencesHelper = new SharedPreferencesHelper(this);
        return sharedPreferencesHelper;
    }

    public int getMember() {
        // Reads the stored user id with 0 passed as the default value; the cast assumes the stored
        // value is an int.
        int member = (int) getSpHelper().getSharedPreference(Constants.USERIDKEY, 0);
        return member;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If nothing used the helper during the activity's life, getSpHelper creates one here just
        // so emancipate can be called.
        getSpHelper().emancipate();
    }
}
