/*
 * Shows a frameless dialog fragment whose window size is a fraction of the display, with separate
 * fractions for landscape and portrait. Callers set the layout name, the size ratios and an
 * optional inflation listener before the fragment is shown. onCreateView then measures the
 * display, picks the orientation, computes the window width and height, and inflates the body into
 * a SupportGrayFrameLayout. The computed size is kept in fields and applied to the dialog window
 * in onStart, which the fragment lifecycle runs after onCreateView.
 */
package com.pritatix.jbz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.pritatix.jbz.util.ResUtils;

public class CustomScaleDialog extends DialogFragment {
    // 0 横屏，1 竖屏
    public int orientation;
    /**
     * 竖屏时布局宽度 占 屏幕宽 的比例
     */
    private float portraitWidthRatio = 0.9f;

    /**
     * 竖屏时布局高度 占 屏幕高 的比例
     */
    private float portraitHeightRatio = 0;

    /**
     * 横屏时布局宽度 占 屏幕宽 的比例
     */
    private float landscapeWidthRatio = 0.7f;

    /**
     * 横屏时布局高度 占 屏幕高 的比例
     */
    private float landscapeHeightRatio = 0.7f;

    /**
     * 宽高比
     */
    private float aspectRatio = 0;

    /**
     * 固定布局
     */
    private boolean fixedLayout = false;
    /**
     * Resource name of the body layout. When fixedLayout is false it is only a prefix, and
     * onCreateView appends _portrait or _landscape to it.
     */
    private String layoutName;

    // 布局填充后的监听器
    private OnLayoutInflatedListener layoutListener;

    /**
     * Theme 0 keeps the default theme. PrivacyDialog calls setStyle again with its own style
     * before it adds itself.
     */
    public CustomScaleDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    /**
     * With fixed true the name is used as it stands. With false it is a prefix, resolved to
     * name_portrait or name_landscape from the display shape when the view is created.
     */
    public void setLayoutName(String viewName, boolean fixed) {
        fixedLayout = fixed;
        layoutName = viewName;
    }

    @Override
    public void dismiss() {
        // Returns at once when the fragment is not added, so a repeated dismiss call does nothing.
        if (!isAdded()) return;

        // From API 24 the fragment is removed with commitNowAllowingStateLoss, so removal
        // completes before dismiss returns and does not throw after the activity state is saved.
        // Older versions use dismissAllowingStateLoss instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitNowAllowingStateLoss();
        } else {
            dismissAllowingStateLoss();
        }
    }


    /**
     * Window size in pixels, or WRAP_CONTENT/MATCH_PARENT. It is written by onCreateView and
     * applied to the window in onStart.
     */
    private int width, height;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Orientation comes from the current display pixels. Wider than tall counts as landscape
        // (0); anything else, a square display included, counts as portrait (1).
        if (dm.widthPixels > dm.heightPixels) {//横屏
            orientation = 0;
            // A ratio of 0 or less gives WRAP_CONTENT, a ratio above 1 gives MATCH_PARENT, and
            // anything else gives a pixel fraction; e.g. width 2340 with ratio 0.7 gives 1638. A
            // width ratio of exactly 1 yields the full pixel width, while heights already switch
            // to MATCH_PARENT at 1.
            if (landscapeWidthRatio <= 0) width = LayoutParams.WRAP_CONTENT;
            else if (landscapeWidthRatio > 1) width = LayoutParams.MATCH_PARENT;
            else width = (int) (dm.widthPixels * landscapeWidthRatio);
            if (landscapeHeightRatio <= 0) height = LayoutParams.WRAP_CONTENT;
            else if (landscapeHeightRatio >= 1) height = LayoutParams.MATCH_PARENT;
            else height = (int) (dm.heightPixels * landscapeHeightRatio);
        } else {
            orientation = 1;
            // Portrait uses the same mapping. With the defaults, a 1080-pixel-wide display gives
            // width 972, and portraitHeightRatio 0 gives a WRAP_CONTENT height.
            if (portraitWidthRatio <= 0) width = LayoutParams.WRAP_CONTENT;
            else if (portraitWidthRatio > 1) width = LayoutParams.MATCH_PARENT;
            else width = (int) (dm.widthPixels * portraitWidthRatio);
            if (portraitHeightRatio <= 0) height = LayoutParams.WRAP_CONTENT;
            else if (portraitHeightRatio >= 1) height = LayoutParams.MATCH_PARENT;
            else height = (int) (dm.heightPixels * portraitHeightRatio);
        }

        // 根据宽高比调整宽高
        if (aspectRatio > 0) {
            if (width > 0 && height == LayoutParams.WRAP_CONTENT) {
                height = (int) (width / aspectRatio);
            } else if (height > 0 && width == LayoutParams.WRAP_CONTENT) {
                width = (int) (height * aspectRatio);
            }
        }

        Activity activity = getActivity();
        LayoutParams layoutParams;
        int bodyLayoutId;
        if (fixedLayout) {
            layoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            bodyLayoutId = ResUtils.getResId(activity, "layout", layoutName);
        } else {
            layoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            if (orientation == 1)
                bodyLayoutId = ResUtils.getResId(activity, "layout", layoutName + "_portrait");
            else
                bodyLayoutId = ResUtils.getResId(activity, "layout", layoutName + "_landscape");
        }

        // The body is wrapped in a SupportGrayFrameLayout, and that root is what the fragment
        // receives as its view.
        SupportGrayFrameLayout root = new SupportGrayFrameLayout(activity);
        root.setLayoutParams(layoutParams);
        View bodyViewGroup = View.inflate(activity, bodyLayoutId, null);
        if (bodyViewGroup != null) {
            root.addView(bodyViewGroup);
        }
        // The listener gets the inflated body rather than the root, plus the orientation just
        // computed, so it binds views from whichever layout variant was chosen.
        if (layoutListener != null) {
            layoutListener.onLayoutInflated(bodyViewGroup, orientation);
        }

        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment runs without a dialog, and then no window size is
        // applied.
        Dialog dlg = getDialog();
        if (dlg != null) {
            Window window = dlg.getWindow();
            // Applies the size that onCreateView computed to the dialog window.
            window.setLayout(width, height);
        }
    }

    /**
     * 更新布局显示效果
     *
     * @param portraitWidthRatio   竖屏时宽度占设备宽度比例
     * @param portraitHeightRatio  竖屏时高度占设备高度比例
     * @param landscapeWidthRatio  横屏时宽度占设备宽度比例
     * @param landscapeHeightRatio 横屏时高度占设备高度比例
     */
    public void setSizeRatios(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
        // The values are only stored. onCreateView reads them, so calling this after the view
        // exists changes nothing until the view is created again.
        this.portraitWidthRatio = portraitWidthRatio;
        this.portraitHeightRatio = portraitHeightRatio;
        this.landscapeWidthRatio = landscapeWidthRatio;
        this.landscapeHeightRatio = landscapeHeightRatio;
    }

    /**
     * Invoked from onCreateView on every view creation, so binding code runs again whenever the
     * view is rebuilt.
     */
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(View rootView, int orientation);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.layoutListener = listener;
    }
}
