/*
 * Loads the server country list from the Hydra SDK asynchronously, shows it as a single-choice
 * list, and on the button toggles between HydraSdk.startVPN for the checked country and stopVPN.
 * The SDK's Country list goes into myApplication.countries and the display names go into
 * countryNames in the same order, so one list position indexes both. Each successful connect
 * appends a country and date entry to MyApplication's history, the array HistoryAdapter reads, and
 * the connect and disconnect callbacks end in showState.
 */
package com.bravoria.internet.speedmeter.vpn.free.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.CompletableCallback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.bravoria.internet.speedmeter.vpn.free.MyApplication;
import com.bravoria.internet.speedmeter.vpn.free.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VPN tab: lists the Hydra SDK's countries, connects to the picked one and disconnects. Each
 * connection is added to the history.
 */
public class VpnFragment extends Fragment {
    View view;
    MyApplication myApplication;
    TextView vpnState;
    ListView countryList;
    Button vpnConnect;
    /**
     * Index-aligned with myApplication.countries: the adapter shows these names, and connect uses
     * the same position to pick the SDK country code.
     */
    List<String> countryNames = new ArrayList<String>();

    public VpnFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vpn, container, false);
        myApplication = (MyApplication) getActivity().getApplication();
        vpnState = view.findViewById(R.id.vpnState);
        countryList = view.findViewById(R.id.countryList);
        vpnConnect = view.findViewById(R.id.vpnConnect);

        HydraSdk.countries(new Callback<List<Country>>() {
            @Override
            public void success(List<Country> countries) {
                myApplication.countries = countries;
                for (Country country : countries) {
                    // A Locale with an empty language and a country code gives that country's name
                    // in the device's language, for example "US" gives "United States" in English.
                    countryNames.add(new Locale("", country.getCountry()).getDisplayCountry());
                }
                countryList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, countryNames));
                // Checking the first row up front means a tap on Connect after loading has a valid
                // position.
                countryList.setItemChecked(0, true);
            }

            @Override
            public void failure(HydraException e) {
                Toast.makeText(getActivity(), "Countries not loaded: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        vpnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The decision follows the SDK's live state, not the button label, so a connection
                // that dropped elsewhere still leads to connect.
                if (HydraSdk.isConnected()) {
                    disconnect();
                } else {
                    connect();
                }
            }
        });
        showState();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A save on the settings tab inits the SDK again, which ends the connection.
        if (isVisibleToUser && view != null) {
            showState();
        }
    }

    private void connect() {
        // INVALID_POSITION means no row is checked, as before the countries arrive.
        final int position = countryList.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            Toast.makeText(getActivity(), "Please select a country", Toast.LENGTH_SHORT).show();
            return;
        }
        HydraSdk.startVPN(myApplication.countries.get(position).getCountry(), new Callback<String>() {
            @Override
            public void success(String country) {
                // History stores the display name from countryNames rather than the SDK code, and
                // only after the SDK reports success.
                addHistory(countryNames.get(position));
                showState();
            }

            @Override
            public void failure(HydraException e) {
                Toast.makeText(getActivity(), "Connection failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void disconnect() {
        HydraSdk.stopVPN(new CompletableCallback() {
            @Override
            public void complete() {
                showState();
            }

            @Override
            public void error(HydraException e) {
                Toast.makeText(getActivity(), "Disconnect failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addHistory(String country) {
        JSONArray historyData = MyApplication.getHistoryData();
        try {
            JSONObject entry = new JSONObject();
            entry.put("country", country);
            // The pattern gives the abbreviated month, two-digit day, four-digit year and 24-hour
            // time, in the default locale.
            entry.put("date", new SimpleDateFormat("MMM dd, yyyy HH:mm").format(new Date()));
            historyData.put(entry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written back even when the put failed, so the stored history is the array as read plus
        // at most this one entry.
        MyApplication.setHistoryData(historyData);
    }

    private void showState() {
        if (HydraSdk.isConnected()) {
            // Shows the SDK's connected country as a display name, built the same way as the list
            // entries.
            vpnState.setText("CONNECTED : " + new Locale("", HydraSdk.getConnectedCountry()).getDisplayCountry());
            vpnConnect.setText("DISCONNECT");
        } else {
            vpnState.setText("NOT CONNECTED");
            vpnConnect.setText("CONNECT");
        }
    }
}
