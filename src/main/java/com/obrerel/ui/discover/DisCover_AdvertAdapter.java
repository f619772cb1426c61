/*
 * Fills one feed row per map in list with an avatar, a nickname, a summary, a large image and
 * comment, praise and collection counts. getView keeps an AdvertViewHolder in each row's tag so
 * recycled rows skip the view lookups, then rebinds every field for the given position. Clicks are
 * handed to the hosting Activity, which must implement View.OnClickListener. Each clickable child
 * carries its row position as a tag, so that handler can find the matching map in list.
 */
package com.obrerel.ui.discover;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrerel.R;
import com.obrerel.adapter.MyBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class DisCover_AdvertAdapter extends MyBaseAdapter {

    /**
     * Used for the inflater, the window metrics, resources and as the click listener for every
     * row, so one Activity serves all of these roles.
     */
    private Activity context;
    private LayoutInflater mInflater;
    /**
     * The list is the caller's own, kept by reference, and each map is keyed by the Chinese field
     * names read in getView. It must not be null, because getCount calls size on it.
     */
    List<HashMap<String, String>> list;
    private Gson gson;

    private int selectIndex = -1;

    public DisCover_AdvertAdapter(Activity context,List<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
        gson=new Gson();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvertViewHolder holder;
        // A view is inflated and its children looked up only when no recycled view is offered.
        // After that, the holder in the tag supplies them directly.
        if(convertView==null){
            holder=new AdvertViewHolder(this);
            convertView=mInflater.inflate(R.layout.discover_advertlist_item,null);
            holder.headImage=(ImageView)convertView.findViewById(R.id.discover_advertlist_item_img_head);
            holder.nameText=(TextView)convertView.findViewById(R.id.discover_advertlist_item_tv_name);
            holder.contentText=(TextView)convertView.findViewById(R.id.discover_advertlist_item_tv_content);
            holder.image=(ImageView)convertView.findViewById(R.id.discover_advertlist_item_img);
            holder.commentText=(TextView)convertView.findViewById(R.id.discover_advertlist_item_tv_comment);
            holder.praiseText=(TextView)convertView.findViewById(R.id.discover_advertlist_item_tv_praise);
            holder.collectionText=(TextView)convertView.findViewById(R.id.discover_advertlist_item_tv_collection);
            holder.commentLayout=(LinearLayout)convertView.findViewById(R.id.discover_advertlist_item_layout_comment);
            holder.praiseLayout=(LinearLayout)convertView.findViewById(R.id.discover_advertlist_item_layout_praise);
            holder.collectionLayout=(LinearLayout)convertView.findViewById(R.id.discover_advertlist_item_layout_collection);
            holder.commentImage=(ImageView)convertView.findViewById(R.id.discover_advertlist_item_img_comment);
            holder.praiseImage=(ImageView)convertView.findViewById(R.id.discover_advertlist_item_img_praise);
            holder.collectionImage=(ImageView)convertView.findViewById(R.id.discover_advertlist_item_img_collection);
            holder.messageLayout=(LinearLayout)convertView.findViewById(R.id.discover_advertlist_item_layout_message);
            convertView.setTag(holder);
        }else{
            holder=(AdvertViewHolder) convertView.getTag();
        }

        // Both branches are needed because a recycled view keeps the selected state of the row it
        // last showed.
        if (position==selectIndex){
            convertView.setSelected(true);
        }else{
            convertView.setSelected(false);
        }
        // This cast throws ClassCastException on the first bind if the Activity does not implement
        // View.OnClickListener.
        holder.commentLayout.setOnClickListener((View.OnClickListener)context);
        holder.praiseLayout.setOnClickListener((View.OnClickListener)context);
        holder.collectionLayout.setOnClickListener((View.OnClickListener)context);
        holder.messageLayout.setOnClickListener((View.OnClickListener)context);
        holder.image.setOnClickListener((View.OnClickListener)context);
        holder.contentText.setOnClickListener((View.OnClickListener)context);
        // Tags are rewritten on every bind because a recycled view may still carry the position of
        // another row.
        holder.commentLayout.setTag(position);
        holder.praiseLayout.setTag(position);
        holder.collectionLayout.setTag(position);
        holder.messageLayout.setTag(position);
        holder.image.setTag(position);
        holder.contentText.setTag(position);

        // The image height is set to the full screen width in pixels, so a 1080 px wide screen
        // gives a 1080 px tall image.
        DisplayMetrics metrics=new DisplayMetrics();
        Display display=context.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int width= metrics.widthPixels;
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.height=width;
        holder.image.setLayoutParams(params);

        // MapUtils returns the fallback URL only when the key is absent. A key that is present but
        // empty is caught by the isEmpty check below.
        String headUrl=MapUtils.getString(list.get(position),"用户头像","http://file.example/upload/dongtai/Image/20151106/FA11A87EC0DD20F661A480B1AE2779.png");
        // "发现图片" holds a JSON array of maps as a string. The thumbnail is taken from its first
        // element further down; a missing field or an empty array gives no URL, so the gray
        // placeholder shows.
        List<Map<String,String>> imgs=gson.fromJson(list.get(position).get("发现图片"),new AdvertAdapterTypeToken(this).getType());
        // For example, a map holding "用户头像" mapped to "" reaches this branch and falls back to the
        // same default avatar URL.
        if(StringUtils.isEmpty(headUrl)){
            headUrl="http://file.example/upload/dongtai/Image/20151106/FA11A87EC0DD20F661A480B1AE2779.png";
        }
        ImageLoader.getInstance().displayImage(headUrl, holder.headImage, options);
        holder.nameText.setText(MapUtils.getString(list.get(position),"用户昵称",""));
        // A missing flag reads as "", so the row takes the unpraised style. Colour and icon are
        // set in both branches so a recycled row does not keep the previous row's style.
        if(MapUtils.getString(list.get(position),"是否点赞","").equals("已点赞")){
            holder.praiseText.setTextColor(context.getResources().getColor(R.color.red));
            holder.praiseImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_parise_hover));
        }else{
            holder.praiseText.setTextColor(context.getResources().getColor(R.color.praise_txt));
            holder.praiseImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_praise_normal));
        }
        // This works the same way as the praise flag, with "已收藏" selecting the highlighted
        // collection icon and red text.
        if(MapUtils.getString(list.get(position),"是否收藏","").equals("已收藏")){
            holder.collectionText.setTextColor(context.getResources().getColor(R.color.red));
            holder.collectionImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sc1));
        }else{
            holder.collectionText.setTextColor(context.getResources().getColor(R.color.praise_txt));
            holder.collectionImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sc));
        }
        ImageLoader.getInstance().displayImage(imgs == null || imgs.isEmpty() ? null : imgs.get(0).get("缩略图"), holder.image, options);
        holder.contentText.setText(MapUtils.getString(list.get(position),"发现简介",""));
        // The count is appended to a fixed label, so "评论次数" of "12" shows "评论12". A missing count
        // shows the label alone.
        holder.commentText.setText("评论"+MapUtils.getString(list.get(position),"评论次数",""));
        holder.praiseText.setText("赞"+MapUtils.getString(list.get(position),"点赞次数",""));
        holder.collectionText.setText("收藏"+MapUtils.getString(list.get(position),"收藏次数",""));
        return convertView;
    }
}
