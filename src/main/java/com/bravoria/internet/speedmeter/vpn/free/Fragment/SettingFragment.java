/*
 * Shows two fields prefilled from MyApplication's preferences, falling back to the BuildConfig
 * defaults when nothing is stored, and on Save hands the trimmed texts to
 * MyApplication.setNewHostAndCarrier. The fragment keeps no state of its own beyond its views.
 */
package com.bravoria.internet.speedmeter.vpn.free.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravoria.internet.speedmeter.vpn.free.BuildConfig;
import com.bravoria.internet.speedmeter.vpn.free.MyApplication;
import com.bravoria.internet.speedmeter.vpn.free.R;

/**
 * The settings tab: the VPN host URL and carrier id that the Hydra SDK is initialised with.
 */
public class SettingFragment extends Fragment {
    View view;
    EditText hostUrl, carrierId;
    Button saveSetting;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        // The cast needs the activity's Application to be MyApplication; it is taken once here and
        // captured by the click listener.
        final MyApplication myApplication = (MyApplication) getActivity().getApplication();
        hostUrl = view.findViewById(R.id.hostUrl);
        carrierId = view.findViewById(R.id.carrierId);
        saveSetting = view.findViewById(R.id.saveSetting);

        SharedPreferences prefs = myApplication.getPrefs();
        hostUrl.setText(prefs.getString(BuildConfig.STORED_HOST_URL_KEY, BuildConfig.BASE_HOST));
        carrierId.setText(prefs.getString(BuildConfig.STORED_CARRIER_ID_KEY, BuildConfig.BASE_CARRIER_ID));

        saveSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace is trimmed but an empty field is still passed on; the toast below
                // follows every tap, because this call returns nothing to check.
                myApplication.setNewHostAndCarrier(hostUrl.getText().toString().trim(), carrierId.getText().toString().trim());
                Toast.makeText(getActivity(), "Settings saved", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
