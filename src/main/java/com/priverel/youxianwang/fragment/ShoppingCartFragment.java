/*
 * Shows the member's cart from the server, lets the user pick rows, and keeps a running total of
 * the picked items' price times count. The list and selection are reloaded from the server when
 * the view is created, when the tab becomes visible, or when an "action_enter_cart" broadcast
 * arrives, and every reload selects all rows. Quantity changes and deletions go to the server
 * first, and the local models change only after a successful reply. Freight thresholds are
 * fetched, saved to shared preferences, and shown in the list header, with the threshold chosen by
 * the stored vip flag.
 */
package com.priverel.youxianwang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.activity.CommodityDetailActivity;
import com.priverel.youxianwang.activity.ConfirmOrderActivity;
import com.priverel.youxianwang.adapter.CartAdapter;
import com.priverel.youxianwang.base.BaseFragment;
import com.priverel.youxianwang.dialog.DeleteDialog;
import com.priverel.youxianwang.interfaces.OnItemClickListener;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.model.FreightInfoModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartFragment extends BaseFragment implements OnItemClickListener {
    @BindView(R.id.recylerview)
    RecyclerView recylerview;
    @BindView(R.id.tv_check)
    TextView tvCheck;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    Unbinder unbinder;
    @BindView(R.id.tv_free)
    TextView tvFree;
    private CartAdapter adapter;
    /**
     * Rows shown by the adapter; the same list instance is handed to CartAdapter, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<CommodityModel> list = new ArrayList<>();
    /**
     * Subset of list that is checked; it always holds the same model objects as list, so removals
     * by object keep both lists in step.
     */
    private List<CommodityModel> selectList = new ArrayList<>();
    /**
     * Membership flag read from shared preferences, defaulting to 0; 0 selects the ordinary
     * free-delivery threshold and any other value selects the vip one.
     */
    private int vip;
    private DeleteDialog dialog;
    // position of the item the delete dialog is currently shown for
    private int deletePosition;
    private float vipfree;
    private float free;
    private TextView tvLabel;
    private float amount = 0;
    /**
     * Reloads the cart whenever another component sends "action_enter_cart"; registered in
     * initView and unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_enter_cart".equals(intent.getAction())) {
                loadData();
            }
        }
    };
    /**
     * Set only while the view exists, so setUserVisibleHint does not touch views or the adapter
     * before onCreateView or after onDestroyView.
     */
    private boolean isCreateView = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the vip flag and starts the freight request as soon as the fragment has a context,
        // before any view is built.
        vip = (int) getSpHelper().getSharedPreference("vip_key", 0);
        getFreightInfo();
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        loadData();
        isCreateView = true;
        return view;
    }

    private void initView() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_enter_cart");
        // Registered on the application context, so onDestroyView must unregister from that same
        // context; each onCreateView registers once and each onDestroyView unregisters once.
        getContext().getApplicationContext().registerReceiver(receiver, filter);

        recylerview.setLayoutManager(new LinearLayoutManager(getContext()));
        View v = View.inflate(getContext(), R.layout.fragment_cart_head, null);
        tvLabel = v.findViewById(R.id.tv_label);

        // The header view is passed to the adapter, which is why later row updates use the list
        // index plus one.
        adapter = new CartAdapter(getContext(), v, list, this);
        recylerview.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the vip flag, freight label and cart each time the tab is shown, but only once
        // the view has been created.
        if (isVisibleToUser && isCreateView) {
            vip = (int) getSpHelper().getSharedPreference("vip_key", 0);
            getFreightInfo();
            loadData();
        }
    }

    @OnClick({R.id.tv_check, R.id.tv_payment})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_check:
                allSelected();
                break;
            case R.id.tv_payment:
                goSettlement();
                break;
        }
    }

    private void goSettlement() {
        // An empty selection only shows a toast, so ConfirmOrderActivity is never started with no
        // items.
        if (selectList.size() <= 0) {
            showToast("请选择要结算商品");
        } else {
            Intent intent = new Intent(getContext(), ConfirmOrderActivity.class);
            // selectList is created as an ArrayList, which is Serializable, so the cast holds and
            // the list travels as one extra.
            intent.putExtra("listkey", (Serializable) selectList);
            startActivity(intent);
        }
    }

    /**
     * Toggles every row according to the header check as it was before the click. For example,
     * with the check cleared, every row becomes selected, all of them go into selectList and the
     * check turns on; with it set, every row is cleared and selectList stays empty.
     */
    private void allSelected() {
        selectList.clear();
        for (CommodityModel m : list) {
            m.isSelected = !tvCheck.isSelected();
            if (!tvCheck.isSelected()) {
                selectList.add(m);
            }
        }
        if (tvCheck.isSelected()) {
            tvCheck.setSelected(false);
        } else {
            tvCheck.setSelected(true);
        }

        adapter.notifyDataSetChanged();
        calculatedAmount();
    }

    /**
     * Sums price times count over the selected rows only. For example, rows at 2.5 × 3 and 4 × 1
     * give 7.5 + 4 = 11.5. An empty selection shows zero.
     */
    private void calculatedAmount() {
        amount = 0;
        if (selectList.size() > 0) {
            for (CommodityModel m : selectList) {
                float p = m.price * m.count;
                amount += p;
            }
        }
        tvAmount.setText("¥" + Utils.getRMBFormat(amount));
    }

    @Override
    public void onAddSubtract(View v, ImageView ivIcon, int position) {
        switch (v.getId()) {
            case R.id.iv_add:
                addCart(position);
                break;
            case R.id.iv_reduce:
                removeCart(position, "single");
                break;
            case R.id.iv_delete:
                showDialog(position);
                break;
            case R.id.rl_click:
                Bundle b = new Bundle();
                b.putInt("goods_id", list.get(position).goods_id);
                start(CommodityDetailActivity.class, b);
                break;
            case R.id.tv_check:
                // Toggles one row in both the model flag and selectList, then sets the header
                // check only when every row is selected.
                if (list.get(position).isSelected) {
                    list.get(position).isSelected = false;
                    selectList.remove(list.get(position));
                } else {
                    list.get(position).isSelected = true;
                    selectList.add(list.get(position));
                }
                if (selectList.size() == list.size()) {
                    tvCheck.setSelected(true);
                } else {
                    tvCheck.setSelected(false);
                }
                calculatedAmount();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The dialog is built once and reused. Its listener reads deletePosition at confirm time
     * rather than the captured position, so a reused dialog deletes the row it was most recently
     * opened for.
     */
    private void showDialog(final int position) {
        deletePosition = position;
        if (dialog == null) {
            dialog = new DeleteDialog(getActivity(), new DeleteDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    removeCart(deletePosition, "all");
                }
            });
        }
        dialog.show();
    }

    private void getFreightInfo() {
        ApiInterface.freightInfo info = RetrofitFactory.get().create(ApiInterface.freightInfo.class);
        new RequestBuilder<Response<FreightInfoModel>>()
                .call(info.get())
                .listener(new RequestBuilder.ResponseListener<Response<FreightInfoModel>>() {
                    @Override
                    public void onResponse(Response<FreightInfoModel> response) {
                        // On failure or network error nothing is stored and the header label keeps
                        // its previous text.
                        if (response.isSucess()) {
                            FreightInfoModel m = response.getData();
                            getSpHelper().put("freight_key", m.freight_price);
                            getSpHelper().put("vipfree_key", m.vip_free_freight_price);
                            getSpHelper().put("free_key", m.free_freight_price);
                            vipfree = m.vip_free_freight_price;
                            free = m.free_freight_price;
                            // For example, with vip 0 and a free threshold of 49, the label reads
                            // "满" followed by 49 in RMB format and "元，免配送费".
                            if (vip == 0) {
                                tvLabel.setText("满" + Utils.getRMBFormat(free) + "元，免配送费");
                            } else {
                                tvLabel.setText("满" + Utils.getRMBFormat(vipfree) + "元，免配送费");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    private void addCart(final int position) {
        // The model is captured before the request, so the reply updates that object even if the
        // list was reloaded or reordered meanwhile.
        final CommodityModel model = list.get(position);
        ApiInterface.addCart cart = RetrofitFactory.get().create(ApiInterface.addCart.class);
        new RequestBuilder<Response<Object>>()
                .call(cart.get(getMember(), model.goods_id))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // ButterKnife's unbind nulls the bound views, so a null tvCheck means the
                        // view is gone and a late reply must not touch the UI.
                        if (tvCheck == null) {
                            return;
                        }
                        if (response.isSucess()) {
                            getContext().getApplicationContext().sendBroadcast(new Intent("action_cartcount_refresh"));
                            // The local count rises only after the server accepts the change, so
                            // the displayed quantity follows the server.
                            model.count++;
                            // The row is found again by object at reply time, and one is added for
                            // the header row; the "payload" argument requests a partial rebind of
                            // that row.
                            adapter.notifyItemChanged(list.indexOf(model) + 1, "payload");
                            calculatedAmount();
                        } else {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    /**
     * type "single" lowers the quantity by one and "all" removes the whole row; both are sent to
     * the server with the member id and goods id.
     */
    private void removeCart(final int position, final String type) {
        final CommodityModel model = list.get(position);
        ApiInterface.removeCart cart = RetrofitFactory.get().create(ApiInterface.removeCart.class);
        new RequestBuilder<Response<Object>>()
                .call(cart.get(getMember(), model.goods_id, type))
                .listener(new RequestBuilder.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (tvCheck == null) {
                            return;
                        }
                        if (response.isSucess()) {
                            getContext().getApplicationContext().sendBroadcast(new Intent("action_cartcount_refresh"));
                            if (type.equals("single")) {
                                model.count--;
                                // When the count reaches zero, the row leaves selectList and list
                                // together, and the adapter is fully refreshed because positions
                                // shift.
                                if (model.count == 0) {
                                    if (model.isSelected) {
                                        selectList.remove(model);
                                    }
                                    list.remove(model);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyItemChanged(list.indexOf(model) + 1, "payload");
                                }
                            } else if (type.equals("all")) {
                                if (model.isSelected) {
                                    selectList.remove(model);
                                }
                                list.remove(model);
                                adapter.notifyDataSetChanged();
                            }
                            // The header check and the total are recomputed after every successful
                            // change, since removed or changed rows may have been part of the
                            // selection.
                            if (selectList.size() == list.size()) {
                                tvCheck.setSelected(true);
                            } else {
                                tvCheck.setSelected(false);
                            }
                            calculatedAmount();
                        } else {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }).send();
    }

    private void loadData() {
        ApiInterface.goodsInCart cart = RetrofitFactory.get().create(ApiInterface.goodsInCart.class);
        new RequestBuilder<Response<List<CommodityModel>>>()
                .call(cart.get(getMember()))
                .listener(new RequestBuilder.ResponseListener<Response<List<CommodityModel>>>() {
                    @Override
                    public void onResponse(Response<List<CommodityModel>> response) {
                        // The same unbind check as in addCart keeps a reply that arrives after
                        // onDestroyView away from the views.
                        if (tvCheck == null) {
                            return;
                        }
                        if (response.isSucess()) {
                            list.clear();
                            selectList.clear();
                            list.addAll(response.getData());
                            // Every reload starts with all rows selected, so the total and header
                            // check reflect the whole cart.
                            selectList.addAll(list);
                            adapter.notifyDataSetChanged();
                            calculatedAmount();
                            tvCheck.setSelected(true);
                        } else {
                            // An unsuccessful reply empties the cart view and clears the header
                            // check instead of keeping stale rows.
                            list.clear();
                            selectList.clear();
                            adapter.notifyDataSetChanged();
                            calculatedAmount();
                            tvCheck.setSelected(false);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network failures leave the current rows in place and only show a toast
                        // while the view is still bound.
                        if (tvCheck != null) {
                            showToast(getString(R.string.net_error));
                        }
                    }
                }).send();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which the tvCheck checks in the request callbacks rely
        // on. The receiver is then unregistered to match the registration in initView.
        unbinder.unbind();
        getContext().getApplicationContext().unregisterReceiver(receiver);
        isCreateView = false;
    }
}
