/*
 * Adds a full-screen, transparent overlay window when constructed, holding an image that starts
 * hidden; showHideView and hideHideView then toggle that image and its container. The window is
 * neither focusable nor touchable, so touches and key input keep going to the app below. Screen
 * size and status bar height are measured once, when the window is built.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PDFloatHideWindow {

    private WindowManager mWindowManager = null;
    private Context myContext;
    private Activity myActivity;
    private LayoutInflater mlayoutInflater= null;
    private RelativeLayout mHideLayout = null;
    private RelativeLayout mHideView;//隐藏的窗口对应的view
    /**
     * Static, so each new instance overwrites it; the show and hide methods of any instance change
     * the image of the most recently built one.
     */
    public static ImageView mImageview;
    private boolean mIsRight;
    private WindowManager.LayoutParams wmParams;
    private Display myDisplay = null;
    private int mScreenWidth;//屏幕宽
    private int mScreenHeight;//屏幕高
    private int mScreenHeight_Nobar;//不包含状态栏的屏幕高度
    private int State_Bar_Height = 0;//状态栏高度

    private int FloatWindow_Location = 0;

    private float mTouchStartX;
    private float mTouchStartY;
    private float mTouchEndX;
    private float mTouchEndY;
    private boolean isShow = false;
    private boolean isHint = false;

    private ArrayList<Runnable> runnableList = new ArrayList<Runnable>();
    public PDFloatHideWindow(Activity activity) {
        myContext = activity.getApplicationContext();
        myActivity = activity;
        createHideWindows();
    }


    private void createHideWindows() {
        //创建统一接口窗口管理类实例
        mWindowManager =
                (WindowManager)myContext.getSystemService(Context.WINDOW_SERVICE);
        //获取当前界面显示器
        myDisplay = mWindowManager.getDefaultDisplay();

        Point point = new Point();
        myDisplay.getSize(point);
        mScreenWidth = point.x;//得到指定显示屏的宽度
        // The status bar height is read from the activity, while the window manager comes from the
        // application context. For example, a 1920-pixel-high display with a 60-pixel bar gives
        // mScreenHeight_Nobar 1860.
        State_Bar_Height = PDFloatUtils.getStatusBarHeight(myActivity);//获取状态栏高度
        mScreenHeight = point.y;
        mScreenHeight_Nobar = mScreenHeight - State_Bar_Height;//不包括状态栏高度
        //创建窗口布局参数
        wmParams = new WindowManager.LayoutParams();
        //设置window type
        wmParams.type = PDFloatUtils.checkPemission(myActivity);

        //设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.TRANSLUCENT;
        //以左上角为原点
        wmParams.gravity = Gravity.START | Gravity.TOP;

        //窗口不可聚焦也不接收触摸，不影响整体的触屏效果
        wmParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A third of the full height, for example 640 on a 1920-pixel display.
        wmParams.y = mScreenHeight / 3;
        CreateView();
    }

    //创建隐藏窗口
    private void CreateView() {
        // Inflates only once per instance; the image lookup and addView below run on every call.
        if (mHideView == null) {
            mHideView = (RelativeLayout)
                    View.inflate(myContext, ResourcesUtil.getLayout("pd_hideview_layout",myActivity), null);
        }
        //根据文件ID得到一个ImageView对象
        mImageview = (ImageView) mHideView.findViewById(ResourcesUtil.getId("pd_hide_imageView"));
        // The image starts GONE, so the window is added invisibly and stays that way until
        // showHideView.
        mImageview.setVisibility(View.GONE);
        //在窗口上添加View
        mWindowManager.addView(mHideView, wmParams);
    }


    //显示隐藏view
    public void showHideView() {
        mHideView.setVisibility(View.VISIBLE);
        mImageview.setVisibility(View.VISIBLE);
    }

    //不显示隐藏view
    public void hideHideView() {

        // Hides the container as well as the image, which is why showHideView restores both.
        mHideView.setVisibility(View.GONE);

        mImageview.setVisibility(View.GONE);
    }

}
