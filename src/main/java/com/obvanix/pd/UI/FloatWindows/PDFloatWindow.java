/*
 * Shows a draggable floating ball in an overlay window above the host activity and snaps it to the
 * left or right screen edge when it is released. Touch events move the ball and show a drop target
 * while dragging; a release over that target asks whether to hide the ball for good. Delayed
 * runnables and animators fade the ball and tuck it partly off screen; each is recorded so that
 * removeAllRunnable can cancel all pending work whenever the user touches or taps the ball. The
 * public methods check login and the stored per-game preference before showing the ball, a hint
 * badge or a bubble message. The constructors must run on the UI thread, because the handler binds
 * to the constructing thread's looper and the view is added to the window manager right away.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;

public class PDFloatWindow {
    //--------------------------窗口相关----------------------------------------------------------------
    private WindowManager mWindowManager = null;
    private LayoutInflater mlayoutInflater = null;
    private LinearLayout mFloatView;
    private RelativeLayout mFloatLayout = null;
    private WindowManager.LayoutParams wmParams;
    private static ImageView mImageview;
    private int mScreenWidth;
    private int mScreenHeight;
    private Context myContext;
    private Activity myActivity;
    private boolean mIsRight;
    private Display myDisplay = null;
    private int mScreenHeight_Nobar;
    private int State_Bar_Height = 0;
    /**
     * Side code used by the snapping switches: 0 is the left edge and 2 is the right. This class
     * only ever assigns 0 or 2, so the case 1 branches never move the ball.
     */
    private int FloatWindow_Location = 0;   // 当前小浮窗的位置
    /**
     * isShow is true while the ball sits fully visible at an edge, so a tap opens the page;
     * isPoping marks an open bubble, which the next touch closes; isHint picks the badge image
     * when snapping.
     */
    private boolean isShow = false, isPoping = false, isHint = false;
    private PDFloatHideWindow mPDFloatHideWindow;
    private PDFloatPopWindow mPDFloatPopWindow;
    //-----------------------------触摸事件---------------------------------------------------------------
    private float mTouchStartX;
    private float mTouchStartY;
    private float mTouchEndX;
    private float mTouchEndY;
    /**
     * Finger offset inside the view at ACTION_DOWN. Subtracting it from the raw position keeps the
     * ball from jumping so its corner sits under the finger.
     */
    private float StartX; // 相对View的x坐标
    private float StartY; // 相对view的 y坐标

    //-----------------------------触摸点坐标---------------------------------------------------------------
    private int x, y;

    //-------------------------------------------------------------------------------------------------
    private int mImageViewwidth;
    /**
     * Every delayed task posted on mhandler is added here, so removeAllRunnable can take them off
     * the queue together.
     */
    private ArrayList<Runnable> runnableList = new ArrayList<Runnable>();
    /**
     * Message shown by the next PopWindowRun. callPopWinows stores it even when the user is not
     * logged in.
     */
    private String PopMsg = "";
    //-------------------------------------------------------------------------------------------------
    private PDPopCallback myPDPopCallback = new PDPopCallback() {
        @Override
        public void Onstart() {
            PDLog.d("Pop框弹出");
        }

        @Override
        public void OnFinished() {
            PDLog.d("Pop框结束");
            removeAllRunnable();
            if (mFloatView != null) {
                addFadeout(500L);
            }
        }
    };
    /**
     * Bound to the looper of the thread that builds this object. All fade, snap and bubble tasks
     * run there.
     */
    private Handler mhandler = new Handler(Looper.myLooper());

    /**
     * Uses the default position from createFloatWindows(): the left edge, one third of the way
     * down the screen.
     */
    public PDFloatWindow(Activity mainact) {
        myContext = mainact.getApplicationContext();
        myActivity = mainact;
        mPDFloatHideWindow = new PDFloatHideWindow(myActivity);
        mPDFloatPopWindow = new PDFloatPopWindow(myActivity, myPDPopCallback);
        createFloatWindows();
        CreateView();
    }

    /**
     * Same as the other constructor, but the ball starts at the vertical percentage and side given
     * by location.
     */
    public PDFloatWindow(Activity mainact, int location) {
        myContext = mainact.getApplicationContext();
        myActivity = mainact;
        mPDFloatHideWindow = new PDFloatHideWindow(myActivity);
        mPDFloatPopWindow = new PDFloatPopWindow(myActivity, myPDPopCallback);
        createFloatWindows(location);
        CreateView();
    }

    // location 为屏幕高度的百分比,正数在左边显示,负数在右边显示
    private void createFloatWindows(int location) {
        // Takes the defaults first and then overrides them. If the absolute value of location is
        // above 100, the default position stays. Example with a usable height of 2260 and a ball
        // size of 150: location 30 gives y = 678 on the left. Location -60 gives y = 1356 - 150 =
        // 1206 on the right. From 50 percent down, the ball size is subtracted so the ball stays
        // above the bottom.
        createFloatWindows();
        int abs = Math.abs(location);
        if (abs >= 0 && abs <= 100) {
            if (location >= 0) {
                PDLog.d("在左边显示县浮球");
                if (abs >=50){
                wmParams.y = ( mScreenHeight_Nobar * location) / 100 - mImageViewwidth;
                }else{
                    wmParams.y = (mScreenHeight_Nobar * location) / 100;
                }
            } else {
                PDLog.d("在右边显示县浮球");
                // Puts the ball flush with the right edge, using the dimension resource size
                // because the view is not measured yet.
                wmParams.x = mScreenWidth - mImageViewwidth ;
                if (abs >=50){
                    wmParams.y = ( mScreenHeight_Nobar * abs) / 100 - mImageViewwidth;
                }else{
                    wmParams.y = (mScreenHeight_Nobar * abs) / 100;
                }
            }
        }
    }

    //获得屏幕宽高 和 创建窗口
    public void createFloatWindows() {

        // Must run before CreateView, which adds the view through mWindowManager using wmParams.
        mWindowManager = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
        myDisplay = mWindowManager.getDefaultDisplay();

        Point sizePoint = new Point();
        // getRealSize, available from API 17, includes system decorations. Older versions fall
        // back to the app-usable size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            myDisplay.getRealSize(sizePoint);
        } else {
            myDisplay.getSize(sizePoint);
        }
        mScreenWidth = sizePoint.x;
        //获取状态栏高度
        State_Bar_Height = PDFloatUtils.getStatusBarHeight(myActivity);
        //屏幕高度(包含状态栏)
        mScreenHeight = sizePoint.y;
        //屏幕高度(去掉状态栏)
        mScreenHeight_Nobar = mScreenHeight - State_Bar_Height;
        //创建浮动窗口
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = PDFloatUtils.checkPemission(myActivity);
        wmParams.format = PixelFormat.TRANSPARENT;
        // 设置焦点失效 ,不限制窗口的布局范围
        wmParams.gravity = Gravity.TOP | Gravity.START;
        // Not focusable, so key and back events still reach the activity. No layout limits, so x
        // can go negative or past the width; the tucked positions rely on this.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // With TOP|START gravity, x and y are pixel offsets from the top-left corner. The default
        // y is a third of the full screen height.
        wmParams.y = mScreenHeight / 3;
        wmParams.x = 0;
        // Ball size in pixels, taken from a dimension resource. createFloatWindows(int) uses it
        // before the view has a measured width.
        mImageViewwidth = myContext.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_floatwindows_size"));
    }

    //创建浮动小窗口显示内容
    public void CreateView() {
        // Cancels timers and animations from any earlier view before the ball is rebuilt.
        removeAllRunnable();
        //创建小浮窗
        if (mFloatView == null) {
            mFloatView = (LinearLayout) View.inflate(myContext, ResourcesUtil.getLayout("pd_sdk_floatwindow_small",myActivity), null);
        }
        // Added hidden. Only showFloatWindows, addFloatWindow or the dialog buttons make it
        // visible.
        mFloatView.setVisibility(View.GONE);
        mImageview = (ImageView) mFloatView.findViewById(ResourcesUtil.getId("pd_sdk_floatwindow_small_imageView"));
        mImageview.setImageResource(ResourcesUtil.getDrawable("pd_floatball"));
        mImageview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PDLog.d("长点击触发");
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mImageview.setOnClickListener(onClickListener);
        mImageview.setOnTouchListener(lastlistner);
        // checkfirstLocation runs after the window is added, so the side code matches the starting
        // x before any touch.
        mWindowManager.addView(mFloatView, wmParams);
        checkfirstLocation();
    }

    /**
     * Uses the left x against half the screen width. For example, on a 1080-wide screen, x = 930
     * gives the right side (code 2).
     */
    private void checkfirstLocation() {
        if (wmParams.x >= mScreenWidth / 2) {
            mIsRight = true;
            FloatWindow_Location = 2;
        } else {
            mIsRight = false;
            FloatWindow_Location = 0;
        }
    }

    //隐藏悬浮窗的确认对话框
    private void showHideDialog() {
        // The ball is hidden while the dialog is up. Both Cancel and a back-press cancel make it
        // visible again.
        mFloatView.setVisibility(View.GONE);
        new AlertDialog.Builder(myActivity).setTitle(myActivity.getString(ResourcesUtil.getString("Pd_floatWindow_hide_title"))).setMessage(ResourcesUtil.getString("Pd_floatWindow_hide_hint"))
                .setNegativeButton(ResourcesUtil.getString("Pd_floatWindow_hide_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mFloatView.setVisibility(View.VISIBLE);
                    }
                }).setPositiveButton(ResourcesUtil.getString("Pd_floatWindow_hide_press"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mFloatView.setVisibility(View.GONE);
                // Saves "do not show" for the game uid loaded by the last isUserLogin call.
                // isFloatWindowNeedShow then returns false, so showFloatWindows stops showing the
                // ball.
                PDFloatUtils.setUserFloatWindowType(myContext, myPDGameInfo.getGameUid(), false);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs on back-press or an outside tap. It restores the ball just as the negative
                // button does.
                mFloatView.setVisibility(View.VISIBLE);
            }
        }).show();
    }

    /**
     * Reports whether the ball's on-screen rectangle overlaps the drop-target image. It returns
     * false when the target is not shown or either view has no size yet.
     */
    private Boolean CheckOverlap() {
        int[] location = new int[2];
        int[] location_hide = new int[2];
        Boolean isPin = false;
        // The drop target is only shown after a drag has lasted a while (see addWaitHideShow), so
        // a quick release can never count as a drop.
        if (!PDFloatHideWindow.mImageview.isShown()) {
            return isPin;
        }
        mImageview.getLocationOnScreen(location);
        if (mImageview.getWidth() > 0 && mImageview.getHeight() > 0) {
            Rect Rect_FloatWindow = new Rect(location[0], location[1],
                    location[0] + mImageview.getWidth(),
                    location[1] + mImageview.getHeight());
            if (PDFloatHideWindow.mImageview != null &&
                    PDFloatHideWindow.mImageview.getWidth() > 0 &&
                    PDFloatHideWindow.mImageview.getHeight() > 0) {
                PDFloatHideWindow.mImageview.getLocationOnScreen(location_hide);
                Rect Rect_HideMarker = new Rect(location_hide[0], location_hide[1],
                        location_hide[0] + PDFloatHideWindow.mImageview.getWidth(),
                        location_hide[1] + PDFloatHideWindow.mImageview.getHeight());

                // Rect.intersect returns true when the two rectangles overlap, even by one pixel.
                // It also shrinks Rect_FloatWindow to the overlap, which is not used afterwards.
                if (Rect_FloatWindow.intersect(Rect_HideMarker)) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return isPin;
            }

        } else {
            return isPin;
        }
    }

    //触摸监听事件
    private View.OnTouchListener lastlistner = new View.OnTouchListener() {
        // Drags the window by rewriting wmParams on every move, then decides on release whether
        // the gesture was a tap or a drag.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //获取相对屏幕的坐标，即以屏幕左上角为原点
            x = (int) event.getRawX();
            // Raw coordinates are relative to the screen. The window moves while the finger moves,
            // so view-relative values would shift under the gesture.
            y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://按下

                    // Any new touch cancels pending fades, tucks and the delayed drop target, and
                    // restores full opacity so the ball is clearly visible while held.
                    removeAllRunnable();
                    mImageview.setAlpha((float) 1.0);
                    if (isPoping) {
                        mImageview.setImageResource(ResourcesUtil.getDrawable("pd_floatball"));
                        mPDFloatPopWindow.ClosePopWindow();
                        isPoping = false;
                    }
                    PDLog.d("start  wmParams.x " + wmParams.x + "wmParams.y " + wmParams.y);
                    mTouchStartX = event.getRawX();
                    mTouchStartY = event.getRawY();
                    // These offsets stay fixed for the rest of the gesture and are used in every
                    // ACTION_MOVE.
                    StartX = event.getX();
                    StartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE://移动
                    // Each move event posts one more delayed check. The target appears only if
                    // dragging is still going on 208 ms after some move.
                    addWaitHideShow();
                    isDraging = true;
                    //更新浮动窗口位置参数
                    wmParams.x = (int) (x - StartX);

                    // The status bar height is subtracted so y matches the window's coordinates.
                    // The result is clamped to the usable height. For example, with a height of
                    // 2260 and a ball of 150, y stays within 0 to 2110.
                    int Y_CheckINT = (int) (y - StartY - State_Bar_Height);
                    if (Y_CheckINT < 0) {
                        wmParams.y = 0;
                    } else if (Y_CheckINT > mScreenHeight_Nobar - mImageview.getHeight()) {
                        wmParams.y = mScreenHeight_Nobar - mImageview.getHeight();
                    } else {
                        wmParams.y = (int) (y - StartY - State_Bar_Height);
                    }
                    //刷新
                    mWindowManager.updateViewLayout(mFloatView, wmParams);
                    break;
                case MotionEvent.ACTION_UP://抬起

                // ACTION_UP falls through to here, so lifting the finger and a cancelled gesture
                // are handled the same way.
                case MotionEvent.ACTION_CANCEL://取消
                    isDraging = false;
                    // Releasing over the drop target opens the hide dialog. The target itself is
                    // hidden either way.
                    if (CheckOverlap()) {
                        PDLog.d("重合了,触发隐藏事件");
                        showHideDialog();
                    }
                    mPDFloatHideWindow.hideHideView();
                    PDLog.d("end   wmParams.x " + wmParams.x + "wmParams.y " + wmParams.y);
                    mTouchEndX = event.getRawX();
                    mTouchEndY = event.getRawY();
                    // Movement under 3 dp on both axes counts as a tap. The gesture then falls
                    // through to return false, so the view's click listener still fires.
                    if (Math.abs(mTouchEndX - mTouchStartX) < PDFloatUtils.dip2px(myContext, 3) && Math.abs(mTouchEndY - mTouchStartY) < PDFloatUtils.dip2px(myContext, 3)) {
                        PDLog.d("mTouchEndX " + mTouchEndX + "mTouchStartX " + mTouchStartX);
                        PDLog.d("mTouchEndY " + mTouchEndY + "mTouchStartY " + mTouchStartY);
                        PDLog.d("这次点击移动的距离不够移动悬浮窗");
                        // A tap on a tucked ball first brings it fully onto its edge. The click
                        // listener decides whether this tap also opens the page.
                        checkFisrtClick();
                    } else {
                        // After a real drag, the side is chosen again from where the ball was
                        // dropped, so it can move to the other edge.
                        if (wmParams.x >= mScreenWidth / 2) {
                            mIsRight = true;
                            FloatWindow_Location = 2;
                        } else {
                            mIsRight = false;
                            FloatWindow_Location = 0;
                        }
                        checkUserIntent();
                        addFadeout(1000L);
                        // Consuming the release stops the view from treating a drag as a click.
                        return true;
                    }
                    break;
            }
            // DOWN and MOVE also return false. The view gets them too, which it needs to detect a
            // click later.
            return false;
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
             // Posted instead of run at once, so the touch handler's snapping finishes before the
             // state is read.
             mhandler.post(new Runnable() {
                 @Override
                 public void run() {
                     removeAllRunnable();
                     // When the ball is fully shown, the tap opens the page. Otherwise the tap
                     // only reveals it, and isShow turns true 50 ms later, so the next tap opens
                     // the page.
                     if (isShow) {
                         PDLog.d("触发点击事件");
                         mImageview.setImageResource(ResourcesUtil.getDrawable("pd_floatball"));
                         doSmallFloatWindowClick();
                         isHint = false;
                         isShow = false;
                     } else {
                         // This task is recorded so a new touch within 50 ms cancels it, and the
                         // ball then stays in reveal mode.
                         canShow run = new canShow();
                         addRunnable(run);
                         mhandler.postDelayed(run, 50);
                     }
                     addFadeout(1000L);
                 }
             });

        }
    };

    /**
     * Snaps straight to the edge without animation: x = 0 on the left, or screen width minus ball
     * width on the right.
     */
    private void checkFisrtClick() {
        switch (FloatWindow_Location) {
            case 0:
                wmParams.x = 0;
                mWindowManager.updateViewLayout(mFloatView, wmParams);
                break;
            case 1:
                if (wmParams.y > mScreenHeight) {
                    PDLog.d("1 ,玩家点击悬浮窗进行展示");
                }
                break;
            case 2:
                PDLog.d("2 区域 ,玩家手动吸附");
                wmParams.x = mScreenWidth - mImageview.getWidth();
                mWindowManager.updateViewLayout(mFloatView, wmParams);
                break;
        }
    }

    /**
     * Animates the ball after a drag. If it was dropped partly past its edge it is tucked away;
     * otherwise it slides flush to the edge. The result sets isShow for the next tap.
     */
    private void checkUserIntent() {

        switch (FloatWindow_Location) {
            case 0:
                if (isHint) {
                    mImageview.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_left"));
                }
                PDLog.d("0 区域 ,玩家手动吸附");
                // A negative x means part of the ball was dragged past the left edge.
                if (wmParams.x < 0) {
                    PDLog.d("移动到屏幕外,直接吸附");
                    isShow = false;
                    // Tucks two thirds of the ball off screen. With width 150, the target x is
                    // -(50 * 2) = -100, leaving 50 pixels visible.
                    changeAnimation(wmParams.x, -((mImageview.getWidth() / 3) * 2), 200L, new AccelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            int currentValue = (Integer) animation.getAnimatedValue();
                            wmParams.x = currentValue;
                            mWindowManager.updateViewLayout(mFloatView, wmParams);
                        }
                    });

                } else {
                    PDLog.d("移动到屏幕内,贴边吸附");
                    isShow = true;
                    changeAnimation(wmParams.x, 0, 300L, new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            int currentValue = (Integer) animation.getAnimatedValue();
                            wmParams.x = currentValue;
                            mWindowManager.updateViewLayout(mFloatView, wmParams);
                        }
                    });


                }
                break;
            case 1:
                break;
            case 2:
                PDLog.d("右 区域 ,玩家手动吸附");
                if (isHint) {
                    mImageview.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_right"));
                }
                // The ball's right side is past the screen width, so it was dragged partly off the
                // right edge.
                if (wmParams.x + mImageview.getWidth() > mScreenWidth) {
                    PDLog.d("移动到屏幕外,直接吸附");
                    isShow = false;
                    // Leaves one third visible. For example, on a 1080 screen with width 150, the
                    // target x is 1080 - 50 = 1030.
                    changeAnimation(wmParams.x, mScreenWidth - (mImageview.getWidth() / 3), 200L, new AccelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentValue = (Integer) animation.getAnimatedValue();
                            wmParams.x = currentValue;
                            mWindowManager.updateViewLayout(mFloatView, wmParams);
                        }
                    });

                } else {
                    PDLog.d("移动到屏幕内,贴边吸附");
                    isShow = true;
                    // Flush with the right edge: 1080 - 150 = 930 in the same example.
                    changeAnimation(wmParams.x, mScreenWidth - mImageview.getWidth(), 300L, new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentValue = (Integer) animation.getAnimatedValue();
                            wmParams.x = currentValue;
                            mWindowManager.updateViewLayout(mFloatView, wmParams);
                        }
                    });


                }
                break;

        }
    }

    /**
     * Starts a tuck at once through the handler, recorded so a touch can cancel it.
     */
    private void addSideAni() {
        SideAni mSideAni = new SideAni(0L);
        addRunnable(mSideAni);
        mhandler.post(mSideAni);
    }

    /**
     * Set by ACTION_MOVE and cleared on release. The delayed drop-target task reads it, so a drag
     * that has already ended shows no target.
     */
    private Boolean isDraging = false;

    /**
     * The delay keeps the drop target from flashing on short drags.
     */
    private void addWaitHideShow() {
        Runnable hideShowRun = new Runnable() {
            @Override
            public void run() {
                if (isDraging) {
                    mPDFloatHideWindow.showHideView();
                }

            }
        };
        addRunnable(hideShowRun);
        mhandler.postDelayed(hideShowRun, 208);
    }

    /**
     * The delay is how long the ball stays opaque. The fade itself takes 500 ms down to 40% alpha,
     * and its end starts a tuck.
     */
    private void addFadeout(Long llisecond) {
        FadeAni mFadeAni = new FadeAni(500L, (float) 0.4);
        addRunnable(mFadeAni);
        mhandler.postDelayed(mFadeAni, llisecond);
    }

    /**
     * Same as addFadeout, but the fade starts from the current alpha instead of jumping to full
     * opacity first.
     */
    private void addFirstFadeout(Long llisecond) {
        FirstFadeAni mFadeAni = new FirstFadeAni(500L, (float) 0.4);
        addRunnable(mFadeAni);
        mhandler.postDelayed(mFadeAni, llisecond);
    }

    /**
     * Sets isHint at once so snapping uses the badge images. The bubble is shown 500 ms later,
     * only if the ball is still visible then.
     */
    private void checkPopWindow() {
        isHint = true;
        PopWindowRun PopWindowRun = new PopWindowRun();
        addRunnable(PopWindowRun);
        mhandler.postDelayed(PopWindowRun, 500);
    }

    /**
     * 执行小悬浮窗口被点击后要执行的逻辑
     */

    private void doSmallFloatWindowClick() {
        // Starts the web page activity from the host activity.
        Intent intent = new Intent(myActivity, PDFloatWebActivity.class);
        myActivity.startActivity(intent);
    }

    /**
     * Clears all pending work. Callbacks are removed from the handler before the list is emptied.
     */
    private void removeAllRunnable() {
        PDLog.d("清除所有的Runnable");
        for (Runnable run : runnableList) {
            mhandler.removeCallbacks(run);
        }
        runnableList.clear();
        // Listeners are removed before cancel and end. Otherwise the fade's onAnimationEnd would
        // fire and post a new tuck that would outlive this reset.
        for (ObjectAnimator animator : objectAnimatorList) {
            // Removing listeners first also stops a cancelled snap from moving the window further.
            animator.removeAllListeners();
            animator.cancel();
            animator.end();
        }
        objectAnimatorList.clear();
        for (ValueAnimator animator : valueAnimatorList) {
            animator.removeAllListeners();
            animator.cancel();
            animator.end();
        }
        valueAnimatorList.clear();

    }

    //添加runnable
    private void addRunnable(Runnable run) {
        // Each entry is kept until the next removeAllRunnable. Tasks that have already run stay in
        // the list, and removing them again has no effect.
        PDLog.d("添加Runnable");
        if (runnableList != null) {
            runnableList.add(run);
        }

    }

    /**
     * Animators started through addAnimator and changeAnimation are tracked here, so
     * removeAllRunnable can stop them along with the posted tasks.
     */
    private ArrayList<ObjectAnimator> objectAnimatorList = new ArrayList<ObjectAnimator>();
    private ArrayList<ValueAnimator> valueAnimatorList = new ArrayList<ValueAnimator>();

    /**
     * 初始化公用的objectAnimator
     * 执行动画
     *
     * @param paramObject              动画需要处理的对象
     * @param propertyName             动画处理控件的属性名，如控制宽度，则是width
     * @param number1                  属性变化的起点值
     * @param number2                  属性变化的结束值
     * @param duration                 动画的执行时间
     * @param animatorUpdateListener   动画的插值器
     * @param animatorListenerAdapter1 监听官方的AnimatorListenerAdapter接口类
     */
    public void addAnimator(Object paramObject, String propertyName, float number1, float number2, long duration, TimeInterpolator animatorUpdateListener, AnimatorListenerAdapter animatorListenerAdapter1) {
        // Property animators exist from API 11. Below that check the fade is skipped, and so is
        // the tuck its listener would start.
        if (Build.VERSION.SDK_INT > 11) {

            objectAnimator = ObjectAnimator.ofFloat(paramObject, propertyName, number1, number2);
            objectAnimator.setDuration(duration).setInterpolator(animatorUpdateListener);
            if (animatorListenerAdapter1 != null) {
                objectAnimator.addListener(animatorListenerAdapter1);
            }
            objectAnimatorList.add(objectAnimator);
            objectAnimator.start();
        }
    }

    /**
     * Uses the top of the activity's visible frame as the status bar height.
     */
    public int getStatusBarHeight() {
        Rect localRect = new Rect();
        myActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        int i = localRect.top;
        // A top of 0 falls back to the system dimension resource "status_bar_height". The result
        // stays 0 if that resource is not found.
        if (i == 0) {
            int j = myContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (j > 0)
                i = myContext.getResources().getDimensionPixelSize(j);
        }
        return i;
    }


    private ObjectAnimator objectAnimator;
    private ValueAnimator myvalueAnimator;

    /**
     * Animates an integer from star to end. Callers use the listener to write each value into
     * wmParams.x and relayout the window, which is how every snap moves the ball.
     */
    public void changeAnimation(int star, int end, long Duration, TimeInterpolator timeInterpolator, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        myvalueAnimator = ValueAnimator.ofInt(star, end).setDuration(Duration);
        myvalueAnimator.setInterpolator(timeInterpolator);
        myvalueAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimatorList.add(myvalueAnimator);
        myvalueAnimator.start();

    }

    /**
     * Tucks the ball part-way off its current edge with a small overshoot, using the same targets
     * as the tuck branches of checkUserIntent.
     */
    public class SideAni implements Runnable {
        Long mllitime;
        View mview;

        SideAni(Long Dotime) {
            mllitime = Dotime;
        }

        @Override
        public void run() {

            // Reads the side code and ball width when the task runs, not when it is posted, so it
            // follows any change made in between.
            switch (FloatWindow_Location) {
                case 0:
                    changeAnimation(wmParams.x, -((mImageview.getWidth() / 3) * 2), 200L, new OvershootInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentValue = (Integer) animation.getAnimatedValue();
                            wmParams.x = currentValue;
                            mWindowManager.updateViewLayout(mFloatView, wmParams);
                        }
                    });
                    break;
                case 1:
                    break;
                case 2:

                    changeAnimation(wmParams.x, mScreenWidth - (mImageview.getWidth() / 3), 200L, new OvershootInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentValue = (Integer) animation.getAnimatedValue();
                            wmParams.x = currentValue;
                            mWindowManager.updateViewLayout(mFloatView, wmParams);
                        }
                    });
                    break;

            }

            // Set at once, not when the animation ends. A tap during the tuck therefore only
            // reveals the ball.
            isShow = false;
        }
    }

    /**
     * 调整透明度
     */
    public class FadeAni implements Runnable {
        /**
         * Fade duration in milliseconds and the alpha to end at. addFadeout passes 500 ms and 0.4.
         */
        Long mllitime;
        Float myFadeType;

        FadeAni(Long Dotime, Float endAlpha) {
            mllitime = Dotime;
            myFadeType = endAlpha;
        }

        @Override
        public void run() {
            Float startLoc = 1.0F;
            // Always starts from full opacity, then tucks the ball when the fade ends.
            // removeAllRunnable strips this listener, so a cancelled fade does not tuck.
            addAnimator(mImageview, "alpha", startLoc, myFadeType, mllitime, new AccelerateInterpolator(), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posted through the handler and recorded, so a touch can still stop the tuck
                    // before it runs.
                    SideAni mSideAni = new SideAni(200L);
                    addRunnable(mSideAni);
                    mhandler.post(mSideAni);
                }
            });
        }
    }


    /**
     * 调整透明度(初始化悬浮窗)
     */
    public class FirstFadeAni implements Runnable {
        /**
         * Same fields as FadeAni. It is used only when the ball is first shown.
         */
        Long mllitime;
        Float myFadeType;

        FirstFadeAni(Long Dotime, Float endAlpha) {
            mllitime = Dotime;
            myFadeType = endAlpha;
        }

        @Override
        public void run() {
            // Starts from the current alpha, so the first fade does not first jump to full
            // opacity.
            Float startLoc = mImageview.getAlpha();
            addAnimator(mImageview, "alpha", startLoc, myFadeType, mllitime, new AccelerateInterpolator(), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    SideAni mSideAni = new SideAni(200L);
                    addRunnable(mSideAni);
                    mhandler.post(mSideAni);
                }
            });
        }
    }

