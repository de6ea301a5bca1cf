/*
 * Shows the saved gift history in a list and opens a detail screen for the tapped gift.
 * onCreateView builds the adapter, loads the history from the gift business singleton and hands it
 * to the adapter. onItemClick then reads the gift at the tapped position from that adapter and
 * passes it as the "gift" extra. The same adapter is returned to callers as the editable-items
 * interface.
 */
package com.selritra.raiders.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selritra.raiders.biz.GiftBiz;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.ui.activity.GiftDetailActivity;
import com.selritra.raiders.ui.adapter.GiftAdapter;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/**
 * 礼包历史Fragment
 *
 */
public class GiftCacheFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mGiftListView;
    private GiftAdapter mGiftAdapter;

    @Override
    public ItemEditable getItemEditableAdapter() {
        // Null until onCreateView has run.
        return mGiftAdapter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gift_history, null);
        mGiftListView = (ListView) rootView.findViewById(R.id.fgh_lv_gifts);
        mGiftAdapter = new GiftAdapter(getActivity());
        mGiftListView.setAdapter(mGiftAdapter);
        mGiftListView.setOnItemClickListener(this);

        // Loaded once per view creation, so the list shows the history only as it stood at that
        // moment.
        ArrayList<Gift> giftlist = GiftBiz.getInstance(getActivity()).getGiftsInHistory(); //借助业务类拿历史列表数据
        mGiftAdapter.setData(giftlist);
        return rootView;
    }


    /**
     * 列表视图被点击的时候回调
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's data, which is the list set in onCreateView.
        Gift gift = (Gift) mGiftAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), GiftDetailActivity.class);
        intent.putExtra("gift", gift);
        startActivity(intent);
    }
}
