/*
 * Lists the member's delivery addresses and returns the one the user taps to the calling screen as
 * its result. Adding a new address and editing an existing one both open AddAddressActivity for a
 * result with REQUESTCODE. A RESULT_OK reply from that screen makes onActivityResult reload the
 * list from the server.
 */
package com.priverel.youxianwang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.adapter.AddressAdapter;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.model.AddressModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressActivity extends BaseActivity {

    /**
     * Shared by the add and edit launches, so onActivityResult treats both the same way.
     */
    private static final int REQUESTCODE = 200;

    @BindView(R.id.listview)
    ListView listview;

    private AddressAdapter adapter;
    /**
     * The same instance is handed to AddressAdapter, and loadData refills it in place.
     */
    private List<AddressModel> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectaddress);
        ButterKnife.bind(this);
        initView();
        loadData();
    }

    @Override
    public void initView() {
        setTvCenter("选择配送地址");

        // The child click in a row opens the edit form with that row's model under "modelkey".
        adapter = new AddressAdapter(this, list, new AddressAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(int position) {
                bundle = new Bundle();
                bundle.putSerializable("modelkey", list.get(position));
                start(AddAddressActivity.class, bundle, REQUESTCODE);
            }
        });
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain row tap hands the model back under the same "modelkey" key and closes
                // this screen.
                AddressModel m = list.get(position);
                Intent intent = new Intent();
                intent.putExtra("modelkey", m);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick(R.id.btn_add)
    public void onViewClicked() {
        // A null bundle opens the form empty, for a new address.
        start(AddAddressActivity.class, null, REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results leave the list as it is.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE) {
            loadData();
        }
    }

    private void loadData() {

        ApiInterface.myAddress api = RetrofitFactory.get().create(ApiInterface.myAddress.class);
        new RequestBuilder<Response<List<AddressModel>>>().call(api.get(getMember(), 0))
                .listener(new RequestBuilder.ResponseListener<Response<List<AddressModel>>>() {
                    @Override
                    public void onResponse(Response<List<AddressModel>> res) {
                        // Only a successful reply replaces the list. An unsuccessful reply or a
                        // network error keeps whatever was already shown.
                        if (res.isSucess()) {
                            list.clear();
                            list.addAll(res.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

}
