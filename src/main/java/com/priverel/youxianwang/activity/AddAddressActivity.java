/*
 * Lets the user add a new delivery address or edit an existing one, chosen by whether the
 * launching intent carries extras. In edit mode the AddressModel passed under "modelkey" fills the
 * fields and supplies the id and default flag. The right title button runs judgingEmpty, which
 * copies the four inputs into fields and checks them in order. It then disables the button and
 * calls saveAddress when bundle is null, or editAddress otherwise. Both requests finish with
 * RESULT_OK on success or re-enable the button on failure. The city picker fills the city text,
 * and the prompt dialog sets is_default to 1.
 */
package com.priverel.youxianwang.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.dialog.PromptDialog;
import com.priverel.youxianwang.model.AddressModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.CityConfigManger;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.style.citypickerview.CityPickerView;

/**
 * @类 名：AddAddressActivity
 * @功能描述：增加收获地址，
 */
public class AddAddressActivity extends BaseActivity {

    @BindView(R.id.ed_name)
    EditText edName;
    @BindView(R.id.ed_mobile)
    EditText edMobile;
    @BindView(R.id.ed_city)
    TextView edCity;
    @BindView(R.id.ed_address)
    EditText edAddress;
    @BindView(R.id.tv_default)
    TextView tvDefault;
    @BindView(R.id.v1)
    View v1;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    /**
     * Built lazily on the first showDialog call and reused afterwards.
     */
    private PromptDialog dialog;
    /**
     * Server id of the address being edited; stays 0 in add mode and is sent by editAddress and
     * deleteAddress.
     */
    private int id;
    /**
     * 1 means default. Starts at 0, is loaded from the model in edit mode, and only the dialog's
     * confirm sets it, always to 1; nothing here sets it back to 0.
     */
    private int is_default = 0;
    /**
     * These four strings are a snapshot taken by judgingEmpty just before a request; the request
     * methods read them rather than the views.
     */
    private String reciever;
    private String mobile;
    private String city;
    private String address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newaddress);
        ButterKnife.bind(this);
        initView();
        // pickerView already exists because it is initialized as a field; init must run before
        // showPickerView opens it.
        pickerView.init(this);
    }

    @Override
    public void initView() {
        // bundle also decides later in judgingEmpty whether to add or edit, so it must be assigned
        // here before any save.
        bundle = getIntent().getExtras();
        if (bundle == null) {
            setTvCenter("新增配送地址");
            tvDelete.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
        } else {
            setTvCenter("编辑配送地址");
            // Any extras bundle must carry an AddressModel under "modelkey"; the next lines read
            // it without a null check.
            AddressModel model = (AddressModel) bundle.getSerializable("modelkey");
            id = model.id;
            is_default = model.is_default;
            edName.setText(model.reciever);
            edMobile.setText(model.phone);
            edCity.setText(model.p_c_r);
            edAddress.setText(model.address);
            // The same text and colour are applied when the dialog is confirmed, so both paths
            // show the same default state.
            if (model.is_default == 1) {
                tvDefault.setText("已设为默认地址");
                tvDefault.setTextColor(getResources().getColor(R.color.txt_343434));
            } else {
                tvDefault.setText("未设置");
                tvDefault.setTextColor(getResources().getColor(R.color.txt_AAAAAA));
            }

        }
        setTvRight("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judgingEmpty();
            }
        });
    }

    @OnClick({R.id.tv_delete, R.id.rl_click, R.id.rl_click01})
    public void onViewClicked(View view) {
        // The keyboard is hidden first so it does not stay open over the picker or the dialog.
        // tv_delete is hidden in add mode, so deleteAddress only runs with an id loaded.
        switch (view.getId()) {
            case R.id.rl_click:
                hintKeyBoard();
                showPickerView();
                break;
            case R.id.rl_click01:
                hintKeyBoard();
                showDialog();
                break;
            case R.id.tv_delete:
                deleteAddress();
                break;
        }
    }

    /**
     * 输入法隐藏
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void showDialog() {
        // The listener only changes local state; the flag reaches the server on the next save.
        if (dialog == null) {
            dialog = new PromptDialog(this, "是否设置为默认地址", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_default = 1;
                    tvDefault.setText("已设为默认地址");
                    tvDefault.setTextColor(getResources().getColor(R.color.txt_343434));
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Created at construction; the config and listener are set again on every open.
     */
    private CityPickerView pickerView = new CityPickerView();

    private void showPickerView() {
        pickerView.setConfig(CityConfigManger.getCityConfig());
        pickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Names are joined with no separator, e.g. "A", "B", "C" gives "ABC"; this text is
                // later sent as the city.
                edCity.setText(province.getName() + city.getName() + district.getName());
            }

            @Override
            public void onCancel() {

            }
        });

        //显示
        pickerView.showCityPicker();
    }


    /**
     * 判断输入框是否为空
     */
    private void judgingEmpty() {
        // Checks stop at the first empty field. For example, with the name filled and the mobile
        // empty, only the mobile prompt appears. Only emptiness is tested, so a single space
        // passes.
        reciever = edName.getText().toString();
        mobile = edMobile.getText().toString();
        city = edCity.getText().toString();
        address = edAddress.getText().toString();
        if (TextUtils.isEmpty(reciever)) {
            showToast("请输入收件人");
        } else if (TextUtils.isEmpty(mobile)) {
            showToast("请输入收件人手机号");
        } else if (TextUtils.isEmpty(city)) {
            showToast("请选择城市");
        } else if (TextUtils.isEmpty(address)) {
            showToast("请输入详细地址");
        } else {
            // Disabling save blocks a second submit while a request is in flight; every failure
            // path below re-enables it.
            setTvRight(false);
            if (bundle == null) {
                saveAddress();
            } else {
                editAddress();
            }
        }
    }

    private void saveAddress() {
        ApiInterface.addAddress addAddress = RetrofitFactory.get().create(ApiInterface.addAddress.class);
        new RequestBuilder<Response<Object>>()
                .call(addAddress.get(getMember(), reciever, mobile, city, address, is_default))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // The server message is shown on success and on failure alike.
                        showToast(response.msg);
                        if (response.isSucess()) {
                            // RESULT_OK tells the caller the list of addresses changed.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            setTvRight(true);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        setTvRight(true);
                        showToast(getString(R.string.net_error));
                    }
                }).send();
    }

    private void deleteAddress() {
        // Sends only the id and asks for no confirmation. On a failed response only the server
        // message is shown and the screen stays open.
        ApiInterface.deleteAddress deleteAddress = RetrofitFactory.get().create(ApiInterface.deleteAddress.class);
        new RequestBuilder<Response<Object>>()
                .call(deleteAddress.get(id))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        showToast(response.msg);
                        if (response.isSucess()) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    private void editAddress() {
        ApiInterface.editAddress editAddress = RetrofitFactory.get().create(ApiInterface.editAddress.class);
        new RequestBuilder<Response<Object>>()
                .call(editAddress.get(id,getMember(), reciever, mobile, city, address, is_default))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // Unlike saveAddress, the server message is shown only when the edit
                        // fails.
                        if (response.isSucess()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            setTvRight(true);
                            showToast(response.msg);
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        setTvRight(true);
                        showToast(getString(R.string.net_error));
                    }
                }).send();
    }
}
