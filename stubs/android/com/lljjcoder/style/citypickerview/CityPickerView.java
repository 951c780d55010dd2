// Stand-in for the city picker library: a bottom dialog with province, city and district lists
// side by side, read from com/lljjcoder/city.txt.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityPickerView {

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;
    private final Map<String, Map<String, List<String>>> data = new LinkedHashMap<>();
    private Column provinces, cities, districts;

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        load();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor(config.titleBackgroundColor));
        TextView cancel = text(config.cancelText, config.cancelTextColor, config.cancelTextSize);
        TextView title = text(config.title, config.titleTextColor, config.titleTextSize);
        TextView confirm = text(config.confirmText, config.confirmTextColor, config.confirmTextSize);
        title.setGravity(Gravity.CENTER);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout lists = new LinearLayout(context);
        provinces = new Column(new ArrayList<>(data.keySet()));
        cities = new Column(new ArrayList<String>());
        districts = new Column(new ArrayList<String>());
        int height = config.visibleItemsCount * dp(40);
        lists.addView(list(provinces), new LinearLayout.LayoutParams(0, height, 1));
        lists.addView(list(cities), new LinearLayout.LayoutParams(0, height, 1));
        lists.addView(list(districts), new LinearLayout.LayoutParams(0, height, 1));
        root.addView(lists);

        provinces.select(Math.max(0, provinces.items.indexOf(config.province)));
        fillCities(config.city, config.district);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null && districts.getCount() > 0) {
                    listener.onSelected(new ProvinceBean(provinces.current()),
                            new CityBean(cities.current()), new DistrictBean(districts.current()));
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!config.showBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
    }

    /** Refills the city and district lists for the selected province, preferring the given names. */
    private void fillCities(String city, String district) {
        Map<String, List<String>> map = data.get(provinces.current());
        cities.set(new ArrayList<>(map.keySet()), city);
        districts.set(map.get(cities.current()), district);
    }

    private ListView list(final Column column) {
        ListView lv = new ListView(context);
        lv.setAdapter(column);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                column.select(position);
                if (column == provinces) {
                    fillCities(null, null);
                } else if (column == cities) {
                    districts.set(data.get(provinces.current()).get(cities.current()), null);
                }
            }
        });
        column.listView = lv;
        return lv;
    }

    private TextView text(String s, String color, int size) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.parseColor(color));
        tv.setTextSize(size);
        tv.setPadding(dp(15), dp(12), dp(15), dp(12));
        return tv;
    }

    private int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void load() {
        if (!data.isEmpty()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    CityPickerView.class.getResourceAsStream("/com/lljjcoder/city.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#") || (line.startsWith("*") && !config.showGAT)) {
                    continue;
                }
                String[] parts = line.replace("*", "").trim().split("\\s+");
                Map<String, List<String>> province = data.get(parts[0]);
                if (province == null) {
                    province = new LinkedHashMap<>();
                    data.put(parts[0], province);
                }
                province.put(parts[1], new ArrayList<>(Arrays.asList(parts).subList(2, parts.length)));
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One list: rows from the configured item layout, the selected row in the line colour. */
    private class Column extends ArrayAdapter<String> {
        final List<String> items;
        int selected;
        ListView listView;

        Column(List<String> items) {
            super(context, config.itemLayout, config.itemTextViewId, items);
            this.items = items;
        }

        String current() {
            return items.get(selected);
        }

        void select(int position) {
            selected = position;
            notifyDataSetChanged();
            listView.setSelection(position);
        }

        void set(List<String> names, String preferred) {
            items.clear();
            items.addAll(names);
            select(Math.max(0, items.indexOf(preferred)));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(config.itemTextViewId);
            tv.setTextColor(Color.parseColor(position == selected ? config.lineColor : config.titleTextColor));
            return v;
        }
    }
}
