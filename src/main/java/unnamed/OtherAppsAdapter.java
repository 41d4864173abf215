/*
 * Shows OtherAppItem entries as list rows with title, description and icon, reusing inflated rows
 * through a ViewHolder kept in each view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatro.mp3converter.R;

import java.util.List;

public final class OtherAppsAdapter extends ArrayAdapter<OtherAppItem> {

    public OtherAppsAdapter(Context context, List<OtherAppItem> otheritems) {
        super(context, 0, otheritems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given; recycled views reuse the
        // holder stored in their tag, so findViewById is not repeated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.other_apps_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OtherAppItem listItem = getItem(position);
        // An item whose packageName equals that literal gets a semi-transparent background, and
        // any other item a transparent one, which also resets recycled rows.
        if (listItem.packageName.compareTo("com.nothing") == 0) {
            viewHolder.layout.setBackgroundColor(DrawableLoader.getColor(getContext(), R.color.type_bkgnd_semitrans));
        } else {
            viewHolder.layout.setBackgroundColor(DrawableLoader.getColor(getContext(), R.color.transparent));
        }
        viewHolder.description.setText(listItem.description);
        viewHolder.title.setText(listItem.title);
        // The icon is looked up by its drawable name at run time; getIdentifier returns 0 for an
        // unknown name.
        viewHolder.image.setImageResource(getContext().getResources().getIdentifier("drawable/" + listItem.iconName, null, getContext().getPackageName()));
        return convertView;
    }

    final static class ViewHolder {
        TextView description;
        TextView title;
        ImageView image;
        RelativeLayout layout;

        public ViewHolder(View v) {
            description = (TextView) v.findViewById(R.id.description);
            title = (TextView) v.findViewById(R.id.title);
            image = (ImageView) v.findViewById(R.id.image);
            layout = (RelativeLayout) v.findViewById(R.id.relativeMainLayout);
        }
    }
}
