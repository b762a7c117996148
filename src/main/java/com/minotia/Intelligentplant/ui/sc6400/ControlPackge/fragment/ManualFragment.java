/*
 * Controls a manual run of one device: a button toggles it and three pickers set the duration in
 * hours, minutes and seconds. The busy flag and the host's active flag gate clicks. busy is
 * cleared by a remoteset reply, by the "Open" or "Close" messages passed to onStatusMessage, or by
 * cancelling the repair dialog. Each picker change writes the total duration in seconds into the
 * shared connection object. The host's deviceJson.status decides both the command sent and the
 * button label.
 */
package com.minotia.Intelligentplant.ui.sc6400.ControlPackge.fragment;

import TimePicker.PickerView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.Control6400Plus;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual start/stop with an h/m/s picker that writes controlActivity.connection.openDuration. In
 * vacation mode commands go through gatewayClient.remoteSet, otherwise through
 * connection.sendSwitchCommand().
 */
public class ManualFragment extends Fragment {
    private View rootView;

    /*组件区*/
    private ImageView houseImage;
    private PickerView hourPicker;
    private PickerView minutePicker;
    private PickerView secondPicker;
    private Button switchButton;


    /*数据区*/
    private String pendingCommand = "";
    /**
     * Set from a click until a reply arrives. While it is true, clicks are ignored and
     * updateButton leaves the label alone.
     */
    boolean busy = false;
    /**
     * Defaults of 0 h, 1 min and 0 s match the picker indexes selected at the end of initViews.
     */
    int hour = 0;
    int minute = 1;
    int second = 0;
    private Control6400Plus controlActivity;
    ApiClient gatewayClient;

