/*
 * Binds list rows that show a title, a thumbnail and read, comment and collect counts. It can be
 * built from either a fragment or an activity. The type field records which one, and getView uses
 * that choice for the display metrics and the resources. Rows are recycled through an
 * OtherTitleViewHolder kept in each view's tag. setSelectIndex marks one position as selected on
 * its next bind.
 */
package com.obrerel.ui.discover;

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
import com.obrerel.fragment.PublicFragment;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.PublicBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class DisCover_OtherTitleAdapter extends MyBaseAdapter {

    private PublicFragment context;
    private PublicBaseActivity act;
    private LayoutInflater mInflater;
    List<HashMap<String, String>> list;
	OtherTitleViewHolder holder;
    private PullToRefreshListView mListView;
    private Gson gson;

    /**0-代表加载fragment;1-代表加载Activity*/
    private int type=0;
    
    private int selectIndex = -1;

    /**
     * Leaves type at 0 and act null, so every later lookup goes through the fragment's activity.
     */
    public DisCover_OtherTitleAdapter(PublicFragment context,List<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gson=new Gson();
    }

    /**
     * Sets type to 1 and leaves the fragment reference null.
     */
    public DisCover_OtherTitleAdapter(PublicBaseActivity act,List<HashMap<String, String>> list) {
    	type=1;
        this.act = act;
        this.list = list;
        mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gson=new Gson();
    }
    
    
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            holder=new OtherTitleViewHolder(this);
            convertView=mInflater.inflate(R.layout.discover_othertitle_item,null);
            holder.contentText=(TextView)convertView.findViewById(R.id.othertitle_content);
            holder.image=(ImageView)convertView.findViewById(R.id.othertitle_img);
            holder.browseNumText=(TextView)convertView.findViewById(R.id.num_browse);
            holder.commentNumText=(TextView)convertView.findViewById(R.id.num_comment);
            holder.collectNumText=(TextView)convertView.findViewById(R.id.num_collect);
            holder.browseButton=(LinearLayout)convertView.findViewById(R.id.btn_browse);
            holder.commentButton=(LinearLayout)convertView.findViewById(R.id.btn_comment);
            holder.collectButton=(LinearLayout)convertView.findViewById(R.id.btn_collect);
            convertView.setTag(holder);
        }else{
            holder=(OtherTitleViewHolder) convertView.getTag();
        }

        // With selectIndex at -1, no row matches, so every row is shown unselected.
        if (position==selectIndex){
            convertView.setSelected(true);
        }else{
            convertView.setSelected(false);
        }
        	
        DisplayMetrics metrics=new DisplayMetrics();
        Display display=null;
        if(type==1){
        	display=act.getWindowManager().getDefaultDisplay();
        }else{
        	display=context.getActivity().getWindowManager().getDefaultDisplay();
        }
        
        display.getMetrics(metrics);
        // The thumbnail takes a third of the screen width at a 4:3 ratio, so a 1080 px screen
        // gives 360 by 270 px.
        int width=metrics.widthPixels/3;
        int height=width*3/4;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width,height); 
        holder.image.setLayoutParams(linearParams);
         // Gson returns null when the field is absent, which the check below treats like an empty
         // array.
         List<Map<String, String>> listImage=gson.fromJson(list.get(position).get("发现图片"),new OtherTitleTypeToken(this).getType());
        holder.contentText.setText(MapUtils.getString(list.get(position),"发现标题",""));
        // Only the first image's "原图" entry is shown. Without images, the gray drawable is set
        // directly so a recycled row does not keep an old picture.
        if(listImage!=null && listImage.size()>0){
        	ImageLoader.getInstance().displayImage(listImage.get(0).get("原图"),holder.image, options);
        }else{
        	if(type==1){
        		holder.image.setImageDrawable(act.getResources().getDrawable(R.drawable.bg_gray));
        	}else{
        		holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_gray));
        	}
        }
        // Missing counts show "0" rather than blank text.
        holder.browseNumText.setText(MapUtils.getString(list.get(position),"阅读次数","0"));
        holder.commentNumText.setText(MapUtils.getString(list.get(position),"评论次数","0"));
        holder.collectNumText.setText(MapUtils.getString(list.get(position),"收藏次数","0"));
        return convertView;
    }
    public void setListView(PullToRefreshListView _mListView) {
        mListView = _mListView;
    }

    /**
     * Takes effect only when rows are rebound, and -1 clears the selection.
     */
    public void setSelectIndex(int i) {
        selectIndex = i;
    }
    
}
