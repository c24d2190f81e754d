/*
 * Shows stored notifications as list rows in an Android list view. For each row, getView reuses a
 * recycled row view or inflates a new one, and a ViewHolder caches the looked-up child views. It
 * then fills in the id, title and message, picks the background colour from the read flag, and
 * picks the icon from the type. It also works out a relative age such as "5 minutes ago" by
 * comparing the stored date with the current time. Each row's delete button removes that
 * notification from BL88DB, shows a toast, asks the list to redraw and calls
 * BrowseActivity.Loaddb().
 */
package id.lanviza.pro.bola88.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import id.lanviza.pro.bola88.BrowseActivity;
import id.lanviza.pro.bola88.R;
import id.lanviza.pro.bola88.storage.BL88DB;
import id.lanviza.pro.bola88.storage.DataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Row positions index straight into itemList, which the caller supplies and the adapter keeps as
 * given.
 */
public class ListMessageBoxAdapter extends BaseAdapter {

    /**
     * Read by getCount, getItem and getView, so the list view sees its current size and contents
     * whenever it asks.
     */
    ArrayList<DataModel> itemList;

    public Activity context;
    public LayoutInflater inflater;

    public ListMessageBoxAdapter(Activity context, ArrayList<DataModel> itemList) {
        super();
        this.context = context;
        this.itemList = itemList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0 whatever its position.
        return 0;
    }

    /**
     * Holds each row's child views so a recycled row skips repeated findViewById lookups; mContext
     * is the row view's context and is used for drawables, the database and the toast.
     */
    public static class ViewHolder {
        TextView notif_id;
        TextView txtViewTitle;
        TextView txtViewDescription;
        RelativeLayout Box;
        ImageView imageNotif;
        ImageView delete;
        TextView duration;
        Context mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        String duration_toshow = null;
        final ViewHolder holder;

        // A null convertView means the list has no row to recycle, so one is inflated and its
        // holder is stored as the tag; otherwise the holder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.message_box_layout, null);
            holder.notif_id = view.findViewById(R.id.notif_id);
            holder.Box = view.findViewById(R.id.notifBox);
            holder.txtViewTitle = view.findViewById(R.id.txtViewTitle);
            holder.txtViewDescription = view.findViewById(R.id.txtViewDescription);
            holder.duration = view.findViewById(R.id.duration);
            holder.imageNotif = view.findViewById(R.id.notic_pic);
            holder.delete = view.findViewById(R.id.delete);
            holder.mContext = view.getContext();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final DataModel dataModel = itemList.get(position);
        holder.notif_id.setText(String.valueOf(dataModel.getNotifId()));
        holder.txtViewTitle.setText(dataModel.getNotifTitle());
        holder.txtViewDescription.setText(dataModel.getNotifMessage());

        // Only the exact string "false" counts as unread; any other value, including "true", gets
        // the second colour.
        if (dataModel.getIsRead().equals("false")) {
            holder.Box.setBackgroundColor(Color.parseColor("#FFA9D7FB"));
        } else {
            holder.Box.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Formatting the current time and parsing it back drops its milliseconds, so both dates
        // are compared at whole-second precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String currentDateAndTime = sdf.format(new Date());
        String message_time = dataModel.getNotifDate();
        Date d1 = null;
        Date d2 = null;

        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");

        try {
            d1 = format.parse(message_time);
            d2 = format.parse(currentDateAndTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //in milliseconds
        long diff = d2.getTime() - d1.getTime();
        // Each unit truncates toward zero, e.g. a diff of 90,000 ms gives 90 seconds, 1 minute, 0
        // hours and 0 days.
        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);

        // A zero or negative difference (under one second, or a stored date in the future) shows
        // "Now", because none of the branches below match such values.
        if(diffSeconds <= 0) {
            duration_toshow = "Now";
        }
        if((diffSeconds < 60) && (diffSeconds >= 1)) {
            if (diffSeconds == 1) {
                duration_toshow = diffSeconds + " second ago";
            } else {
                duration_toshow = diffSeconds + " seconds ago";
            }
        } else if ((diffSeconds >= 60) && (diffMinutes < 60)) {
            if (diffMinutes == 1) {
                duration_toshow = diffMinutes + " minute ago";
            } else {
                duration_toshow = diffMinutes + " minutes ago";
            }
        } else if ((diffMinutes >= 60) && (diffHours < 24)) {
            if(diffHours == 1) {
                duration_toshow = diffHours + " hour ago";
            } else {
                duration_toshow = diffHours + " hours ago";
            }
        } else if ((diffHours >= 24) && (diffDays < 30)) {
            if(diffDays == 1) {
                duration_toshow = diffDays + " day ago";
            } else {
                duration_toshow = diffDays + " days ago";
            }
        } else if ((diffDays > 29) && (diffDays <= 355)) {
            long month =  diffDays / 30;
            if(month == 1) {
                duration_toshow = month + " month ago";
            } else {
                duration_toshow = month + " months ago";
            }
        } else if (diffDays > 355) {
            long year = diffDays / 356;
            if(year == 1) {
                duration_toshow = year + " year ago";
            } else {
                duration_toshow = year + " years ago";
            }
        }


        holder.duration.setText(duration_toshow);

        // Only "bonus", "update" and "promotion" get their own icons; any other type gets the
        // default icon.
        switch (dataModel.getType()) {
            case "bonus":
                holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.bonus_ic));
                break;
            case "update":
                holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.update_ic));
                break;
            case "promotion":
                holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.promo_ic));
                break;
            default:
                holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.news_ic));
                break;
        }

        // dataModel is captured per row, so a click deletes the notification shown in that row
        // when it was bound, by its notification id.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BL88DB dbHelper = new BL88DB(holder.mContext);
                dbHelper.openDatabase();
                dbHelper.delete(dataModel.getNotifId());
                Toast.makeText(holder.mContext, "Successfully removed", Toast.LENGTH_SHORT).show();
                // itemList is not changed here, so this only asks the list view to redraw from the
                // current list; the database delete runs before it.
                notifyDataSetChanged();
                dbHelper.close();
                BrowseActivity.Loaddb();
            }
        });

        return view;
    }
}
