/*
 * Dialog fragment that sizes its window from screen-relative ratios and inflates a layout chosen
 * by name. onCreateView reads the display size, decides landscape or portrait, turns the matching
 * ratios into sizes and picks the layout. onStart then applies the stored width and height to the
 * window, so setRatios and setLayoutName must be called before the view is created. A listener
 * registered beforehand receives the inflated content and the orientation so that callers can bind
 * views. showInActivity and dismiss add and remove the fragment while tolerating state loss.
 */
package com.pritatix.jbz.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.pritatix.jbz.util.ResUtils;
import com.pritatix.jbz.dialog.SupportGrayFrameLayout;

/**
 * 自定义缩放比例弹窗
 *
 */
public class CustomScaleDialog extends DialogFragment {

    // 是否固定布局 - 精确匹配
    private boolean exactLayout;
    // 弹窗布局名
    private String layoutName;
    // 弹窗标志
    protected String tag = "";
    // 竖屏宽度比例
    private float portraitWidthRatio = 0.9f;
    // 竖屏高度比例
    private float portraitHeightRatio = 0f;
    // 横屏宽度比例
    private float landscapeWidthRatio = 0.7f;
    // 横屏高度比例
    private float landscapeHeightRatio = 0.7f;
    // 宽高比例
    private float aspectRatio = 0f;
    // 弹窗宽度
    private int width;
    // 弹窗高度
    private int height;
    // 弹窗方向
    public int orientation;
    // 弹窗监听
    private OnViewCreatedListener listener;

    /**
     * The default constructor keeps the frameless style with no theme; create supplies the themed
     * variant.
     */
    public CustomScaleDialog() {
        this.exactLayout = false;
        setStyle(STYLE_NO_FRAME, 0);
    }


    /**
     * The orientation argument only picks the landscape width ratio, 0.8 when it is 0 and 0.5
     * otherwise. Portrait is 0.85 wide with wrapped height, and the real orientation is still
     * measured later in onCreateView.
     */
    public static CustomScaleDialog create(Context context, int orientation) {
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME,
                ResUtils.getResId(context, "style", "LtCommonDialog"));
        if (orientation == 0) {
            dialog.setRatios(0.85f, -1, 0.8f, -1);
        } else {
            dialog.setRatios(0.85f, -1, 0.5f, -1);
        }
        return dialog;
    }


    /**
     * 隐藏弹窗
     */
    @Override
    public void dismiss() {
        // A fragment that is not attached has nothing to remove, so repeated calls return quietly.
        if (!isAdded()) {
            return;
        }
        // From API 24 the removal commits synchronously, so the fragment is gone when dismiss
        // returns; older versions use the asynchronous state-loss dismissal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitNowAllowingStateLoss();
        } else {
            dismissAllowingStateLoss();
        }
    }


    /**
     * 创建弹窗
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // A screen wider than tall counts as landscape (0), otherwise portrait (1). A ratio at or
        // below 0 wraps content, a ratio above 1 fills the parent, and anything else scales that
        // screen side; for example, 1920x1080 with the default 0.7 ratios gives 1344x756.
        if (screenWidth > displayMetrics.heightPixels) {
            //横屏
            this.orientation = 0;
            if (this.landscapeWidthRatio <= 0) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (this.landscapeWidthRatio > 1) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                width = (int) (screenWidth * landscapeWidthRatio);
            }
            // Height switches to MATCH_PARENT at a ratio of 1 or more, while width needs more than
            // 1, so a width ratio of exactly 1 yields the full width in pixels.
            if (this.landscapeHeightRatio <= 0) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (this.landscapeHeightRatio >= 1) {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                height = (int) (displayMetrics.heightPixels * landscapeHeightRatio);
            }
        } else {
            //竖屏
            this.orientation = 1;
            if (this.portraitWidthRatio <= 0) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (this.portraitWidthRatio > 1) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                width = (int) (screenWidth * portraitWidthRatio);
            }
            if (this.portraitHeightRatio <= 0) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (this.portraitHeightRatio >= 1) {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                height = (int) (displayMetrics.heightPixels * portraitHeightRatio);
            }
        }
        // A side left as WRAP_CONTENT is derived from the other side only when that side is a real
        // pixel size; the layout constants are negative, so width > 0 excludes them. For example,
        // a width of 900 with a ratio of 1.5 gives a height of 600.
        if (aspectRatio > 0) {
            if (width > 0 && height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = (int) (width / aspectRatio);
            } else if (height > 0 && width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = (int) (height * aspectRatio);
            }
        }
        Activity activity = this.getActivity();

        int layoutId;

        // Unless the name is exact, the orientation just measured picks a suffixed layout; for
        // example, the name foo in portrait resolves foo_portrait.
        if (exactLayout) {
            layoutId = ResUtils.getResId(activity, "layout", layoutName);
        } else {
            if (orientation == 1) {
                layoutId = ResUtils.getResId(activity, "layout", layoutName + "_portrait");
            } else {
                layoutId = ResUtils.getResId(activity, "layout", layoutName + "_landscape");
            }
        }

        // The content sits inside a wrapper frame that spans the parent's width and wraps its
        // height; the window size itself is set later in onStart.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout rootView = new SupportGrayFrameLayout(activity);
        rootView.setLayoutParams(params);
        View contentView = View.inflate(activity, layoutId, null);
        if (contentView != null) {
            rootView.addView(contentView);
        }
        // The listener gets the inflated content view, not the wrapper, and is called even when
        // inflation produced null.
        if (listener != null) {
            listener.onViewCreated(contentView, orientation);
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 设置弹窗宽高
     */
    @Override
    public void onStart() {
        super.onStart();
        // The width and height come from onCreateView, which runs before onStart, so the window
        // takes the sizes computed for the current orientation.
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(width, height);
        }
    }

    /**
     * 设置布局名称
     *
     * @param layoutName  layout的名称
     * @param exactLayout 是否精确匹配layout名称
     */
    public void setLayoutName(String layoutName, boolean exactLayout) {
        this.exactLayout = exactLayout;
        this.layoutName = layoutName;
    }

    /**
     * 设置弹窗标记
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 设置弹窗比例
     *
     * @param portraitWidthRatio   竖屏宽度比例
     * @param portraitHeightRatio  竖屏高度比例
     * @param landscapeWidthRatio  横屏宽度比例
     * @param landscapeHeightRatio 横屏高度比例
     */
    public void setRatios(float portraitWidthRatio, float portraitHeightRatio,
                          float landscapeWidthRatio, float landscapeHeightRatio) {
        this.portraitWidthRatio = portraitWidthRatio;
        this.portraitHeightRatio = portraitHeightRatio;
        this.landscapeWidthRatio = landscapeWidthRatio;
        this.landscapeHeightRatio = landscapeHeightRatio;
    }

    /**
     * 设置创建监听
     */
    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        this.listener = listener;
    }


    /**
     * 展示弹窗
     */
    public void showInActivity(Activity activity) {
        // If the fragment is already attached, it is only shown again. Otherwise any earlier
        // instance is removed and the fragment is added under tag, which defaults to the empty
        // string. Any exception is printed rather than thrown.
        try {
            FragmentManager fragmentManager = activity.getFragmentManager();
            if (isAdded()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(this).commitAllowingStateLoss();
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this).commitAllowingStateLoss();
                transaction = fragmentManager.beginTransaction();
                transaction.add(this, tag).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from onCreateView with the inflated content view and 0 for landscape or 1 for
     * portrait.
     */
    public interface OnViewCreatedListener {
        void onViewCreated(View rootView, int orientation);
    }
}
