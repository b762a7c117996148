/*
 * Edits a device name. The field is pre-filled from the "lockName" extra, and the Save menu writes
 * the trimmed text to the "device" preferences under "name", then finishes. An empty result shows
 * an error toast and stays on the screen. add_2 reads that key in onResume to update its name
 * field.
 */
package com.minotia.Intelligentplant.ui.sc6400.add;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.widget.TitleView;

public class ChangeDeviceNameActivity extends Activity {

    private TitleView titleView;
    private EditText nameEdit;
    private String name;
    private Context context;
    private Dialog dialog = null;

    private void initNameField() {
        initTitleBar();
        nameEdit = (EditText) findViewById(R.id.lock_name);
        // With no "lockName" extra, the field keeps its layout default.
        name = getIntent().getStringExtra("lockName");
        if (name != null) {
            nameEdit.setText(name);
        }
    }

    /**
     * 设置标题栏属性
     */
    private void initTitleBar() {
        titleView = (TitleView) findViewById(com.yalantis.ucrop.R.id.title);
        titleView.setBackButton(R.drawable.title_back);
        titleView.setTitleName("Update Name");
        titleView.setMenuText("Save");
        titleView.setMenuClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty and is rejected.
                name = nameEdit.getText().toString().trim();
                if (!"".equals(name)) {

                    getSharedPreferences("device", MODE_PRIVATE).edit().putString("name", name).commit();
                    Toast.makeText(getApplicationContext(), "OK", Toast.LENGTH_SHORT).show();
                    finish();
                }

            else {
                    Toast.makeText(getApplicationContext(), getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc6400_change_name);
        context = this;
        // Clears the key on entry, so the caller sees a name only when Save succeeds during this
        // visit.
        getSharedPreferences("device", MODE_PRIVATE).edit().putString("name", "").commit();
        initNameField();
    }
}
