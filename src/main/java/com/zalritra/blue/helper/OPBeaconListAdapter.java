package com.zalritra.blue.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritra.delivery.R;

import java.util.List;

/**
 * Renders each OPBeaconItem as a ble_device_list_item row. An item named exactly "No Devices" is
 * drawn as a centred, greyed placeholder instead of a device entry.
 */
public class OPBeaconListAdapter extends ArrayAdapter<OPBeaconItem> {

    private Context context;

    private class ViewHolder {
        TextView titleText;
    }

    public OPBeaconListAdapter(Context context, List<OPBeaconItem> beaconList) {
        // The simple_list_item_1 resource handed to ArrayAdapter is not used for rows, because
        // getView below inflates its own layout.
        super(context, android.R.layout.simple_list_item_1, beaconList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OPBeaconItem device = getItem(position);
        device.getDeviceName();

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call, so the placeholder styling applied below never
        // carries over to another position.
        convertView = layoutInflater.inflate(R.layout.ble_device_list_item, null);
        ViewHolder viewHolder = new ViewHolder();

        //El título del dispositivo se guarda en un viewholder asociado a la vista
        viewHolder.titleText = (TextView) convertView.findViewById(R.id.titleTextView);
        convertView.setTag(viewHolder);

        //Se referencia el text view para la direccion MAC
        TextView macAddress = (TextView) convertView.findViewById(R.id.macAddress);
        //Se referencia el divisor de abajo para la vista del dispositivo
        View line = convertView.findViewById(R.id.line);
        //Se referencia la imagen que indica estado de conexion
        ImageView dis_conn_imageview = (ImageView) convertView.findViewById(R.id.conn_status_image_view);


        //Asginar los valores obtenidos en la búsqueda de los dispositivos
        viewHolder.titleText.setText(device.getDeviceName());
        macAddress.setText(device.getAddress());
        // The match is exact and case-sensitive. A null device name throws NullPointerException
        // here, and a null item already throws at the getDeviceName call above.
        if (device.getDeviceName().equals("No Devices")){
            // INVISIBLE keeps the space of the address and divider in the layout, while the status
            // icon below uses GONE and gives up its space.
            macAddress.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);

            //Referenciar layout base para borde redondeado
            RelativeLayout item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            item_layout.setBackgroundResource(R.drawable.alert_default_rounded);

            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.greytext));
            //Centrar el titulo en el layout (Layout base)
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The new parameters replace those from the XML, dropping its original positioning and
            // centring the title in its parent on both axes.
            viewHolder.titleText.setLayoutParams(layoutParams);



            //Desactivar iconos de estado de conexion
            dis_conn_imageview.setVisibility(View.GONE);
        }

        return convertView;
    }
}
