/*
 * Shows a short text bubble beside a floating window and closes it automatically. The constructor
 * adds a hidden, wrap-content, non-focusable window once. showPopWindow picks one of four screen
 * quadrants from the given position, and setLayout applies that quadrant's background and shifts x
 * so the bubble sits beside the floating window. openPopWindow then moves the window, shows it and
 * schedules an auto close. ClosePopWindow hides the bubble, calls the callback's OnFinished and
 * cancels every pending close task.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;

public class PDFloatPopWindow {

    private WindowManager mWindowManager = null;
    private Context myContext;
    private Activity myActivity;
    private PDPopCallback myPDPopCallback = null;
    private LayoutInflater mlayoutInflater= null;
    private LinearLayout mPopLayout = null;
    private TextView myTextView ;
    private WindowManager.LayoutParams wmParams;
    private  int mFloatWindow_width;
    private Display myDisplay = null;
    private int mScreenWidth;//屏幕宽
    private int mScreenHeight;//屏幕高
    private int mScreenHeight_Nobar; //不包含状态栏的高度
    private int State_Bar_Height = 0;//状态栏高度
    private int FloatWindow_Location = 0;
    /**
     * Bound to the looper of the thread that constructs the object, so that thread must have one;
     * the auto-close tasks run on it.
     */
    private Handler mhandler = new Handler(Looper.myLooper());
    private int mLayoutWidth;
    private AutoClosePop myClosePop;
    /**
     * Pending auto-close tasks, tracked so ClosePopWindow can cancel all of them at once.
     */
    private ArrayList<Runnable> myRunableList = new ArrayList<Runnable>();

    public PDFloatPopWindow(Activity activity, PDPopCallback pdPopCallback) {
        myContext = activity.getApplicationContext();
        myActivity = activity;
        createPopWindows();
        // The callback is assigned after the window is added, which works because the bubble stays
        // hidden until showPopWindow.
        myPDPopCallback = pdPopCallback;

    }

    private void createPopWindows() {
        //创建统一接口窗口管理类实例
        mWindowManager = (WindowManager)myContext.getSystemService(Context.WINDOW_SERVICE);
        //获取当前界面显示器
        myDisplay = mWindowManager.getDefaultDisplay();

        Point point = new Point();
        myDisplay.getSize(point);
        mScreenWidth = point.x;//得到指定显示屏的宽度
        State_Bar_Height = PDFloatUtils.getStatusBarHeight(myActivity);//获取状态栏高度
        mScreenHeight = point.y;
        mScreenHeight_Nobar = mScreenHeight - State_Bar_Height;//不包括状态栏高度
        //创建窗口布局参数
        wmParams = new WindowManager.LayoutParams();
        //设置window type
        wmParams.type = PDFloatUtils.checkPemission(myContext);

        //设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.TRANSLUCENT;
        //以左上角为原点
        wmParams.gravity = Gravity.START|Gravity.TOP;

        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.y = mScreenHeight / 3;
        createPopView();
        //在窗口上添加View
        mWindowManager.addView(mPopLayout, wmParams);
    }
    private void getMesure(){
        // A zero size with UNSPECIFIED lets the bubble measure at its natural width, which the
        // right-side cases subtract from x.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mPopLayout.measure(w,h);
        mLayoutWidth = mPopLayout.getMeasuredWidth();
    }
    private void createPopView() {
        mPopLayout = (LinearLayout)
                View.inflate(myContext,ResourcesUtil.getLayout("pd_floatwindows_pop",myActivity), null);
        //根据文件ID得到一个TextView对象
        myTextView = (TextView) mPopLayout.findViewById(ResourcesUtil.getId("pop_textView"));
        mPopLayout.setVisibility(View.GONE);
    }

    public void showPopWindow(int startX ,int startY , int floatWindow_muchW,String message) {
        //传入float Windows的位置和宽度
        wmParams.x = startX;
        wmParams.y = startY;
        mFloatWindow_width = floatWindow_muchW;
        // Quadrant codes are 0 left-bottom, 1 left-top, 2 right-bottom and 3 right-top. The left
        // side includes the exact middle, and bottom is judged against the height without the
        // status bar. For example, width 1080 and mScreenHeight_Nobar 1860 with start (100, 1000)
        // give 100 <= 540 and 1000 >= 930, so 0.
        if (startX <=  mScreenWidth/2){ //左边
            if (startY >= mScreenHeight_Nobar/2){  //左下角
                FloatWindow_Location = 0 ;
            }else{   //左上角
                FloatWindow_Location = 1 ;
            }
        }else{ //右边
            if (startY >= mScreenHeight_Nobar/2){  //右下角
                FloatWindow_Location = 2 ;
            }else{   //右上角
                FloatWindow_Location = 3 ;
            }
        }
        setLayout(message );
        openPopWindow();
    }

    private void setLayout(String message ){
        // The text is set first so that the measurement in the right-side cases includes the new
        // message.
        myTextView.setText(message);
        switch (FloatWindow_Location) {
            case 0 :  //左下角
                mPopLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_left_down"));
                // On the left side the bubble starts just after the floating window: startX 100
                // with width 120 puts it at x 220.
                wmParams.x += mFloatWindow_width;
                break;
            case 1 :  //左上角
                mPopLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_left_up"));
                wmParams.x += mFloatWindow_width;
                break;
            case 2 :  //右下角
                mPopLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_right_down"));
                getMesure();
                // On the right side the bubble ends at startX: startX 900 with a 300-wide bubble
                // gives x 600.
                wmParams.x -= mLayoutWidth;
                break;
            case 3 :  //右上角
                mPopLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_right_up"));
                getMesure();
                wmParams.x -= mLayoutWidth;
                break;
            default:
                mPopLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_left_down"));
                break;
        }
    }

    /**
     * Each call posts a new task and records it; whichever task fires first closes the bubble and
     * cancels the rest.
     */
    private void addAutoClosePop(Long delaytime) {
        myClosePop= new AutoClosePop();
        addRunnable(myClosePop);
        mhandler.postDelayed(myClosePop, delaytime);
    }

    private void openPopWindow(){
        if( mPopLayout != null ){
            // Applies the x and y computed by showPopWindow and setLayout to the window that is
            // already added.
            mWindowManager.updateViewLayout(mPopLayout,wmParams);
        }
        mPopLayout.setVisibility(View.VISIBLE);
        addAutoClosePop(PDFloatUtils.PD_CLOSE_POPWINDOW_TIME);
    }

    public void ClosePopWindow(){
        mPopLayout.setVisibility(View.GONE);
        // OnFinished is called on every close, whether it comes from the timer or a direct call.
        myPDPopCallback.OnFinished();
        removeAllRunnable();
    }

    class AutoClosePop implements Runnable{
        @Override
        public void run() {
            PDLog.d("关闭气泡提示");
            ClosePopWindow();
        }
    }
    /**
     * 添加任务
     */
    private void addRunnable(Runnable runnable) {
        PDLog.d("添加Runnable");
        if (myRunableList != null) {
            myRunableList.add(runnable);
        }
    }

    /**
     * 移除所有任务
     */
    private void removeAllRunnable() {
        PDLog.d("清除所有的Runnable");
        // Removing the tasks from the handler drops any that have not yet run, and clearing the
        // list stops it growing across shows.
        for (Runnable run : myRunableList) {
            mhandler.removeCallbacks(run);
        }
        myRunableList.clear();
    }
}
