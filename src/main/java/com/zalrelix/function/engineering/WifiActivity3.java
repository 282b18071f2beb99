/*
 * Drives a Wi-Fi test screen that turns Wi-Fi on and off, lists scan results and joins networks
 * that already have a saved configuration, showing link and DHCP details in tv_2. Each Wi-Fi
 * action calls MyWifiUtility, shows a progress dialog, then polls the state on a short-lived
 * worker thread. The worker posts a message to a Handler, which either finishes the step on the UI
 * thread or starts another worker, so a chain runs until a step ends it or mDestroyed is set. The
 * fields isStartConnectingWifi, mNewSSID and mRetryCount carry state between the steps of these
 * chains. The tv_14 path runs disable, then enable, then a retried lookup of the typed SSID, in
 * that order.
 */
package com.zalrelix.function.engineering;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.MyWifiUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiActivity3 extends WeCareBaseActivity {
    private static String TAG_WifiActivity3 = "WifiActivity3";

    //------------------------------------------------------------------
    // widget
    private TextView tv_11, tv_12, tv_13, tv_14, tv_2;
    private ListView lv_1;

    //------------------------------------------------------------------
    // variables
    private MyWifiUtility mWifiAdmin;
    protected MyProgressingDialog mMyProgressingDialog;
    protected Thread mThread;
    /**
     * When true, the enable chain ends by opening the SSID picker. The connect button and
     * startThreadConnectWifi set it; the enable button, a cancelled progress dialog and a finished
     * connection clear it.
     */
    private boolean isStartConnectingWifi = false;
    /**
     * Counts failed saved-configuration lookups in startThreadConnect2SSID; only the tv_14 button
     * resets it to zero.
     */
    private int mRetryCount;
    /**
     * Set in onDestroy. Every Handler checks it first and returns, and every repeat of a polling
     * thread is started from a Handler, so setting it ends any running chain.
     */
    private boolean mDestroyed = false;

    //------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engineering_wifi3_frame);
        mWifiAdmin = new MyWifiUtility(this);
        // getSSIDList returns null when the scan list is null or empty, so mSSIDList may be null
        // from here on.
        mSSIDList = getSSIDList();
        isStartConnectingWifi = false;

        mSavedSSID = "default";
        mNewSSID = "";
        Log.d(TAG_WifiActivity3, "----onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitle(R.string.info_wifi_demo, false, false);
        // Runs on each onStart, so the status text and scan list are rebuilt whenever the screen
        // becomes visible again, not only on first creation.
        refresh();
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG_WifiActivity3, "----onResume");
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    //------------------------------------------------------------------
    @Override
    public void setContents() {
        super.setContents();
        tv_11 = (TextView) findViewById(R.id.tv_11);
        tv_12 = (TextView) findViewById(R.id.tv_12);
        tv_13 = (TextView) findViewById(R.id.tv_13);
        tv_14 = (TextView) findViewById(R.id.tv_14);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        lv_1 = (ListView) findViewById(R.id.lv_1);

        // Theme selectors and colors come from the base class's user data service; the four
        // buttons share one round style and tv_2 uses the data area style.
        tv_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
        tv_11.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
        tv_12.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_13.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
        tv_13.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_14.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
        tv_14.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
        tv_2.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
    }

    @Override
    public void setListeners() {
        super.setListeners();

        // Enable only: clearing the flag keeps mHandle1 from opening the SSID picker once Wi-Fi is
        // up.
        tv_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartConnectingWifi = false;
                startThreadEnableWifi();
            }
        });
        tv_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThreadDisableWifi();
            }
        });
        // Connect: with Wi-Fi already on, the picker opens now; otherwise the flag is set first so
        // that mHandle1 opens the picker after enabling finishes.
        tv_13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartConnectingWifi = true;
                if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
                    selectSSIDtoConnect();
                } else {
                    startThreadEnableWifi();
                }
            }
        });
        tv_14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the lookup budget before the disable, enable and connect sequence that
                // the SSID dialog starts; the dialog is prefilled with a default name.
                mRetryCount = 0;
                showSSIDDialog("WeCare.me");
            }
        });
    }

    //------------------------------------------------------------------
    // progress dialog
    private void showProgressingDialog(String message) {
        // An existing dialog is reused, so a second call while one is showing just updates its
        // message; dismissProgressingDialog nulls the field so the next call builds a new one.
        if (mMyProgressingDialog == null) {
            mMyProgressingDialog = new MyProgressingDialog(mContext);
        }
        mMyProgressingDialog.setCancelable(true);
        // Cancelling only clears isStartConnectingWifi. Polling threads already running keep going
        // and finish their chain, but the enable chain then skips the SSID picker.
        mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isStartConnectingWifi = false;
                Toast.makeText(mContext, getString(R.string.info_cancel),
                        Toast.LENGTH_LONG).show();
            }
        });

        mMyProgressingDialog.show();
        mMyProgressingDialog.showMessage(message);
    }

    private void dismissProgressingDialog() {
        if (mMyProgressingDialog != null) {
            mMyProgressingDialog.dismiss();
        }
        mMyProgressingDialog = null;
    }

    //------------------------------------------------------------------
    // for wifi status reflection
    public void refresh() {
        String str_wifi = "";

        // When connected, the text holds the SSID, the cipher text, the IP and the DHCP gateway,
        // netmask and address, each int converted by MyWifiUtility.intToIp; otherwise it holds
        // only the header and a failure string.
        if (mWifiAdmin.isWifiConnected()) {
            str_wifi = mContext.getResources().getString(R.string.info_current_network)
                    + mWifiAdmin.getSSID()
                    + mWifiAdmin.getCipherTypeString(mWifiAdmin.getCipherType())
                    + "\nIP:"
                    + MyWifiUtility.intToIp(mWifiAdmin.getIpAddress())
                    + "\n";
            DhcpInfo dhcpInfo = mWifiAdmin.getDhcpInfo();
            String str_dhcpinfo = "DHCP gateway: " + MyWifiUtility.intToIp(dhcpInfo.gateway) + "\n"
                    + "DHCP netmask: " + MyWifiUtility.intToIp(dhcpInfo.netmask) + "\n"
                    + "DHCP ipaddress: " + MyWifiUtility.intToIp(dhcpInfo.ipAddress);
            tv_2.setText(str_wifi + str_dhcpinfo);
        } else {
            str_wifi = mContext.getResources().getString(R.string.info_current_network)
                    + mContext.getResources().getString(R.string.info_wifi_connection_failure);
            tv_2.setText(str_wifi);
        }
    }
    //------------------------------------------------------------------
    // for wifi list reflection
    private List<HashMap<String, Object>> mData;
    private MyAdapter mAdaptor;

    /**
     * list row holder
     */
    public final class ViewHolder {
        public LinearLayout ll_1;
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
    }

    /**
     * Reads the outer mData on every call, so it must be created after mData is assigned, as
     * refreshList does.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private Context mContext;
        /**
         * -1 means no selection; getSelectedItem then returns null instead of indexing mData.
         */
        private int selectedItem = -1;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        public void setSelectedItem(int selectedItem) {
            this.selectedItem = selectedItem;
        }

        public Object getSelectedItem() {
            return (selectedItem < 0 ? null : mData.get(selectedItem));
        }

        public int getSelectedItemId() {
            return selectedItem;
        }


        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its views are cached in the tag; a recycled row reuses
            // those views. Theme and text are set again each time because a recycled row may still
            // show another position's data.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.engineering_wifi3_row, null);
                holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
                holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
                holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
                holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
            holder.tv_1.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
            holder.tv_2.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
            holder.tv_3.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

            holder.tv_1.setText((String) (mData.get(position).get("tv_1")));
            holder.tv_2.setText((String) (mData.get(position).get("tv_2")));
            holder.tv_3.setText(String.valueOf(mData.get(position).get("tv_3")));

            return convertView;
        }
    }

    public void refreshList() {
        // A fresh adapter is built each time, so its selection starts again at -1.
        mData = getData();
        mAdaptor = new MyAdapter(mContext);
        lv_1.setAdapter(mAdaptor);
    }

    /**
     * Returns an empty list, not null, when Wi-Fi is not enabled or the scan has no results, so
     * the list just shows no rows. For example, two scan results give two maps, each with tv_3
     * like "Frequency=2412, Level=-60".
     */
    private List<HashMap<String, Object>> getData() {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
            List<ScanResult> wifiList = mWifiAdmin.getWifiList();

            if (wifiList != null && wifiList.size() > 0) {
                for (int i = 0; i < wifiList.size(); i++) {
                    ScanResult mScanResult = wifiList.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("tv_1", "SSID=" + mScanResult.SSID
                            + ", BSSID=" + mScanResult.BSSID);
                    map.put("tv_2", "Capabilities=" + mScanResult.capabilities);
                    map.put("tv_3", "Frequency=" + mScanResult.frequency
                            + ", Level=" + mScanResult.level);

                    list.add(map);
                }
            }
        }
        return list;
    }
    //------------------------------------------------------------------
    // for enabling, disabling and connecting wifi
    public void startThreadEnableWifi() {
        // Wi-Fi is asked to turn on before the polling thread starts, so the first check can
        // already see the new state.
        showProgressingDialog("Enabling Wifi ...");
        mWifiAdmin.enableWifi();
        new Thread(runnableCheckWifiStatus).start();
    }

    public void startThreadDisableWifi() {
        showProgressingDialog("Disabling Wifi ...");
        mWifiAdmin.disableWifi();
        new Thread(runnableCheckWifiStatus2).start();
    }

    /**
     * Sets the flag so that, if Wi-Fi must be enabled first, mHandle1 reopens the picker
     * afterwards; on that path the chosen ssid is not used for a direct connect.
     */
    public void startThreadConnectWifi(String ssid) {
        isStartConnectingWifi = true;
        if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
            showProgressingDialog("Connecting Wifi (" + ssid + ") ...");
            Toast.makeText(this, "SSID=" + ssid + " is selected", Toast.LENGTH_SHORT).show();
            mWifiAdmin.refresh();

            // Only networks with a saved configuration can be joined here. A miss ends the attempt
            // at once, unlike startThreadConnect2SSID, which retries.
            WifiConfiguration tmp_wificonfig = mWifiAdmin.getWifiConfigurationBySSID(ssid);
            if (tmp_wificonfig != null) {
                mWifiAdmin.connectWifiByConfig(tmp_wificonfig);
                new Thread(runnableCheckWifiConnection).start();
            } else {
                dismissProgressingDialog();
                Toast.makeText(this, "SSID=" + ssid + " NOT found", Toast.LENGTH_SHORT).show();
            }
        } else {
            showProgressingDialog("Enabling Wifi (" + ssid + ") ...");
            mWifiAdmin.enableWifi();
            new Thread(runnableCheckWifiStatus).start();
        }
    }

    //------------------------------------------------------------------
    // for wifi connection check
    private Runnable runnableCheckWifiStatus = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_WifiActivity3, "runnableCheckWifiStatus");
            if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
                mHandle1.sendEmptyMessage(0);
            } else {
                try {
                    // currentThread and sleep are static, so this call does not use the mThread
                    // reference and pauses the worker itself. An interrupt just ends the wait
                    // early, and the message is still sent.
                    mThread.currentThread().sleep(200);
                } catch (InterruptedException e) {
                }
                mHandle1.sendEmptyMessage(1);
            }
        }
    };
    /**
     * Created during activity construction with no looper argument, so it binds to the UI thread's
     * looper and its handleMessage can touch views and dialogs.
     */
    private Handler mHandle1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG_WifiActivity3, "mHandle1::Handler()");
            if (mDestroyed) return;
            switch (msg.what) {
                case 0:
                    dismissProgressingDialog();
                    refresh();
                    refreshList();
                    Toast.makeText(WifiActivity3.this, "wifi is enabled", Toast.LENGTH_SHORT).show();
                    // Goes on to SSID selection only on the connect paths.
                    if (isStartConnectingWifi)
                        selectSSIDtoConnect();
                    break;
                default:
                    new Thread(runnableCheckWifiStatus).start();
                    break;
            }
        }
    };
    /**
     * Same polling pattern as runnableCheckWifiStatus, but it waits for WIFI_STATE_DISABLED,
     * checks 100 ms apart and reports to mHandle2.
     */
    private Runnable runnableCheckWifiStatus2 = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_WifiActivity3, "runnableCheckWifiStatus2");
            if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED) {
                mHandle2.sendEmptyMessage(0);
            } else {
                try {
                    mThread.currentThread().sleep(100);
                } catch (InterruptedException e) {
                }
                mHandle2.sendEmptyMessage(1);
            }
        }
    };
    /**
     * The disable chain ends here with no further step: it refreshes the views and reports.
     */
    private Handler mHandle2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG_WifiActivity3, "mHandle1::Handler()");
            if (mDestroyed) return;
            switch (msg.what) {
                case 0:
                    dismissProgressingDialog();
                    refresh();
                    refreshList();
                    Toast.makeText(WifiActivity3.this, "wifi disabled", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    new Thread(runnableCheckWifiStatus2).start();
                    break;
            }
        }
    };
    /**
     * Polls with no delay between checks: each miss posts 1 and mHandle3 starts another thread at
     * once, until isWifiConnected reports true or the activity is destroyed.
     */
    private Runnable runnableCheckWifiConnection = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_WifiActivity3, "runnableCheckWifiConnection");
            if (mWifiAdmin.isWifiConnected()) {
                mHandle3.sendEmptyMessage(0);
            } else {
                mHandle3.sendEmptyMessage(1);
            }
        }
    };
    private Handler mHandle3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG_WifiActivity3, "mHandle1::Handler()");
            if (mDestroyed) return;
            switch (msg.what) {
                case 0:
                    // Success ends the connect flow, so a later enable chain opens no picker
                    // unless a connect path sets the flag again.
                    isStartConnectingWifi = false;
                    dismissProgressingDialog();
                    refresh();
                    refreshList();
                    Toast.makeText(WifiActivity3.this, "wifi connected", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    new Thread(runnableCheckWifiConnection).start();
                    break;
            }
        }
    };

    //------------------------------------------------------------------
    // handling wifi list display
    private String[] mSSIDList;
    /**
     * Waits 2 s on a worker, then has mHandleRefreshWifi retry selectSSIDtoConnect, which gives
     * the scan time to produce results.
     */
    private Runnable runnableRefreshWifi = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_WifiActivity3, "runnableCheckWifiStatus");
            try {
                mThread.currentThread().sleep(2000);
            } catch (InterruptedException e) {
            }
            mHandleRefreshWifi.sendEmptyMessage(0);
        }
    };
    /**
     * The switch has no cases, so every message leads to selectSSIDtoConnect.
     */
    private Handler mHandleRefreshWifi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG_WifiActivity3, "mHandleRefreshWifi::Handler()");
            if (mDestroyed) return;
            switch (msg.what) {
                default:
                    break;
            }
            selectSSIDtoConnect();
        }
    };

    /**
     * Collects SSIDs in scan order after asking the utility to refresh. Entries are neither
     * deduplicated nor filtered, and the method returns null rather than an empty array when there
     * are no results.
     */
    public String[] getSSIDList() {
        Log.d(TAG_WifiActivity3, "----getSSIDList");
        String[] r_strSSIDList = null;
        mWifiAdmin.refresh();
        List<ScanResult> wifiList = mWifiAdmin.getWifiList();
        if (wifiList != null && wifiList.size() > 0) {
            r_strSSIDList = new String[wifiList.size()];
            for (int i = 0; i < wifiList.size(); i++) {
                r_strSSIDList[i] = wifiList.get(i).SSID;
            }
        }
        return r_strSSIDList;
    }

    /**
     * With at least one SSID it shows a picker whose choice goes to startThreadConnectWifi. With
     * none it schedules itself again through runnableRefreshWifi, repeating every 2 s until the
     * scan returns something or the activity is destroyed.
     */
    public void selectSSIDtoConnect() {
        Log.d(TAG_WifiActivity3, "----selectWifi");
        mSSIDList = getSSIDList();
        if (mSSIDList != null && mSSIDList.length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select wifi SSID");
            builder.setItems(mSSIDList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is also stored in mNewSSID, the field that the connect2SSID chain
                    // reads.
                    mNewSSID = mSSIDList[which];
                    startThreadConnectWifi(mNewSSID);
                }
            });
            builder.show();
        } else {
            startThreadRefreshWifi();
        }
    }

    public void startThreadRefreshWifi() {
        new Thread(runnableRefreshWifi).start();
    }

    //------------------------------------------------------------------
    // handling wifi SSID connect2
    private String mSavedSSID, mNewSSID;

    /**
     * A null SSID is ignored, which ends the chain without any message.
     */
    public void connect2SSID(String newssid) {
        Log.d(TAG_WifiActivity3, "----connect2SSID");
        if (newssid != null) {
                startThreadConnect2SSID(newssid);
        }
    }

    /**
     * Like startThreadConnectWifi, but a missing configuration is retried: each miss raises
     * mRetryCount and waits 2 s through runnableRefreshWifi2. With the count reset to 0, misses 1
     * to 14 retry and the 15th gives up, so there are at most 15 lookups over about 28 s of
     * waiting.
     */
    public void startThreadConnect2SSID(String ssid) {
        if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
            // During retries a progress dialog is already showing, so this only updates its
            // message.
            showProgressingDialog("Connecting Wifi (" + ssid + ") ...");
            mWifiAdmin.refresh();

            WifiConfiguration tmp_wificonfig = mWifiAdmin.getWifiConfigurationBySSID(ssid);
            if (tmp_wificonfig != null) {
                mWifiAdmin.connectWifiByConfig(tmp_wificonfig);
                new Thread(runnableCheckWifiConnection).start();
            } else {
                mRetryCount++;
                if (mRetryCount < 15) {
                    new Thread(runnableRefreshWifi2).start();
                } else {
                    dismissProgressingDialog();
                    Toast.makeText(this, "Wifi (" + ssid + ") NOT found", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Wi-Fi is off, so it is enabled and polled every 500 ms through
            // runnableCheckWifiStatus3; mHandle5 then calls connect2SSID again.
            showProgressingDialog("Enabling Wifi ...");
            mWifiAdmin.enableWifi();
            new Thread(runnableCheckWifiStatus3).start();
        }
    }

    private Runnable runnableRefreshWifi2 = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_WifiActivity3, "runnableRefreshWifi2");
            try {
                mThread.currentThread().sleep(2000);
            } catch (InterruptedException e) {

            }
            mHandleRefreshWifi2.sendEmptyMessage(0);
        }
    };
    /**
     * Ignores the message content and retries with mNewSSID as it stands when the message is
     * delivered.
     */
    private Handler mHandleRefreshWifi2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG_WifiActivity3, "mHandle9::Handler()");
            if (mDestroyed) return;
            switch (msg.what) {
                default:
                    break;
            }
            connect2SSID(mNewSSID);
        }
    };

    /**
     * Same check as runnableCheckWifiStatus, with 500 ms between checks, and it reports to
     * mHandle5.
     */
    private Runnable runnableCheckWifiStatus3 = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_WifiActivity3, "runnableCheckWifiStatus2");
            if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
                mHandle5.sendEmptyMessage(0);
            } else {
                try {
                    mThread.currentThread().sleep(500);
                } catch (InterruptedException e) {

                }
                mHandle5.sendEmptyMessage(1);
            }
        }
    };
    /**
     * Like mHandle1, but on success it always continues to connect2SSID and does not look at
     * isStartConnectingWifi.
     */
    private Handler mHandle5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG_WifiActivity3, "mHandle5::Handler()");
            if (mDestroyed) return;
            switch (msg.what) {
                case 0:
                    dismissProgressingDialog();
                    refresh();
                    refreshList();
                    Toast.makeText(WifiActivity3.this, "wifi is enabled", Toast.LENGTH_SHORT).show();
                    connect2SSID(mNewSSID);
                    break;
                default:
                    new Thread(runnableCheckWifiStatus3).start();
                    break;
            }
        }
    };

    //------------------------------------------------------------------
    // for setting SSID dialog
    private AlertDialog mSSIDDialog = null;

    /**
     * Only one SSID dialog is kept, so a previous one is dismissed first. Confirming a non-empty
     * name stores it in mNewSSID and starts the sequence disable, enable, connect2SSID; an empty
     * name, Cancel or back does nothing.
     */
    public void showSSIDDialog(String ssid) {
        if (mSSIDDialog != null) {
            mSSIDDialog.dismiss();
            mSSIDDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = getLayoutInflater().inflate(R.layout.dialog_ssid, null);
        final TextView tv_1 = (TextView) layout.findViewById(R.id.tv_1);
        final EditText et_1 = (EditText) layout.findViewById(R.id.et_1);

        builder.setTitle(R.string.info_ssid);
        builder.setView(layout);
        tv_1.setText(R.string.info_ssid);
        et_1.setText(ssid);
        builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String str_ssid = et_1.getText().toString();
                if (!str_ssid.isEmpty()) {
                    mNewSSID = str_ssid;
                    showProgressingDialog("Disabling Wifi ...");
                    mWifiAdmin.disableWifi();
                    new Thread(runnableCheckWifiStatus10).start();
                }
            }
        });
        builder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // do nothing
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // do nothing
            }
        });
        mSSIDDialog = builder.show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = mSSIDDialog.getWindow().getAttributes();
        params.alpha = 0.95f; // transparent
        // Assignment replaces all existing window flags with FLAG_DIM_BEHIND alone, which lets the
        // 0.25 dim amount take effect; alpha 0.95 leaves the dialog slightly see-through.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.25f; // dim
        mSSIDDialog.getWindow().setAttributes(params);
    }

    /**
     * First half of the SSID dialog sequence: polls every 100 ms until Wi-Fi reports disabled.
     */
    private Runnable runnableCheckWifiStatus10 = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_WifiActivity3, "runnableCheckWifiStatus10");
            if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED) {
                mHandle10.sendEmptyMessage(0);
            } else {
                try {
                    mThread.currentThread().sleep(100);
                } catch (InterruptedException e) {
                }
                mHandle10.sendEmptyMessage(1);
            }
        }
    };
    /**
     * Once Wi-Fi is off, the second half turns it back on and polls with runnableCheckWifiStatus11
     * every 100 ms.
     */
    private Handler mHandle10 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG_WifiActivity3, "mHandle1::Handler()");
            if (mDestroyed) return;
            switch (msg.what) {
                case 0:
                    dismissProgressingDialog();
                    refresh();
                    refreshList();
                    // This builds a new progress dialog, because dismissProgressingDialog just
                    // nulled the field.
                    showProgressingDialog("Enabling Wifi ...");
                    mWifiAdmin.enableWifi();
                    new Thread(runnableCheckWifiStatus11).start();
                    break;
                default:
                    new Thread(runnableCheckWifiStatus10).start();
                    break;
            }
        }
    };
    private Runnable runnableCheckWifiStatus11 = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_WifiActivity3, "runnableCheckWifiStatus11");
            if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
                mHandle11.sendEmptyMessage(0);
            } else {
                try {
                    mThread.currentThread().sleep(100);
                } catch (InterruptedException e) {
                }
                mHandle11.sendEmptyMessage(1);
            }
        }
    };
    private Handler mHandle11 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG_WifiActivity3, "mHandle11::Handler()");
            if (mDestroyed) return;
            switch (msg.what) {
                case 0:
                    dismissProgressingDialog();
                    refresh();
                    refreshList();
                    // Last step of the SSID dialog sequence; from here the connect2SSID retries
                    // and the connection polling through mHandle3 take over.
                    connect2SSID(mNewSSID);
                    break;
                default:
                    new Thread(runnableCheckWifiStatus11).start();
                    break;
            }
        }
    };

}