    private void initViews() {
        controlActivity = (Control6400Plus) getActivity();
        houseImage = (ImageView) rootView.findViewById(R.id.iv_house);
        hourPicker = (PickerView) rootView.findViewById(R.id.minute_pv);
        minutePicker = (PickerView) rootView.findViewById(R.id.second_pv);
        secondPicker = (PickerView) rootView.findViewById(R.id.second1_pv);

        switchButton = (Button) rootView.findViewById(R.id.login);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while a command is in flight or while the host reports the
                // device as not active.
                if (busy || !controlActivity.active) {
                    return;
                }
                busy = true;

                // Status "0" pairs with the stop label: it sends remoteSet "2" with no timer and
                // records "51". Status "1" sends "1" with the current openDuration and records
                // "50". The response handler reads pendingCommand.
                if (controlActivity.deviceJson.status.equals("0")) {
                    switchButton.setText(R.string.stoping);
                    if (controlActivity.vacationMode) {
                        gatewayClient.remoteSet(Aes.APIKEY, controlActivity.device.MAC, "2", "");
                        pendingCommand = "51";
                    } else {
                        // Outside vacation mode no pendingCommand is recorded. Completion arrives
                        // through onStatusMessage rather than the remoteset reply.
                        controlActivity.connection.sendSwitchCommand();
                    }
                } else if (controlActivity.deviceJson.status.equals("1")) {
                    switchButton.setText(R.string.starting);

                    if (controlActivity.vacationMode) {
                        gatewayClient.remoteSet(Aes.APIKEY, controlActivity.device.MAC, "1", "" + controlActivity.connection.openDuration);
                        pendingCommand = "50";
                    } else {
                        controlActivity.connection.sendSwitchCommand();
                    }
                } else {
                    // Any status other than "0" or "1" asks the user first. Confirming sends the
                    // same command as status "0", with the stopping label. Cancelling clears busy
                    // so the button works again.
                    DialogUtils.showConfirmDialog(controlActivity, "Value status Error,do you need to repair",
                            "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    switchButton.setText(R.string.stoping);
                                    if (controlActivity.vacationMode) {
                                        gatewayClient.remoteSet(Aes.APIKEY, controlActivity.device.MAC, "2", "");
                                        pendingCommand = "51";
                                    } else {
                                        controlActivity.connection.sendSwitchCommand();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    busy = false;
                                }
                            }, "YES", "NO");
                }
            }
        });

        // Labels are zero-padded two-digit strings: 00 to 23 for hours and 00 to 59 for minutes
        // and seconds. Integer.parseInt in the listeners therefore gets back 0 to 23 or 0 to 59.
        List<String> hour = new ArrayList<>();
        List<String> minute = new ArrayList<>();
        List<String> second = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hour.add((i < 10 ? "0" + i : "" + i));
        }
        for (int i = 0; i < 60; i++) {
            minute.add((i < 10 ? "0" + i : "" + i));
        }
        for (int i = 0; i < 60; i++) {
            second.add((i < 10 ? "0" + i : "" + i));
        }

        hourPicker.setData(hour);
        hourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // ManualFragment.this is needed because the local lists named hour, minute and
                // second shadow the int fields.
                ManualFragment.this.hour = Integer.parseInt(text);
                saveTimerValue();
            }
        });
        secondPicker.setData(second);
        secondPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                ManualFragment.this.second = Integer.parseInt(text);
                saveTimerValue();
            }
        });
        minutePicker.setData(minute);
        minutePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                ManualFragment.this.minute = Integer.parseInt(text);
                saveTimerValue();
            }
        });
        // The selection indexes equal the field defaults 0, 1 and 0, since each list starts at 00.
        hourPicker.setSelected(0);
        minutePicker.setSelected(1);
        secondPicker.setSelected(0);

        gatewayClient = new ApiClient(getContext());
        gatewayClient.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle data) {
                String message = data.getString("message");
                String type = data.getString("type");

                // Only remoteset replies are handled, and any such reply clears busy before its
                // result is checked.
                if (type.equals("remoteset")) {
                    busy = false;
                    if (message.equals("Success")) {
                        // A successful "50" (start) sets status "0" and shows the stop label. A
                        // successful "51" sets status "1" and shows the start label, so the next
                        // click sends the opposite command.
                        if (pendingCommand.equals("50")) {
                            //status = 0
                            controlActivity.deviceJson.status = "0";
                            switchButton.setText(R.string.stop2);
                            switchButton.setBackgroundResource(R.drawable.btn_logout_normal_shape);
                        } else if (pendingCommand.equals("51")) {
                            controlActivity.deviceJson.status = "1";
                            switchButton.setText(R.string.start2);
                            switchButton.setBackgroundResource(R.drawable.btn_green_normal_shape);
                        }
                    } else {
                        // busy is already false here, so updateButton restores the label from the
                        // unchanged status before the error message shows.
                        updateButton();
                        DialogUtils.showMessage(controlActivity, "Gateway control error");
                    }
                }
            }
        });

        updateHouseIcon();
    }

    public void updateHouseIcon() {
        // Chooses one of four house images from the vacationMode and active flags: outhome for
        // vacation mode, inhome otherwise, each with an _off variant when the device is not
        // active.
        if (controlActivity.vacationMode) {
            if (controlActivity.active) {
                houseImage.setImageResource(R.drawable.outhome);
            } else {
                houseImage.setImageResource(R.drawable.outhome_off);
            }
        } else {
            if (controlActivity.active) {
                houseImage.setImageResource(R.drawable.inhome);
            } else {
                houseImage.setImageResource(R.drawable.inhome_off);
            }
        }
    }

    public void onStatusMessage(String message) {
        // Ignored until a connection with a command characteristic exists. "Open" and "Close" end a toggle.
        // "getTimer OK" refreshes the label but leaves busy unchanged.
        if (controlActivity.connection != null && controlActivity.connection.commandCharacteristic != null) {
            if (message.equals("Close")) {
                busy = false;
                updateButton();
            }
            if (message.equals("Open")) {
                busy = false;
                updateButton();
            }
            if (message.equals("getTimer OK")) {
                updateButton();
            }
        }
    }

    /**
     * Does nothing while busy. Otherwise status "1" gives the green start label and "0" the stop
     * label, and any other status leaves the button as it is.
     */
    public void updateButton() {
        if (!busy) {
            if (controlActivity.deviceJson.status.equals("1")) {
                switchButton.setText(getString(R.string.start2));
                switchButton.setBackgroundResource(R.drawable.btn_green_normal_shape);
            }

            if (controlActivity.deviceJson.status.equals("0")) {
                switchButton.setText(R.string.stop2);
                switchButton.setBackgroundResource(R.drawable.btn_logout_normal_shape);
            }
        }
    }

    public void saveTimerValue() {
        // Duration in seconds, e.g. 1 h 30 min 15 s gives 3600 + 1800 + 15 = 5415.
        // controlActivity.connection must be non-null when a picker changes.
        controlActivity.connection.openDuration = hour * 60 * 60 + minute * 60 + second;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.manual_fragment, container, false);
        // rootView must be inflated before initViews, which finds every view through it.
        initViews();
        return rootView;
    }
}
