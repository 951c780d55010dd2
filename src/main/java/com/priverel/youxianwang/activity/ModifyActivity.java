/*
 * Edits one text value and hands it back to the caller. The title comes from the "center" extra,
 * and the 保存 (save) button returns the typed text under "value" with RESULT_OK.
 */
package com.priverel.youxianwang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;

public class ModifyActivity extends BaseActivity {
    @BindView(R.id.et_content)
    EditText etContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        if (getIntent().getExtras() != null) {
            setTvCenter(getIntent().getExtras().getString("center"));
        }
        setTvRight("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = etContent.getText().toString();
                // Empty input is refused with a toast and the screen stays open, so the caller
                // never receives an empty value through this button.
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入修改内容");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("value", content);
                // setResult must come before finish so the caller's onActivityResult receives
                // RESULT_OK and the text.
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });

    }
}
