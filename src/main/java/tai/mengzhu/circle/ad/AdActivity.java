/*
 * Template for the app's screens. onCreate sets the subclass's layout, binds its views and only
 * then calls initView, so bound fields are ready there. Tips and at most one tracked loading
 * dialog are shown through QMUITipDialog.
 */
package tai.mengzhu.circle.ad;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import butterknife.ButterKnife;

/**
 * Base of the screens: the layout, the ButterKnife binding, the setup hook, tips, and the ad gate.
 * The ad network is not part of this project: showAd and showBanner stand in for it, show no ad,
 * and the gate opens at once.
 */
public abstract class AdActivity extends AppCompatActivity {
    /** How long a tip stays on screen. */
    private static final long TIP_MILLIS = 1500;

    /**
     * Alias of this for subclasses; null until onCreate.
     */
    protected AdActivity activity;
    /**
     * The loading dialog on screen, or null.
     */
    private QMUITipDialog loading;

    protected abstract int getLayoutId();

    /** Runs once the layout is set and bound. */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: binding needs the inflated layout, and initView needs the bound
        // views.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        activity = this;
        initView();
    }

    /** The ad gate: stands in for an ad and opens at once. */
    protected void showAd() {
        // The call is synchronous, so the pending action has run before showAd returns.
        onPendingActionReady();
    }

    /** Runs when the ad gate opens; screens continue their pending action here. */
    protected void onPendingActionReady() {
    }

    /** Stands in for a banner ad: the two containers stay empty. */
    protected void showBanner(FrameLayout bannerView, View bannerView2) {
    }

    protected void showLoading(String message) {
        // Dismisses any earlier loading dialog, so it is not left showing with nothing tracking
        // it.
        hideLoading();
        loading = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message).create();
        loading.show();
    }

    protected void hideLoading() {
        if (loading != null) loading.dismiss();
        loading = null;
    }

    protected void showNormalTip(View view, String message) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_INFO, message);
    }

    protected void showErrorTip(View view, String message) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, message);
    }

    private void showTip(View view, int iconType, String message) {
        QMUITipDialog tip = new QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(message).create();
        tip.show();
        // The view only supplies the handler. The tip goes away TIP_MILLIS later, whatever the
        // caller does in between.
        view.postDelayed(tip::dismiss, TIP_MILLIS);
    }
}