//---------------------------------------------------------------------------------------------------
    //是否需要展示Pop窗口
    public class PopWindowRun implements Runnable {
        /**
         * Shows the bubble message next to the ball if the ball is still visible when this runs.
         */
        PopWindowRun(){

        }

        @Override
        public void run() {
            // The ball may have been hidden in the 500 ms since checkPopWindow. In that case
            // nothing is shown.
            if(isShowing()){
                // Set before the bubble opens, so the next ACTION_DOWN closes it and restores the
                // plain image.
                isPoping = true;
                removeAllRunnable();
                mImageview.setAlpha((float) 1.0);
                switch (FloatWindow_Location) {
                    case 0:
                        mImageview.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_left"));
                        break;
                    case 1:
                        break;
                    case 2:
                        mImageview.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_right"));
                        break;

                }
                // Passes the ball's window position and width so the bubble can be placed beside
                // it on the current side.
                mPDFloatPopWindow.showPopWindow(wmParams.x,wmParams.y,mImageview.getWidth(),PopMsg);
            }else{
                PDLog.d("悬浮窗气泡不用展现");
            }


        }
    }


    /**
     * Posted 50 ms after a reveal tap. It turns on isShow, so the following tap opens the page.
     */
    public class canShow implements Runnable {
        public canShow(){

        }

        @Override
        public void run() {     // 延迟展现小浮窗
            isShow = true;
        }
    }
