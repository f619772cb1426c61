/*
 * An abstract base fragment that runs page setup through the BundlePageInitializer hooks and keeps
 * its inflated view for reuse.
 */
package com.obrerel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.obrerel.ui.BundlePageInitializer;

/*
* 其它碎片父类
*/
public abstract class PublicFragment extends Fragment implements BundlePageInitializer {
    /**
     * Cached after the first inflation and returned again on later onCreateView calls, so widgets
     * bound by the hooks are kept.
     */
    public View rootView;
    /**
     * Screen width in pixels, measured once before the hooks run so they can use it.
     */
    public int screenWidth;
    public Gson gson; //GSON


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On first creation the hooks run in a fixed order: read incoming data, inflate the layout
        // id from initSetContentView, bind widgets, set listeners, show data, then set up refresh.
        // Binding needs rootView, so inflation must come before it.
        if (rootView == null) { // 这里判断是否为空，不为空则不初始化(重新调用findViewById等方法)，从而加快显示速度和节约内存
            gson = new Gson();
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;

            initGetDataFromParent(savedInstanceState); //初始化获取上一页传递过来的数据

            rootView = inflater.inflate(initSetContentView(),container, false);

            initBindWidget(savedInstanceState);//初始化绑定控件

            initSetListener(); //初始化监听事件

            initSetData(); //初始化显示数据

            initRefreshWidget(); //初始化刷新事件
        } else {
            // On later calls the cached view may still be attached to its old parent. Detaching it
            // first avoids the IllegalStateException Android throws when a view that already has a
            // parent is added to a new container.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

}
