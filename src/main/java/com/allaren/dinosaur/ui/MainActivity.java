/*
 * Hosts the video-match screen as the MatchView of a MatchManager presenter, turning presenter
 * callbacks into layout changes and user taps into presenter calls. The screen switches between a
 * match layout, for searching and a found partner with answer and reject buttons, and a calling
 * layout with remote video, card sending and reporting. A left drawer holds the user's profile,
 * cards, edit, update and exit actions. Request 1001 asks for camera, microphone and phone state,
 * and its grant hands the activity to the presenter. Request 1002 asks for phone state, and its
 * grant starts a listener that hangs up the video call when a phone call goes off-hook. The
 * connectivity receiver, phone-state listener and card animations are released in onDestroy.
 */
package com.allaren.dinosaur.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allaren.base.tools.Logger;
import com.allaren.base.tools.NetworkUtils;
import com.allaren.base.util.TaskScheduler;
import com.allaren.component.animator.Interpolators;
import com.allaren.component.animator.ViewAnimator;
import com.allaren.component.permission.PermissionCallback;
import com.allaren.component.permission.PermissionHelper;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.base.BaseActivity;
import com.allaren.base.tools.DeviceUtils;
import com.allaren.dinosaur.common.DialogUtils;
import com.allaren.dinosaur.common.QrcodeUtils;
import com.allaren.dinosaur.common.UserHelper;
import com.allaren.dinosaur.ui.video.SharePanel;
import com.allaren.dinosaur.ui.video.VideoWindowManager;
import com.allaren.dinosaur.component.feedback.SoundPlayer;
import com.allaren.dinosaur.component.feedback.VibratorHelper;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.response.CheckUpdateResponse;
import com.allaren.dinosaur.network.AppApi;
import com.allaren.dinosaur.network.UserApi;
import com.allaren.dinosaur.network.subscriber.LoadingSubscriber;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;
import com.allaren.dinosaur.serivce.ConnectionChangeReceiver;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.other.ReceiverCardActivity;
import com.allaren.dinosaur.ui.other.UserCardActivity;
import com.allaren.dinosaur.ui.reg.RegAgeActivity;
import com.allaren.dinosaur.dialog.alert.ConfirmDialog;
import com.allaren.dinosaur.dialog.alert.TitledListDialog;
import com.allaren.dinosaur.toast.ToastManager;
import com.allaren.image.AdoreImageView;
import com.allaren.image.option.ImageOptions;

