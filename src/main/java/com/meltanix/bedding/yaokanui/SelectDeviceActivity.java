package com.meltanix.bedding.yaokanui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dorlavex.yaokansdk.manager.Yaokan;
import com.dorlavex.yaokansdk.model.BrandResult;
import com.dorlavex.yaokansdk.model.DeviceTypeResult;
import com.dorlavex.yaokansdk.model.MatchingData;
import com.dorlavex.yaokansdk.model.RemoteCtrl;
import com.dorlavex.yaokansdk.model.YkMessage;
import com.dorlavex.yaokansdk.model.e.MsgType;
import com.meltanix.bedding.R;
import com.meltanix.pbase.base.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds a remote to the current hub (Config's mac): pick the device type, then the brand, then one
 * of the remotes the cloud matches (for an RF hub, extra "isRf", the cloud gives the remote
 * straight away); the remote is stored under the hub's mac and the screen closes.
 */
public class SelectDeviceActivity extends BaseActivity {
    private static final int STEP_TYPE = 0;
    private static final int STEP_BRAND = 1;
    private static final int STEP_REMOTE = 2;

    private int step = STEP_TYPE;
    private int tid;
    private final List<Object> ids = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tip;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_yk_list);
        TitleBar titleBar = findViewById(R.id.toolbarLayout).findViewById(R.id.titleBar);
        titleBar.setTitle("添加遥控器");
        titleBar.setTitleColor(ContextCompat.getColor(this, R.color.white_text_color));
        titleBar.setLeftImageResource(R.drawable.icon_w_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tip = findViewById(R.id.ykTip);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.ykList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(ids.get(position));
            }
        });
    }

    @Override
    protected void reload() {
        step = STEP_TYPE;
        tip.setText("加载中...");
        Yaokan.instance().getDeviceType();
    }

    private void choose(Object id) {
        tip.setText("加载中...");
        if (step == STEP_TYPE) {
            tid = (Integer) id;
            Yaokan.instance().getBrandsByType(tid);
        } else if (step == STEP_BRAND) {
            if (getIntent().getBooleanExtra("isRf", false)) {
                Yaokan.instance().getRfMatchingResult(Config.getMac(), tid, (Integer) id);
            } else {
                Yaokan.instance().getMatchingResult(tid, (Integer) id);
            }
        } else {
            Yaokan.instance().remoteInfo((String) id, tid);
        }
    }

    @Override
    public void onReceiveMsg(MsgType type, YkMessage msg) {
        if (type != MsgType.Types && type != MsgType.Brands && type != MsgType.Matching
                && type != MsgType.RemoteInfo && type != MsgType.NotInit) {
            return;
        }
        if (msg == null || msg.getCode() != 0 || msg.getData() == null) {
            tip.setText(msg == null ? "" : msg.getMsg());
            return;
        }
        List<String> names = new ArrayList<>();
        ids.clear();
        if (type == MsgType.Types) {
            step = STEP_TYPE;
            show("选择设备类型", ((DeviceTypeResult) msg.getData()).getResult(), "tid", names);
        } else if (type == MsgType.Brands) {
            step = STEP_BRAND;
            show("选择品牌", ((BrandResult) msg.getData()).getResult(), "bid", names);
        } else if (type == MsgType.Matching) {
            step = STEP_REMOTE;
            tip.setText("选择遥控器");
            for (Object o : (List<?>) msg.getData()) {
                MatchingData data = (MatchingData) o;
                ids.add(data.getRid());
                names.add("遥控器 " + (ids.size()) + " (" + data.getRid() + ")");
            }
        } else {
            RemoteCtrl rc = (RemoteCtrl) msg.getData();
            rc.setMac(Config.getMac());
            Yaokan.instance().saveRc(rc);
            Toast.makeText(this, "已添加 " + rc.getName(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        adapter.clear();
        adapter.addAll(names);
    }

    /** One row per entry, named by "name" and chosen by its id (key, or "id"); numbers come as Doubles from the JSON. */
    private void show(String title, List<Map<String, Object>> entries, String key, List<String> names) {
        tip.setText(title);
        if (entries == null) return;
        for (Map<String, Object> entry : entries) {
            Object id = entry.containsKey(key) ? entry.get(key) : entry.get("id");
            if (!(id instanceof Number)) continue;
            ids.add(((Number) id).intValue());
            names.add(String.valueOf(entry.get("name")));
        }
    }
}
