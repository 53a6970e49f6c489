package com.meltanix.bedding.yaokanui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dorlavex.yaokansdk.manager.Yaokan;
import com.dorlavex.yaokansdk.model.RcCmd;
import com.dorlavex.yaokansdk.model.RemoteCtrl;
import com.dorlavex.yaokansdk.model.YkMessage;
import com.dorlavex.yaokansdk.model.e.MsgType;
import com.meltanix.bedding.R;
import com.meltanix.pbase.base.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored remote (extra "uuid"): its keys as a list; a tap sends that key's code through the
 * current hub (Config's did).
 */
public class RcActivity extends BaseActivity {
    private RemoteCtrl rc;
    private final List<RcCmd> keys = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TitleBar titleBar;
    private TextView tip;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_yk_list);
        titleBar = findViewById(R.id.toolbarLayout).findViewById(R.id.titleBar);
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
                RcCmd key = keys.get(position);
                Yaokan.instance().sendCmd(Config.getDid(), rc.getRid(), key.getValue(), rc.getBe_rc_type(), null, null);
            }
        });
    }

    @Override
    protected void reload() {
        String uuid = getIntent().getStringExtra("uuid");
        rc = uuid == null ? null : Yaokan.instance().getRcDataByUUID(uuid);
        if (rc == null) {
            Toast.makeText(this, "遥控器不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        titleBar.setTitle(rc.getName());
        tip.setText("点击按键发送");
        keys.clear();
        keys.addAll(rc.getRcCmd());
        List<String> names = new ArrayList<>();
        for (RcCmd key : keys) {
            names.add(key.getName());
        }
        adapter.clear();
        adapter.addAll(names);
    }

    @Override
    public void onReceiveMsg(MsgType type, YkMessage msg) {
        // what stops a key from going out: the SDK not started, or a hub or remote id missing
        if ((type == MsgType.NotInit || type == MsgType.EmptyDid || type == MsgType.EmptyRid) && msg != null) {
            tip.setText(msg.getMsg());
        }
    }
}