import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity<MatchContract.MatchPresenter>
        implements View.OnClickListener, MatchContract.MatchView {

    /**
     * Time of the previous head tap in milliseconds, or 0 when no run of quick taps is in
     * progress; countHeadClick reads it together with clickCount.
     */
    private long lastClickTime = 0;
    /**
     * Number of taps in the current quick run on the head image; the UID dialog opens when a tap
     * finds it at 4.
     */
    private int clickCount = 0;
    private DrawerLayout drawerLayout;
    private View callingView;
    private View matchView;
    private User user;
    private GifImageView gifView;
    private SharePanel shareMenu;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private VideoWindowManager containerManager;
    private TextView logView;
    /**
     * Debug log text; the clear-log case replaces it with a new builder and blanks logView.
     */
    StringBuilder logBuilder = new StringBuilder();
    /**
     * The no-network dialog is kept here so hideSearching opens at most one at a time and
     * showSearching can dismiss it.
     */
    Dialog dialog;
    private ViewAnimator receiverCardAnimator;
    private ViewAnimator sendCardAnimator;
    /**
     * A single instance, so the object registered in initView is the same one unregistered in
     * onDestroy.
     */
    private final ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver();

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter is told that the screen is no longer visible each time the activity stops.
        presenter.onPause();
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    protected Class<? extends MatchContract.MatchPresenter> getPresenterClass() {
        return MatchManager.class;
    }

    /**
     * Fills the drawer header from the user field, which hasUser or onNewIntent loads. It runs
     * when the drawer opens, in initData and after a new intent, so changes to the session user
     * show up. It also rebinds the head tap listener that drives the UID dialog.
     */
    private void refreshUserInfo() {
        ((TextView) getView(R.id.tv_version)).setText(String.format(Locale.getDefault(), "版本 %s",
                DeviceUtils.getVersionName(this)));
        ((TextView) getView(R.id.tv_nick)).setText(user.getNick());
        ((TextView) getView(R.id.tv_info)).setText(String.format(Locale.getDefault(), "%s  %d岁",
                user.getSexStr(), user.getAge()));
        AdoreImageView headView = getView(R.id.iv_head);
        headView.setOnClickListener(this::onHeadClicked);
        // A 1 dp white ring is drawn around the avatar; dpToPx keeps the ring the same physical
        // size across screen densities.
        ImageOptions options = new ImageOptions().stroke(Color.WHITE, (int) DeviceUtils.dpToPx(1));
        headView.getOptions()
                .errorImage(R.drawable.bg_head_error)
                .loadingImage(R.drawable.bg_head_loading)
                .apply(options);
        headView.displayImage(user.getImgUrl());

    }

    /**
     * Callback for closing the no-network dialog: closing it requests the call permissions again.
     */
    void requestPermissionsAfterDialog(DialogInterface dialog) {
        requestCallPermissions();
    }

    /**
     * Runs only once. The null check on phoneStateListener prevents a second registration when
     * permission 1002 is granted again.
     */
    private void listenPhoneState() {
        if (phoneStateListener == null) {
            try {
                telephonyManager = (TelephonyManager)
                        getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }

            // Without a TelephonyManager no listener is created, so phone calls then have no
            // effect on the video call.
            if (telephonyManager != null) {
                phoneStateListener = new PhoneStateListener() {

                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);

                        if (presenter != null) {
                            // Off-hook means a phone call is active, so the presenter hangs up the
                            // video call.
                            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {//接电话
                                Logger.debug("电话接通中");
                                presenter.hangUp();
                            } else if (state == TelephonyManager.CALL_STATE_IDLE) {//挂电话
                                Logger.debug("电话挂断");
                            }
                        }
                    }
                };

                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    @Override
    public void setLocalVideo(SurfaceView surfaceView) {
        containerManager.showSelfVideo(surfaceView);
    }

    @Override
    public void setRemoteVideo(SurfaceView surfaceView) {
        // The remote video arriving is the point where the screen switches from the match layout
        // to the calling layout.
        showCallState(true);
        containerManager.showRemoteVideo(surfaceView);
    }

    /**
     * In a call, this hides the close button until showCountdownEnded, resets the send-card button
     * and card, shows the partner's avatar when the presenter has a partner, and locks the drawer
     * closed. Out of a call, it shows a new random info line and unlocks the drawer.
     */
    private void showCallState(boolean inCall) {
        if (inCall) {
            callingView.setVisibility(View.VISIBLE);
            matchView.setVisibility(View.GONE);

            getView(R.id.btn_close_call).setVisibility(View.GONE);

            // Clears card state left from any earlier call, so the send button starts enabled.
            showCardRejected();

            User partnerUser = presenter.getPartner();
            if (partnerUser != null) {
                AdoreImageView headView = getView(R.id.iv_user_head);
                ImageOptions options = new ImageOptions().stroke(Color.BLACK, (int) DeviceUtils.dpToPx(1));
                headView.getOptions()
                        .errorImage(R.drawable.bg_head_error)
                        .loadingImage(R.drawable.bg_head_loading)
                        .apply(options);
                headView.displayImage(partnerUser.getImgUrl());
            }

            // Locking keeps the left drawer from being swiped open during the call.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        } else {
            callingView.setVisibility(View.GONE);
            matchView.setVisibility(View.VISIBLE);

            ((TextView) getView(R.id.tv_dinosaur_info)).setText(UserHelper.randomInfo());
            // Clearing the tag lets showReceivedCard animate the same id again in a later call.
            getView(R.id.view_receiver_card).setTag(null);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        }
    }

    @Override
    public void showReceivedCard(String id) {
        // Card events can arrive after the activity is destroyed; returning early avoids touching
        // its views.
        if (isDestroyed()) return;

        View idView = getView(R.id.view_receiver_card);
        // The view's tag holds the last partner id shown, so a repeated id is ignored.
        String oldId = (String) idView.getTag();

        if (oldId != null && oldId.equals(id)) {
            return;
        }

        // The title is shown only while the send button is still enabled, which is before this
        // user has sent a card in the current call.
        if (getView(R.id.btn_send_card).isEnabled()) {
            getView(R.id.tv_receiver_title).setVisibility(View.VISIBLE);
        } else {
            getView(R.id.tv_receiver_title).setVisibility(View.GONE);
        }

        // The id is stored before the animation starts, so a repeat of the same id while it runs
        // is ignored. The first step slides the card in from one view-width to the right and fades
        // it from 0.3 to 1 over 300 ms. A second step, with a 2500 ms start delay, slides it back
        // out and hides it.
        idView.setTag(id);

        //对方名片动画
        receiverCardAnimator = ViewAnimator.animate(idView)
                .translationX(idView.getWidth(), 0)
                .alpha(0.3F, 1)
                .interpolator(Interpolators.SLIDE)
                .duration(300L)
                .onStart(() -> showView(idView))
                .thenAnimate(idView)
                .translationX(0, idView.getWidth())
                .alpha(1, 0)
                .startDelay(2500L)
                .duration(300L)
                .onStop(() -> hideView(idView))
                .start();
    }

    @Override
    public void showSearching() {
        // Only the no-network dialog is dismissed here, and only if it is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showCountdownEnded() {
        // The close-call button, hidden when the call started, appears once the presenter reports
        // that the countdown has ended.
        getView(R.id.btn_close_call).setVisibility(View.VISIBLE);
    }

    @Override
    public void showCardRejected() {
        // A running send animation is cancelled before the button and card are restored below.
        if (sendCardAnimator != null) {
            sendCardAnimator.cancel();
        }

        if (isDestroyed()) return;

        View card = getView(R.id.iv_card);
        View btnSend = getView(R.id.btn_send_card);
        btnSend.setAlpha(1);
        btnSend.setEnabled(true);

        // In a call, the card springs back with scaleY going from 0.6 to 1, and resetCardView sets
        // scaleY to 0.6 at the start so the first frame matches. When the calling view is not
        // shown, the card is reset at once without animation.
        if (callingView.isShown()) {
            ViewAnimator.animate(card)
                    .scaleY(0.6F, 1)
                    .decelerate()
                    .duration(300L)
                    .onStart(() -> resetCardView(card))
                    .start();
        } else {
            card.setScaleX(1);
            card.setScaleY(1);
            card.setAlpha(1);
            card.setRotationX(0);
            card.setTranslationY(0);
            card.setTranslationX(0);
        }
    }

    @Override
    public void hideSearching() {
        // A second call while the dialog is showing does nothing, so only one no-network dialog
        // exists at a time.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogUtils.showNoNetworkDialog(this, this::requestPermissionsAfterDialog);
        }
    }

    @Override
    public void showConnecting() {
        // Returns to match mode: the match layout is shown, the answer and reject buttons are
        // hidden, and the self video goes back to its normal place.
        showCallState(false);
        toggleMatchButtons(false);

        containerManager.restoreSelfVideo();
    }

    @Override
    public void showPartner(User user) {
        // A null partner leaves the screen unchanged.
        if (user != null) {
            toggleMatchButtons(true);

            ((TextView) getView(R.id.tv_dinosaur_info)).setText(getString(R.string.main_link_hint,
                    UserHelper.formatAddress(user), user.getAge(), user.getSexStr()));

            // A 100 ms vibration signals that a partner was found.
            VibratorHelper.getInstance(this).vibrate(100L);
        }
    }

    private void toggleMatchButtons(boolean matchFound) {
        getView(R.id.btn_answer_match).setVisibility(matchFound ? View.VISIBLE : View.GONE);

        getView(R.id.btn_reject_match).setVisibility(matchFound ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens only when the presenter has a current partner. The captured items array lets the
     * listener send the chosen report text rather than its index.
     */
    private void showReportDialog() {
        User user = presenter.getPartner();

        if (user != null) {
            TitledListDialog titledListDialog = new TitledListDialog(this);

            String[] items = getResources().getStringArray(R.array.report_user);

            titledListDialog.setItems(items);
            titledListDialog.setTitle(R.string.main_report);
            titledListDialog.setItemListener(position -> reportUser(user, items, position));

            titledListDialog.show();
        }
    }

    /**
     * Sends the text at index chosen together with the partner's id; the success toast appears
     * only in onNext.
     */
    void reportUser(User user, String[] reports, int chosen) {
        UserApi.reportUser(user.getId(), reports[chosen], new LoadingSubscriber<Void>(this) {

            @Override
            public void onNext(Void data) {
                super.onNext(data);
                ToastManager.showResource(R.string.main_report_success);
            }
        });
    }

    /**
     * Leaves scaleY at 0.6, the start value of the spring-back in showCardRejected, while every
     * other property returns to rest.
     */
    static void resetCardView(View view) {
        view.setScaleX(1);
        view.setScaleY(0.6F);
        view.setAlpha(1);
        view.setRotationX(0);
        view.setTranslationY(0);
        view.setTranslationX(0);
    }

    /**
     * End state after a sent card flies off: the button stays disabled and dimmed to 0.8 until
     * showCardRejected restores it.
     */
    static void disableView(View view) {
        view.setEnabled(false);
        view.setAlpha(0.8F);
    }

    static void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is sent without network. The button is disabled before the presenter call, so
     * further taps are not delivered while the card is in flight.
     */
    private void sendCard() {
        if (isDestroyed()) return;

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastManager.showError("没有网络");
            return;
        }

        //禁用按钮
        View btnSend = getView(R.id.btn_send_card);
        btnSend.setEnabled(false);

        // The animation moves the card up until its bottom edge sits 50 dp below the parent's top.
        // For example, with y = 800 px, height 300 px and 50 dp = 150 px, translationY goes to
        // -950, putting the top at -150 and the bottom at 150. Over 800 ms the card also drifts
        // right, fades out in the last stage and shrinks to half size, and then the partner's
        // avatar pulses.
        View card = getView(R.id.iv_card);

        presenter.sendCard(this);

        //卡片动画
        sendCardAnimator = ViewAnimator.animate(card)
                .translationY(card.getTranslationY(), -card.getY() - card.getHeight() + DeviceUtils.dpToPx(50))
                .translationX(card.getTranslationX(), DeviceUtils.dpToPx(60), DeviceUtils.dpToPx(100))
                .alpha(1, 1, 0)
                .rotationX(0, 0, 30, 0)
                .scale(1, 1.05F, 0.5F)
                .interpolator(Interpolators.FLY)
                .duration(800L)
                .onStop(() -> disableView(btnSend))
                .thenAnimate(getView(R.id.iv_user_head))
                .scale(1, 1.1F, 1)
                .duration(300L)
                .start();
        // The sound plays at 0.6 volume alongside the animation.
        SoundPlayer.getInstance(this).playSound(SoundPlayer.SoundEffect.SEND_CARD, 0.6f);
    }

    /**
     * This helper and the two below close the drawer without animation; each is posted to run 500
     * ms after another screen is opened from the drawer.
     */
    final void closeDrawerLeft() {
        drawerLayout.closeDrawer(Gravity.START, false);
    }

    final void closeDrawerLeftAfterReceivedCards() {
        drawerLayout.closeDrawer(Gravity.START, false);
    }

    final void closeDrawerLeftAfterOwnCard() {
        drawerLayout.closeDrawer(Gravity.START, false);
    }

    @Override
    protected boolean shouldCheckLogin() {
        return true;
    }

    @Override
    protected boolean hasUser() {
        // Stores the session user in the field that refreshUserInfo and editUser read; a null user
        // makes this return false.
        user = UserSession.getUser();
        return user != null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The screen stays on throughout matching and calls.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        drawerLayout = getView(R.id.layout_drawer);
        // Each time the drawer opens, its header is filled again from the user field.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                refreshUserInfo();
            }
        });

        setOnClickListeners(this, R.id.tv_version, R.id.btn_edit, R.id.btn_close, R.id.btn_exit,
                R.id.btn_self_card, R.id.btn_receiver_card);
        setOnClickListeners(this, R.id.btn_close_call, R.id.btn_send_card, R.id.btn_report);
        setOnClickListeners(this,
                R.id.btn_answer_match, R.id.btn_reject_match, R.id.btn_open_menu, R.id.btn_share, R.id.layout_match);

        matchView = getView(R.id.layout_match);
        gifView = getView(R.id.gif_view);

        callingView = getView(R.id.layout_calling);

        // containerManager is created right before the receiver is registered, and onDestroy
        // relies on this when it unregisters the receiver only if containerManager exists.
        containerManager = new VideoWindowManager(this, (FrameLayout) getView(R.id.layout_container));
        // Android 7+ sends connectivity changes only to receivers registered at run time.
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        shareMenu = new SharePanel(this, (ViewGroup) getView(R.id.layout_share_menu));

        logView = getView(R.id.tv_log_info);
        // The debug panel is hidden here on every start.
        findViewById(R.id.layout_debug).setVisibility(View.GONE);

        // The screen starts in match mode with no partner buttons.
        showConnecting();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // After the base setup, the GIF's loop count is set to 0, which makes it repeat without
        // end.
        super.initData(savedInstanceState);
        ((GifDrawable) gifView.getDrawable()).setLoopCount(0);

        refreshUserInfo();

        // The silent update check is delayed by one second and added to this activity's
        // subscriptions.
        addSubscription(TaskScheduler.postDelayed(this::checkUpdateSilently, 1000L));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent may come with a different session user, so the field and the drawer header
        // are reloaded.
        user = UserSession.getUser();
        refreshUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 300 is the request code given to the settings dialog for permanently denied
            // permissions, so returning from that screen requests the permissions again.
            case 300:
                requestCallPermissions();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then the share menu. Only when both are closed does it
        // reject the current match and leave.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START, true);
        } else if (shareMenu.isContainerShown()) {
            shareMenu.hide();
        } else {
            presenter.rejectMatch();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.layout_match:
                if (shareMenu.isContainerShown()) {
                    shareMenu.hide();
                }
                break;
            case R.id.btn_send_card:
                sendCard();
                break;
            // Closing a call and starting a match share a path: both ask the presenter for a new
            // match and switch to match mode.
            case R.id.btn_close_call:
            case R.id.btn_match:
                presenter.requestMatch(this);
                showConnecting();
                break;
            case R.id.btn_report:
                showReportDialog();
                break;
            case R.id.btn_check_log:
                View logLayout = getView(R.id.layout_log);
                if (logLayout.getVisibility() == View.GONE) {
                    logLayout.setVisibility(View.VISIBLE);
                } else {
                    logLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.btn_clear_info:
                logBuilder = new StringBuilder();
                logView.setText("");
                break;
            case R.id.btn_answer_match:
                // Only the answer button is hidden, so the reject button stays visible while the
                // room is being joined.
                getView(R.id.btn_answer_match).setVisibility(View.GONE);
                presenter.joinRoom();
                break;
            case R.id.btn_reject_match:
                presenter.rejectMatch();
                toggleMatchButtons(false);
                break;
            case R.id.btn_share:
                shareMenu.toggle();
                break;
            case R.id.btn_open_menu:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.btn_close:
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.btn_edit:
                // editUser finishes this activity, and the drawer close is still posted to run 500
                // ms later.
                editUser();
                //关闭抽屉
                TaskScheduler.postDelayed(this::closeDrawerLeft, 500L);
                break;
            case R.id.btn_exit:
                UserSession.redirectToLogin(this);
                break;
            case R.id.tv_version:
                checkUpdate(true);
                break;
            case R.id.btn_receiver_card:
                openActivity(ReceiverCardActivity.class);
                //关闭抽屉
                TaskScheduler.postDelayed(this::closeDrawerLeftAfterReceivedCards, 500L);
                break;
            case R.id.btn_self_card:
                UserCardActivity.start(this, UserSession.getUser(), 1);
                //关闭抽屉
                TaskScheduler.postDelayed(this::closeDrawerLeftAfterOwnCard, 500L);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animators are cancelled so they stop running on the views of a destroyed activity.
        if (receiverCardAnimator != null) {
            receiverCardAnimator.cancel();
        }

        if (sendCardAnimator != null) {
            sendCardAnimator.cancel();
        }

        if (containerManager != null) {
            containerManager.release();
            unregisterReceiver(connectionReceiver);
        }
        // LISTEN_NONE stops phone-call callbacks that would otherwise keep reaching the presenter.
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> perms) {
                // 1001 covers camera, microphone and phone state, and its grant hands the activity
                // to the presenter. 1002 covers phone state alone, and its grant starts the call
                // listener.
                switch (requestCode) {
                    case 1001:
                        presenter.onContextReady(MainActivity.this);
                        break;
                    case 1002:
                        listenPhoneState();
                        break;
                }
            }

            @Override
            public void onDenied(int requestCode, List<String> perms) {
                switch (requestCode) {
                    case 1001:
                        // The message checks camera first, then microphone, then falls back to a
                        // general one. If any permission was permanently denied, the settings
                        // dialog opens with code 300, which onActivityResult handles.
                        if (perms != null) {
                            if (perms.contains(Manifest.permission.CAMERA)) {
                                ToastManager.showErrorResource(R.string.permission_reject_camera);
                            } else if (perms.contains(Manifest.permission.RECORD_AUDIO)) {
                                ToastManager.showErrorResource(R.string.permission_reject_audio);
                            } else {
                                ToastManager.showErrorResource(R.string.permission_reject_camera_audio);
                            }

                            if (PermissionHelper.hasPermanentlyDenied(MainActivity.this, perms)) {
                                PermissionHelper.settingsDialog(MainActivity.this, 300).show();
                            }
                        }
                        break;
                    case 1002:
                        ToastManager.showErrorResource(R.string.permission_reject_phone);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void requestCallPermissions() {
        // Both requests are made on every call. READ_PHONE_STATE appears in each, so its answer
        // affects both request codes.
        PermissionHelper.with(this)
                .requestCode(1001)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
                .rationale(DialogUtils.newDialogRequest(this, R.string.nopermission_camera))
                .request();

        PermissionHelper.with(this)
                .requestCode(1002)
                .permissions(Manifest.permission.READ_PHONE_STATE)
                .rationale(DialogUtils.newDialogRequest(this, R.string.nopermission_phone))
                .request();
    }

    private void showUid() {
        String uid = UserSession.getUserId();
        // An empty id shows only an error toast.
        if (TextUtils.isEmpty(uid)) {
            ToastManager.showError("获取UID失败，请退出重新登录");
        } else {
            // Selectable text and a copy button let the UID be copied, and tapping outside the
            // dialog does not close it.
            ConfirmDialog dialog = new ConfirmDialog(this, "你的UID：" + uid) {
                @Override
                public View createContentView(ViewGroup parent) {
                    View view = super.createContentView(parent);
                    TextView textView = view.findViewById(R.id.tv_text);
                    textView.setTextIsSelectable(true);
                    setCanceledOnTouchOutside(false);
                    setButtonText("复制UID", "关闭");
                    return view;
                }

                @Override
                public void onConfirm(View v) {
                    super.onConfirm(v);
                    QrcodeUtils.copyText(MainActivity.this.getApplicationContext(), uid);
                    ToastManager.show("复制成功");
                }

                @Override
                protected void onCancel(View v) {
                    super.onCancel(v);
                }
            };
            dialog.show();
        }
    }

    /**
     * Counts taps on the head image that fall less than 400 ms apart. The first tap sets the count
     * to 1, and taps two to four within 400 ms each raise it to 4. The fifth quick tap finds 4,
     * opens the UID dialog and raises the count to 5, so a sixth tap does not open it again. A gap
     * of 400 ms or more resets the count to 0 before the tap is counted as 1.
     */
    private void countHeadClick() {
        long curTime = System.currentTimeMillis();
        if (lastClickTime > 0) {
            if ((curTime - lastClickTime) < 400) {
                if (clickCount == 4) {
                    showUid();
                }
            } else {
                clickCount = 0;
                lastClickTime = 0;
            }
        }
        clickCount++;
        lastClickTime = System.currentTimeMillis();
    }

    private void editUser() {
        // Opens the age screen in modify mode with the current user, then finishes this activity
        // with a fade-zoom exit.
        Intent intent = new Intent(currentActivity, RegAgeActivity.class);
        intent.putExtra("modify", true);
        intent.putExtra("user", user);
        currentActivity.startActivity(intent);
        currentActivity.finish();
        currentActivity.exitFadeZoomOut();
    }

    final void onHeadClicked(View view) {
        countHeadClick();
    }

    private void checkUpdate(boolean showToast) {
        // showToast is passed through to the version dialog helper: true from a tap on the version
        // label, false from the delayed start-up check.
        addSubscription(AppApi.checkUpdate(new ToastSubscriber<CheckUpdateResponse>(currentActivity) {
            @Override
            public void onNext(CheckUpdateResponse data) {
                super.onNext(data);
                DialogUtils.showVersionUpdate(MainActivity.this.currentActivity, data.getVersionInfo(), showToast);
            }
        }));
    }

    final void checkUpdateSilently() {
        checkUpdate(false);
    }

}
