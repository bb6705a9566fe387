/*
 * Abstract base activity with a fixed creation sequence: onCreate prepares the subscription
 * container, recovers the calling activity's name, sets the layout, then calls beforeInitView,
 * initView and initData in that order. The destroyed flag, set when canCreate refuses or in
 * onDestroy, guards the dialog, title and focus methods. Explicit in-app intents without an action
 * passed to startActivityForResult get this activity's name under KEY_ACTIVITY_FROM, which the
 * started activity reads back in its own onCreate.
 */
package com.allaren.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.allaren.base.ActivityStack;
import com.allaren.base.ResourceIds;
import com.allaren.base.tools.ScreenUtils;
import com.allaren.base.util.Logger;

import java.util.ArrayList;
import java.util.Stack;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends StatusBarActivity {

    /**
     * onCreate creates it when absent or unsubscribed and otherwise empties it; onDestroy clears
     * it.
     */
    public CompositeSubscription subscriptions;

    /**
     * Stays null when neither the intent nor the saved state carries the name.
     */
    protected String fromActivity;
    protected boolean resumed;
    protected boolean destroyed;

    protected BaseActivity currentActivity;
    /**
     * Once true, later focus gains do not call onFirstFocus again.
     */
    public boolean focusHandled;

    protected Dialog loadingDialog; // 加载对话框

    private TextView titleView;
    protected final SparseArray<View> viewCache = new SparseArray<>();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected void onFirstFocus() {
    }

    /**
     * Returning false makes onCreate mark the activity destroyed and finish it with no layout and
     * no init calls.
     */
    protected boolean canCreate() {
        return true;
    }

    /**
     * Returns this class's own flag, which becomes true as soon as canCreate refuses creation.
     */
    @Override
    public final boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Each id must match a view in the current layout, since getView's result is used without a
     * null check.
     */
    public final void setOnClickListeners(View.OnClickListener listener, int... ids) {
        if (ids != null) {
            for (int id : ids) {
                getView(id).setOnClickListener(listener);
            }
        }
    }

    protected void openActivity(Class clz) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        startActivity(intent);
    }

    /**
     * 添加订阅，在onDestroy中统一清理
     */
    public void addSubscription(Subscription subscription) {
        // Subscriptions added before onCreate creates the container are not kept.
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }

    /**
     * Created once through createLoadingDialog and reused; cancelable is reapplied on every call.
     */
    public void showLoadingDialog(boolean cancelable) {
        if (!isDestroyed()) {
            if (loadingDialog == null) {
                loadingDialog = createLoadingDialog();
            }

            loadingDialog.setCancelable(cancelable);

            if (!loadingDialog.isShowing()) loadingDialog.show();
        }
    }

    public void showLoading() {
        showLoadingDialog(true);
    }

    public void hideLoadingDialog() {
        if (!isDestroyed() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @NonNull
    protected abstract Dialog createLoadingDialog();

    public void back(View v) {
        ScreenUtils.disableClickTemporarily(v);
        this.onBackPressed();
    }

    @NonNull
    protected String getActivityName() {
        return this.getClass().getName();
    }

    @Override
    public void onBackPressed() {
        // If the superclass throws IllegalStateException, the activity is finished directly
        // instead.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
    }

    /**
     * A missing view is cached as null, so it is looked up again next time; the cast is unchecked,
     * so a wrong target type fails at the caller.
     */
    public <T extends View> T getView(@IdRes int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    @Override
    @CallSuper
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        } else {
            subscriptions.clear();
        }

        fromActivity = getIntent().getStringExtra("KEY_ACTIVITY_FROM");
        // Falls back to the value saved in onSaveInstanceState, or NONE when nothing was saved.
        if (fromActivity == null && savedInstanceState != null) {
            fromActivity = savedInstanceState.getString("KEY_ACTIVITY_FROM", "NONE");
        }

        super.onCreate(savedInstanceState);

        destroyed = false;
        currentActivity = this;

        if (!canCreate()) {
            destroyed = true;
            finish();
        } else {

            int layoutId = getLayoutId();
            // Example: 0 is reported and creation stops before any init call; -1 skips
            // setContentView but still runs the init methods.
            if (layoutId != 0 && layoutId != -1) {
                setContentView(layoutId);
            } else if (layoutId != -1) {
                Logger.throwIllegalState("没有提供正确的LayoutId");
                return;
            }

            // Runs after the layout is set, so overrides can already find views.
            beforeInitView(savedInstanceState);

            initView(savedInstanceState);
            initData(savedInstanceState);
        }
    }

    @CallSuper
    protected void beforeInitView(Bundle savedInstanceState) {
        // Other instances of exactly this class (subclasses do not match) with an equal uid are
        // finished through ActivityStack, leaving this one as the only instance with that uid.
        if (this instanceof UidProvider) {
            String key = ((UidProvider) this).getUid();
            if (TextUtils.isEmpty(key)) {
                Logger.throwIllegalArgument("IIDOnly uid不能返回null");
            } else {
                // 因为在遍历中需要对集合中的元素进行操作，所以要根据他生成一个集合，遍历的是这个，修改的是原来的
                Stack<Activity> activities = ActivityStack.getInstance().getActivities();
                ArrayList<Activity> duplicates = new ArrayList<>();
                for (Activity a : activities) {
                    if (a.getClass() == this.getClass()) {
                        if (a != this && key.equals(((UidProvider) a).getUid())) {
                            duplicates.add(a);
                        }
                    }
                }

                for (Activity a : duplicates) {
                    ActivityStack.getInstance().finishActivity(a);
                }
            }
        }
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        // hideLoadingDialog does nothing once destroyed is set, so the dialog is closed first.
        try {
            // Errors are printed and swallowed so the rest of the teardown still runs.
            hideLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        destroyed = true;
        if (subscriptions != null) {
            subscriptions.clear();
        }
        viewCache.clear();
        super.onDestroy();
    }

    @Override
    @CallSuper
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Lets onCreate recover fromActivity when the relaunch intent lacks it.
        super.onSaveInstanceState(outState, outPersistentState);
        if (outState != null) {
            outState.putString("KEY_ACTIVITY_FROM", fromActivity);
        }
    }

    @Override
    @CallSuper
    public void onWindowFocusChanged(boolean hasFocus) {
        // After destruction focus changes are ignored, including the superclass call.
        if (!destroyed) {
            if (hasFocus && !focusHandled) {
                onFirstFocus();
                focusHandled = true;
            }
            super.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (!isDestroyed()) {
            // Looked up until found and then kept; without tv_title only the platform title
            // changes.
            if (titleView == null) {
                titleView = findViewById(ResourceIds.Id.tv_title);
            }
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    protected final void putFromExtra(Intent intent) {
        // An existing name is never overwritten, so a forwarded intent keeps its first source.
        if (intent.getStringExtra("KEY_ACTIVITY_FROM") == null) {
            intent.putExtra("KEY_ACTIVITY_FROM", getActivityName());
        }
    }

    @CallSuper
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ComponentName componentName = intent.getComponent();
        String targetPackageName = componentName != null ? componentName.getPackageName() : null;

        // Only intents with no action whose explicit target is in this app's package are tagged;
        // others pass through unchanged.
        if (intent.getAction() == null && this.getPackageName() != null && this.getPackageName().equals(targetPackageName)) {
            putFromExtra(intent);
        }

        super.startActivityForResult(intent, requestCode);
    }
}
