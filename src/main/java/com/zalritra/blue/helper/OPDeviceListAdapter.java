/*
 * Builds one row view per device item for a list. Each call inflates a new ble_device_list_item
 * row, puts the device name in the title, puts the address in the second text, and stores a holder
 * in the row's tag. A row whose name is exactly "No Devices" becomes a placeholder: its address
 * and divider are hidden and its title is centered.
 */
package com.zalritra.blue.helper;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritra.delivery.R;

import java.util.List;

public class OPDeviceListAdapter extends ArrayAdapter<OPDeviceItem> {

    private BluetoothAdapter bTAdapter;
    private Context context;


    private class ViewHolder {
        TextView titleText;
    }

    public OPDeviceListAdapter(Context context, List<OPDeviceItem> deviceList, BluetoothAdapter bluetoothAdapter) {
        super(context, android.R.layout.simple_list_item_1, deviceList);
        this.bTAdapter = bluetoothAdapter;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OPDeviceItem device = getItem(position);
        device.getDeviceName();

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The passed-in convertView is discarded and a new row is inflated with no parent on every
        // call, so earlier rows are not reused.
        convertView = layoutInflater.inflate(R.layout.ble_device_list_item, null);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.titleText = (TextView) convertView.findViewById(R.id.titleTextView);
        convertView.setTag(viewHolder);
        TextView macAddress = (TextView) convertView.findViewById(R.id.macAddress);
        View line = convertView.findViewById(R.id.line);

        //Asginar los valores obtenidos en la búsqueda de los dispositivos
        viewHolder.titleText.setText(device.getDeviceName());
        macAddress.setText(device.getAddress());
        // The placeholder is recognized only by exact, case-sensitive name text. A null item or
        // name would already have thrown before this point.
        if (device.getDeviceName().toString().equals("No Devices")){
            macAddress.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);

            // New WRAP_CONTENT params with both centering rules replace the title's layout params
            // from the XML, so the title sits in the middle of the row.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            viewHolder.titleText.setLayoutParams(layoutParams);
        }

        return convertView;
    }
}
