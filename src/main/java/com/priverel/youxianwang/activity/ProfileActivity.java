/*
 * Shows the member's profile and lets the user change the avatar, nickname and sex, or open
 * address selection. onCreate loads the profile from the server, and fillView writes it into the
 * bound views. Each edit path ends in a server request whose success either reloads the profile or
 * redraws the avatar. Nickname edits go out to ModifyActivity and come back through
 * onActivityResult, where the shared type field decides which profile key getKey sends. Avatar
 * changes first request camera and storage permissions on Android 6.0 and later; the picked image
 * returns through onActivityResult and is uploaded as multipart parts in changeAvatar.
 */
package com.priverel.youxianwang.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.App;
import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.dialog.ChangeAvatarDialog;
import com.priverel.youxianwang.dialog.ModifySexDialog;
import com.priverel.youxianwang.model.ProfileModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.permissions.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 我的  - 个人信息
 */
public class ProfileActivity extends BaseActivity {

    /**
     * ButterKnife.bind in onCreate fills these views, and they stay null until that call.
     */
    @BindView(R.id.iv_avatar)
    CircleImageView ivAvatar;

    @BindView(R.id.tv_nick)
    TextView tvNick;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_address)
    TextView tvAddress;


    /**
     * Both dialogs are built on first use and then reused, so repeated taps show the same
     * instance.
     */
    private ChangeAvatarDialog avatarDialog;
    private ModifySexDialog sexDialog;

    /**
     * getKey reads this when ModifyActivity returns to choose the profile key; only 0 is handled,
     * and it maps to "nickname".
     */
    private int type; // 0 : 昵称

    /**
     * Passed to start for ModifyActivity and matched in onActivityResult to tell that result apart
     * from the picture picker's.
     */
    private static final int REQUESTCODE = 2019;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        // Binding must come before initView and getProfile, because both touch the bound views.
        ButterKnife.bind(this);
        initView();
        getProfile();
    }

    @Override
    public void initView() {
        setTvCenter("个人信息");
        setIvBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports RESULT_OK to the starting activity before closing.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @OnClick({R.id.rl_click01, R.id.rl_click02, R.id.rl_click03, R.id.rl_click04, R.id.rl_click05})
    public void onViewClicked(View view) {
        // Each case starts one edit path: the permission check for the avatar, ModifyActivity for
        // the nickname, the sex dialog, or address selection.
        switch (view.getId()) {
            case R.id.rl_click01: // 修改头像
                checkPermissions();
                break;
            case R.id.rl_click02: // 昵称
                // type must be set before ModifyActivity starts, because getKey reads it only when
                // the result arrives.
                type = 0;
                goModifyActivity("昵称");
                break;
            case R.id.rl_click03: // 性别
                showSexDialog();
                break;
            case R.id.rl_click05: // 地址
                start(SelectAddressActivity.class, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped before any request code is examined.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE: // 修改信息
                    // ModifyActivity returns the new text under "value", and getKey maps it to a
                    // server key through type.
                    if(data.hasExtra("value")) {
                        String value = data.getStringExtra("value");
                        getKey(value);
                    }
                    break;
                case 188: // 相册
                    // Only the first picked item is used, and its compressed file is uploaded
                    // rather than the original.
                    if (PictureSelector.obtainMultipleResult(data).size() > 0) {
                        changeAvatar(new File(PictureSelector.obtainMultipleResult(data).get(0).getCompressPath()));
                    }
                    break;
            }

        }
    }

    private void goModifyActivity(String title) {
        Bundle bundle = new Bundle();
        // The title is prefixed, so the nickname row opens ModifyActivity titled "修改昵称".
        bundle.putString("center", "修改" + title);
        start(ModifyActivity.class, bundle, REQUESTCODE);
    }

    private void getKey(String value) {
        // With type 0 the value goes to modify under "nickname"; any other type drops it.
        if (type == 0) {
            modify("nickname", value);
        }
    }

    /**
     * 获取个人信息
     */
    private void getProfile() {
        // Fetches the profile for the getMember() id; a success response fills the views, while
        // failure responses and network errors change nothing.
        ApiInterface.myProfile getProfileApi = RetrofitFactory.get().create(ApiInterface.myProfile.class);
        new RequestBuilder()
                .call(getProfileApi.get(getMember()))
                .listener(new RequestBuilder.ResponseListener<Response<ProfileModel>>() {
                    @Override
                    public void onResponse(Response<ProfileModel> response) {
                        if (response.isSucess())
                            fillView(response.getData());
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    /**
     * 填充信息
     *
     * @param profile
     */
    private void fillView(ProfileModel profile) {
        tvAddress.setText(profile.address);
        tvName.setText(profile.name);
        tvNick.setText(profile.nickname);
        // sex 0 shows "女"; any other value, for example 1, shows "男".
        tvSex.setText(profile.sex == 0 ? "女" : "男");
        showAvatar(profile.headimg);
    }


    /**
     * 展示头像
     *
     * @param headimg
     */
    private void showAvatar(String headimg) {
        // Falls back to the default head picture resource when the image fails to load.
        RequestOptions requestOptions = new RequestOptions().error(R.mipmap.pic_mine_headpic);
        // Glide is given the application context, so the load is not tied to this activity's
        // lifecycle.
        Glide.with(App.getInstance()).load(headimg).apply(requestOptions).into(ivAvatar);
    }

    /**
     * 动态获取权限
     */
    private void checkPermissions() {
        // Runtime permissions exist only from API 23; older versions open the dialog directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            RxPermissions permissions = new RxPermissions(this);
            permissions.request(Manifest.permission.CAMERA
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // RxPermissions' request emits true only when all three permissions are
                    // granted; otherwise a toast asks the user to enable camera and storage.
                    if (aBoolean) {//获取权限成功
                        showAvatarDialog();
                    } else {
                        showToast("修改头像请打开相机、存储权限");
                    }
                }
            });
        } else {
            showAvatarDialog();
        }
    }

    /**
     * 修改头像框
     */
    private void showAvatarDialog() {
        if (avatarDialog == null) {
            avatarDialog = new ChangeAvatarDialog(ProfileActivity.this);
        }
        avatarDialog.show();
    }

    /**
     * 性别弹框
     */
    private void showSexDialog() {
        if (sexDialog == null) {
            // The listener passes the chosen sex string straight to modify under the key "sex".
            sexDialog = new ModifySexDialog(this, new ModifySexDialog.OnModifyListener() {
                @Override
                public void onModify(String sex) {
                    modify("sex", sex);
                }
            });
        }
        sexDialog.show();
    }

    // 修改个人信息
    private void modify(String key, String value) {
        // Sends one key/value pair for the member. On success the whole profile is refetched
        // through getProfile, so the views show the server's state; otherwise the server message
        // is shown. Network errors show nothing.
        ApiInterface.changeProfile changeProfileApi = RetrofitFactory.get().create(ApiInterface.changeProfile.class);
        new RequestBuilder()
                .call(changeProfileApi.get(getMember(), key, value))
                .listener(new RequestBuilder.ResponseListener<Response<String>>() {
                    @Override
                    public void onResponse(Response<String> profileModelResponse) {
                        if (profileModelResponse.isSucess()) {
                            getProfile();
                        } else {
                            showToast(profileModelResponse.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    // 修改头像——上传
    private void changeAvatar(File file) {
        Map<String, RequestBody> params = new HashMap<>();
        // Plain part with no media type, carrying the member id as text.
        RequestBody member_id = RequestBody.create(null, String.valueOf(getMember()));
        params.put("member_id", member_id);
        RequestBody headimg = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // The quotes in this key are meant to end the part name, so a multipart part named by it
        // would read name="headimg"; filename="headimg.jpg" and carry the file as a named upload.
        params.put("headimg\"; filename=\"headimg.jpg", headimg);

        ApiInterface.changeAvatar changeAvatarApi = RetrofitFactory.get().create(ApiInterface.changeAvatar.class);
        new RequestBuilder()
                .call(changeAvatarApi.post(params))
                .listener(new RequestBuilder.ResponseListener<Response<String>>() {
                    @Override
                    public void onResponse(Response<String> stringResponse) {
                        if (stringResponse.isSucess()) {
                            // On success the response data is loaded as the new avatar image
                            // without refetching the profile; network errors show the generic
                            // net_error text.
                            showAvatar(stringResponse.getData());
                        } else {
                            showToast(stringResponse.msg);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(getString(R.string.net_error));
                    }
                }).send();
    }
}