//======================================================PUBLIC========================================================



    //=========================================控制端==================================================
    private PDGanmeInfo myPDGameInfo;
    /**
     * Requires a logged-in user, then reads the saved per-game flag that the hide dialog can turn
     * off.
     */
    private Boolean isFloatWindowNeedShow() {
        if (isUserLogin()) {
            return PDFloatUtils.getUserFloatWindowType(myContext, myPDGameInfo.getGameUid());
        } else {
            return false;
        }

    }

    private Boolean isUserLogin() {
        // Reloads the game info on every call and keeps it in myPDGameInfo. The hide dialog reads
        // the uid from there.
        myPDGameInfo = PDManager.getInstance().getPdGameInfo();
        if (myPDGameInfo != null && !TextUtils.isEmpty(myPDGameInfo.getGameUid())) {
            return true;
        } else {
            PDLog.e("玩家还未登录");
            return false;
        }
    }

    /**
     * Shows a bubble message, and first shows the ball when isPop is true. The bubble opens only
     * if the ball is visible when PopWindowRun runs.
     */
    public void callPopWinows(String msg, Boolean isPop) {
        PopMsg = msg;
        if (!isUserLogin()) {
            PDLog.d("玩家尚未登录,不展示气泡通知");
            return;
        }

        // When isPop is false, the bubble appears only if the ball is already visible.
        if (isPop) {
            addFloatWindow();
        }

        // Runs even when isPop is false. The hint state is then set regardless of whether a bubble
        // appears.
        checkPopWindow();
    }
    //无气泡默认县浮球
    public void hideTipsPoint() {
        // Each public hint method returns without effect while no user is logged in.
        if (!isUserLogin()) {
            PDLog.d("玩家尚未登录,不展示气泡通知");
            return;
        }
        // Only changes the image. isHint keeps its value, so a later snap after a drag can still
        // choose a badge image.
        if (isShowing()) {
            mImageview.setImageResource(ResourcesUtil.getDrawable("pd_floatball"));
        }

    }
    //有气泡时显示带提示的县浮球
    public void callTipsPoint() {

        // Marks the ball with the badge image for its side, at full opacity.
        if (!isUserLogin()) {
            PDLog.d("玩家尚未登录,不展示气泡通知");
            return;
        }
        if (isShowing()) {
            // Keeps the badge when a later drag snaps the ball, because checkUserIntent reads
            // isHint.
            isHint = true;
            mImageview.setAlpha((float) 1.0);
            switch (FloatWindow_Location) {
                case 0:
                    mImageview.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_left"));
                    break;
                case 1:
                    break;
                case 2:
                    mImageview.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_right"));
                    break;
            }

            // Keeps the badge fully visible for 3 seconds before the fade and tuck.
            addFadeout(3000L);
        }

    }


    /**
     * runOnUiThread runs the change at once on the UI thread or posts it from another thread, so
     * bubble callers can be on any thread.
     */
    private void addFloatWindow() {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFloatView != null) {
                    mFloatView.setVisibility(View.VISIBLE);
                    addFadeout(3000L);
                }
            }
        });
    }

    /**
     * Shows the ball and waits 2 seconds before the first fade.
     */
    private void firstAddFloatWindow() {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFloatView != null) {
                            mFloatView.setVisibility(View.VISIBLE);
                            // Fades from the current alpha, then tucks the ball to its edge.
                            addFirstFadeout(2000L);
                }
            }
        });
    }

    /**
     * Shows the ball only for a logged-in user whose saved preference allows it.
     */
    public void showFloatWindows(Activity mainActivity) {
        if (isFloatWindowNeedShow()) {
            firstAddFloatWindow();
            // Set on the calling thread, possibly before the view is visible, so the first tap
            // opens the page instead of only revealing the ball.
            isShow=true;
        }
    }
    //隐藏窗口,清除所有的Runnable和动画
    public void hideFloatWindow(Activity mainActivity) {
        // Closes the bubble and drop target and stops all pending tasks and animations. The view
        // stays attached to the window manager, so showFloatWindows can show it again.
        if (mFloatView != null) {
            mPDFloatPopWindow.ClosePopWindow();
            mFloatView.setVisibility(View.GONE);
            mPDFloatHideWindow.hideHideView();
            removeAllRunnable();
        }
    }

    /**
     * Checks only the view's visibility flag. Partly off-screen or faded, the ball still counts as
     * showing.
     */
    public Boolean isShowing(){
        if (mFloatView!=null && mFloatView.getVisibility() == View.VISIBLE){
            return true;
        }else{
            return false;
        }

    }


}
